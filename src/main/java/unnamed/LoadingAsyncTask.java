/*
 * Runs an AsyncTask behind a loading dialog. onPreExecute shows a WheelDialog, or a ProgressDialog
 * when a message is given, and the dialog is dismissed after onResult or on cancellation.
 * Subclasses implement onResult, which runs only for tasks that were not cancelled, and may
 * override shouldShowDialog to run without a dialog.
 */
package unnamed;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

public abstract class LoadingAsyncTask<Params, Result> extends AsyncTask<Params, Void, Result> {

	private String message;
	private Context context;
	private Dialog dialog;
	private boolean cancelable = true;

	public LoadingAsyncTask(Context context, boolean cancelable) {
		this(context, null, cancelable);
	}

	public LoadingAsyncTask(Context context, String message, boolean cancelable) {
		this.context = context;
		this.cancelable = cancelable;
		this.message = message;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();

		// Any exception while showing the dialog is swallowed, so the task still runs without it.
		if (context == null || !shouldShowDialog()) {
			return;
		}

		try {
			if (message == null) {
				dialog = new WheelDialog(context, cancelable);
				dialog.show();
			} else {
				dialog = ProgressDialog.show(context, null, message, false, cancelable);
			}

			// Cancelling the dialog cancels the task with interruption, which skips onResult and
			// dismisses the dialog in onCancelled.
			if (cancelable) {
				dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						LoadingAsyncTask.this.cancel(true);
					}
				});
			}
		} catch (Throwable ex) {
			//don't bother user if exception happens.
		}
	}

	/**
	 * The dismissal sits in finally so the dialog closes even if onResult throws.
	 */
	@Override
	protected final void onPostExecute(Result result) {
		if (!isCancelled()) {
			try {
				onResult(result);
			} finally {
				FileUtils.dismissSafely(dialog);
			}
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
		FileUtils.dismissSafely(dialog);
	}

	protected final Context getContext() {
		return context;
	}

	protected abstract void onResult(Result result);

	protected boolean shouldShowDialog() {
		return true;
	}
}
