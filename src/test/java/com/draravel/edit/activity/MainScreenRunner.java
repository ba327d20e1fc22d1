package com.draravel.edit.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.view.menu.MenuItemImpl;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import unnamed.AppResources;
import unnamed.MenuAction;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test support for the main screen tests: starts MainActivity as Android does, runs the main looper
 * while the worker threads finish, and opens the toolbar's sub menus as the toolbar does.
 */
final class MainScreenRunner {

    private MainScreenRunner() {
    }

    static Intent viewIntent(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.fromFile(file));
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return intent;
    }

    static Intent mainIntent() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setClass(RuntimeEnvironment.getApplication(), MainActivity.class);
        return intent;
    }

    static ActivityController<MainActivity> start(Intent intent) {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        settle(20);
        return controller;
    }

    /** Runs the main looper for rounds of 50 ms so background tasks can post their results. */
    static void settle(int rounds) {
        for (int i = 0; i < rounds; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the toolbar item titled by titleRes (File, Edit, More) and clicks its row titled rowTitle. */
    static SubMenu openSubMenu(MainActivity activity, int titleRes) {
        Toolbar toolbar = (Toolbar) activity.findViewById(AppResources.IdRes.toolbar);
        Menu menu = toolbar.getMenu();
        String title = activity.getString(titleRes);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getTitle().toString().trim().equals(title)) {
                SubMenu sub = menu.addSubMenu(title);
                ((MenuAction) MenuItemCompat.getActionProvider(item)).onPrepareSubMenu(sub);
                return sub;
            }
        }
        throw new AssertionError("no toolbar item " + title);
    }

    static MenuItem row(SubMenu sub, String title) {
        for (int i = 0; i < sub.size(); i++) {
            if (sub.getItem(i).getTitle().toString().equals(title)) {
                return sub.getItem(i);
            }
        }
        throw new AssertionError("no row " + title);
    }

    static void click(SubMenu sub, String title) {
        ((MenuItemImpl) row(sub, title)).invoke();
        settle(2);
    }
}
