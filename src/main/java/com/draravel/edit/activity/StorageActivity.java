/*
 * Shows a list of storage locations and returns the path of the one the user taps to the calling
 * activity. The list holds the primary external storage directory, a second external storage when
 * one is reported, and every remote account stored through NetworkDao. The floating button offers
 * ways to add an account: FTP, FTPS or SFTP through an edit dialog, Dropbox, Google Drive when
 * Play services are present, and OneDrive. Each sign-in path ends in addStorage, which saves the
 * account and rebuilds the whole list. The Dropbox and Google Drive sign-ins return later through
 * onResume and onActivityResult, so they carry their state in fields. Background lookups run as
 * LoadingAsyncTask and return either a result or the caught exception, and onResult picks the case
 * by its type.
 */
package com.draravel.edit.activity;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteOpenHelper;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Environment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.users.FullAccount;
import com.microsoft.live.LiveAuthClient;
import com.microsoft.live.LiveAuthException;
import com.microsoft.live.LiveAuthListener;
import com.microsoft.live.LiveConnectClient;
import com.microsoft.live.LiveConnectSession;
import com.microsoft.live.LiveOperation;
import com.microsoft.live.LiveStatus;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import unnamed.AuthTokenFetcher;
import unnamed.BannerAdController;
import unnamed.BaseActivity;
import unnamed.DrawableUtils;
import unnamed.DropboxEntity;
import unnamed.DropboxSessions;
import unnamed.DriveEntity;
import unnamed.EditDatabaseHelper;
import unnamed.FileUtils;
import unnamed.FtpAccount;
import unnamed.FtpConnectionDialog;
import unnamed.FtpsAccount;
import unnamed.GoogleDriveUtils;
import unnamed.HttpUtils;
import unnamed.LoadingAsyncTask;
import unnamed.NetworkAccount;
import unnamed.NetworkDao;
import unnamed.NetworkEntity;
import unnamed.OneDriveAccount;
import unnamed.OneDriveAuthClient;
import unnamed.OptionItem;
import unnamed.OptionsDialog;
import unnamed.PerTaskExecutor;
import unnamed.PlayServicesAvailability;
import unnamed.R;
import unnamed.RecoverableAuthException;
import unnamed.RecyclerItemHolder;
import unnamed.RecyclerListAdapter;
import unnamed.SftpAccount;
import unnamed.StorageListener;
import unnamed.ThemeUtils;
import unnamed.TintedStateDrawable;

/**
 * Implements StorageListener through addStorage, and passes itself as the third argument of each
 * FtpConnectionDialog it opens.
 */
public class StorageActivity extends BaseActivity implements StorageListener {

    /**
     * Slid off screen and back by hideFab and showFab as the list scrolls.
     */
    private FloatingActionButton addButton;

    private StorageAdapter storageAdapter;

    /**
     * Opened in onCreate and closed in onDestroy; storageRepository wraps it, so the repository
     * must not be used after onDestroy.
     */
    private SQLiteOpenHelper databaseHelper;
    private NetworkDao storageRepository;

    /**
     * Stays null when BaseApplication has no instance or getSettings returns null, so every use
     * checks for null first.
     */
    private BannerAdController themeController;
    /**
     * Non-null only while an edit dialog is showing; the dismiss listener clears it, so
     * onConfigurationChanged reaches only a live dialog.
     */
    private FtpConnectionDialog editDialog;

    /**
     * Set from the account picker result and read by addDriveAccount; keeping it in a field lets
     * the retry after an authorization grant reuse the same account.
     */
    private String googleAccountName;

    /**
     * Set when Dropbox is chosen; the next onResume looks for a token and then clears it, so later
     * resumes do not repeat the lookup.
     */
    private boolean pendingDropboxAuth;
    private LiveAuthClient oneDriveClient;

    /**
     * Boxed so that null can mean not checked yet; hasPlayServices fills it on first use.
     */
    private Boolean playServicesCached;

    /**
     * Together with scrollDistance, this keeps the button from toggling on every small scroll.
     * Distance builds up only in the direction that would change the state, and each toggle resets
     * it to zero.
     */
    private boolean fabVisible = true;
    private int scrollDistance = 0;

