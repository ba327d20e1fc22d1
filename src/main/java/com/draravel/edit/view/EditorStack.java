/*
 * Hosts a tab strip, a divider and a frame of TextEditor views, one editor per open document,
 * where position i in the frame, the tab strip and fileSources always names the same document and
 * activeIndex marks the visible one. Files are read and syntax-highlighted on background tasks by
 * loadFile and openFiles, then handed to showFile on the UI thread, which either adds a tab or
 * refills the active one. CommandStackWatcher keeps the dirty marker in tab titles and schedules
 * AutoSaveTask runnables tracked in autoSaveTasks. promptSaveChanges writes dirty tabs in a
 * background task that blocks on a lock while a SaveAsDialog names untitled ones, and cursor
 * offsets are stored per document through SelectOffsetDao and restored when a document is shown.
 */
package com.draravel.edit.view;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.Selection;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import unnamed.AppRatingTracker;
import unnamed.BaseDialog;
import unnamed.BooleanCallback;
import unnamed.ChangeListener;
import unnamed.EditDatabaseHelper;
import unnamed.FileChangeListener;
import unnamed.FileDocument;
import unnamed.FileEntry;
import unnamed.FileUtils;
import unnamed.LanguageSupport;
import unnamed.LineTrackingText;
import unnamed.LoadingAsyncTask;
import unnamed.LocalFile;
import unnamed.R;
import unnamed.SaveAsDialog;
import unnamed.SelectOffsetDao;
import unnamed.SyntaxLanguage;
import unnamed.TextFileIo;
import unnamed.ThemeUtils;
import unnamed.TokenSpan;
import unnamed.UnsavedChangesDialog;
import unnamed.WheelDialog;

/**
 * Receives tab clicks from the strip; every add or remove must touch editorContainer, the tab
 * strip and fileSources together at the same index, or later lookups by index pick the wrong
 * document.
 */
public class EditorStack extends LinearLayout implements TabStrip.OnTabClickListener {
	private TabScrollView tabScrollView;
	private View divider;
	private FrameLayout editorContainer;
	/**
	 * Set only while promptSaveChanges shows a SaveAsDialog, so onConfigurationChanged can re-lay
	 * it out; its dismiss listener clears it again.
	 */
	SaveAsDialog progressDialog;

	/**
	 * -1 until the first document is shown; with -1, showFile always creates a new editor and tab.
	 */
	private int activeIndex = -1;
	/**
	 * Parallel to the editor children; getFileSources returns this same list, not a copy.
	 */
	private final List<FileDocument> fileSources = new ArrayList<FileDocument>();

	/**
	 * Cached to turn the 40 dp tab strip height into pixels, e.g. density 2.0 gives 80 px.
	 */
	private final float density;
	private FileChangeListener fileChangeListener;

	// pending auto save tasks of the open files
	private final Map<FileDocument, AutoSaveTask> autoSaveTasks = new HashMap<FileDocument, AutoSaveTask>();

	/**
	 * Both auto-save fields are filled by loadPreferences and reread by reapplyAutoSave.
	 */
	private boolean autoSaveEnabled = false;
	/**
	 * Milliseconds; the default of 60000 equals the fallback used when the preference cannot be
	 * parsed.
	 */
	private long autoSaveIntervalMillis = 60000l;

	// whether editors should be editable
	private boolean editable = true;

	/**
	 * This flag, imeBehavior and editable are applied to each new editor in showFile and pushed to
	 * existing editors by their setters.
	 */
	private boolean autoCap = false;

	private String imeBehavior = "OFF";

	public EditorStack(Context context) {
		this(context, null);
	}

	/**
	 * density must be set before initViews, which sizes the tab strip from it.
	 */
	public EditorStack(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		initViews(context);
		loadPreferences(context);
	}

