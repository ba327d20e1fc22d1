/*
 * Shows the stored bookmarks as a scrolling list and lets the user open, rename or remove each
 * one. onCreate builds the database helper and BookmarkDao and fetches the settings controller
 * from the application. onCreateView then loads all bookmarks into BookmarkAdapter and sets the
 * empty view. Binding a row attaches a BookmarkMenuListener to its overflow button and a
 * BookmarkClickListener to the row. The menu listener writes through the shared bookmarkStore,
 * reloads adapter and updates emptyView, so those fields must already be set by onCreate and
 * onCreateView. The lifecycle callbacks pass pause, resume, destroy and configuration changes on
 * to the controller in themeHelper.
 */
package com.draravel.edit.fragment;

import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.draravel.edit.activity.BaseApplication;
import com.draravel.edit.activity.MainActivity;
import com.draravel.edit.activity.OpenActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AppLog;
import unnamed.BannerAdController;
import unnamed.BookmarkDao;
import unnamed.BookmarkDialog;
import unnamed.BookmarkEntry;
import unnamed.DrawableUtils;
import unnamed.EditDatabaseHelper;
import unnamed.FileEntry;
import unnamed.R;
import unnamed.RecyclerItemHolder;
import unnamed.RecyclerListAdapter;
import unnamed.SourceResolver;
import unnamed.ThemeUtils;
import unnamed.TintedStateDrawable;
import android.support.v4.app.Fragment;

public class BookmarkFragment extends Fragment {

	private BookmarkDao bookmarkStore;
	private BookmarkAdapter adapter;

	private SQLiteOpenHelper dbHelper;

	/**
	 * Stays null when BaseApplication has no instance, so every use below checks for null first.
	 */
	private BannerAdController themeHelper;

	/**
	 * Shown only while the adapter holds no items; it is updated again after each rename or
	 * removal.
	 */
	private View emptyView;
	/**
	 * Assigned only when themeHelper exists, which is why onConfigurationChanged checks both
	 * fields.
	 */
	private LinearLayout mainLayout;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		dbHelper = new EditDatabaseHelper(getActivity());
		bookmarkStore = new BookmarkDao(dbHelper);