    /**
     * Builds the toolbar, the list and the add menu, then attaches the banner when a
     * themeController is present.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.storage);

        // The DAO must exist before buildStorageList runs below, because that method reads every
        // saved account from it.
        databaseHelper = new EditDatabaseHelper(this);
        storageRepository = new NetworkDao(databaseHelper);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.storage_manager);
        }

        addButton = findViewById(R.id.fab);

        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setSmoothScrollbarEnabled(true);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setScrollbarFadingEnabled(true);

        List<StorageItem> storageList = buildStorageList();
        storageAdapter = new StorageAdapter(storageList);

        recyclerView.setAdapter(storageAdapter);

        // Adds 4dp above the first row and 4dp below the last row and nothing anywhere else. With
        // three rows, position 0 gets the top gap and position 2 the bottom gap; a single row gets
        // both.
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int childCount = parent.getAdapter().getItemCount();
                int itemPosition = ((RecyclerView.LayoutParams) view.getLayoutParams()).getViewLayoutPosition();

                if (itemPosition == 0) {
                    outRect.top = ThemeUtils.dpToPixelsRounded(getResources(), 4);
                } else {
                    outRect.top = 0;
                }

                if (itemPosition == childCount - 1) {
                    outRect.bottom = ThemeUtils.dpToPixelsRounded(getResources(), 4);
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
                // Scroll is counted only toward the next toggle: downward while the button shows
                // and upward while it is hidden. Example: visible, dy 10, 10 and 10 reach 30,
                // which passes 25 and hides it. An upward dy while visible is ignored.
                if ((fabVisible == true && dy > 0) || (fabVisible == false && dy < 0)) {
                    scrollDistance += dy;
                }

                // The 25-pixel threshold applies in both directions. Because the sum resets after
                // each toggle, the reverse move must start again from zero.
                if (fabVisible && scrollDistance > 25) {
                    StorageActivity.this.hideFab();
                } else if (!fabVisible && scrollDistance < -25) {
                    StorageActivity.this.showFab();
                }
            }
        });

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                List<OptionItem> options = new ArrayList<>();
                // Choosing this entry opens a second options dialog. Each choice there starts the
                // edit dialog with an empty account of that protocol.
                options.add(new OptionItem("FTP/FTPS/SFTP", R.drawable.ic_net_24dp) {
                    @Override
                    public void onSelected() {
                        List<OptionItem> options = new ArrayList<>();

                        options.add(new OptionItem("FTP", R.drawable.ic_net_24dp) {
                            @Override
                            public void onSelected() {
                                showEditDialog(new FtpAccount());
                            }
                        });

                        options.add(new OptionItem("FTPS", R.drawable.ic_net_24dp) {
                            @Override
                            public void onSelected() {
                                showEditDialog(new FtpsAccount());
                            }
                        });

                        options.add(new OptionItem("SFTP", R.drawable.ic_net_24dp) {
                            @Override
                            public void onSelected() {
                                showEditDialog(new SftpAccount());
                            }
                        });

                        OptionsDialog dialog = new OptionsDialog(StorageActivity.this, options);
                        dialog.show();
                    }
                });
                options.add(new OptionItem("Dropbox", R.drawable.ic_dropbox_24dp) {
                    @Override
                    public void onSelected() {
                        // Only the flag records that a sign-in is under way. The account is
                        // created in onResume, once Auth hands back an OAuth2 token.
                        DropboxSessions.initSessions(StorageActivity.this);
                        pendingDropboxAuth = true;
                    }
                });

                // The Drive option is left out entirely when Play services are not available.
                if (hasPlayServices()) {
                    options.add(new OptionItem("Google Drive", R.drawable.ic_drive_24dp) {
                        @Override
                        public void onSelected() {
                            // The picker lists only accounts of type "com.google". The chosen name
                            // comes back in onActivityResult under request code 7.
                            Intent googlePickerIntent = AccountManager.newChooseAccountIntent(
                                    null,
                                    null,
                                    new String[] {"com.google"},
                                    false,
                                    null,
                                    null,
                                    null,
                                    null);
                            startActivityForResult(googlePickerIntent, 7);
                        }
                    });
                }

                options.add(new OptionItem("OneDrive", R.drawable.ic_onedrive_24dp) {
                    @Override
                    public void onSelected() {
                        // This one account object is filled in over several callbacks: the refresh
                        // token on connect, then the user id and name after the background query.
                        // Only after that is it saved.
                        final OneDriveAccount account = new OneDriveAccount();

                        // Cookies are cleared before a new client is built and login starts.
                        HttpUtils.clearCookies(StorageActivity.this);
                        oneDriveClient = new OneDriveAuthClient(StorageActivity.this,
                                OneDriveAuthClient.CLIENT_ID, account);

                        oneDriveClient.login(StorageActivity.this, Arrays.asList(OneDriveAccount.scopes), new LiveAuthListener() {
                            @Override
                            public void onAuthComplete(LiveStatus status, LiveConnectSession session, Object userState) {
                                if (status == LiveStatus.CONNECTED) {
                                    // The refresh token is kept from the session before the
                                    // profile query, which runs off the main thread.
                                    account.refreshToken = session.getRefreshToken();

                                    new LoadingAsyncTask<LiveConnectSession, Object>(StorageActivity.this, false) {
                                        @Override
                                        protected Object doInBackground(LiveConnectSession[] params) {
                                            try {
                                                LiveConnectSession sess = params[0];

                                                LiveConnectClient client = new LiveConnectClient(sess);

                                                // Asks for the signed-in user's profile. A null
                                                // result is returned as an IOException rather than
                                                // thrown, so onResult shows it like any other
                                                // failure.
                                                LiveOperation operation = client.get("me");
                                                JSONObject result = operation.getResult();
                                                if (result == null) {
                                                    return new IOException("No client info found for OneDrive.");
                                                }

                                                // getString throws if "id" or "name" is missing. The
                                                // catch below turns that into a returned exception
                                                // instead of a crash.
                                                return new Pair<>(result.getString("id"), result.getString("name"));
                                            } catch (Exception e) {
                                                return e;
                                            }
                                        }

                                        @Override
                                        protected void onResult(Object result) {
                                            // A Pair means the lookup worked. Its first value
                                            // becomes the user id and its second the account name
                                            // before the account is saved.
                                            if (result instanceof Exception) {
                                                FileUtils.showErrorMessage(StorageActivity.this,
                                                        "Error when query client info from OneDrive: ",
                                                        (Exception) result, true);
                                            } else if (result instanceof Pair) {
                                                account.userId = (String) ((Pair) result).first;
                                                account.accountName = (String) ((Pair) result).second;

                                                addStorage(account);
                                            }
                                        }
                                    }.executeOnExecutor(PerTaskExecutor.PER_TASK, session);
                                } else {
                                    // Any status other than CONNECTED, such as a cancelled login,
                                    // shows the status in an error message and saves nothing.
                                    FileUtils.showErrorMessage(StorageActivity.this,
                                            "OneDrive login did not connect. Status is " + status + ".", null, false);
                                }
                            }

                            @Override
                            public void onAuthError(LiveAuthException exception, Object userState) {
                                FileUtils.showErrorMessage(StorageActivity.this,
                                        "Error when auth with OneDrive: ", exception, true);
                            }
                        });
                    }
                });

                OptionsDialog dialog = new OptionsDialog(StorageActivity.this, options);
                dialog.show();
            }
        });

        if (BaseApplication.getInstance() != null) {
            themeController = BaseApplication.getInstance().getSettings();
        }

        if (themeController != null) {
            LinearLayout adLayout = findViewById(R.id.main);
            themeController.createBanner(this, adLayout);
        }
    }

    /**
     * Results with any other request code, or with a result other than RESULT_OK, are ignored. For
     * code 8 the name stored under code 7 is reused.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7: a Google account was picked; 8: the user granted the requested authorization
        if (requestCode == 7) {
            if (resultCode == Activity.RESULT_OK) {
                googleAccountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                addDriveAccount();
            }
        } else if (requestCode == 8) {
            if (resultCode == Activity.RESULT_OK) {
                addDriveAccount();
            }
        }
    }

    /**
     * Passes the new configuration to the banner layout and to any open edit dialog, so both can
     * adjust without the activity being recreated.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        if (themeController != null) {
            LinearLayout adLayout = findViewById(R.id.main);
            themeController.onConfigurationChanged(newConfig, adLayout);
        }

        if (editDialog != null) {
            editDialog.applyConfiguration(newConfig);
        }
    }

    /**
     * Gets an OAuth2 token for the Drive scope for googleAccountName in the background. It passes
     * that token to GoogleDriveUtils.getAccountName and returns the string it gives back. A
     * RecoverableAuthException starts the system intent it carries under request code 8; when that
     * returns OK, onActivityResult calls this method again. A non-empty string is saved as a
     * DriveEntity with accountName set to it and extra set to the Google account name. An empty
     * string or an empty googleAccountName shows operation_failed.
     */
    private void addDriveAccount() {
        new LoadingAsyncTask<Void, Object>(StorageActivity.this, false) {

            @Override
            protected Object doInBackground(Void[] params) {
                try {
                    Account account = new Account(googleAccountName, "com.google");
                    // Runs in doInBackground because getting the token and calling
                    // GoogleDriveUtils may block.
                    String token = AuthTokenFetcher.getToken(StorageActivity.this, account, "oauth2:https://www.googleapis.com/auth/drive");
                    token = GoogleDriveUtils.getAccountName(token);
                    return token;
                } catch (Exception e) {
                    return e;
                }
            }

            @Override
            protected void onResult(Object result) {
                if (result instanceof Exception) {
                    if (result instanceof RecoverableAuthException) {
                        startActivityForResult(((RecoverableAuthException) result).getIntent(), 8);
                    } else {
                        FileUtils.showErrorResource(StorageActivity.this, R.string.operation_failed, (Exception) result, true);
                    }
                } else if (result instanceof String && !TextUtils.isEmpty(googleAccountName)) {
                    String token = (String) result;
                    if (!TextUtils.isEmpty(token)) {
                        DriveEntity entry = new DriveEntity();
                        entry.accountName = token;
                        entry.extra = googleAccountName;
                        addStorage(entry);
                        return;
                    }

                    FileUtils.showErrorResource(StorageActivity.this, R.string.operation_failed, null, false);
                } else {
                    FileUtils.showErrorResource(StorageActivity.this, R.string.operation_failed, null, false);
                }
            }
        }.executeOnExecutor(PerTaskExecutor.PER_TASK);
    }

