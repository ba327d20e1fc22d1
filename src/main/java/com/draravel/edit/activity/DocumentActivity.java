/*
 * Requests storage permissions at startup and brokers storage-access grants for a background
 * thread that waits on TextFileIo.storageLock. setFlag is called from that thread. On API 24+ with
 * paused true it launches the system volume-access screen under request 9; otherwise it hands off
 * through the handler to show StorageAccessDialog as message 3. onActivityResult saves the granted
 * URI to the default SharedPreferences and persists its permission. For requests 3 and 9 it then
 * notifies storageLock, so the waiting thread resumes even when the user cancels. applyTheme is a
 * hook run once all requested permissions are granted.
 */
package com.draravel.edit.activity;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.storage.StorageVolume;
import android.preference.PreferenceManager;
import android.widget.Toast;

import java.util.List;

import android.support.v4.app.ActivityCompat;
import unnamed.AnalyticsTracker;
import unnamed.BaseActivity;
import unnamed.FileUtils;
import unnamed.FlagSetter;
import android.support.v4.content.ContextCompat;
import unnamed.R;
import unnamed.StorageAccessDialog;
import unnamed.TextFileIo;
import unnamed.WeakHandler;

public abstract class DocumentActivity extends BaseActivity implements
        WeakHandler.MessageCallback, FlagSetter {

    /**
     * Built with this activity as its callback; message 3 sent by setFlag is handled in onMessage.
     */
    private WeakHandler handler = new WeakHandler(this);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Before API 23 permissions are granted at install time, so there is nothing to request.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return;

        boolean readPermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        boolean writePermission = ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;

        String[] permissions = null;

        // Only permissions not yet granted are requested; if both are held, permissions stays null
        // and no request is made.
        if (!readPermission && !writePermission) {
            permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        } else if (!readPermission) {
            permissions = new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE};
        } else if (!writePermission) {
            permissions = new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE};
        }

        if (permissions != null) {
            // Code 101 ties the answer to the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, permissions, 101);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 101) {
            boolean granted = false;
            // An empty result array, which the system delivers when the request is interrupted,
            // counts as denied; otherwise a single denial fails the whole request.
            if (grantResults.length > 0) {
                granted = true;
                for (int result : grantResults) {
                    if (result == PackageManager.PERMISSION_DENIED) {
                        granted = false;
                        break;
                    }
                }
            }

            if (granted) {
                applyTheme();
            } else {
                Toast.makeText(this, R.string.storage_permission, Toast.LENGTH_LONG).show();
            }
        } else {
            // Other request codes belong to the superclass.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Empty hook for subclasses, called only after every requested permission is granted.
     */
    protected void applyTheme() {

    }

    @Override
    public final void setFlag(boolean paused) {
        // createAccessIntent exists from API 24, so the whole-volume screen is tried only there
        // and only when paused is true; every other call takes the dialog path below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && paused) {
            boolean success = false;
            StorageVolume volume = FileUtils.getExternalStorageVolume(this);

            if (volume != null) {
                // A null directory asks for access to the entire volume; the result comes back
                // under request code 9.
                Intent intent = volume.createAccessIntent(null);

                if (intent != null) {
                    startActivityForResult(intent, 9);
                    success = true;
                }
            }

            if (!success) {
                // notify the thread; this runs on that thread, which holds storageLock until its
                // wait() releases it, so the notify is posted to the main thread to come after it
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TextFileIo.storageLock) {
                            TextFileIo.storageLock.notify();
                        }
                    }
                });
            }

            // Returns so the dialog message is not also sent; the thread is released by
            // onActivityResult or by the posted notify.
            return;
        }

        handler.sendMessage(Message.obtain(handler, 3));
    }

    @Override
    public final void onMessage(Message msg) {
        // If the activity is already finishing, the dialog is not shown and its onCancel is called
        // directly instead.
        if (3 == msg.what) {
            StorageAccessDialog dialog = new StorageAccessDialog(this, 3);
            if (!isFinishing())
                dialog.show();
            else
                dialog.onCancel(dialog);

        }
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultData) {
        super.onActivityResult(requestCode, resultCode, resultData);

        if (requestCode == 3) {
            if (resultCode == Activity.RESULT_OK) {
                if (resultData != null) {
                    Uri data = resultData.getData();
                    if (data != null) {
                        AnalyticsTracker.logEvent(this, "file path", "grant access", data.toString());

                        String authority = data.getAuthority();
                        List<String> segments = data.getPathSegments();
                        // Accepts only a top-level tree on a non-primary volume. Example: path
                        // /tree/1234-ABCD: gives segments [tree, 1234-ABCD:], and split(":") drops
                        // the trailing empty string, leaving [1234-ABCD], which is stored.
                        // /tree/primary: is refused, and /tree/1234-ABCD:Docs splits into two
                        // parts and is refused as a subfolder.
                        if ("com.android.externalstorage.documents".equals(authority) && segments != null && segments.size() == 2 && "tree".equals(segments.get(0))) {
                            String[] volumnId = segments.get(1).split(":");
                            if (volumnId.length == 1 && !"primary".equalsIgnoreCase(volumnId[0])) {
                                // it's external sd card uri
                                SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                                prefs.edit().putString("extSdUri", data.toString()).apply();

                                // Only the read and write grant bits the picker's result carries
                                // are passed on.
                                FileUtils.persistUriPermission(this, data, resultData.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
                                AnalyticsTracker.logEvent(this, "file path", "tree volume", volumnId[0]);
                            }
                        }
                    }
                }
            }

            // notify the thread
            synchronized (TextFileIo.storageLock) {
                // Runs for every result, including a cancelled pick or a refused URI, so the
                // waiting thread is not left blocked; notify needs the monitor held, hence the
                // synchronized block.
                TextFileIo.storageLock.notify();
            }
        } else if (requestCode == 9) {
            if (resultCode == Activity.RESULT_OK && resultData != null) {
                Uri data = resultData.getData();
                if (data != null) {
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
                    String uri = prefs.getString("extVolumeUri", null);

                    // The preference is rewritten and the event logged only when the granted URI
                    // differs from the stored one; the permission below is persisted every time.
                    if (!data.toString().equals(uri)) {
                        prefs.edit().putString("extVolumeUri", data.toString()).apply();
                        AnalyticsTracker.logEvent(this, "file path", "volume access", data.toString());
                    }

                    FileUtils.persistUriPermission(this, data, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                }
            }

            // notify the thread
            synchronized (TextFileIo.storageLock) {
                // Same wake-up as for request 3, again for every result code.
                TextFileIo.storageLock.notify();
            }
        }
    }
}
