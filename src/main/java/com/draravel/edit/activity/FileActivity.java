/*
 * Provides the shared directory browser that concrete file-picking activities extend. It sets up a
 * toolbar, a navigation drawer, a breadcrumb path bar, a file list and a floating action button,
 * then shows whichever directory is current. Every move goes through navigateTo, which pushes the
 * previous directory onto a back stack, cancels any unfinished load and starts a FileLoadTask.
 * That task reads currentFile, filterEnabled and bookmarks, sets bookmarked, and passes the sorted
 * list to showFiles and showPath. Subclasses supply the title, the start path, file clicks, FAB
 * setup and selection highlighting, while sort order and the filter switch persist in default
 * shared preferences.
 */
package com.draravel.edit.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.ScaleAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Stack;

import android.support.v4.view.ActionProvider;
import unnamed.BannerAdController;
import unnamed.BookmarkDao;
import unnamed.BookmarkDialog;
import unnamed.EditDatabaseHelper;
import unnamed.FileEntry;
import unnamed.FileUtils;
import unnamed.LocalFile;
import android.support.v4.view.MenuItemCompat;
import unnamed.NavigationHelper;
import unnamed.NetworkDao;
import unnamed.PathItem;
import unnamed.R;
import unnamed.RecyclerItemHolder;
import unnamed.RecyclerListAdapter;
import unnamed.SourceResolver;
import unnamed.StringCallback;
import unnamed.ThemeUtils;
import android.support.v7.content.res.AppCompatResources;

/**
 * Any activity that need to handle browse files derived from this class.
 */
public abstract class FileActivity extends DocumentActivity implements StringCallback {
	/**
	 * The directory being shown. navigateTo assigns it before starting the load task, which reads
	 * it in onPreExecute and in the background; it stays null until the first navigation.
	 */
	protected FileEntry currentFile;
	protected FileAdapter adapter;

	// banner ads stuff
	private BannerAdController extension;

	// dependencies
	private SQLiteOpenHelper dbHelper;
	private NetworkDao fileStore;

	private DrawerLayout drawerLayout;
	private LinearLayout pathLayout;
	private LinearLayoutManager layoutManager;
	View progressView;
	View emptyView;
	private HorizontalScrollView pathScrollView;
	private android.support.design.widget.FloatingActionButton fab;
	/**
	 * Directories left through tracked navigation, most recent on top; the back key pops from it
	 * with tracking off, so going back never pushes again.
	 */
	private Stack<FileEntry> history = new Stack<>();

	// navigation related
	BookmarkDao bookmarks;
	/**
	 * Latest directory load; a cancelled AsyncTask skips onPostExecute, so cancelling an
	 * unfinished one keeps an older listing from replacing a newer one.
	 */
	private AsyncTask<Void, Void, Pair<List<FileEntry>, Throwable>> loadTask;
	private NavigationHelper navigationHelper;
	private NavigationView navigationView;
	/**
	 * Theme text colour applied as an SRC_ATOP tint to every toolbar icon in onPrepareOptionsMenu.
	 */
	private int accentColor;

	// mutable state
	boolean filterEnabled = true;
	/**
	 * Whether currentFile's path is bookmarked: set by the load task, toggled by the bookmark menu
	 * item, and read to choose the star icon.
	 */
	boolean bookmarked;
	private boolean fabShown = true;


	/**
	 * Scroll distance gathered toward toggling the FAB; only scrolling against the FAB's current
	 * state adds to it, and it returns to 0 on every toggle and every new listing.
	 */
	private int scrollOffset = 0;

	protected abstract int getTitleRes();

	protected abstract String getInitialPath();

	protected abstract void onFileClick(FileEntry file);

	protected abstract void setupFab(FloatingActionButton fab);

	protected abstract boolean shouldTrackScroll();

	protected abstract boolean isFileSelected(FileEntry file);

	/**
	 * Opens the drawer when the activity starts without a "path" extra; subclasses override this
	 * to keep it closed.
	 */
	protected boolean isDrawerOpenOnStart() {
		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.file_page);