	/**
	 * Adds the strip, the divider and the container in that order; the container has height 0 and
	 * weight 1 so it takes all remaining height.
	 */
	private void initViews(Context context) {
		setOrientation(LinearLayout.VERTICAL);
		setWillNotDraw(true);

		final boolean isPortraitTablet = FileUtils.isPortraitTablet(getResources().getConfiguration());

		// create tab strip
		tabScrollView = new TabScrollView(context);
		tabScrollView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, Math
		        .round(40 * density)));
		tabScrollView.setTextColor(ThemeUtils.getThemeAttrData(getContext(),
		        R.attr.textColor));
		tabScrollView.setTextSize(getResources().getDimension(R.dimen.fontSize16));
		tabScrollView.setDividerColor(ThemeUtils.getThemeAttrData(getContext(),
		        R.attr.dividerColor));
		tabScrollView.setIndicatorColor(ThemeUtils.getThemeAttrData(getContext(),
		        R.attr.colorAccent));
		tabScrollView.setOnTabClickListener(this);

		// At start the strip is shown only on a portrait tablet; elsewhere it appears once a
		// second tab opens.
		if (!isPortraitTablet) {
			tabScrollView.setVisibility(GONE);
		}
		addView(tabScrollView);

		// create divider
		divider = new View(getContext());
		divider.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, ThemeUtils
		        .dpToPixelsRounded(getResources(), 1)));
		divider.setBackgroundColor(ThemeUtils.getThemeAttrData(getContext(),
		        R.attr.dividerColor));
		// The divider is shown only when the strip is hidden and the theme reports a splitter, so
		// the two never show together.
		divider.setVisibility(isPortraitTablet || !ThemeUtils.hasSplitter(getContext()) ? GONE : VISIBLE);
		addView(divider);

		editorContainer = new FrameLayout(context);
		editorContainer.setWillNotDraw(true);
		editorContainer.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(editorContainer);
	}

	/**
	 * The interval preference holds seconds as a string, e.g. "30" becomes 30000 ms; any parse
	 * failure falls back to 60 seconds.
	 */
	private void loadPreferences(Context context) {
		autoSaveEnabled = PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
		        "autoSave", false);

		try {
			autoSaveIntervalMillis = 1000 * Integer.parseInt(PreferenceManager
			        .getDefaultSharedPreferences(context).getString("autoSaveInterval", "60"));
		} catch (Throwable e) {
			autoSaveIntervalMillis = 60 * 1000l;
		}
	}

	/**
	 * Documents are matched with equals; a match only switches tabs, which also runs the
	 * out-of-date check in setActiveEditor.
	 */
	public void openFile(FileDocument source) {
		// If the file is already open, use the tab for the file.
		for (int i = 0; i < fileSources.size(); i++) {
			if (source.equals(fileSources.get(i))) {
				setActiveEditor(i);
				return;
			}
		}

		// Otherwise, open it in a new tab. Reuse the active tab if it is
		// unmodified and has no file.
		loadFile(source, true);
	}

	/**
	 * Reads all documents in one background task behind a loading dialog, then shows them in list
	 * order; callback gets true if at least one file opened, and false if none did or the task was
	 * cancelled.
	 */
	public void openFiles(final List<FileDocument> fileSources, final String dialogMessage,
	        final BooleanCallback callback) {

		FileUtils.executeTask(new LoadingAsyncTask(getContext(), dialogMessage, true) {

			@Override
			protected void onResult(Object result) {
				applyResults((List<OpenResult>) result);
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return readDocuments();
			}

			// A failure on one document is logged and skipped so the rest still open; a document
			// whose text comes back null is dropped silently.
			protected List<OpenResult> readDocuments(Void... params) {
				if (AppLog.debugMode) {
					AppLog.markTime();
				}

				List<OpenResult> openResults = new ArrayList<OpenResult>();

				for (FileDocument source : fileSources) {

					String fileShortName = source.getName();
					try {

						// With "autoDetect" readText is asked to detect the charset itself; any
						// other value is set on the document before reading.
						String defaultEncoding = PreferenceManager.getDefaultSharedPreferences(getContext())
						        .getString("defaultEncoding", "autoDetect");

						String text = null;
						boolean hasTemp = false;

						// A non-null tag is treated as the path of a temp file holding the
						// contents; its charset and data are copied back to the real document and
						// the temp file is deleted.
						if (source.getTag() != null) {
							// use temp file to read the contents
							File temp = new File(source.getTag());
							FileDocument tempSource = new FileDocument(getContext(), new LocalFile(temp));
							try {
								if ("autoDetect".equals(defaultEncoding)) {
									text = TextFileIo.readText(getContext(), tempSource, this, true);
								} else {
									tempSource.setCharset(defaultEncoding);
									text = TextFileIo.readText(getContext(), tempSource, this, false);
								}

								source.setCharset(tempSource.getCharset());
								source.setData(tempSource.getData());
								temp.delete();

								hasTemp = true;
							} catch (Throwable ignored) {
								text = null;
							}
							// The tag is cleared whether or not the temp read worked, so the temp
							// path is never tried again.
							source.setTag(null);
						}

						// Reached with null text when there was no tag or the temp read threw; the
						// document's own source is then read.
						if (text == null) {
							// did not read text from temp file, read from
							// source
							if ("autoDetect".equals(defaultEncoding)) {
								text = TextFileIo.readText(getContext(), source, this, true);
							} else {
								source.setCharset(defaultEncoding);
								text = TextFileIo.readText(getContext(), source, this, false);
							}
						}

						if (text != null) {
							// create new file structure and content
							LanguageSupport language = new SyntaxLanguage(getContext(), fileShortName,
							        null);
							// Spans are computed here on the background thread so the UI thread
							// only attaches finished contents.
							List<TokenSpan> spans = language.getHighlightSpans(text);

							LineTrackingText contents = new LineTrackingText(text, spans);
							contents.setHighlighter(language);
							OpenResult openResult = new OpenResult(source, contents);
							openResult.fromTempFile = hasTemp;
							openResults.add(openResult);
						}

					} catch (Throwable e) {
						AppLog.logException("Error when opening file: " + fileShortName, e);
					}
				}

				if (AppLog.debugMode) {
					AppLog.logElapsed("Open multiple files");
				}

				return openResults;
			}

			// Each result is shown with reuse true, so only the first can refill an empty,
			// unedited active tab; after it the active tab has a file and later results get new
			// tabs.
			protected void applyResults(List<OpenResult> results) {
				for (OpenResult openResult : results) {
					showFile(openResult.source, openResult.text, true);

					// getActiveEditor is the editor showFile just filled for this result, so the
					// dirty mark lands on the right tab.
					if (openResult.fromTempFile) {
						// mark the file is dirty
						TextEditor activeEdito = getActiveEditor();
						if (activeEdito != null) {
							activeEdito.getCommandStack().markDirty();
						}
					}
				}

				if (callback != null) {
					callback.onToggled(!results.isEmpty());
				}
			}

			@Override
			protected void onCancelled() {
				if (callback != null) {
					callback.onToggled(false);
				}
			}
		});
	}

	/**
	 * reuse is passed through to showFile; true opens or reuses a tab, false (from
	 * showFileChangedDialog) refills the active tab in place.
	 */
	private void loadFile(final FileDocument source, final boolean reuse) {

		// show an empty document if no file specified
		if (!source.hasSource()) {
			String defaultEncoding = PreferenceManager.getDefaultSharedPreferences(getContext())
			        .getString("defaultEncoding", "autoDetect");
			if (!"autoDetect".equals(defaultEncoding)) {
				source.setCharset(defaultEncoding);
			}

			LineTrackingText contents = new LineTrackingText();
			contents.setHighlighter(new SyntaxLanguage(getContext(), source.getName(), null));
			showFile(source, contents, reuse);
			return;
		}

		FileUtils.executeTask(new LoadingAsyncTask(getContext(), true) {

			@Override
			protected void onResult(Object result) {
				showResult((OpenResult) result);
			}

			@Override
			protected Object doInBackground(Object[] params) {
				return readDocument();
			}

			// Returns contents on success, an error result if anything throws, or null when
			// readText returns null; showResult ignores null.
			protected OpenResult readDocument(Void... params) {
				try {
					if (AppLog.debugMode) {
						AppLog.markTime();
					}

					final String fileShortName = source.getName();

					String defaultEncoding = PreferenceManager.getDefaultSharedPreferences(getContext())
					        .getString("defaultEncoding", "autoDetect");
					String text = null;

					if ("autoDetect".equals(defaultEncoding)) {
						text = TextFileIo.readText(getContext(), source, this, true);
					} else {
						source.setCharset(defaultEncoding);
						text = TextFileIo.readText(getContext(), source, this, false);
					}

					if (AppLog.debugMode) {
						AppLog.logElapsed("Load file to string");
					}

					if (text != null) {

						if (source.hasSource()) {
							// The logged size is the character count of the decoded text, not the
							// file's byte size.
							AnalyticsTracker.logEvent(getContext(), "open file", "file size",
							        FileUtils.formatSize(text.length()));
						}

						// create new file structure and content
						LanguageSupport syntaxProvider = new SyntaxLanguage(getContext(), fileShortName,
						        null);
						List<TokenSpan> tokenSpans = syntaxProvider.getHighlightSpans(text);

						if (AppLog.debugMode) {
							AppLog.logElapsed("Parse spans from string");
						}

						LineTrackingText contents = new LineTrackingText(text, tokenSpans);
						contents.setHighlighter(syntaxProvider);
						return new OpenResult(source, contents);
					}

				} catch (Throwable ex) {
					return new OpenResult(ex);
				}

				return null;

			}

			// Success shows the file; a rating hit is recorded only for reuse loads of real files,
			// so reloads from the out-of-date dialog are not counted.
			protected void showResult(final OpenResult result) {
				if (result == null) {
					return;
				}

				if (result.text != null && result.source != null) {

					// display text
					showFile(result.source, result.text, reuse);

					if (reuse && result.source.hasSource()) {
						AppRatingTracker.recordHit(getContext());
					}

				} else {
					Throwable e = result.error;

					FileUtils.showErrorResource(getContext(), R.string.error_loading, e, true);

					// After an out-of-memory failure a collection is requested before the user
					// continues.
					if (e instanceof OutOfMemoryError) {
						System.gc();
					}
				}

			}
		});

	}

	/**
	 * Out-of-range indexes, including -1, count as not dirty.
	 */
	public boolean isEditorDirty(int index) {
		TextEditor editor = getEditor(index);
		if (editor != null) {
			return editor.getCommandStack().isDirty();
		}
		return false;
	}

	/**
	 * Reuses the editor view at index and binds a fresh watcher to the new document; any pending
	 * auto-save for the old document is cancelled and dropped before fileSources is updated,
	 * because the map is keyed by the old document.
	 */
	private void replaceTabContent(int index, FileDocument source, LineTrackingText contents) {
		TextEditor editor = (TextEditor) editorContainer.getChildAt(index);

		editor.setText(contents);
		editor.setCommandStackListener(new CommandStackWatcher(source));

		TextView tab = tabScrollView.getTab(index);
		// Title is set without the dirty marker; the watcher adds it on the next change.
		tab.setText(source.getName());
		FileDocument originalSource = fileSources.get(index);
		if (originalSource != null && autoSaveTasks.containsKey(originalSource)) {
			AutoSaveTask task = autoSaveTasks.get(originalSource);
			if (task != null) {
				removeCallbacks(task);
			}
			autoSaveTasks.remove(originalSource);
		}
		fileSources.set(index, source);

		// Listeners hear about the replacement only when it is the visible tab.
		if (activeIndex == index) {
			notifyFileChanged(source);
		}

	}

	/**
	 * A new tab is made when nothing is active, or when reuse is true and either the active tab
	 * can't be reused (dirty or holding a file) or the incoming document has no file; otherwise
	 * the active tab is refilled. Example: one clean untitled tab plus a real file with reuse true
	 * refills it; a second file then gets a new tab.
	 */
	private void showFile(FileDocument source, LineTrackingText text, boolean reuse) {

		if (activeIndex < 0 || (reuse && (!canReloadTab(activeIndex) || !source.hasSource()))) {
			TextEditor editor = new TextEditor(getContext());
			editorContainer.addView(editor);

			// deactivate previous open file
			if (activeIndex >= 0) {
				editorContainer.getChildAt(activeIndex).setVisibility(GONE);
			}

			// set info to the new tab
			activeIndex = editorContainer.indexOfChild(editor);
			editor.setVisibility(VISIBLE);

			tabScrollView.addTab(source.getName());
			tabScrollView.setSelection(activeIndex);

			// The strip is forced visible once two tabs exist, and the divider is hidden because
			// the strip already separates the editor.
			if (tabScrollView.getTabCount() > 1 && tabScrollView.getVisibility() != VISIBLE) {
				tabScrollView.setVisibility(VISIBLE);
				divider.setVisibility(View.GONE);
			}

			editor.setText(text);

			editor.setCommandStackListener(new CommandStackWatcher(source));
			editor.setEditable(editable);
			editor.setImeBehavior(imeBehavior);
			editor.setAutoCap(autoCap);

			// Added after the view and tab so all three collections grow by one together.
			fileSources.add(source);
			notifyFileChanged(source);

		} else {
			replaceTabContent(activeIndex, source, text);
		}

		// Runs on both paths; the active editor is the one just filled.
		restoreCursorPosition(source, getActiveEditor());
	}

	public List<FileDocument> getFileSources() {
		return fileSources;
	}

	/**
	 * Dirty tabs are never reused; in-range clean tabs are reused only without a file; an
	 * out-of-range index such as -1 counts as reusable.
	 */
	public boolean canReloadTab(int index) {
		// only an unmodified tab that has no file should be reused.
		if (isEditorDirty(index)) {
			return false;
		} else {
			if (index < fileSources.size() && index >= 0) {
				return !fileSources.get(index).hasSource();
			} else {
				return true;
			}
		}
	}

	@Override
	public void onTabClick(int index) {
		// Clicking the visible tab does nothing, so focus and the out-of-date check are not rerun.
		if (activeIndex != index) {
			setActiveEditor(index);
		}
	}

	/**
	 * With one tab or none, strip and divider follow orientation as in initViews; with more tabs
	 * the strip stays visible.
	 */
	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// change layout in phone mode if there is only one tab
		if (tabScrollView != null && tabScrollView.getTabCount() <= 1) {
			boolean isPortraitTablet = FileUtils.isPortraitTablet(newConfig);
			if (isPortraitTablet) {
				tabScrollView.setVisibility(View.VISIBLE);
				divider.setVisibility(View.GONE);
			} else {
				tabScrollView.setVisibility(View.GONE);
				divider.setVisibility(ThemeUtils.hasSplitter(getContext()) ? View.VISIBLE : View.GONE);
			}
		}

		// change layout of the dialog showing
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.applyConfiguration(newConfig);
		}

	}

	/**
	 * The previous index is range-checked because after removeViewAt it can point past the end,
	 * e.g. closing the last of three tabs leaves 2 with two children; the new index is not
	 * checked, so callers must pass a valid one.
	 */
	private void setActiveEditor(int index) {
		// deactivate previous open file
		if (activeIndex >= 0 && activeIndex < editorContainer.getChildCount()) {
			editorContainer.getChildAt(activeIndex).setVisibility(GONE);
		}
		// set info to the new tab
		activeIndex = index;
		tabScrollView.setSelection(activeIndex);
		View view = editorContainer.getChildAt(activeIndex);
		view.setVisibility(VISIBLE);
		view.requestFocus();
		notifyFileChanged(getActiveFile());

		// Each switch checks whether the newly visible document changed on disk.
		showFileChangedDialog();
	}

	/**
	 * The cursor offset is saved first, while the closing editor is still active.
	 */
	public void closeCurrentTab() {
		if (activeIndex >= 0) {
			saveActiveCursorPosition();

			final int fileCount = fileSources.size();

			// The last tab is never removed; it is refilled with a new untitled document, so an
			// editor stays in place.
			if (fileCount == 1) {
				// there is only one tab, replace its content with an empty
				// document
				FileDocument source = new FileDocument(getContext());
				String defaultEncoding = PreferenceManager.getDefaultSharedPreferences(getContext())
				        .getString("defaultEncoding", "autoDetect");
				if (!"autoDetect".equals(defaultEncoding)) {
					source.setCharset(defaultEncoding);
				}

				LineTrackingText contents = new LineTrackingText();
				contents.setHighlighter(new SyntaxLanguage(getContext(), source.getName(), null));
				replaceTabContent(0, source, contents);
			} else if (fileCount >= 2) {

				// clear listener
				TextEditor editor = getEditor(activeIndex);
				if (editor != null) {
					editor.setCommandStackListener(null);
				}

				// remove auto save listener if possible
				final FileDocument source = getFileSource(activeIndex);
				if (source != null && autoSaveTasks.containsKey(source)) {
					AutoSaveTask task = autoSaveTasks.get(source);
					if (task != null) {
						removeCallbacks(task);
						autoSaveTasks.remove(source);
					}
				}

				// remove the tab and its content
				editorContainer.removeViewAt(activeIndex);
				tabScrollView.removeTab(activeIndex);
				fileSources.remove(activeIndex);

				// hide the tab strip if unused
				if (tabScrollView.getTabCount() <= 1
				        && !FileUtils.isPortraitTablet(getResources().getConfiguration())) {
					tabScrollView.setVisibility(View.GONE);
					divider.setVisibility(ThemeUtils.hasSplitter(getContext()) ? View.VISIBLE : View.GONE);
				}

				// Always moves to the first tab, whichever tab was closed.
				setActiveEditor(0);
			}
		}
	}

	public TextEditor getActiveEditor() {
		return getEditor(activeIndex);
	}

	public FileDocument getActiveFile() {
		return getFileSource(activeIndex);
	}

	/**
	 * Returns null for any index outside the list, including -1 when nothing is active.
	 */
	final FileDocument getFileSource(int index) {
		if (index >= 0 && index < fileSources.size()) {
			return fileSources.get(index);
		}
		return null;
	}

	/**
	 * Casts the child directly; only TextEditor views are added to the container.
	 */
	public TextEditor getEditor(int index) {
		if (index >= 0 && index < editorContainer.getChildCount()) {
			return (TextEditor) editorContainer.getChildAt(index);
		}
		return null;
	}

	/**
	 * Uses equals, the same matching as openFile; -1 when absent.
	 */
	public int indexOfFile(FileDocument source) {
		return fileSources.indexOf(source);
	}

	public boolean isTabStripVisible() {
		return tabScrollView.getVisibility() == VISIBLE;
	}

	public void setFileChangedListener(FileChangeListener listener) {
		this.fileChangeListener = listener;
	}

	/**
	 * A null document is never reported.
	 */
	private void notifyFileChanged(FileDocument fileSource) {
		if (fileChangeListener != null && fileSource != null) {
			fileChangeListener.onFileChanged(fileSource);
		}
	}

	/**
	 * Shows nothing unless the active document reports it is not up to date; yes reloads it with
	 * reuse false so it replaces the active tab's text.
	 */
	public void showFileChangedDialog() {
		final FileDocument fileSource = getActiveFile();
		if (fileSource == null || fileSource.isUpToDate()) {
			return;
		}

		View titleView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_title, null);
		TextView titleText = (TextView) titleView.findViewById(R.id.name);
		titleText.setText(R.string.file_changed);

		String message = MessageFormat.format(getContext().getString(R.string.out_of_date), fileSource.getName());
		BaseDialog dialog = new BaseDialog.Builder(getContext()).setCustomTitle(titleView).setMessage(message)
		        .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        loadFile(fileSource, false);
				        // Both buttons end by giving the document a null FileEntry through
				        // setSource.
				        fileSource.setSource((FileEntry) null);
			        }
		        }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

			        @Override
			        public void onClick(DialogInterface dialog, int which) {
				        fileSource.setSource((FileEntry) null);
			        }
		        }).create();

		// Any exception from showing the dialog is swallowed so the tab switch still completes.
		try {
			dialog.show();
		} catch (Exception ignored) {
		}

	}

	// true if any tab has a file or non-empty text
	public boolean hasUnsavedEdits() {
		// Command-stack dirtiness is not checked here; promptSaveChanges uses that instead.
		for (int i = 0, count = fileSources.size(); i < count; i++) {
			FileDocument source = fileSources.get(i);
			if (source.hasSource()) {
				return true;
			} else {
				TextEditor editor = getEditor(i);
				if (editor != null && editor.getText() != null && editor.getText().length() > 0) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Detect whether the tabs contain modified files, if not, call onNoChanges;
	 * otherwise, prompt the user to save.
	 * 
	 * @param onExit
	 *            specify what happens after success or failure.
	 * @param onNoChanges
	 *            specify what happens when no changes found
	 */
	public void promptSaveChanges(final BooleanCallback onExit, final BooleanCallback onNoChanges) {
		// unsaved files, points to the tab indexes
		final List<Integer> unsaved = new ArrayList<Integer>();
		// The active tab goes first, then the others from last to first; e.g. four tabs, active 1,
		// dirty 0, 1 and 3 give [1, 3, 0].
		TextEditor activeEditor = getActiveEditor();
		if (activeEditor != null && activeEditor.getCommandStack().isDirty()) {
			unsaved.add(activeIndex);
		}

		for (int i = fileSources.size() - 1; i >= 0; i--) {
			if (i != activeIndex) {
				TextEditor editor = getEditor(i);
				if (editor != null && editor.getCommandStack().isDirty()) {
					unsaved.add(i);
				}
			}
		}

		// With nothing dirty no dialog appears and only onNoChanges runs.
		if (unsaved.isEmpty()) {
			// exit when no changes found
			if (onNoChanges != null) {
				onNoChanges.onToggled(true);
			}
		} else {
			// show dialog to ask save changes for each tab
			List<String> unsavedNames = new ArrayList<String>();
			for (int index : unsaved) {
				unsavedNames.add(fileSources.get(index).getName());
			}

			UnsavedChangesDialog dialog = new UnsavedChangesDialog(getContext(), unsavedNames);
			// The null listener makes this button just dismiss, calling neither callback.
			dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getText(R.string.later),
			        (DialogInterface.OnClickListener) null);

			// Exits without saving by calling onExit with true.
			dialog.setButton(DialogInterface.BUTTON_NEUTRAL, getContext().getText(R.string.exit), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					// exit without saving
					if (onExit != null) {
						onExit.onToggled(true);
					}
				}
			});

			// Saves the unsaved indexes in a background task, passed as its params array.
			dialog.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getText(R.string.save), new DialogInterface.OnClickListener() {

				@Override
				public void onClick(final DialogInterface whichDialog, int which) {
					// save first, then exit
					FileUtils.executeTask(new AsyncTask(){
						private WheelDialog progress;

						@Override
						protected void onPreExecute() {
							progress = new WheelDialog(getContext(), false);
							progress.show();
						}

						// lock, result and error are shared between the background thread and the
						// UI-thread SaveAsDialog callbacks; cancelled is a marker compared by
						// identity in finishSave.
						final Object lock = new Object();
						SaveResult result = SaveResult.CANCELED;
						Throwable error = null;
						private Throwable cancelled = new Throwable();

						// Runs on the UI thread; each publish carries one saved index.
						@Override
						protected void onProgressUpdate(Object[] values) {
							// mark the saved file as unmodified
							markSaved((Integer[]) values);
						}

						@Override
						protected void onPostExecute(Object outcome) {
							finishSave((Throwable) outcome);
						}

						// A user cancel returns without calling onExit, so nothing exits; any
						// other error is shown and onExit gets false; no error gives true.
						protected void finishSave(Throwable error) {
							FileUtils.dismissSafely(progress);

							if (error == cancelled) {
								return;
							} else if (error != null) {
								FileUtils.showErrorResource(getContext(), R.string.error_saving, error, true);
							}
							// callback success or failure
							if (onExit != null) {
								onExit.onToggled(error == null);
							}
						}

						@Override
						protected Object doInBackground(Object[] params) {
							return saveEach((Integer[]) params);
						}

						// Handles indexes in order; file-backed tabs are written with their own
						// charset, untitled tabs ask for a target through a SaveAsDialog. The
						// first error, or the cancel marker, is thrown, stops the loop and is
						// returned as the outcome.
						protected Throwable saveEach(final Integer... indexes) {
							try {
								for (final Integer index : indexes) {
									FileDocument source = getFileSource(index);
									final TextEditor editor = getEditor(index);
									if (source != null && editor != null && editor.getText() != null) {
										if (source.hasSource()) {
											// save to original location
											final LineTrackingText contents = editor.getText();
											TextFileIo.writeText(getContext(), source, contents,
											        source.getCharset());
											publishProgress(new Integer[] { index });
										} else {
											// save as new file
											result = SaveResult.CANCELED;
											error = null;

											post(new Runnable() {

												@Override
												public void run() {
													// The wheel is hidden so the save-as dialog is
													// usable, and shown again after a successful save.
													if (progress != null) {
														progress.hide();
													}

													progressDialog = new SaveAsDialog(getContext()) {

														@Override
														protected void onSaveSuccess(final Context parent, final File target) {
															// Marks this tab saved through onProgressUpdate
															// before the background thread resumes.
															publishProgress(new Integer[] { index });
															result = SaveResult.FINISHED;

															FileUtils.scanMediaFile(parent, target);

															if (progress != null) {
																try {
																	progress.show();
																} catch (Exception ignored) {
																}
															}

															// Each outcome callback sets result first, then
															// wakes the background thread waiting below.
															synchronized (lock) {
																lock.notify();
															}
														}

														@Override
														protected void onSaveCancelled() {
															result = SaveResult.CANCELED;
															synchronized (lock) {
																lock.notify();
															}
														}

														@Override
														protected void onSaveError(Context parent, Throwable e) {
															error = e;
															result = SaveResult.ERROR;
															synchronized (lock) {
																lock.notify();
															}
														}
													};

													progressDialog.setSource(editor.getText(), source);

													progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

														@Override
														public void onDismiss(DialogInterface dialog) {
															progressDialog = null;
														}
													});

													progressDialog.show();

												}
											});

											// The background thread blocks here until one of the
											// three SaveAsDialog callbacks notifies the lock.
											synchronized (lock) {
												lock.wait();
											}

											switch (result) {
											case FINISHED:
												break;
											case ERROR:
												// ERROR rethrows the dialog's exception; CANCELED
												// throws the marker so finishSave skips onExit.
												throw error;
											case CANCELED:
												throw cancelled;
											}
										}
									}
								}
							} catch (Throwable e) {
								return e;
							}
							return null;
						}

						// Only the first index is read, because each publishProgress call sends a
						// single one.
						protected void markSaved(final Integer... indexes) {
							final TextEditor editor = getEditor(indexes[0]);
							if (editor != null) {
								editor.getCommandStack().markSaved();
							}
						}

					}, unsaved.toArray(new Integer[unsaved.size()]));

				}
			});
			// A failure to show is reported rather than thrown to the caller.
			try {
				dialog.show();
			} catch (Throwable e) {
				AppLog.reportException(e);
			}
		}
	}

	/**
	 * Changes current editors only; the value is not kept in a field for later ones.
	 */
	public void setGutterVisible(boolean visible) {
		for (int i = 0, count = fileSources.size(); i < count; i++) {
			TextEditor editor = getEditor(i);
			if (editor != null) {
				editor.setGutterVisible(visible);
			}
		}
	}

	/**
	 * Stored so showFile applies it to new editors; equal values do nothing.
	 */
	public void setEditable(boolean editable) {
		if (editable != this.editable) {
			this.editable = editable;

			for (int i = 0, count = fileSources.size(); i < count; i++) {
				TextEditor editor = getEditor(i);
				if (editor != null) {
					editor.setEditable(editable);
				}
			}
		}
	}

	/**
	 * Null and unchanged values are ignored; the stored value is given to new editors.
	 */
	public void setImeBehavior(String imeBehavior) {
		if (imeBehavior != null && !imeBehavior.equals(this.imeBehavior)) {
			this.imeBehavior = imeBehavior;

			for (int i = 0, count = fileSources.size(); i < count; i++) {
				TextEditor editor = getEditor(i);
				if (editor != null) {
					editor.setImeBehavior(imeBehavior);
				}
			}
		}
	}

	public void setAutoCap(boolean autoCap) {
		if (autoCap != this.autoCap) {
			this.autoCap = autoCap;

			for (int i = 0, count = fileSources.size(); i < count; i++) {
				TextEditor editor = getEditor(i);
				if (editor != null) {
					editor.setAutoCap(autoCap);
				}
			}
		}
	}

	/**
	 * Walks container children, not fileSources, casting each to TextEditor.
	 */
	public void refreshEditors() {
		for (int i = 0, count = editorContainer.getChildCount(); i < count; i++) {
			TextEditor editor = (TextEditor) editorContainer.getChildAt(i);
			editor.applyPreferences(true);
		}
	}

	/**
	 * Reads the "lineWrap" preference on each call, false by default, and applies it to every
	 * editor.
	 */
	public void applyWordWrap() {
		boolean wordWrap = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean(
		        "lineWrap", false);

		for (int i = 0, count = editorContainer.getChildCount(); i < count; i++) {
			TextEditor editor = (TextEditor) editorContainer.getChildAt(i);
			editor.setWordWrap(wordWrap, true);
		}
	}

	/**
	 * Rereads preferences; if enabled, each pending task is cancelled and reposted with the new
	 * interval, while documents with no entry get one on their next change. If disabled, all
	 * pending tasks are cancelled and the map emptied.
	 */
	public void reapplyAutoSave() {
		loadPreferences(getContext());
		if (autoSaveEnabled) {
			for (Map.Entry<FileDocument, AutoSaveTask> entry : autoSaveTasks.entrySet()) {
				FileDocument file = entry.getKey();
				AutoSaveTask originalTask = entry.getValue();
				if (originalTask != null) {
					removeCallbacks(originalTask);
				}
				AutoSaveTask task = new AutoSaveTask(file);
				postDelayed(task, autoSaveIntervalMillis);
				autoSaveTasks.put(file, task);
			}
		} else {
			for (AutoSaveTask task : autoSaveTasks.values()) {
				if (task != null) {
					removeCallbacks(task);
				}
			}
			autoSaveTasks.clear();
		}
	}

	/**
	 * Stores the selection end of every file-backed tab through one helper closed in finally; any
	 * failure is reported and skips the remaining tabs.
	 */
	public void saveAllCursorPositions() {
		EditDatabaseHelper helper = null;
		try {
			helper = new EditDatabaseHelper(getContext());
			SelectOffsetDao dao = new SelectOffsetDao(helper);
			for (int i = 0; i < fileSources.size(); i++) {
				FileDocument document = fileSources.get(i);
				if (document.hasSource()) {
					int offset = Selection.getSelectionEnd(getEditor(i).getText());
					dao.saveOffset(document, offset);
				}

			}
		} catch (Throwable e) {
			AppLog.reportException(e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * Same as saveAllCursorPositions but only for the active tab, and only when it has a file.
	 */
	private void saveActiveCursorPosition() {
		EditDatabaseHelper helper = null;
		try {
			helper = new EditDatabaseHelper(getContext());
			SelectOffsetDao dao = new SelectOffsetDao(helper);
			FileDocument document = getActiveFile();
			if (document != null && document.hasSource()) {
				TextEditor editor = getActiveEditor();
				if (editor != null) {
					int offset = Selection.getSelectionEnd(editor.getText());
					dao.saveOffset(document, offset);
				}
			}

		} catch (Throwable e) {
			AppLog.reportException(e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * Offsets of 0 or below are not applied; moveCursor's second argument is true while the editor
	 * reports its layout is not ready.
	 */
	private void restoreCursorPosition(FileDocument document, TextEditor editor) {
		if (document == null || editor == null) {
			return;
		}

		EditDatabaseHelper helper = null;
		try {
			helper = new EditDatabaseHelper(getContext());
			SelectOffsetDao dao = new SelectOffsetDao(helper);
			int offset = dao.getOffset(document);
			if (offset > 0) {
				editor.requestFocus();
				editor.moveCursor(offset, !editor.isLayoutReady());
			}
		} catch (Throwable e) {
			AppLog.reportException(e);
		} finally {
			if (helper != null) {
				helper.close();
			}
		}
	}

	/**
	 * Finds its tab by document on each change, since indexes shift when tabs close.
	 */
	class CommandStackWatcher implements ChangeListener {

		private FileDocument file;

		CommandStackWatcher(FileDocument file) {
			this.file = file;
		}

		@Override
		public void onChanged() {
			int index = fileSources.indexOf(file);
			if (index >= 0) {
				TextEditor editor = getEditor(index);
				if (editor != null) {
					boolean dirty = editor.getCommandStack().isDirty();

					TextView tab = tabScrollView.getTab(index);
					if (tab != null && file != null) {
						tab.setText((dirty ? "*" : "") + file.getName());
					}

					// With a file and auto-save on, a dirty document with no task gets one; a
					// clean document with a task has it cancelled. A task already pending while
					// still dirty is kept, so the save fires one interval after the first unsaved
					// edit, not the last.
					if (autoSaveEnabled && file != null && file.hasSource()) {
						// auto save the content
						AutoSaveTask task = autoSaveTasks.get(file);
						if (task == null) {
							if (dirty) {
								// auto save an edited file
								task = new AutoSaveTask(file);
								postDelayed(task, autoSaveIntervalMillis);
								autoSaveTasks.put(file, task);
							}
						} else {
							if (!dirty) {
								// remove pending edits
								removeCallbacks(task);
								autoSaveTasks.remove(file);
							}
						}
					}
				}
			}

			// Listeners are notified on every change, even when the document is no longer open.
			notifyFileChanged(file);
		}

	}

	/**
	 * Re-checks when it runs that the document is still open, has a file and is dirty; a closed
	 * document gives index -1, a null editor, and no save.
	 */
	class AutoSaveTask implements Runnable {
		private FileDocument file;

		AutoSaveTask(FileDocument file) {
			this.file = file;
		}

		@Override
		public void run() {
			final int index = fileSources.indexOf(file);
			final TextEditor editor = getEditor(index);
			if (getContext() != null && file.hasSource() && editor != null
			        && editor.getCommandStack().isDirty()) {

				final String message = MessageFormat.format(getContext().getString(R.string.auto_saving), file.getName());
				FileUtils.executeTask(new LoadingAsyncTask(getContext(), message, false) {

					@Override
					protected void onResult(Object result) {
						onSaved((Throwable) result);
					}

					@Override
					protected Object doInBackground(Object[] params) {
						return saveInBackground();
					}

					// On success the command stack is marked saved and a confirmation is shown;
					// any failure is shown as a save error.
					protected void onSaved(final Throwable t) {
						if (t == null) {
							editor.getCommandStack().markSaved();
							if (getContext() != null) {
								FileUtils.showErrorMessage(getContext(), MessageFormat.format(getContext()
								        .getString(R.string.auto_saving_success), file.getName()), null, false);
								                
								AnalyticsTracker.logEvent(getContext(), "save file", "auto save", file.getName());
							}
						} else if (getContext() != null) {
							FileUtils.showErrorResource(getContext(), R.string.error_saving, t, true);
						}
					}

					protected Throwable saveInBackground(Void... params) {
						try {
							final LineTrackingText contents = editor.getText();
							TextFileIo.writeText(getContext(), file, contents, file.getCharset());
							return null;
						} catch (Throwable e) {
							return e;
						}
					}
				});
			}
		}

	}

	/**
	 * Set by the SaveAsDialog callbacks and read by saveEach after waking from the lock.
	 */
	enum SaveResult {
		FINISHED, CANCELED, ERROR,
	}

	/**
	 * Holds either a document with its contents or an error; fromTempFile is set only by openFiles
	 * when the text came from a temp file.
	 */
	class OpenResult {

		boolean fromTempFile;

		FileDocument source;

		LineTrackingText text;

		Throwable error;

		OpenResult(FileDocument source, LineTrackingText text) {
			this.source = source;
			this.text = text;
		}

		OpenResult(Throwable error) {
			this.error = error;
		}
	}
}