    /**
     * Used both for a new empty account from the add menu and for an existing one from the
     * overflow Edit item. The field is replaced each time.
     */
    private void showEditDialog(NetworkEntity entry) {
        editDialog = new FtpConnectionDialog(StorageActivity.this, entry, StorageActivity.this);
        editDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                editDialog = null;
            }
        });

        editDialog.show();
    }

    /**
     * Resumes the banner, then finishes a pending Dropbox sign-in.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (themeController != null) {
            themeController.resume();
        }

        if (pendingDropboxAuth) {
            // A null token, for example after a cancelled sign-in, skips the lookup. The flag
            // below is still cleared, so nothing stays pending.
            final String key = Auth.getOAuth2Token();
            if (key != null) {
                new LoadingAsyncTask<Void, Object>(StorageActivity.this, false) {
                    @Override
                    protected Object doInBackground(Void[] params) {
                        try {
                            // Asks for the current account using the new token. The token is saved
                            // as the entry's extra and the account's display name as its title.
                            FullAccount accountInfo = DropboxSessions.getSession(key).getSession().users().getCurrentAccount();
                            DropboxEntity entry = new DropboxEntity();
                            entry.extra = key;
                            entry.accountName = accountInfo.getName().getDisplayName();
                            return entry;
                        } catch (Exception e) {
                            return e;
                        }
                    }

                    @Override
                    protected void onResult(Object result) {
                        if (result instanceof Exception) {
                            FileUtils.showErrorResource(StorageActivity.this, R.string.operation_failed, (Exception) result, true);
                        } else if (result instanceof NetworkAccount) {
                            addStorage((NetworkAccount) result);
                        }
                    }
                }.executeOnExecutor(PerTaskExecutor.PER_TASK);
            }

            pendingDropboxAuth = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (themeController != null) {
            themeController.pause();
        }
    }

    /**
     * Only home closes the activity, yet true is returned for every item, so no other handler sees
     * menu selections.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int i = item.getItemId();
        if (i == android.R.id.home) {
            finish();
        }

        return true;
    }

    /**
     * Resetting scrollDistance means the next hide needs a fresh 25 pixels of downward scroll.
     */
    private void showFab() {
        //Animate the FAB back to its normal position
        addButton.animate().translationY(0).setInterpolator(new DecelerateInterpolator(2)).start();
        scrollDistance = 0;
        fabVisible = true;
    }

    /**
     * Moves the button down by its own height, plus fab_margin, plus one pixel. With a height of
     * 56px and a margin of 16px it moves 73px.
     */
    private void hideFab() {
        //Animate the FAB to sit completely below its container, plus one pixel
        int fabLocatiion = addButton.getHeight() + getResources().getDimensionPixelOffset(R.dimen.fab_margin) + 1;
        addButton.animate().translationY(fabLocatiion).setInterpolator(new AccelerateInterpolator(2)).start();
        scrollDistance = 0;
        fabVisible = false;
    }

    /**
     * Saves the entry, then rebuilds the full list from storage instead of inserting one row. This
     * keeps the order that getAllNetworks returns, and repeats the local entries at the top.
     */
    @Override
    public void addStorage(NetworkAccount entry) {
        storageRepository.saveNetwork(entry);

        List<StorageItem> storageList = buildStorageList();
        storageAdapter.setItems(storageList);
        storageAdapter.notifyDataSetChanged();
    }

    /**
     * Order is fixed: the primary external storage directory first, then the second storage if
     * FileUtils reports a non-empty path, then each saved remote account in repository order.
     */
    private List<StorageItem> buildStorageList() {
        List<StorageItem> storageList = new ArrayList<>();

        storageList.add(new LocalStorageItem(Environment.getExternalStorageDirectory().getPath(), getString(R.string.internal_storage), R.drawable.ic_phone_24dp));

        String externalStorage = FileUtils.getExternalStoragePath(this);
        if (!TextUtils.isEmpty(externalStorage)) {
            storageList.add(new LocalStorageItem(externalStorage, FileUtils.getExternalStorageLabel(this), R.drawable.ic_sd_24dp));
        }

        List<NetworkAccount> entryList = storageRepository.getAllNetworks();
        for (NetworkAccount entry : entryList) {
            storageList.add(new RemoteStorageItem(entry));
        }

        return storageList;
    }

    /**
     * The banner is destroyed and the database helper closed before the superclass call. The
     * helper is closed only if onCreate got far enough to create it.
     */
    @Override
    protected void onDestroy() {
        if (themeController != null) {
            themeController.destroy();
        }

        if (databaseHelper != null) {
            databaseHelper.close();
        }

        super.onDestroy();
    }

    /**
     * Only a return value of 0 counts as available. The answer is computed once and cached for the
     * life of this activity.
     */
    private boolean hasPlayServices() {
        if (playServicesCached == null) {
            playServicesCached = PlayServicesAvailability.getInstance().isGooglePlayServicesAvailable(this) == 0;
        }

        return playServicesCached;
    }

    /**
     * A row in the list. getPath is the value returned to the caller as the "path" extra when the
     * row is tapped.
     */
    interface StorageItem {

        String getTitle();

        String getSubtitle();

        int getIconRes();

        String getPath();
    }

    /**
     * A row for a local directory; its subtitle and its returned path are the same string.
     */
    class LocalStorageItem implements StorageItem {

        private final String path;
        private final String title;
        private final int iconRes;

        private LocalStorageItem(String path, String title, int iconRes) {
            this.path = path;
            this.title = title;
            this.iconRes = iconRes;
        }

        @Override
        public String getTitle() {
            return title;
        }

        @Override
        public String getSubtitle() {
            return path;
        }

        @Override
        public int getIconRes() {
            return iconRes;
        }

        @Override
        public String getPath() {
            return path;
        }
    }

    /**
     * A row for a saved remote account. The entry is public so the overflow menu can edit or
     * delete it.
     */
    class RemoteStorageItem implements StorageItem {
        public final NetworkAccount entry;

        private RemoteStorageItem(NetworkAccount entry) {
            this.entry = entry;
        }

        @Override
        public String getTitle() {
            return entry.accountName;
        }

        @Override
        public String getSubtitle() {
            // Shows the account's label in angle brackets, so a label X is shown as "<X>".
            return "<" + entry.getLabel() + ">";
        }

        @Override
        public int getIconRes() {
            return entry.getIconRes();
        }

        @Override
        public String getPath() {
            // The tapped row returns the account's address, not a file system path.
            return entry.getAddress();
        }
    }

    /**
     * Binds StorageItem rows to storage_item views. The text and accent colors are read from the
     * theme once in the constructor and reused for every bind.
     */
    class StorageAdapter extends RecyclerListAdapter {
        private final int textColor;
        private final int accentColor;

        public StorageAdapter(List<StorageItem> data) {
            super(R.layout.storage_item, data);

            textColor = ThemeUtils.getThemeAttrData(StorageActivity.this, R.attr.textColor2);
            accentColor = ThemeUtils.getThemeAttrData(StorageActivity.this, R.attr.colorAccent);
        }

        @Override
        protected RecyclerItemHolder newViewHolder(View view) {
            return createViewHolder(view);
        }

        protected StorageViewHolder createViewHolder(View view) {
            return new StorageViewHolder(view);
        }

        /**
         * The base adapter passes items as Object. The casts assume the list holds only
         * StorageItem values, which buildStorageList guarantees.
         */
        @Override
        @SuppressLint("PrivateResource")
        protected void bindItem(RecyclerItemHolder holder, Object item) {
            bindItem((StorageViewHolder) holder, (StorageItem) item);
        }

        @SuppressLint("PrivateResource")
        protected void bindItem(StorageViewHolder holder, final StorageItem item) {
            Drawable drawable = DrawableUtils.getDrawable(StorageActivity.this, item.getIconRes());
            if (drawable != null) {
                drawable = drawable.mutate();
                drawable.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
                holder.iconView.setImageDrawable(drawable);
            }

            holder.titleView.setText(item.getTitle());
            holder.subtitleView.setText(item.getSubtitle());
            // Visibility is set in both branches because holders are recycled. A row that showed
            // the overflow button for a remote account must hide it when reused for a local one.
            if (item instanceof RemoteStorageItem) {
                holder.buttonView.setVisibility(View.VISIBLE);

                // The overflow icon is tinted with the text color and the accent color. Both
                // values are passed to TintedStateDrawable for the button's states.
                TintedStateDrawable buttonDrawable = new TintedStateDrawable(DrawableUtils.getDrawable(StorageActivity.this,
                        R.drawable.ic_overflow_24dp), textColor, accentColor);
                holder.buttonView.setImageDrawable(buttonDrawable);

                holder.buttonView.setOnClickListener(new OverflowMenuClickListener((RemoteStorageItem) item, holder.buttonView));
            } else {
                holder.buttonView.setVisibility(View.GONE);
            }

            // A new click listener is bound on every bind, so a recycled row always returns its
            // current item's path.
            holder.itemView.setOnClickListener(new StorageItemClickListener(item));
        }
    }

    /**
     * Holds the four child views of a storage_item row; bindViews fills them in from the item
     * view.
     */
    class StorageViewHolder extends RecyclerItemHolder {

        public ImageView iconView;
        public ImageView buttonView;
        public TextView titleView;
        public TextView subtitleView;

        public StorageViewHolder(View itemView) {
            super(itemView);
        }

        @Override
        protected void bindViews(View itemView) {
            iconView = itemView.findViewById(R.id.icon);
            buttonView = itemView.findViewById(R.id.button);
            titleView = itemView.findViewById(R.id.text);
            subtitleView = itemView.findViewById(R.id.text2);
        }
    }

    /**
     * Opens the Edit/Delete popup for one remote row. The anchor is held weakly, so if the view
     * has been collected, a click does nothing.
     */
    class OverflowMenuClickListener implements View.OnClickListener, PopupMenu.OnMenuItemClickListener {

        private final RemoteStorageItem item;
        private final WeakReference<View> anchorRef;

        public OverflowMenuClickListener(RemoteStorageItem item, View anchor) {
            this.item = item;
            this.anchorRef = new WeakReference<>(anchor);
        }

        @Override
        public void onClick(View v) {
            if (anchorRef.get() != null) {
                PopupMenu popupMenu = new PopupMenu(StorageActivity.this, anchorRef.get());
                popupMenu.inflate(R.menu.edit);
                popupMenu.setOnMenuItemClickListener(this);

                Menu menu = popupMenu.getMenu();
                if (menu != null) {
                    // Edit is offered only for accounts that are NetworkEntity instances, since
                    // showEditDialog accepts only that type. Other remote accounts can only be
                    // deleted.
                    if (!(item.entry instanceof NetworkEntity)) {
                        MenuItem menuItem = menu.findItem(R.id.menu_edit);
                        if (menuItem != null) {
                            menuItem.setVisible(false);
                        }
                    }
                }

                popupMenu.show();
            }
        }

        /**
         * Edit reopens the connection dialog on the stored entry. Delete removes it from storage
         * and rebuilds the list. True is returned for every item.
         */
        @Override
        public boolean onMenuItemClick(MenuItem item) {
            int i = item.getItemId();
            if (i == R.id.menu_edit) {
                if (this.item.entry instanceof NetworkEntity) {
                    showEditDialog((NetworkEntity) this.item.entry);
                }
            } else if (i == R.id.menu_delete) {
                storageRepository.deleteNetwork(this.item.entry);
                List<StorageItem> storageList = buildStorageList();
                storageAdapter.setItems(storageList);
                storageAdapter.notifyDataSetChanged();
            }

            return true;
        }
    }

    /**
     * Ends the activity with RESULT_OK and the tapped item's path. The caller receives exactly one
     * result per tap.
     */
    class StorageItemClickListener implements View.OnClickListener {

        private final StorageItem item;

        public StorageItemClickListener(StorageItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            Intent data = new Intent();
            data.putExtra("path", item.getPath());
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
