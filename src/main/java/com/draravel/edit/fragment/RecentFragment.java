/*
 * Shows two tabbed lists of files: files recently opened in the app, read through a
 * database-backed store, and non-directory files added to external media storage in the last seven
 * days, queried from MediaStore. onCreate builds the database helper and store, and onCreateView
 * builds the tab strip, both RecyclerViews with a shared divider decoration, and the clear-all
 * button. onViewCreated then loads both lists on a background task and fills the adapters on the
 * main thread. onTabClick switches which list is visible, and updateEmptyView decides the
 * placeholder from whichever list is showing. Tapping a row hands the file to MainActivity, and
 * swiping an opened row exposes a delete action that removes it from the list and the store.
 */
package com.draravel.edit.fragment;

import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.draravel.edit.activity.BaseApplication;
import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.view.SwipeView;
import com.draravel.edit.view.TabStrip;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import unnamed.AnalyticsTracker;
import unnamed.AppLog;
import unnamed.BannerAdController;
import android.support.v4.app.Fragment;
import unnamed.EditDatabaseHelper;
import unnamed.FileEntry;
import unnamed.FileDocument;
import unnamed.FileUtils;
import unnamed.LocalFile;
import unnamed.R;
import unnamed.RecentFileDao;
import unnamed.RecyclerItemHolder;
import unnamed.RecyclerListAdapter;
import unnamed.ThemeUtils;

public class RecentFragment extends Fragment implements TabStrip.OnTabClickListener {

    /**
     * Formats the hour and minute in 24-hour form; both adapters append it after the date part, as
     * in "<date> 14:05".
     */
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

    private View emptyView;
    private View recentOpenedPanel;
    private OpenedAdapter openedAdapter;
    private RecyclerView recentAddedList;
    private AddedAdapter addedAdapter;

    private FloatingActionButton fab;
    /**
     * fabShown and scrollDistance together form a small state machine driven by the opened list's
     * scroll listener; showFab and hideFab reset the distance to 0 on every toggle.
     */
    private boolean fabShown = true;
    private int scrollDistance = 0;

    /**
     * Resolved from the theme in onCreateView and read again by the divider decoration on every
     * draw.
     */
    private int dividerColor;

    private SQLiteOpenHelper dbHelper;

    private DateFormat dateFormat;

    /**
     * Stays null when BaseApplication has no instance, so every use below checks it first.
     */
    private BannerAdController adController;

    private LinearLayout adContainer;

    /**
     * Reads, removes and clears the opened-file records over dbHelper, which onDestroy closes.
     */
    private RecentFileDao recentStore;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        // The helper lives for the whole fragment and is closed in onDestroy, so the store can be
        // used from any callback in between.
        dbHelper = new EditDatabaseHelper(getActivity());
        recentStore = new RecentFileDao(dbHelper);
        dateFormat = FileUtils.getDateFormat(getActivity().getContentResolver());
        if (BaseApplication.getInstance() != null) {
            adController = BaseApplication.getInstance().getSettings();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.recent, null, false);

        TabStrip tabStrip = view.findViewById(R.id.tabView);
        tabStrip.setExpandColumn(true);
        tabStrip.setTextColor(ThemeUtils.getThemeAttrData(getActivity(), R.attr.textColor));
        tabStrip.setTextSize(getResources().getDimension(R.dimen.fontSize16));
        // Kept in a field because the item decoration created below reads it each time it draws.
        dividerColor = ThemeUtils.getThemeAttrData(getActivity(), R.attr.dividerColor);
        tabStrip.setDividerColor(dividerColor);
        tabStrip.setIndicatorColor(ThemeUtils.getThemeAttrData(getActivity(), R.attr.colorAccent));

        tabStrip.setOnTabClickListener(this);
        // Tabs are added in this order, so index 0 is the opened list and index 1 the added list,
        // matching onTabClick.
        tabStrip.addTab(getString(R.string.recent_open));
        tabStrip.addTab(getString(R.string.recent_add));

        recentOpenedPanel = view.findViewById(R.id.recentOpenedPanel);
        RecyclerView recentOpenedList = view.findViewById(R.id.recentOpened);
        recentAddedList = view.findViewById(R.id.recentAdded);

