/*
 * Lists the activity's current directory on a background thread. It shows progress and the
 * breadcrumb bar first, then filters and sorts the entries along with the bookmark flag. The pair
 * of entries and any error goes back to the activity's showFiles and menu refresh on the main
 * thread.
 */
package com.draravel.edit.activity;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Pair;
import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import unnamed.FileEntry;
import unnamed.FileUtils;
import unnamed.LocalFile;
import unnamed.R;

class FileLoadTask extends AsyncTask<Void, Void, Pair<List<FileEntry>, Throwable>> {
	final FileActivity activity;

	FileLoadTask(FileActivity activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		activity.emptyView.setVisibility(View.INVISIBLE);
		activity.progressView.setVisibility(View.VISIBLE);
		if (activity.currentFile != null) {
			activity.showPath(activity.currentFile);
		}
	}

	/**
	 * Builds the filtered and sorted list. Any Throwable is returned beside the entries collected
	 * so far instead of being thrown.
	 */
	protected Pair<List<FileEntry>, Throwable> loadEntries(Void... params) {
		List<FileEntry> entries = new ArrayList<>();

		try {
			final String path = activity.currentFile.getPath();
			activity.bookmarked = activity.bookmarks.hasBookmark(path);

			List<FileEntry> files = activity.currentFile.listFiles();
			if (files != null) {
				for (FileEntry file : files) {
					// Directories are always kept, and files are kept only when the filter is off
					// or FileUtils counts them editable.
					if (file.isDirectory() || !activity.filterEnabled || FileUtils.isEditableEntry(file)) {
						entries.add(file);
					}
				}
			}

			// When "/storage/emulated" or "/" lists nothing and external storage is
			// "/storage/emulated/0", adds that storage directory or "/storage" as a single way in.
			if ("/storage/emulated".equals(path) && entries.size() == 0) {
				File storage = Environment.getExternalStorageDirectory();
				if (storage != null && "/storage/emulated/0".equals(storage.getPath())) {
					entries.add(new LocalFile(storage));
				}
			} else if ("/".equals(path) && entries.size() == 0) {
				File storage = Environment.getExternalStorageDirectory();
				if (storage != null && "/storage/emulated/0".equals(storage.getPath())) {
					entries.add(new LocalFile(new File("/storage")));
				}
			}

			Context context = activity;
			final int sortOrder = PreferenceManager.getDefaultSharedPreferences(context).getInt("fileSort", 0);

			// Name order (0) puts directories first, then names compared case-insensitively. Time
			// order (1) puts files before directories, each newest first.
			Collections.sort(entries, new Comparator<FileEntry>() {
				@Override
				public int compare(FileEntry o1, FileEntry o2) {
					boolean dir1 = o1.isDirectory();
					boolean dir2 = o2.isDirectory();

					if (dir1 && !dir2) {
						return sortOrder == 1 ? 1 : -1;
					}

					if (!dir1 && dir2) {
						return sortOrder == 1 ? -1 : 1;
					}

					if (sortOrder == 1) {
						return compareLong(o1.getLastModified(), o2.getLastModified());
					} else {
						String name1 = o1.getName().toLowerCase(Locale.getDefault());
						String name2 = o2.getName().toLowerCase(Locale.getDefault());
						return name1.compareTo(name2);
					}
				}
			});

			return new Pair<>(entries, null);
		} catch (Throwable t) {
			return new Pair<>(entries, t);
		}

	}

	protected void showResult(Pair<List<FileEntry>, Throwable> result) {
		if (result != null) {
			if (result.second != null) {
				FileUtils.showErrorResource(activity, R.string.operation_failed, result.second, true);
			}

			activity.showFiles(result.first);
			activity.supportInvalidateOptionsMenu();
		}
	}

	@Override
	protected Pair<List<FileEntry>, Throwable> doInBackground(Void... params) {
		return loadEntries(params);
	}

	/**
	 * Descending order: for example, times 5 and 9 compare as 1, so the later time sorts first.
	 */
	private int compareLong(long d1, long d2) {
		if (d1 < d2) {
			return 1;
		} else if (d1 == d2) {
			return 0;
		} else {
			return -1;
		}
	}

	@Override
	protected void onPostExecute(Pair<List<FileEntry>, Throwable> result) {
		showResult(result);
	}
}