		Toolbar tb = (Toolbar) findViewById(R.id.toolbar);
		setSupportActionBar(tb);

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
			getSupportActionBar().setTitle(getTitleRes());
		}

		// Tint colour for the toolbar icons, read once per activity instance.
		accentColor = ThemeUtils.getThemeAttrData(this, R.attr.textColor2);

		// Initialize data dependencies
		dbHelper = new EditDatabaseHelper(this);
		fileStore = new NetworkDao(dbHelper);
		bookmarks = new BookmarkDao(dbHelper);

		findViewById(R.id.splitter).setVisibility(ThemeUtils.hasSplitter(this) ? View.VISIBLE : View.GONE);

		drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
		pathLayout = (LinearLayout) findViewById(R.id.path);
		pathScrollView = (HorizontalScrollView) findViewById(R.id.horizontalView);
		progressView = findViewById(R.id.progress);
		emptyView = findViewById(R.id.empty);
		NavigationView leftDrawer = (NavigationView) findViewById(R.id.navigation_view);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
		fab = (FloatingActionButton) findViewById(R.id.fab);

		setupFab(fab);

		navigationHelper = new NavigationHelper();
		// Builds the drawer's storage and bookmark sections from the two DAOs that share dbHelper.
		navigationHelper.setupMenu(this, leftDrawer, fileStore, false);
		navigationHelper.updateBookmarksMenu(leftDrawer, bookmarks);

		// Each drawer item closes the drawer and runs its action 300 ms later; the exit item
		// finishes the activity, and every other item goes to NavigationHelper.
		leftDrawer.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
			@Override
			public boolean onNavigationItemSelected(final MenuItem item) {
				Runnable r = new Runnable() {
					@Override
					public void run() {
						if (item.getItemId() == R.id.menu_exit) {
							finish();
						} else {
							navigationHelper.handleMenuItem(FileActivity.this, item);
						}
					}
				};

				drawerLayout.closeDrawer(navigationView);
				drawerLayout.postDelayed(r, 300);
				return true;
			}
		});

		this.navigationView = leftDrawer;

		adapter = new FileAdapter();

		layoutManager = new LinearLayoutManager(this);
		layoutManager.setSmoothScrollbarEnabled(true);

		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(adapter);
		recyclerView.setScrollbarFadingEnabled(true);
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
			@Override
			public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
				// Adds filePadding above the first row and below the last row only; with a single
				// row both paddings apply to it.
				int count = parent.getAdapter().getItemCount();
				int pos = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();
				if (pos == 0) {
					outRect.top = getResources().getDimensionPixelOffset(R.dimen.filePadding);
				} else {
					outRect.top = 0;
				}

				if (pos == count - 1) {
					outRect.bottom = getResources().getDimensionPixelOffset(R.dimen.filePadding);
				} else {
					outRect.bottom = 0;
				}

				outRect.left = 0;
				outRect.right = 0;
			}
		});

		recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
				if (!shouldTrackScroll()) {
					return;
				}
				// Example: with the FAB shown, scrolling down by 10, 10 and 10 gives 30 > 25 and
				// slides it away, while scrolling up in that state adds nothing.
				if ((fabShown && dy > 0 || !fabShown && dy < 0)) {
					scrollOffset += dy;
				}
				if (fabShown && scrollOffset > 25) {
					hideFabSlide();
				} else if (!fabShown && scrollOffset < -25) {
					showFabSlide();
				}
			}
		});

		// Start directory: a "path" extra is resolved through SourceResolver. Otherwise
		// getInitialPath is used if that file exists, and external storage is used if it is null
		// or missing.
		Intent intent = getIntent();
		String path = null;
		if (intent != null) {
			path = intent.getStringExtra("path");
		}

		// Read before the first navigateTo because the load task filters on this flag.
		filterEnabled = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("fileFilter", true);

		if (path != null) {
			// Open the path passed in the intent.
			navigateTo(SourceResolver.resolve(this, path), true);
		} else {
			path = getInitialPath();
			if (path != null) {
				File file = new File(path);
				if (file.exists()) {
					navigateTo(new LocalFile(file), true);
				} else {
					openExternalStorage();
				}
			} else {
				openExternalStorage();
			}

			if (isDrawerOpenOnStart()) {
				drawerLayout.openDrawer(navigationView);
			}
		}

		// banner ads
		BaseApplication base = BaseApplication.getInstance();
		// The banner controller comes from the application settings and is null when either is
		// missing, which is why every lifecycle hook below checks it.
		if (base != null) {
			extension = base.getSettings();
		}
		if (extension != null) {
			LinearLayout mainView = (LinearLayout) findViewById(R.id.main);
			extension.createBanner(this, mainView);
		}
	}

	@Override
	protected void applyTheme() {
		// A theme change reloads the current directory in place, without adding a history entry.
		if (currentFile != null) {
			navigateTo(currentFile, false);
		}
	}

	/**
	 * Callable before onCreate has built the adapter; it does nothing then.
	 */
	protected final void notifyAdapter() {
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (extension != null) {
			extension.resume();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (extension != null) {
			extension.pause();
		}
	}

	private void openExternalStorage() {
		navigateTo(new LocalFile(Environment.getExternalStorageDirectory()), true);
	}

	/**
	 * Reloads the current directory.
	 */
	protected void refresh() {
		// Untracked, so reloading never pushes the same directory onto the back stack.
		navigateTo(currentFile, false);
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		int id = item.getItemId();
		// The home/up button closes the activity rather than going to the parent directory.
		if (id == android.R.id.home) {
			finish();
		} else if (id == R.id.menu_filter) {
			// Persists the flipped value, rebuilds the menu so the filter icon switches, reports
			// the new state and reloads so the listing is filtered again.
			filterEnabled = !filterEnabled;

			PreferenceManager.getDefaultSharedPreferences(this).edit()
					.putBoolean("fileFilter", filterEnabled).apply();
			supportInvalidateOptionsMenu();
			Toast.makeText(this, getString(R.string.file_filter) + ": " + getString(filterEnabled ?
					R.string.on : R.string.off), Toast.LENGTH_SHORT).show();
			refresh();
		} else if (id == R.id.menu_bookmark) {
			if (currentFile == null) {
				return true;
			}

			// Removal deletes by path at once. Adding asks for a name first and saves only inside
			// onNameEntered, so the flag and star change only after a name is given.
			if (bookmarked) {
				// Remove bookmark
				bookmarked = false;
				bookmarks.deleteBookmark(currentFile.getPath());
				navigationHelper.updateBookmarksMenu(navigationView, bookmarks);
				supportInvalidateOptionsMenu();
				Toast.makeText(this, R.string.bookmark_removed, Toast.LENGTH_LONG).show();
			} else {
				// Add bookmark
				new BookmarkDialog(this, currentFile.getName(), currentFile.getUri()) {
					@Override
					protected void onNameEntered(String name) {
						bookmarked = true;
						bookmarks.saveBookmark(name, currentFile.getPath());
						navigationHelper.updateBookmarksMenu(navigationView, bookmarks);
						FileActivity.this.supportInvalidateOptionsMenu();
						Toast.makeText(FileActivity.this, R.string.bookmark_added, Toast.LENGTH_LONG)
								.show();
					}
				}.show();
			}
		}
		// Every item counts as handled, including ids not matched above.
		return true;
	}

	/**
	 * Null targets are ignored. With track set, the old directory goes onto history before
	 * currentFile changes, and currentFile must be set before the new task is created because the
	 * task reads it.
	 */
	private void navigateTo(FileEntry file, boolean track) {
		if (file == null) {
			return;
		}

		// push the original file to history
		if (track && this.currentFile != null) {
			// check whether the target file is same as the current one
			if (!this.currentFile.getPath().equals(file.getPath())) {
				// Navigating to the directory already shown, such as tapping its own breadcrumb,
				// pushes nothing, so Back never lands on the same place.
				history.push(this.currentFile);
			}
		}

		this.currentFile = file;

		if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
			loadTask.cancel(true);
		}

		loadTask = new FileLoadTask(this);
		FileUtils.executeTask(loadTask);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (extension != null) {
			LinearLayout mainView = (LinearLayout) findViewById(R.id.main);
			extension.onConfigurationChanged(newConfig, mainView);
		}
	}

	/**
	 * A null list keeps the adapter's previous items but still shows the empty view. A non-null
	 * list replaces the items and scrolls back to the top.
	 */
	protected void showFiles(List<FileEntry> files) {
		if (files != null) {
			adapter.setItems(files);
			adapter.notifyDataSetChanged();
			layoutManager.scrollToPosition(0);
		}

		progressView.setVisibility(View.INVISIBLE);

		emptyView.setVisibility(files == null || files.size() <= 0 ? View.VISIBLE : View.INVISIBLE);

		scrollOffset = 0;
		// The FAB is shown, reset to its resting position, only when the current directory is
		// writable by this context, and hidden otherwise.
		if (currentFile != null && currentFile.canWrite(this)) {
			fab.setTranslationY(0);
			if (fab.getVisibility() != View.VISIBLE) {
				showFab();
			}
			fabShown = true;
		} else {
			if (fab.getVisibility() == View.VISIBLE) {
				hideFab();
			}
			fab.setTranslationY(0);
			fabShown = false;
		}
	}

	/**
	 * Rebuilds the breadcrumb bar from the file's path segments: a spacer, then each segment view
	 * with a divider between neighbours.
	 */
	final void showPath(FileEntry file) {
		// show the path onto the View
		pathLayout.removeAllViews();

		List<PathItem> items = file.getPathSegments();
		LayoutInflater inflater = LayoutInflater.from(this);

		// Add a spacer at the beginning
		View divider = new View(this);
		// The spacer is 20 dp wide and 1 px tall; at density 2.0 that is 40 px.
		divider.setLayoutParams(new LinearLayout.LayoutParams(Math.round(20 * getResources()
				.getDisplayMetrics().density), 1));

		pathLayout.addView(divider);

		int size = items.size();
		for (int i = 0; i < size; i++) {
			final PathItem item = items.get(i);
			final String label = item.getLabel();

			View view = item.createView(inflater, pathLayout);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The segment's label is resolved back into an entry, and the tap is ignored
					// if that fails.
					FileEntry file = SourceResolver.resolve(FileActivity.this, label);
					if (file != null) {
						navigateTo(file, true);
					}
				}
			});

			pathLayout.addView(view);

			// Adds no divider after the last segment, so n segments get n − 1 dividers.
			if (i != size - 1) {
				inflater.inflate(R.layout.path_divider, pathLayout, true);
			}
		}

		// Scrolls to the right end after a 100 ms delay so the deepest segment stays in view once
		// the new children are in place.
		pathScrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				pathScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
			}
		}, 100);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// Sort is an action-provider item whose submenu is rebuilt every time it opens, so its
		// check mark always matches the stored "fileSort" value.
		MenuItem item = menu.add(Menu.NONE, R.id.menu_sort, 0, getText(R.string.sort));
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);
		MenuItemCompat.setActionProvider(item, new ActionProvider(this) {
			@Override
			public void onPrepareSubMenu(SubMenu subMenu) {
				subMenu.clear();

				MenuItem sortByName = subMenu.add(Menu.NONE, R.id.sort_name, 0, R.string.name);
				MenuItem sortByTime = subMenu.add(Menu.NONE, R.id.sort_time, 0, R.string.last_modified);

				MenuItem.OnMenuItemClickListener listener = new MenuItem.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(final MenuItem item) {
						// Stores 1 for last-modified and 0 for name, and reloads only when the
						// choice actually changes.
						int order = item.getItemId() == R.id.sort_time ? 1 : 0;

						SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FileActivity.this);
						int oldOrder = pref.getInt("fileSort", 0);

						if (oldOrder != order) {
							pref.edit().putInt("fileSort", order).apply();
							FileActivity.this.refresh();
						}

						return true;
					}
				};

				sortByTime.setOnMenuItemClickListener(listener);
				sortByName.setOnMenuItemClickListener(listener);

				// Makes the two entries mutually exclusive, so exactly one carries the check mark
				// set below.
				subMenu.setGroupCheckable(Menu.NONE, true, true);

				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(FileActivity.this);
				if (pref.getInt("fileSort", 0) == 1) {
					sortByTime.setChecked(true);
				} else {
					sortByName.setChecked(true);
				}
			}

			@Override
			public View onCreateActionView() {
				return null;
			}

			@Override
			public boolean hasSubMenu() {
				return true;
			}
		});

		item = menu.add(Menu.NONE, R.id.menu_bookmark, 0, getText(R.string.bookmark));
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

		item = menu.add(Menu.NONE, R.id.menu_filter, 0, getText(R.string.file_filter));
		MenuItemCompat.setShowAsAction(item, MenuItem.SHOW_AS_ACTION_ALWAYS);

		return true;
	}

	@Override
	public void onBackPressed() {
		// Back key is handled in onKeyDown.
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		// Runs after each supportInvalidateOptionsMenu, so the filter and star icons follow
		// filterEnabled and bookmarked after every toggle or load.
		MenuItem item = menu.findItem(R.id.menu_filter);
		if (item != null) {
			Drawable id = AppCompatResources.getDrawable(this, filterEnabled ? R.drawable.ic_filter_on_24dp
					: R.drawable.ic_filter_off_24dp);
			id.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
			item.setIcon(id);
		}

		if ((item = menu.findItem(R.id.menu_bookmark)) != null) {
			Drawable id = AppCompatResources.getDrawable(this, bookmarked ? R.drawable.ic_star_on_24dp
					: R.drawable.ic_star_off_24dp);
			id.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
			item.setIcon(id);
		}

		if ((item = menu.findItem(R.id.menu_sort)) != null) {
			Drawable id = AppCompatResources.getDrawable(this, R.drawable.ic_sort_24dp);
			id.setColorFilter(accentColor, PorterDuff.Mode.SRC_ATOP);
			item.setIcon(id);
		}

		return true;
	}

	private void showFabSlide() {
		// Slides the FAB back to its resting position and starts a fresh count for the next hide.
		fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
		scrollOffset = 0;
		fabShown = true;
	}

	private void hideFabSlide() {
		// Moves the FAB just below its margin; for example, a 56 px button with a 16 px margin
		// slides 73 px down.
		int translationY = fab.getHeight() + getResources().getDimensionPixelOffset(R.dimen.fab_margin)
				+ 1;
		fab.animate().translationY(translationY)
				.setInterpolator(new AccelerateInterpolator(2)).start();
		scrollOffset = 0;
		fabShown = false;
	}

	/**
	 * Drops any running scale animation and hides the FAB without moving it.
	 */
	public void hideFab() {
		fab.clearAnimation();
		fab.setVisibility(View.INVISIBLE);
	}

	/**
	 * Resets the slide state first, then grows the FAB from zero to full size around its centre
	 * over 200 ms, and marks it VISIBLE only when the animation ends.
	 */
	public void showFab() {
		fab.setTranslationY(0);
		fabShown = true;
		scrollOffset = 0;

		PointF point = FileUtils.getFabCenter(fab);
		ScaleAnimation animation = new ScaleAnimation(0f, 1f, 0f, 1f, point.x, point.y);
		animation.setDuration(200);
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				fab.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});

		animation.setInterpolator(new DecelerateInterpolator(2));
		fab.startAnimation(animation);
	}

	@Override
	public void onResult(String path) {
		// Path strings delivered through StringCallback are resolved and opened with history
		// tracking.
		FileEntry file = SourceResolver.resolve(this, path);
		navigateTo(file, true);
	}

	/**
	 * Binds FileEntry rows from the file_entry layout; it starts empty and gets its items from
	 * showFiles.
	 */
	public final class FileAdapter extends RecyclerListAdapter {

		protected EntryHolder createHolder(View view) {
			return new EntryHolder(view);
		}

		protected void bindEntry(EntryHolder holder, final FileEntry entry) {
			// A last-modified value of -1 hides the date but keeps its space; otherwise the row
			// shows the date followed by an HH:mm time.
			long time = entry.getLastModified();
			// Directories get a folder icon, no size, and navigate inside this activity when
			// tapped; files show a type icon and a formatted size, and taps go to the subclass's
			// onFileClick.
			if (entry.isDirectory()) {
				holder.iconView.setImageResource(R.drawable.folder);
				holder.sizeView.setVisibility(View.GONE);

				if (time == -1) {
					holder.dateView.setVisibility(View.INVISIBLE);
				} else {
					holder.dateView.setVisibility(View.VISIBLE);
					Date date = new Date(time);
					holder.dateView.setText(String.format("%s %s", dateFormat.format(date),
							timeFormat.format(date)));
				}

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						navigateTo(entry, true);
					}
				});
			} else {
				holder.iconView.setImageResource(FileUtils.getIconForEntry(entry));
				holder.sizeView.setVisibility(View.VISIBLE);
				holder.sizeView.setText(FileUtils.formatSize(entry.getSize()));

				if (time == -1) {
					holder.dateView.setVisibility(View.INVISIBLE);
				} else {
					holder.dateView.setVisibility(View.VISIBLE);
					Date date = new Date(time);
					holder.dateView.setText(String.format("%s %s", dateFormat.format(date),
							timeFormat.format(date)));
				}

				holder.itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onFileClick(entry);
					}
				});
			}

			// Reset on every bind, so a recycled row never keeps an old highlight; 0 means a
			// transparent background.
			holder.containerView.setBackgroundColor(isFileSelected(entry) ? selectedColor : 0);
			holder.nameView.setText(entry.getName());
		}

		@Override
		protected void bindItem(RecyclerItemHolder holder, Object o) {
			bindEntry((EntryHolder) holder, (FileEntry) o);
		}

		@Override
		protected RecyclerItemHolder newViewHolder(View view) {
			return createHolder(view);
		}

		/**
		 * The listed entries, typed for the subclasses' loops.
		 */
		List<FileEntry> getFiles() {
			return getItems();
		}

		private final int selectedColor;
		private final DateFormat timeFormat;
		private final DateFormat dateFormat;

		private FileAdapter() {
			super(R.layout.file_entry, Collections.<FileEntry>emptyList());
			// Time is 24-hour HH:mm in the default locale; the date pattern comes from FileUtils
			// using the content resolver.
			timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
			dateFormat = FileUtils.getDateFormat(getContentResolver());
			selectedColor = ThemeUtils.getThemeAttrData(FileActivity.this,
					R.attr.fileSelectedColor);
		}

	}

	/**
	 * Holds one row's views, looked up by id in bindViews.
	 */
	final static class EntryHolder extends RecyclerItemHolder {
		TextView nameView;
		TextView dateView;
		TextView sizeView;
		ImageView iconView;
		View containerView;

		public EntryHolder(View viewItem) {
			super(viewItem);
		}

		@Override
		protected void bindViews(View item) {
			containerView = item.findViewById(R.id.container);
			nameView = (TextView) item.findViewById(R.id.name);
			iconView = (ImageView) item.findViewById(R.id.icon);
			dateView = (TextView) item.findViewById(R.id.date);
			sizeView = (TextView) item.findViewById(R.id.size);
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first closes an open drawer, then returns to the previous directory without
		// re-recording it, and finishes the activity only when history is empty; the key is
		// consumed in every branch.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (drawerLayout != null && navigationView != null
					&& drawerLayout.isDrawerOpen(navigationView)) {
				drawerLayout.closeDrawer(navigationView);
			} else if (!history.isEmpty()) {
				navigateTo(history.pop(), false);
			} else {
				finish();
			}
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request code 5: a non-empty "path" in an OK result is opened, and the storage menu is
		// refreshed whatever the result code.
		if (requestCode == 5) {
			if (resultCode == RESULT_OK && data != null) {
				String path = data.getStringExtra("path");
				if (!TextUtils.isEmpty(path)) {
					navigateTo(SourceResolver.resolve(this, path), true);
				}
			}

			navigationHelper.updateStorageMenu(this, navigationView, fileStore, false);
		}
	}

	@Override
	protected void onDestroy() {
		// The banner is torn down and the shared database helper is closed before the superclass
		// finishes destruction.
		if (extension != null) {
			extension.destroy();
		}

		if (dbHelper != null) {
			dbHelper.close();
		}

		super.onDestroy();
	}
}
