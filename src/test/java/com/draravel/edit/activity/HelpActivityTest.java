/*
 * A Robolectric test sets up the help screen and checks three things in turn. The action bar title
 * must equal the app name, and the WebView's last requested URL must end in /help.html. The
 * WebView client must also consume a mailto link and start a VIEW intent that carries it.
 */
package com.draravel.edit.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import unnamed.R;

/** The help screen starts: toolbar title, the help page asked of the WebView, mailto: links handed to another app. */
@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

    @Test
    public void startsLoadingTheHelpPageAndHandsMailLinksOn() {
        HelpActivity activity = Robolectric.setupActivity(HelpActivity.class);
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle().toString());
        WebView webView = activity.findViewById(R.id.webView);
        assertTrue(shadowOf(webView).getLastLoadedUrl().endsWith("/help.html"));

        // The upper-case scheme must be consumed, and the intent's data string must equal it
        // exactly, so the link is passed on as given.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "MAILTO:help@example.org"));
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, mail.getAction());
        assertEquals("MAILTO:help@example.org", mail.getDataString());
    }
}