		if (BaseApplication.getInstance() != null) {
			themeHelper = BaseApplication.getInstance().getSettings();
		}
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.bookmarks, null, false);

		RecyclerView recyclerView = (RecyclerView) view
				.findViewById(R.id.recyclerView);
		LinearLayoutManager layout = new LinearLayoutManager(getActivity());
		layout.setSmoothScrollbarEnabled(true);
		recyclerView.setLayoutManager(layout);
		recyclerView.setScrollbarFadingEnabled(true);

		// All bookmarks are read at once when the view is built; later changes replace the whole
		// list instead of editing rows in place.
		adapter = new BookmarkAdapter(bookmarkStore.getBookmarks());
		recyclerView.setAdapter(adapter);

		// Adds 4dp spacing above the first and below the last item
		recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

			@Override
			public void getItemOffsets(Rect outRect, View view,
					RecyclerView parent, RecyclerView.State state) {
				int count = parent.getAdapter().getItemCount();
				int position = ((RecyclerView.LayoutParams) view.getLayoutParams())
						.getViewLayoutPosition();
				if (0 == position) {
					outRect.top = ThemeUtils.dpToPixelsRounded(getResources(),
							4);
				} else {
					outRect.top = 0;
				}

				// With a single item, position 0 is both first and last, so it gets 4dp above and
				// 4dp below; the middle item of three gets zero on both sides.
				if (count - 1 == position) {
					outRect.bottom = ThemeUtils.dpToPixelsRounded(getResources(),
							4);
				} else {
					outRect.bottom = 0;
				}

				outRect.left = 0;
				outRect.right = 0;
			}

		});

		emptyView = view.findViewById(R.id.empty);

		// INVISIBLE keeps the empty view's layout space; it does not collapse it.
		emptyView.setVisibility(adapter.getItemCount() > 0 ? View.INVISIBLE
				: View.VISIBLE);

		if (themeHelper != null) {
			mainLayout = (LinearLayout) view.findViewById(R.id.main);
			themeHelper.createBanner(getActivity(), mainLayout);
		}

		return view;
	}

	@Override
	public void onPause() {
		// Releases the database helper whenever the fragment leaves the foreground.
		if (dbHelper != null) {
			dbHelper.close();
		}

		if (themeHelper != null) {
			themeHelper.pause();
		}

		super.onPause();
	}

	@Override
	public void onResume() {
		if (themeHelper != null) {
			themeHelper.resume();
		}
		super.onResume();
	}

	@Override
	public void onDestroy() {
		if (themeHelper != null) {
			themeHelper.destroy();
		}
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (themeHelper != null && mainLayout != null) {
			themeHelper.onConfigurationChanged(newConfig,
					mainLayout);
		}
	}

	/**
	 * Both colours are resolved once from theme attributes when the adapter is built, and every
	 * row reuses them.
	 */
	class BookmarkAdapter extends
			RecyclerListAdapter {

		private final int accentColor;
		private final int textColor;

		BookmarkAdapter(List<BookmarkEntry> items) {
			super(R.layout.storage_item,
					items);
			this.accentColor = ThemeUtils.getThemeAttrData(getActivity(),
					R.attr.colorAccent);
			this.textColor = ThemeUtils.getThemeAttrData(getActivity(),
					R.attr.textColor2);
		}

		@Override
		protected BookmarkViewHolder newViewHolder(View v) {
			return createViewHolder(v);
		}

		/**
		 * The base adapter calls this untyped hook; it casts and delegates to the typed overload,
		 * so every item must be a BookmarkEntry and every holder must come from newViewHolder.
		 */
		@SuppressWarnings("unchecked")
		@Override
		protected void bindItem(RecyclerItemHolder holder,
				Object item) {
			bindItem((BookmarkViewHolder) holder,
					(BookmarkEntry) item);
		}

		protected BookmarkViewHolder createViewHolder(final View view) {
			return new BookmarkViewHolder(view);
		}

		protected void bindItem(final BookmarkViewHolder viewHolder,
				final BookmarkEntry bookmark) {

			// The icon is picked from the bookmark path, then mutated so that the colour filter
			// changes only this copy and not drawables sharing its state.
			Drawable bookmarkIcon = DrawableUtils.getDrawable(
					getActivity(), SourceResolver.iconFor(getActivity(),
							bookmark.path));
			if (bookmarkIcon != null) {
				bookmarkIcon = bookmarkIcon.mutate();
				bookmarkIcon.setColorFilter(textColor,
						PorterDuff.Mode.SRC_ATOP);
				viewHolder.iconView.setImageDrawable(bookmarkIcon);
			}

			viewHolder.titleView.setText(bookmark.getName());

			// The subtitle is set only when the path resolves and is cleared otherwise; fileInfo
			// may be null and is still handed to the menu listener.
			FileEntry fileInfo = SourceResolver.resolve(getActivity(),
					bookmark.path);
			if (fileInfo != null) {
				viewHolder.subtitleView.setText(fileInfo.getUri());
			} else {
				viewHolder.subtitleView.setText("");
			}

			// A new state-tinted overflow icon is built on every bind from the text and accent
			// colours.
			viewHolder.buttonView.setImageDrawable(new TintedStateDrawable(
					DrawableUtils.getDrawable(getActivity(),
							R.drawable.ic_overflow_24dp),
					textColor, accentColor));
			// fileInfo may be null here; the menu listener then falls back to the raw bookmark
			// path.
			viewHolder.buttonView.setOnClickListener(new BookmarkMenuListener(
					bookmark, fileInfo, viewHolder.buttonView));

			viewHolder.itemView
					.setOnClickListener(new BookmarkClickListener(bookmark));

		}
	}

	class BookmarkViewHolder extends RecyclerItemHolder {
		ImageView iconView, buttonView;
		public TextView titleView, subtitleView;

		BookmarkViewHolder(View itemView) {
			super(itemView);
		}

		@Override
		protected void bindViews(View view) {
			iconView = (ImageView) view.findViewById(R.id.icon);
			buttonView = (ImageView) view.findViewById(R.id.button);
			titleView = (TextView) view.findViewById(R.id.text);
			subtitleView = (TextView) view
					.findViewById(R.id.text2);
		}
	}

	class BookmarkMenuListener implements View.OnClickListener,
			PopupMenu.OnMenuItemClickListener {

		private final BookmarkEntry bookmark;
		private final FileEntry fileInfo;

		/**
		 * Held weakly so the listener does not keep the button alive; onClick does nothing once
		 * the view has been collected.
		 */
		private final WeakReference<View> anchorRef;

		BookmarkMenuListener(final BookmarkEntry bookmark,
				FileEntry fileInfo, View anchor) {
			this.bookmark = bookmark;
			this.fileInfo = fileInfo;
			this.anchorRef = new WeakReference<View>(anchor);
		}

		@Override
		public void onClick(View v) {
			if (anchorRef.get() != null) {
				PopupMenu popupMenu = new PopupMenu(anchorRef.get()
						.getContext(), anchorRef.get());
				popupMenu.inflate(R.menu.bookmark);
				popupMenu.setOnMenuItemClickListener(this);
				popupMenu.show();
			}
		}

		@Override
		public boolean onMenuItemClick(MenuItem item) {
			int id = item.getItemId();
			// The dialog is prefilled with the current name and the resolved URI, or with the raw
			// path if none resolved. Confirming saves the new name under the same path, reloads
			// the full list and updates the empty view. Any error, including a cleared anchor, is
			// reported through AppLog.
			if (id == R.id.menu_edit) { // Edit bookmark
				try {
					BookmarkDialog dialog = new BookmarkDialog(anchorRef
							.get().getContext(), bookmark.getName(),
							fileInfo != null ? fileInfo.getUri() : bookmark.path) {
						@Override
						protected void onNameEntered(final String newName) {
							bookmarkStore.saveBookmark(newName,
									bookmark.path);
							adapter.setItems(bookmarkStore
									.getBookmarks());
							adapter.notifyDataSetChanged();

							emptyView.setVisibility(adapter.getItemCount() > 0 ? View.INVISIBLE
									: View.VISIBLE);
						}
					};

					dialog.show();
				} catch (Throwable e) {
					AppLog.reportException(e);
				}

			} else if (id == R.id.menu_remove) {// Remove
													// bookmark
				try {
					// Deletes by path, reloads the list and updates the empty view before showing
					// the toast, so a failing toast still leaves the list correct.
					bookmarkStore.deleteBookmark(bookmark.path);
					adapter.setItems(bookmarkStore.getBookmarks());
					adapter.notifyDataSetChanged();

					emptyView.setVisibility(adapter.getItemCount() > 0 ? View.INVISIBLE
							: View.VISIBLE);

					Toast.makeText(
							anchorRef.get().getContext(),
							R.string.bookmark_removed,
							Toast.LENGTH_LONG).show();
				} catch (Throwable e) {
					AppLog.reportException(e);
				}
			}
			// Every menu item counts as handled, including ids matched by neither branch.
			return true;
		}
	}

	class BookmarkClickListener implements View.OnClickListener {

		private BookmarkEntry bookmark;

		BookmarkClickListener(BookmarkEntry bookmark) {
			this.bookmark = bookmark;
		}

		@Override
		public void onClick(View v) {
			// Acts only inside MainActivity. It closes the activity's current mode first, then
			// starts OpenActivity with the bookmark path, and the result returns to the activity
			// under request code 4.
			if (getActivity() instanceof MainActivity && bookmark != null) {
				((MainActivity) getActivity()).closeCurrentMode();

				Intent intent = new Intent(getActivity(),
						OpenActivity.class);
				intent.putExtra("path", bookmark.path);
				getActivity().startActivityForResult(intent,
						4);
			}
		}

	}

}
