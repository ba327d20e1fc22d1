/*
 * These tests cover three side paths of the main screen: opening help from the navigation drawer,
 * the rating prompt once the tracker's saved counts are high enough, and the storage permission
 * request at start. Each test starts MainActivity through the base class's start(mainIntent()). It
 * then inspects what Robolectric recorded: started intents, dialogs, permission requests and
 * toasts.
 */
package com.draravel.edit.activity;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.design.widget.NavigationView;
import android.support.v7.view.menu.MenuItemImpl;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppRatingTracker;
import unnamed.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rating prompt, the help screen from the drawer and the storage permission request. */
public class MainScreenHelpTest extends MainScreenTestBase {

    @Test
    public void helpItemInTheDrawerLoadsTheHelpAddress() {
        MainActivity activity = start(mainIntent()).get();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation_view);
        Menu menu = drawer.getMenu();
        MenuItem help = null;
        // The Help item is found by its displayed title rather than by an id. The last match wins,
        // and the assert below fails if no item carries that title.
        for (int i = 0; i < menu.size(); i++) {
            if (activity.getString(R.string.help).equals(String.valueOf(menu.getItem(i).getTitle()))) {
                help = menu.getItem(i);
            }
        }
        assertNotNull(help);
        ((android.support.design.internal.NavigationMenu) menu).performItemAction(help, 0);
        // The looper is advanced 400 ms so that any work posted by the item's handler runs,
        // delayed or not, before the started intent is read.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(400));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(HelpActivity.class.getName(), started.getComponent().getClassName());
        // The recorded intent is handed to a new HelpActivity, so the address it loads comes from
        // that intent and the screen's own setup.
        HelpActivity screen = Robolectric.buildActivity(HelpActivity.class, started).setup().get();
        WebView web = (WebView) screen.findViewById(R.id.webView);
        assertEquals("http://help.example/editor/help.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void ratingPromptAfterEnoughLaunchesAndOpens() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Seeds the "tracker" preferences at 3 launches and 9 hits. Starting the activity and one
        // more hit must not bring up a dialog, while the following hit must.
        app.getSharedPreferences("tracker", 0).edit().putInt("launches", 3).putInt("hits", 9).commit();
        MainActivity activity = start(mainIntent()).get();

        AppRatingTracker.recordHit(activity);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertNull(ShadowDialog.getLatestDialog());
        AppRatingTracker.recordHit(activity);
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void storagePermissionIsAskedAndADenialToasted() {
        MainActivity activity = start(mainIntent()).get();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // The request uses code 101 and puts read storage first in the array. The same code is
        // passed back below.
        assertEquals(101, request.requestCode);
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        // The result reports the first permission granted and the second denied, and that single
        // denial must still produce the storage_permission toast.
        activity.onRequestPermissionsResult(101, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED });
        assertEquals(activity.getString(R.string.storage_permission), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noRequestWhenBothPermissionsAreHeld() {
        // With both read and write granted before start, no permission request may be recorded.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start(mainIntent()).get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
    }
}