        recentOpenedList.setLayoutManager(new LinearLayoutManager(getActivity()));
        // Both adapters start empty; the real lists arrive from the background task started in
        // onViewCreated.
        openedAdapter = new OpenedAdapter(Collections.<Pair<FileEntry, Long>>emptyList());
        recentOpenedList.setAdapter(openedAdapter);

        // Only the opened list moves the button, since the button clears opened files only.
        recentOpenedList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only movement that would toggle the button is counted: downward while shown,
                // upward while hidden. Example: shown, dy of 10, 10, 10 totals 30, which is over
                // 25, so hideFab runs and resets to 0; then dy of -30 gives -30, below -25, and
                // showFab runs.
                if ((fabShown && dy > 0) || (!fabShown && dy < 0))
                    scrollDistance += dy;

                if (fabShown && scrollDistance > 25) hideFab();
                else if (!fabShown && scrollDistance < -25) showFab();
            }
        });

        recentAddedList.setLayoutManager(new LinearLayoutManager(getActivity()));
        addedAdapter = new AddedAdapter(Collections.<Pair<FileEntry, Long>>emptyList());
        recentAddedList.setAdapter(addedAdapter);

        // One decoration is shared by both lists; it draws a 1dp bar under each visible child
        // across the padded width.
        RecyclerView.ItemDecoration decoration = new RecyclerView.ItemDecoration() {
            Paint paint = new Paint();

            @Override
            public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
                paint.setColor(dividerColor);
                paint.setStyle(Paint.Style.FILL);

                final int left = parent.getPaddingLeft();
                final int right = parent.getWidth() - parent.getPaddingRight();

                final int childCount = parent.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    final View child = parent.getChildAt(i);

                    final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();

                    // The bar starts below the child's bottom margin, so it sits in the space
                    // after the row rather than over it.
                    final int top = child.getBottom() + params.bottomMargin;
                    final int bottom = top + ThemeUtils.dpToPixelsRounded(getResources(), 1);
                    c.drawRect(left, top, right, bottom, paint);
                }
            }
        };
        recentOpenedList.addItemDecoration(decoration);
        recentAddedList.addItemDecoration(decoration);

        emptyView = view.findViewById(R.id.empty);

        fab = view.findViewById(R.id.fab);
        // Clears the opened list on screen first and then in the store; the button hides itself
        // because nothing remains, and the empty view is shown directly.
        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openedAdapter.setItems(Collections.<Pair<FileEntry, Long>>emptyList());
                openedAdapter.notifyDataSetChanged();
                fab.setVisibility(View.GONE);
                emptyView.setVisibility(View.VISIBLE);
                recentStore.clearRecentFiles();
            }
        });

        // onTabClick is called explicitly to apply the panel visibility for tab 0.
        tabStrip.setSelection(0);
        onTabClick(0);
        // Both adapters are still empty here, so updateEmptyView would have shown the placeholder;
        // it is hidden until updateUi sets it after loading.
        emptyView.setVisibility(View.GONE);

        if (adController != null) {
            // The container is kept so onConfigurationChanged can pass it back to the banner
            // controller.
            adContainer = view.findViewById(R.id.main);
            adController.createBanner(getActivity(), adContainer);
        }
        return view;
    }

    /**
     * Does nothing for a null entry or when the host is not MainActivity; it closes the current
     * mode before opening the document, and the tag records which list the tap came from.
     */
    private void openFile(FileEntry fileEntry, String tag) {
        if (getActivity() instanceof MainActivity && fileEntry != null) {
            ((MainActivity) getActivity()).closeCurrentMode();
            ((MainActivity) getActivity()).openFile(new FileDocument(getActivity(), fileEntry));
            AnalyticsTracker.logEvent(getActivity(), "recent file", tag, fileEntry.getName());
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // retrieve recent files
        FileUtils.executeTask(new AsyncTask<Void, Void, Pair<List<Pair<FileEntry, Long>>, List<Pair<FileEntry, Long>>>>() {

            @Override
            protected Pair<List<Pair<FileEntry, Long>>, List<Pair<FileEntry, Long>>> doInBackground(Void... voids) {
                try {
                    return new Pair<>(queryOpenedFiles(), queryAddedFiles());
                } catch (Throwable e) {
                    AppLog.logWarning("Error when query recent files: " + e.getMessage());
                }

                return null;
            }

            private List<Pair<FileEntry, Long>> queryOpenedFiles() {
                return recentStore.getRecentFiles(getActivity());
            }

            private List<Pair<FileEntry, Long>> queryAddedFiles() {
                // getActivity is null once the fragment is detached; the null list is then skipped
                // by updateUi.
                if (getActivity() == null)
                    return null;

                // 7 days ago
                long startDate = System.currentTimeMillis() / 1000 - 7 * 24 * 3600;

                List<Pair<FileEntry, Long>> files = new ArrayList<>();

                // The column order fixes the indexes read below: 0 is the path and 1 the add time.
                String[] projection = {MediaStore.Files.FileColumns.DATA, MediaStore.Files.FileColumns.DATE_ADDED};
                // 12289 (0x3001) is the MTP format of directories
                String selection = "format!=12289 and date_added > " + startDate;

                Uri uri = MediaStore.Files.getContentUri("external");

                // Sorting by add time, newest first, means the 50-row cap keeps the most recent
                // files.
                Cursor cursor = getActivity().getContentResolver().query(uri, projection, selection, null, MediaStore.Files.FileColumns.DATE_ADDED + " DESC");
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Skips null paths, paths with any hidden segment such as
                        // "/sdcard/.cache/a.txt", paths FileUtils does not treat as editable, and
                        // files no longer on disk.
                        if (path != null && !path.contains("/.") && FileUtils.isEditablePath(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                // Converted from seconds to milliseconds for use with Date in the
                                // adapters.
                                long time = cursor.getLong(1) * 1000;
                                files.add(new Pair<FileEntry, Long>(new LocalFile(file), time));
                            }
                        }
                        // limit the max number of added files within one week to 50
                        if (files.size() >= 50)
                            break;
                    }
                    cursor.close();
                }

                return files;
            }

            @Override
            protected void onPostExecute(Pair<List<Pair<FileEntry, Long>>, List<Pair<FileEntry, Long>>> result) {
                // Runs on the main thread, so the adapters and views can be touched here.
                updateUi(result);
            }

            protected void updateUi(Pair<List<Pair<FileEntry, Long>>, List<Pair<FileEntry, Long>>> result) {
                // A null result leaves both lists unchanged; the button shows only when the opened
                // list has entries, and the added list is replaced only when its query returned a
                // list.
                if (result != null) {
                    openedAdapter.setItems(result.first);
                    openedAdapter.notifyDataSetChanged();
                    fab.setVisibility(result.first.isEmpty() ? View.GONE : View.VISIBLE);

                    // update recent added files
                    if (result.second != null) {
                        addedAdapter.setItems(result.second);
                        addedAdapter.notifyDataSetChanged();
                    }
                }

                updateEmptyView();
            }
        }, new Void[0]);
    }

    /**
     * Judges only the list that is visible; if neither is visible the placeholder keeps its state.
     */
    private void updateEmptyView() {
        if (recentOpenedPanel.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(openedAdapter == null || openedAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        } else if (recentAddedList.getVisibility() == View.VISIBLE) {
            emptyView.setVisibility(addedAdapter == null || addedAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onPause() {
        // The banner is paused before the fragment pauses and resumed before super.onResume below.
        if (adController != null) {
            adController.pause();
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        if (adController != null) {
            adController.resume();
        }

        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Closing the helper ends use of recentStore, which is built on it.
        if (dbHelper != null)
            dbHelper.close();
        if (adController != null) {
            adController.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onTabClick(int tab) {
        // Tab 0 shows the opened panel; any other index shows the added list.
        if (tab == 0) {
            recentOpenedPanel.setVisibility(View.VISIBLE);
            recentAddedList.setVisibility(View.GONE);
        } else {
            recentOpenedPanel.setVisibility(View.GONE);
            recentAddedList.setVisibility(View.VISIBLE);
        }
        updateEmptyView();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (recentOpenedPanel != null) {
            // Rebinding waits 200 ms so bindItem reads the panel's new width after layout; rows
            // copy that width into their container.
            recentOpenedPanel.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (openedAdapter != null)
                        openedAdapter.notifyDataSetChanged();
                }
            }, 200L);
        }

        // A visible button is put back in its resting place and the scroll state reset, so it is
        // not left pushed off-screen after the change.
        if (fab != null && fab.getVisibility() == View.VISIBLE) {
            fab.setTranslationY(0);
            scrollDistance = 0;
            fabShown = true;
        }

        if (adController != null && adContainer != null)
            adController.onConfigurationChanged(newConfig, adContainer);
    }

    private void showFab() {
        fab.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2.0f)).start();
        scrollDistance = 0;
        fabShown = true;
    }

    private void hideFab() {
        // Moves the button fully below its resting place, e.g. a 168 px button with a 48 px margin
        // moves 168 + 48 + 1 = 217 px down.
        int offset = fab.getHeight() + getResources().getDimensionPixelOffset(R.dimen.fab_margin) + 1;
        fab.animate().translationY(offset).setInterpolator(new AccelerateInterpolator(2.0f)).start();
        scrollDistance = 0;
        fabShown = false;
    }

    /**
     * Row views for an opened file; containerView holds the row content and swipeView scrolls
     * sideways to expose deleteView.
     */
    final class OpenedHolder extends RecyclerItemHolder {

        ImageView iconView;

        TextView nameView;
        TextView sizeView;
        TextView dateView;
        TextView pathView;

        TextView deleteView;

        View containerView;
        SwipeView swipeView;

        public OpenedHolder(View view) {
            super(view);
        }

        @Override
        protected void bindViews(View view) {
            this.swipeView = view.findViewById(R.id.swipe);
            this.nameView = view.findViewById(R.id.name);
            this.iconView = view.findViewById(R.id.icon);
            this.sizeView = view.findViewById(R.id.size);
            this.dateView = view.findViewById(R.id.date);
            this.pathView = view.findViewById(R.id.path);
            this.deleteView = view.findViewById(R.id.delete);
            containerView = view.findViewById(R.id.container);
        }
    }

    class OpenedAdapter extends RecyclerListAdapter<Pair<FileEntry, Long>, OpenedHolder> {
        public OpenedAdapter(List<Pair<FileEntry, Long>> items) {
            super(R.layout.recent_file_swipe, items);
        }

        @Override
        protected OpenedHolder newViewHolder(View view) {
            return new OpenedHolder(view);
        }

        /**
         * The single row currently swiped open, shared by all rows of this adapter.
         */
        private SwipeView activeSwipe;

        @Override
        protected void bindItem(OpenedHolder holder, Pair<FileEntry, Long> item) {
            FileEntry entry = item.first;
            holder.iconView.setImageResource(FileUtils.getIconForEntry(entry));
            holder.nameView.setText(entry.getName());
            // The content is sized to the panel width so it fills the visible row, leaving the
            // rest of the swipe view beyond it until the row is swiped.
            ViewGroup.LayoutParams layoutParams = holder.containerView.getLayoutParams();
            layoutParams.width = recentOpenedPanel.getWidth();
            holder.containerView.setLayoutParams(layoutParams);

            holder.containerView.setOnClickListener(new OpenFileListener(entry));
            holder.swipeView.setOnSwipeListener(new SwipeView.OnSwipeListener() {
                @Override
                public void onSwipe(SwipeView view) {
                    // Swiping a different row scrolls the earlier one fully left, so only one row
                    // stays open at a time.
                    if (activeSwipe != null && activeSwipe != view)
                        activeSwipe.fullScroll(View.FOCUS_LEFT);
                    activeSwipe = view;
                }
            });
            // Holders are recycled, so the scroll is reset to keep a reused row from appearing
            // already swiped open.
            holder.swipeView.scrollTo(0, 0);

            // Size shows only when the entry has a root path; INVISIBLE keeps the space so the
            // layout does not shift.
            if (entry.getRootPath() != null) {
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.sizeView.setText(FileUtils.formatSize(entry.getSize()));
            } else {
                holder.sizeView.setVisibility(View.INVISIBLE);
            }

            // item.second is a time in milliseconds, from the store or from the MediaStore query
            // after conversion.
            Date date = new Date(item.second);
            holder.dateView.setText(String.format("%s %s", dateFormat.format(date), timeFormat.format(date)));
            holder.pathView.setText(entry.getUri());

            holder.deleteView.setOnClickListener(new DeleteClickListener(item));
        }

        class OpenFileListener implements View.OnClickListener {
            FileEntry file;

            OpenFileListener(FileEntry file) {
                this.file = file;
            }

            @Override
            public void onClick(View view) {
                openFile(file, "recent opened file");
            }
        }

        /**
         * Removes one opened entry from the list, the screen and the store.
         */
        class DeleteClickListener implements View.OnClickListener {
            Pair<FileEntry, Long> item;

            DeleteClickListener(Pair<FileEntry, Long> item) {
                this.item = item;
            }

            @Override
            public void onClick(View view) {
                if (openedAdapter != null && openedAdapter.getItems() != null) {
                    // The position is found before removal so notifyItemRemoved gets the right
                    // index; -1 means the item was already gone and no row animation is sent.
                    int index = openedAdapter.getItems().indexOf(item);
                    openedAdapter.getItems().remove(item);
                    if (index >= 0)
                        openedAdapter.notifyItemRemoved(index);
                    // With no rows left the clear-all button has nothing to clear and is hidden.
                    if (openedAdapter.getItemCount() == 0) {
                        fab.setVisibility(View.GONE);
                    }
                    updateEmptyView();

                    // The store entry is removed by the file's path after the screen is updated.
                    if (recentStore != null && item != null && item.first != null) {
                        recentStore.removeRecentFile(item.first.getPath());
                    }
                }
            }
        }
    }

    /**
     * Row views for an added file; this layout has no swipe or delete parts.
     */
    final class AddedHolder extends RecyclerItemHolder {

        ImageView iconView;

        TextView nameView;
        TextView sizeView;
        TextView dateView;
        TextView pathView;

        public AddedHolder(View view) {
            super(view);
        }

        @Override
        protected void bindViews(View view) {
            this.nameView = view.findViewById(R.id.name);
            this.iconView = view.findViewById(R.id.icon);
            this.sizeView = view.findViewById(R.id.size);
            this.dateView = view.findViewById(R.id.date);
            this.pathView = view.findViewById(R.id.path);
        }
    }

    /**
     * Binds added files like the opened list but without swipe handling, making the whole row
     * clickable.
     */
    class AddedAdapter extends RecyclerListAdapter<Pair<FileEntry, Long>, AddedHolder> {
        public AddedAdapter(List<Pair<FileEntry, Long>> items) {
            super(R.layout.recent_file, items);
        }

        @Override
        protected AddedHolder newViewHolder(View view) {
            return new AddedHolder(view);
        }

        @Override
        protected void bindItem(AddedHolder holder, Pair<FileEntry, Long> item) {
            FileEntry entry = item.first;
            holder.iconView.setImageResource(FileUtils.getIconForEntry(entry));
            holder.nameView.setText(entry.getName());

            if (entry.getRootPath() != null) {
                holder.sizeView.setVisibility(View.VISIBLE);
                holder.sizeView.setText(FileUtils.formatSize(entry.getSize()));
            } else {
                holder.sizeView.setVisibility(View.INVISIBLE);
            }

            Date date = new Date(item.second);
            holder.dateView.setText(String.format("%s %s", dateFormat.format(date), timeFormat.format(date)));
            holder.pathView.setText(entry.getUri());

            // A new listener per bind keeps the click tied to the entry now shown in a recycled
            // row.
            holder.itemView.setOnClickListener(new AddedFileListener(entry));
        }

        /**
         * Opens the tapped file with the "recent added file" tag so analytics can tell the two
         * lists apart.
         */
        class AddedFileListener implements View.OnClickListener {
            FileEntry file;

            AddedFileListener(FileEntry file) {
                this.file = file;
            }

            @Override
            public void onClick(View view) {
                openFile(file, "recent added file");
            }
        }
    }

}
