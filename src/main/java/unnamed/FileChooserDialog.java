/*
 * Dialog for picking one file by browsing directories, starting at external storage each time it
 * starts. navigateTo sets the current directory and lists it on a background task. The list holds
 * directories plus the files the subclass accepts through isFileVisible, sorted with directories
 * first, and below the root a parent-directory entry sits on top. Tapping a directory or the
 * parent entry navigates, tapping a file selects it, highlights it and enables OK, and OK hands
 * the selection to onFileChosen. The list height follows the screen height and orientation, and
 * applyConfiguration recomputes it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 
 * 选择本地文件
 * 
 */
abstract class FileChooserDialog extends BaseDialog
{
	private TextView titleView;
	private FileListAdapter adapter;
	private ListView listView;
	private File currentDir;
	/**
	 * Reset to null on every navigation; the adapter highlights entries by identity against it.
	 */
	private File selectedFile;
	private FrameLayout frameLayout;
	private View progressView;

	FileChooserDialog(final Context context)
	{
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LayoutInflater inflater = LayoutInflater.from(getContext());

		View titleView1 = inflater.inflate(R.layout.path_title, null);
		titleView = (TextView) titleView1.findViewById(R.id.title);
		// 使文字能够滚动显示
		titleView.setSelected(true);

		ImageView image = (ImageView) titleView1.findViewById(R.id.homeImage);
		boolean lightTheme = ThemeUtils.isLightTheme(getContext());
		image.setImageResource(lightTheme ? R.drawable.l_home : R.drawable.d_home);

		titleView1.findViewById(R.id.homeBtn).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				navigateToStorageRoot();
			}
		});

		View view = inflater.inflate(R.layout.directory, null, false);

		frameLayout = (FrameLayout) view.findViewById(R.id.frame);
		progressView = view.findViewById(R.id.progress);

		listView = (ListView) view.findViewById(R.id.listView);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// parentDir is a sentinel entry compared by identity, not a real child of the
				// directory.
				File file = (File) parent.getItemAtPosition(position);
				if (file == FileListAdapter.parentDir)
				{
					File parentFile = currentDir.getParentFile();
					navigateTo(parentFile);
				}
				else
				{
					if (file.isDirectory())
					{
						navigateTo(file);
					}
					else
					{
						// Tapping the already selected file does nothing; a new selection enables
						// OK and redraws the list so the highlight moves.
						if (selectedFile != file)
						{
							selectedFile = file;
							FileUtils.setButtonEnabled(getButton(DialogInterface.BUTTON_POSITIVE), true);
							adapter.notifyDataSetChanged();
						}
					}
				}

			}
		});

		// Starts empty; items arrive from the background listing.
		adapter = new FileListAdapter(getContext(), R.layout.directory_entry, Collections.<File> emptyList())
		{
			@Override
			protected boolean isHighlighted(File file)
			{
				return file == selectedFile;
			}
		};

		listView.setAdapter(adapter);

		// 设置列表的大小
		resizeFrame(getContext().getResources().getConfiguration());

		setView(view);
		setCustomTitle(titleView1);

		setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(R.string.ok), (OnClickListener) null);
		setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(R.string.cancel), (OnClickListener) null);

		setOnShowListener(new OnShowListener()
		{
			@Override
			public void onShow(DialogInterface dialog)
			{
				Button pos = getButton(DialogInterface.BUTTON_POSITIVE);
				// Setting the button's own click listener after show bypasses the dialog's default
				// handler, so OK calls onFileChosen without closing the dialog, and the subclass
				// decides when to dismiss it.
				pos.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View v)
					{
						onFileChosen(selectedFile);
					}
				});
			}
		});

		// 不允许点击其他位置关闭窗口
		this.setCanceledOnTouchOutside(false);

		super.onCreate(savedInstanceState);
	}

	@Override
	public void onStart()
	{
		super.onStart();
		// Runs on every start, so a dialog shown again returns to the initial directory;
		// subclasses can override loadInitialDirectory.
		loadInitialDirectory();
	}

	final void navigateToStorageRoot()
	{
		File storageDir = Environment.getExternalStorageDirectory();
		navigateTo(storageDir);
	}

	private void resizeFrame(Configuration configuration)
	{
		int height = FileUtils.getScreenHeightDp(configuration);

		boolean isLand = configuration.orientation == Configuration.ORIENTATION_LANDSCAPE;

		// For example, a portrait screen 640 dp high gets min(640 - 136, 384) = 384 dp, and a
		// landscape screen 400 dp high gets 400 - 136 = 264 dp. The result is then converted from
		// dp to pixels.
		int offset = 136;
		if (isLand)
		{
			height -= offset;
		}
		else
		{
			height = Math.min(height - offset, (int) (0.6 * height));
		}

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, height, getContext().getResources().getDisplayMetrics()));
		frameLayout.setLayoutParams(params);
	}

	protected abstract boolean isFileVisible(File file);

	protected final void navigateTo(final File file)
	{
		// A null directory, such as the parent of a root, leaves everything unchanged.
		if (file == null)
		{
			return;
		}

		// Clears the selection and disables OK before listing, so OK can't confirm a file from the
		// previous directory.
		selectedFile = null;
		this.currentDir = file;
		titleView.setText(file.getPath());

		Button ok = getButton(DialogInterface.BUTTON_POSITIVE);
		FileUtils.setButtonEnabled(ok, false);

		FileUtils.executeTask(new AsyncTask<Void, Void, List<File>>()
		{
			@Override
			protected List<File> doInBackground(Void... params)
			{
				return loadFiles(params);
			}

			@Override
			protected void onPostExecute(List<File> result)
			{
				applyResult(result);
			}

			@Override
			protected void onPreExecute()
			{
				super.onPreExecute();
				progressView.setVisibility(View.VISIBLE);
			}

			protected List<File> loadFiles(Void... params)
			{
				List<File> files = new ArrayList<File>();
				try
				{
					// listFiles returns null when the directory can't be read, and the list then
					// holds at most the parent entry.
					File[] children = currentDir.listFiles();
					if (children != null)
					{
						for (File child : children)
						{
							// Directories are always listed so the user can keep browsing; plain
							// files appear only if the subclass accepts them.
							if (child.isDirectory() || isFileVisible(child))
							{
								files.add(child);
							}
						}
					}
				}
				catch (SecurityException e)
				{
					AppLog.logError("Error when list files: " + e.getMessage());
				}

				Collections.sort(files, new Comparator<File>()
				{
					@Override
					public int compare(File lhs, File rhs)
					{
						// Directories sort before files. Within each group, names compare
						// case-insensitively in the default locale, so "b.txt" follows "A.txt".
						boolean leftIsDir = lhs.isDirectory();
						boolean rightIsDir = rhs.isDirectory();

						if (leftIsDir && !rightIsDir)
						{
							return -1;
						}
						else if (!leftIsDir && rightIsDir)
						{
							return 1;
						}
						return lhs.getName().toLowerCase(Locale.getDefault()).compareTo(rhs.getName().toLowerCase(Locale.getDefault()));
					}
				});

				// The parent entry is inserted first after sorting, and only when the directory
				// has a parent.
				if (currentDir.getParentFile() != null)
				{
					files.add(0, FileListAdapter.parentDir);
				}

				return files;
			}

			protected void applyResult(List<File> result)
			{
				super.onPostExecute(result);
				if (result != null)
				{
					adapter.setItems(result);
					adapter.notifyDataSetChanged();
				}
				// Scrolls back to the top and hides the spinner; INVISIBLE keeps the spinner's
				// layout space.
				listView.setSelection(0);
				progressView.setVisibility(View.INVISIBLE);
			}
		}, new Void[0]);
	}

	protected void loadInitialDirectory()
	{
		navigateToStorageRoot();
	}

	protected abstract void onFileChosen(File file);

	public void applyConfiguration(Configuration newConfig)
	{
		// 设置列表的大小
		resizeFrame(newConfig);
	}
}
