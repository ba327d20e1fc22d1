/*
 * Shows save progress and pre-loaded ads in dialogs around editor file operations. onInit starts
 * one ad chain: a Facebook native ad when the com.facebook.katana package is installed and
 * enabled, otherwise an AdMob rectangle ad. A failed Facebook load falls back to the rectangle ad,
 * and a failed fallback rectangle load falls back to AdMob native ads, which end the chain. Ad
 * listeners store their results in shared fields, the dialogs read those fields through setup, and
 * releaseAd clears them on dismissal. onEditorCreated saves the editor text and onFileOpened saves
 * it under a new name, both on background tasks behind a status dialog.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdView;
import com.draravel.edit.view.TextEditor;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Locale;

public class EditorAdsManager implements EditorPlugin {

	/**
	 * Status dialog for the running save; showFindDialog creates a new one for each save and sets
	 * it back to null when dismissed, so every use checks for null.
	 */
	private SaveStatusDialog findDialog;
	/**
	 * Dialog shown by onDestroy; it is null again once dismissed.
	 */
	private AnimatedDialog replaceDialog;

	/**
	 * Null until onInit first decides, then cached, so the package check runs at most once per
	 * instance.
	 */
	private Boolean facebookEnabled;

	private com.facebook.ads.NativeAd facebookAd;

	private NativeInstallAd installAd;

	private NativeContentAd contentAd;

	// this is the ad for fallback solution, the rect ad.
	private AdView rectAd;

	/**
	 * True only after RectAdListener.onAdLoaded; it is cleared before each rectangle load and when
	 * a dialog that showed rectAd releases it, so dialogs receive rectAd only while this is set.
	 */
	private boolean rectAdLoaded = false;

	/**
	 * Reports whether any ad is ready to show: a loaded Facebook ad, any Google native ad already
	 * delivered to its listener, or a loaded rectangle ad.
	 */
	@Override
	public boolean isEnabled() {
		if (facebookAd != null && facebookAd.isAdLoaded()) {
			return true;
		}

		if (installAd != null || contentAd != null) {
			return true;
		}

		return rectAd != null && rectAdLoaded;
	}

	/**
	 * Forwards configuration changes to whichever of the two dialogs currently exists.
	 */
	@Override
	public void onConfigChanged(Context context, Configuration newConfig) {
		if (findDialog != null) {
			findDialog.applyConfiguration(newConfig);
		}

		if (replaceDialog != null) {
			replaceDialog.applyConfiguration(newConfig);
		}
	}

	/**
	 * Does nothing for a null context; any exception from ad setup is reported and swallowed, so
	 * onInit does not throw for ad failures.
	 */
	@Override
	public void onInit(Context context) {
		if (context != null) {
			try {
				if (facebookEnabled == null) {
					facebookEnabled = isFacebookInstalled(context);
				}

				if (facebookEnabled) {
					facebookAd = new com.facebook.ads.NativeAd(context, "YOUR_FACEBOOK_PLACEMENT_ID");
					facebookAd.setAdListener(new FacebookAdListener(context));
					facebookAd.setMediaViewAutoplay(true);
					facebookAd.loadAd();
				} else {
					loadFallbackAd(context);
				}
			} catch (Throwable ex) {
				AppLog.reportException(ex);
			}
		}
	}

	/**
	 * Returns false in debug mode and whenever the package lookup throws, for example because the
	 * package is absent; otherwise it returns the application's enabled flag.
	 */
	private boolean isFacebookInstalled(Context context) {
		boolean facebookInstalled = false;
		try {
			if (AppLog.debugMode) {
				return false;
			}

			ApplicationInfo info = context.getPackageManager().getApplicationInfo("com.facebook.katana", 0);
			if (info != null) {
				facebookInstalled = info.enabled;
			}

		} catch (Throwable ex) {
		}

		return facebookInstalled;
	}

	/**
	 * The AdView is created once and reused across loads; only its layout params, listener and
	 * request are renewed each time, and fallback decides whether a failed load moves on to native
	 * ads.
	 */
	private void loadRectAd(Context context, boolean fallback) {
		try {
			// Reset first so no dialog receives rectAd until this request reports success.
			rectAdLoaded = false;
			if (rectAd == null) {
				rectAd = new AdView(context);
				rectAd.setAdUnitId("YOUR_ADMOB_AD_UNIT_ID");
				rectAd.setAdSize(AdSize.RECTANGLE);
			}

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

			params.gravity = Gravity.CENTER_HORIZONTAL;
			rectAd.setLayoutParams(params);

			rectAd.setAdListener(new RectAdListener(context, fallback));
			rectAd.loadAd(AdConfig.buildAdRequest());
		} catch (Throwable ex) {
			AppLog.reportException(ex);
		}
	}

	/**
	 * Requests both install and content native ads from one loader; the listener for whichever
	 * type arrives stores it in its field, and NativeAdListener handles failure and opening.
	 */
	private void loadNativeAds(Context context, boolean fallback) {
		try {
			NativeAdLoaderBuilder.Builder builder = new NativeAdLoaderBuilder.Builder(context, AdConfig.getAdUnitId());

			NativeInstallAd.Listener installAdListener = new NativeInstallAd.Listener() {
				@Override
				public void onInstallAdLoaded(NativeInstallAd installAd) {
					EditorAdsManager.this.installAd = installAd;
					if (AppLog.debugMode) {
						AppLog.logInfo("NativeAds: google install ad loaded.");
					}
				}
			};

			NativeContentAd.Listener contentAdListener = new NativeContentAd.Listener() {
				@Override
				public void onContentAdLoaded(NativeContentAd contentAd) {
					EditorAdsManager.this.contentAd = contentAd;
					if (AppLog.debugMode) {
						AppLog.logInfo("NativeAds: google content ad loaded.");
					}
				}
			};

			builder.forInstallAd(installAdListener);
			builder.forContentAd(contentAdListener);

			VideoOptions videoOptions = new VideoOptions.Builder().setStartMuted(true).build();
			NativeAdOptions adOptions;

			int adChoicePlace = 0;

			Locale loc = Locale.getDefault();
			// The AdChoices placement value follows the default locale's layout direction: 0 when
			// that direction is nonzero, 1 otherwise.
			if (LocaleUtils.getLayoutDirection(loc) != 0) {
				adChoicePlace = 0;
			} else {
				adChoicePlace = 1;
			}

			adOptions = new NativeAdOptions.Builder().setVideoOptions(videoOptions).setAdChoicesPlacement(adChoicePlace)
					.setImageOrientation(2).build();

			builder.withNativeAdOptions(adOptions).withAdListener(new NativeAdListener(context, fallback)).build()
					.loadAd(AdConfig.buildAdRequest());
		} catch (Throwable ex) {
			AppLog.reportException(ex);
		}
	}

	/**
	 * Writes the editor's current text to the file in its charset on a background task. The status
	 * dialog opens in onPreExecute, the write runs in doInBackground, and onSaved updates the
	 * dialog, command stack and callback. Any Throwable from the write is returned as the result
	 * instead of being thrown.
	 */
	@Override
	public void onEditorCreated(final Context context, final FileDocument file,
			final TextEditor editor, final BooleanCallback callback) {
		FileUtils.executeTask(new AsyncTask<Void, Void, Throwable>() {

			@Override
			protected void onPreExecute() {
				showFindDialog(context, editor);
			}

			@Override
			protected Throwable doInBackground(Void... params) {
				try {
					long start = System.currentTimeMillis();

					LineTrackingText text = editor.getText();
					TextFileIo.writeText(context, file, text, file.getCharset());

					// Pads the background work to at least one second so the status animation
					// stays visible; for example a 250 ms write then sleeps 750 ms.
					pauseForMinDuration(start, System.currentTimeMillis());
				} catch (Throwable ex) {
					return ex;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Throwable result) {
				onSaved(result);
			}

			// A null result means success: the command stack is marked saved and the save is
			// logged; otherwise the error goes to the dialog and is reported.
			protected void onSaved(Throwable result) {
				if (result == null) {
					editor.getCommandStack().markSaved();

					if (findDialog != null) {
						findDialog.showSuccess();
					}

					AnalyticsTracker.logEvent(context, "save file", "save", file.getName());
				} else {
					if (findDialog != null) {
						findDialog.showError(result);
					}

					AppLog.reportException(result);
				}

				// The callback receives true exactly when the write finished without a Throwable.
				if (callback != null) {
					callback.onToggled(result == null);
				}

			}

		});
	}

	/**
	 * Sleeps for the rest of one second after start; a duration of 1000 ms or more returns at
	 * once, and an interrupt just ends the wait early.
	 */
	private void pauseForMinDuration(long start, long end) {
		long duration = end - start;

		// make sure loading animation will be shown for enough time.
		if (duration < 1000) {
			try {
				Thread.sleep(1000 - duration);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * Saves the editor text as fileName in the given encoding, at the location resolved from
	 * source, on a background task behind the status dialog. When the extension changes, a new
	 * SyntaxLanguage highlighter is installed and highlight spans are parsed on the worker thread.
	 * onPostExecute then only has to insert the spans.
	 */
	@Override
	public void onFileOpened(final Context context, final FileDocument file,
			final TextEditor editor, final String source, final String fileName,
			final String encoding, final BooleanCallback callback) {
		// Taken from the file's name before the save, so it can be compared with the extension of
		// the new fileName.
		final String currentExtension = FileUtils.getFileExtension(file.getName());

		FileUtils.executeTask(new AsyncTask<Void, Void, Object>() {

			// Written in doInBackground and read in onPostExecute; it stays null when the
			// extension is unchanged or parsing fails.
			private List<TokenSpan> highlightSpans = null;

			@Override
			protected void onPreExecute() {
				showFindDialog(context, editor);
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					long start = System.currentTimeMillis();

					LineTrackingText text = editor.getText();

					FileEntry fileEntry = TextFileIo.saveAs(context, file, text,
							SourceResolver.resolve(context, source), fileName, encoding);

					// Example: saving notes.txt as notes.java changes the extension, so
					// highlighting is rebuilt, while saving it as copy.txt keeps the current
					// highlighter.
					if (!currentExtension.equals(FileUtils.getFileExtension(fileName))) {
						LanguageSupport language = new SyntaxLanguage(context, fileName, null);
						text.setHighlighter(language);

						try {
							// parse the text to be formatted.
							highlightSpans = language.getHighlightSpans(text.toString());
						} catch (Throwable ex) {
							// A parse failure is logged but not fatal: the save still returns its
							// FileEntry and counts as success.
							AppLog.logException("Error when parsing appended text: ", ex);

							if (ex instanceof OutOfMemoryError) {
								System.gc();
							}
						}
					}

					pauseForMinDuration(start, System.currentTimeMillis());

					return fileEntry;
				} catch (Throwable ex) {
					return ex;
				}
			}

			@Override
			protected void onPostExecute(Object result) {
				// Only a FileEntry counts as success; a returned Throwable or any other value
				// takes the error branch.
				boolean success = result instanceof FileEntry;
				if (success) {
					if (findDialog != null) {
						findDialog.showSuccess();
					}

					FileEntry fileEntry = (FileEntry) result;

					// re-apply actionbar content.
					if (context instanceof AppCompatActivity) {
						ActionBar actionBar = ((AppCompatActivity) context).getSupportActionBar();
						if (actionBar != null) {
							actionBar.setTitle(fileName);
							actionBar.setSubtitle(fileEntry.getUri());
						}
					}

					// The command stack is marked saved only after the save succeeded.
					editor.getCommandStack().markSaved();

					LineTrackingText text = editor.getText();

					// Nothing is re-applied when highlightSpans is null, which covers both an
					// unchanged extension and a failed parse.
					if (text != null) {
						// apply syntax highlighting to editors
						if (highlightSpans != null) {
							text.clearText();

							// we have retrieved the format info when parsing, so apply this.
							text.insertSpans(highlightSpans, false);

							text.fireUpdate();
						}
					}

					AnalyticsTracker.logEvent(context, "save file", "save as", fileName);
				} else {
					if (findDialog != null) {
						if (result instanceof Throwable) {
							findDialog.showError((Throwable) result);
							AppLog.reportException((Throwable) result);
						} else {
							findDialog.showError(null);
						}
					}
				}

				if (callback != null) {
					callback.onToggled(success);
				}
			}

		});
	}

	/**
	 * Replaces findDialog with a new dialog, hands it whatever ads are ready, hides the soft
	 * keyboard from the editor's window and shows the dialog. Errors are reported rather than
	 * thrown, so the save task still runs when the dialog cannot be shown.
	 */
	private void showFindDialog(final Context context, final TextEditor editor) {
		try {
			findDialog = new SaveStatusDialog(context);

			// On dismissal the ads this dialog displayed are released, so the next dialog does not
			// receive them, and findDialog is then set to null.
			findDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (findDialog != null) {
						releaseAd(findDialog.getAd());
						releaseAd(findDialog.getAdView());

						findDialog = null;
					}
				}

			});

			// rectAd is passed only when its load succeeded; otherwise the dialog gets null in its
			// place.
			findDialog.setup(facebookAd, installAd, contentAd, rectAdLoaded ? rectAd : null);

			InputMethodManager imm = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			if (imm != null) {
				imm.hideSoftInputFromWindow(editor.getWindowToken(), 0);
			}

			findDialog.show();
		} catch (Throwable ex) {
			AppLog.reportException(ex);
		}
	}

	/**
	 * Matches obj by type. Native ads are destroyed, and their field is cleared only when it still
	 * refers to the same object, so a newer ad stored since is kept. An AdView is not destroyed;
	 * only rectAdLoaded is reset, which leaves rectAd for loadRectAd to reuse. Any other value,
	 * including null, is ignored.
	 */
	private void releaseAd(Object obj) {
		if (obj instanceof com.facebook.ads.NativeAd) {
			if (facebookAd == obj) {
				facebookAd = null;
			}
			((com.facebook.ads.NativeAd) obj).destroy();
			if (AppLog.debugMode) {
				AppLog.logInfo("NativeAds: facebook native ad reference cleared.");
			}
		} else if (obj instanceof NativeContentAd) {
			if (contentAd == obj) {
				contentAd = null;
			}
			((NativeContentAd) obj).destroy();
			if (AppLog.debugMode) {
				AppLog.logInfo("NativeAds: google native content ad reference cleared.");
			}
		} else if (obj instanceof NativeInstallAd) {
			if (installAd == obj) {
				installAd = null;
			}
			((NativeInstallAd) obj).destroy();
			if (AppLog.debugMode) {
				AppLog.logInfo("NativeAds: google native install ad reference cleared.");
			}
		} else if (obj instanceof AdView) {
			rectAdLoaded = false;
			if (AppLog.debugMode) {
				AppLog.logInfo("NativeAds: goolge rect ad status reset.");
			}
		}
	}

	/**
	 * Shows the ready ads in an AnimatedDialog, set up from the same shared ad fields as the
	 * status dialog.
	 */
	@Override
	public void onDestroy(Context context) {
		// display the ad.
		try {
			replaceDialog = new AnimatedDialog(context);

			replaceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

				@Override
				public void onDismiss(DialogInterface dialog) {
					if (replaceDialog != null) {
						// Ads are released only when the dialog was not confirmed; after a
						// confirmation the ad fields keep their objects.
						if (!replaceDialog.isConfirmed()) {
							releaseAd(replaceDialog.getAd());
							releaseAd(replaceDialog.getAdView());
						}

						replaceDialog = null;
					}
				}

			});

			replaceDialog.setup(facebookAd, installAd, contentAd, rectAdLoaded ? rectAd : null);

			replaceDialog.show();
		} catch (Throwable ex) {
			AppLog.reportException(ex);
		}
	}

	/**
	 * Closes whichever of the two dialogs is currently showing; it is called when the user clicks
	 * or opens an ad.
	 */
	private void dismissDialogs() {
		if (findDialog != null && findDialog.isShowing()) {
			FileUtils.dismissSafely(findDialog);
		}

		if (replaceDialog != null && replaceDialog.isShowing()) {
			FileUtils.dismissSafely(replaceDialog);
		}
	}

	private void loadFallbackAd(Context context) {
		loadRectAd(context, true);
	}

	/**
	 * Receives Facebook native ad events. The context is held through a WeakReference so a pending
	 * load does not keep it reachable. Errors are ignored once the context has been collected or
	 * its activity is finishing.
	 */
	class FacebookAdListener extends com.facebook.ads.AbstractAdListener {

		private final WeakReference<Context> contextRef;

		private FacebookAdListener(Context context) {
			this.contextRef = new WeakReference<Context>(context);
		}

		/**
		 * A Facebook load error starts the rectangle ad with fallback enabled, the next step of
		 * the chain.
		 */
		@Override
		public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
			Context context = contextRef.get();
			if (context == null) {
				return;
			}

			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}

			loadFallbackAd(context);
		}

		@Override
		public void onAdLoaded(com.facebook.ads.Ad ad) {
			if (AppLog.debugMode) {
				AppLog.logInfo("NativeAds: facebook native ad loaded.");
			}
		}

		@Override
		public void onAdClicked(com.facebook.ads.Ad ad) {
			dismissDialogs();
		}

	}

	/**
	 * Listener for rectangle ad loads; fallbackEnabled is true only when the load came from
	 * loadFallbackAd.
	 */
	class RectAdListener extends AdListener {

		private final WeakReference<Context> contextRef;
		private final boolean fallbackEnabled;

		private RectAdListener(Context context, boolean fallback) {
			this.contextRef = new WeakReference<Context>(context);
			this.fallbackEnabled = fallback;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			if (AppLog.debugMode) {
				AppLog.logInfo("google rect ads loading failed with error code " + errorCode);
			}

			// Cleared before the context checks, so the flag is reset even when no fallback
			// follows.
			rectAdLoaded = false;

			Context context = contextRef.get();
			if (context == null) {
				return;
			}

			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}

			// Moves on to native ads with fallback disabled, so a native failure does not loop
			// back to the rectangle ad.
			if (fallbackEnabled) {
				loadNativeAds(context, false);
			}
		}

		@Override
		public void onAdLoaded() {
			rectAdLoaded = true;
			if (AppLog.debugMode) {
				AppLog.logInfo("NativeAds: google rect ad loaded.");
			}
		}

		@Override
		public void onAdOpened() {
			dismissDialogs();
		}
	}

	/**
	 * Handles failure and opening for the native loader; loaded ads arrive through the install and
	 * content listeners instead.
	 */
	class NativeAdListener extends AdListener {

		private final WeakReference<Context> contextRef;
		private final boolean fallbackEnabled;

		private NativeAdListener(Context context, boolean fallback) {
			this.contextRef = new WeakReference<Context>(context);
			this.fallbackEnabled = fallback;
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			if (AppLog.debugMode) {
				AppLog.logInfo("google native ads loading failed with error code " + errorCode);
			}

			Context context = contextRef.get();
			if (context == null) {
				return;
			}

			if (context instanceof Activity && ((Activity) context).isFinishing()) {
				return;
			}

			if (fallbackEnabled) {
				loadRectAd(context, false);
			}
		}

		@Override
		public void onAdOpened() {
			dismissDialogs();
		}

	}

}
