/*
 * Hosts a WebView that loads a fixed help page, mirrors each page title into the toolbar and shows
 * a small progress spinner in the action bar while pages load. onCreate sets up the toolbar, the
 * spinner and two WebView callbacks before loadHelpPage starts the first load. The page-finished
 * callback hides the spinner, and both title callbacks go through updateTitle. The menu's home
 * item reloads the start page, and the back key walks back through the WebView history before it
 * closes the activity.
 */
package com.draravel.edit.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.Locale;

import unnamed.BaseActivity;
import android.support.v4.view.MenuItemCompat;
import unnamed.R;
import unnamed.ThemeUtils;

/**
 * Show the help page
 */
public class HelpActivity extends BaseActivity {
    /**
     * Stays null until onCreate finds it, which is why loadHelpPage and onKeyDown check it before
     * use.
     */
    protected WebView webView;
    private ProgressBar progressBar;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.help);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setTitle(R.string.app_name);
        }

        // The spinner is sized in pixels from 32 density-independent units; for example, a density
        // of 2.0 gives a 64 x 64 px square.
        progressBar = new ProgressBar(this);
        int size = Math.round(32 * getResources().getDisplayMetrics().density);
        progressBar.setLayoutParams(new ViewGroup.LayoutParams(size, size));

        if (getSupportActionBar() != null) {
            // A custom view shows only with the custom display option on.
            getSupportActionBar().setDisplayShowCustomEnabled(true);
            getSupportActionBar().setCustomView(progressBar);
        }

        progressBar.setVisibility(View.VISIBLE);

        webView = (WebView) this.findViewById(R.id.webView);
        // Passing true also clears cached disk files, so each time the activity opens the page is
        // loaded without the WebView's earlier cache.
        webView.clearCache(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                updateTitle(title);
            }
        });

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // mailto: and tel: links go to another app through ACTION_VIEW. Lower-casing with
                // Locale.ENGLISH lets "MAILTO:" match as well, whatever the device locale.
                if (url.toLowerCase(Locale.ENGLISH).startsWith("mailto:") || url.toLowerCase(Locale.ENGLISH).startsWith("tel:")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (ActivityNotFoundException ex) {
                        // When no installed app can handle the link, a short toast reports the
                        // failure and the exception goes no further.
                        Toast.makeText(view.getContext(), R.string.operation_failed, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Every other link loads inside this WebView and turns the spinner back on;
                    // onPageFinished turns it off again.
                    view.loadUrl(url);
                    showProgress(true);
                }
                // Returning true in both branches tells the WebView that the app has handled the
                // URL itself.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

                // Sets the title from the finished page as well as from onReceivedTitle.
                updateTitle(view.getTitle());

                showProgress(false);
            }
        });

        webView.getSettings().setJavaScriptEnabled(true);

        loadHelpPage();
    }

    /**
     * load the help page
     */
    private void loadHelpPage() {
        if (webView != null) {
            webView.loadUrl("http://help.example/editor/help.html");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Item id 1 is matched in onOptionsItemSelected to reload the help page.
        MenuItem home = menu.add(Menu.NONE, 1, Menu.NONE, R.string.home_page);
        home.setIcon(ThemeUtils.isLightTheme(this) ? R.drawable.l_home : R.drawable.d_home);
        MenuItemCompat.setShowAsAction(home, MenuItem.SHOW_AS_ACTION_IF_ROOM);
        return true;
    }

    private void showProgress(boolean show) {
        if (progressBar != null) {
            progressBar.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    private void updateTitle(String title) {
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case 1:
                // The spinner is shown here by hand, because a direct loadUrl call does not pass
                // through shouldOverrideUrlLoading.
                showProgress(true);
                loadHelpPage();
                break;
        }
        // Returns true for every item, including ids that are not handled above.
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first steps through the WebView history. With no history left it closes the
        // activity instead, and the key is consumed in both cases.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null) {
            if (webView.canGoBack()) {
                webView.goBack();
                return true;
            } else {
                finish();
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
