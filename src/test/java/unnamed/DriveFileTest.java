/*
 * Runs the storage screen under Robolectric against a CloudStandInServer that serves a temporary
 * folder. startServer points the static GoogleDriveUtils.baseUrl at that server before each test,
 * and stopServer puts back the saved URL afterwards. The account tests give AccountManager a
 * Google account and token, send the picker and consent results back to the screen, and read the
 * saved DriveEntity before listing, opening, saving and creating files through CloudTestSupport.
 * The date test checks HttpUtils.parseDate under a foreign default zone and from eight threads at
 * once.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;

import com.draravel.edit.activity.StorageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAccountManager;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.TimeZone;
import java.util.concurrent.atomic.AtomicInteger;

import standin.CloudStandInServer;

/** A Google Drive account added from the storage screen, then its files over HTTP against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class DriveFileTest {

    /**
     * Auth-token type the tests register tokens under. The consent test depends on no token being
     * set under it at first.
     */
    private static final String SCOPE = "oauth2:https://www.googleapis.com/auth/drive";
    private static final String GOOGLE_ACCOUNT = "someone@gmail.com";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private final CloudStandInServer server = new CloudStandInServer();
    /**
     * Read when the instance is built, before startServer overwrites the static field, so
     * stopServer can restore the URL other tests expect.
     */
    private final String realBaseUrl = GoogleDriveUtils.baseUrl;
    private File root;

    @Before
    public void startServer() throws Exception {
        root = folder.newFolder("drive");
        // start returns the running server's base URL. Because baseUrl is static, later Drive
        // requests in this test go to it.
        GoogleDriveUtils.baseUrl = server.start(root);
    }

    @After
    public void stopServer() {
        server.stop();
        // Restored after the stop so no later test sends requests to a stopped server's address.
        GoogleDriveUtils.baseUrl = realBaseUrl;
    }

    @Test
    public void addAccountThenListOpenSaveCreate() throws Exception {
        // Seeds four small files in the served folder so the listing has several entries.
        for (String name : new String[] {"a.txt", "b.txt", "c.txt", "d.txt"}) {
            CloudTestSupport.write(new File(root, name), "text of " + name);
        }
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        Account google = new Account(GOOGLE_ACCOUNT, "com.google");
        // The account and its token are both in place before the picker answers, so this path
        // needs no consent step.
        shadowOf(AccountManager.get(activity)).addAccount(google);
        AccountManager.get(activity).setAuthToken(google, SCOPE, CloudStandInServer.TOKEN);

        CloudTestSupport.chooseAddOption(activity.findViewById(R.id.fab), "Google Drive");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is started under request code 7, and receiveResult below hands the chosen
        // account back under that same code.
        assertEquals(7, picker.requestCode);
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, GOOGLE_ACCOUNT)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));

        // The account's name comes from the server's DISPLAY_NAME, and extra holds the Google
        // account name picked above.
        DriveEntity account = (DriveEntity) CloudTestSupport.awaitAccount(activity, NetworkType.DRIVE);
        assertEquals(CloudStandInServer.DISPLAY_NAME, account.accountName);
        assertEquals(GOOGLE_ACCOUNT, account.extra);

        CloudTestSupport.listOpenSaveCreate(activity, account.getAddress(), root, "d.txt");
    }

    /** Picks the Google account from the picker (request 7), as the user does. */
    private static void pickAccount(StorageActivity activity) {
        CloudTestSupport.chooseAddOption(activity.findViewById(R.id.fab), "Google Drive");
        ShadowActivity.IntentForResult picker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent()
                .putExtra(AccountManager.KEY_ACCOUNT_NAME, GOOGLE_ACCOUNT)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google"));
    }

    /**
     * A token that needs the user's consent: the screen asks for it (request 8) and adds the account on
     * RESULT_OK. A token the server refuses saves nothing and the screen says so.
     */
    @Test
    public void consentThenAddAndRefusedTokenReported() throws Exception {
        StorageActivity activity = Robolectric.buildActivity(StorageActivity.class).setup().get();
        Account google = new Account(GOOGLE_ACCOUNT, "com.google");
        ShadowAccountManager accounts = shadowOf(AccountManager.get(activity));
        accounts.addAccount(google);
        // No token yet: the authenticator answers with the Intent that asks the user.
        accounts.addAuthenticator("com.google");

        pickAccount(activity);
        ShadowActivity.IntentForResult consent = null;
        // Polls up to 250 rounds, idling the main looper each time, because the consent Intent is
        // started only after the token request answers.
        for (int i = 0; i < 250 && consent == null; i++) {
            CloudTestSupport.idle();
            consent = shadowOf(activity).getNextStartedActivityForResult();
        }
        assertNotNull(consent);
        assertEquals(8, consent.requestCode);
        // The token is set before consent is answered, so the add that follows RESULT_OK finds
        // one.
        AccountManager.get(activity).setAuthToken(google, SCOPE, CloudStandInServer.TOKEN);
        shadowOf(activity).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        DriveEntity account = (DriveEntity) CloudTestSupport.awaitAccount(activity, NetworkType.DRIVE);
        assertEquals(CloudStandInServer.DISPLAY_NAME, account.accountName);

        // Swaps in a token that CloudStandInServer rejects. Picking again must show a failure
        // toast and leave only the one account added above.
        AccountManager.get(activity).setAuthToken(google, SCOPE, "refused-token");
        pickAccount(activity);
        assertTrue(CloudTestSupport.awaitToast().startsWith("Operation failed\n"));
        assertEquals(1, CloudTestSupport.countAccounts(activity, NetworkType.DRIVE));
    }

    /**
     * A listing's modified dates are UTC in any device zone, a fraction past milliseconds is read
     * to the millisecond, and listings parsing on several threads at once get the same dates.
     */
    @Test
    public void modifiedDatesReadAsUtcOnAnyThread() throws Exception {
        TimeZone zone = TimeZone.getDefault();
        // Tokyo is ahead of UTC, so a parse done in local time would shift the result by hours.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        try {
            assertEquals(1704164645123L, HttpUtils.parseDate("2024-01-02T03:04:05.123Z"));
            // The fraction .123456 must be cut to .123, which gives the same millisecond value as
            // the line above.
            assertEquals(1704164645123L, HttpUtils.parseDate("2024-01-02T03:04:05.123456Z"));
        } finally {
            // Restored in finally so that a failed assert does not leave later tests in Tokyo
            // time.
            TimeZone.setDefault(zone);
        }
        final AtomicInteger wrong = new AtomicInteger();
        Thread[] threads = new Thread[8];
        for (int t = 0; t < threads.length; t++) {
            // Each thread parses its own day, 1 to 8, so results mixed up between threads show as
            // wrong dates.
            final int day = t + 1;
            threads[t] = new Thread(() -> {
                for (int i = 0; i < 500; i++) {
                    // Day 1 expects 1704078245123, one day (86400000 ms) before the January 2
                    // value above. Day 8 expects that value plus 7 × 86400000 = 604800000.
                    if (HttpUtils.parseDate("2024-01-0" + day + "T03:04:05.123Z") != 1704078245123L + (day - 1) * 86400000L) {
                        // Misses are counted rather than asserted inside the thread, because an
                        // AssertionError thrown on another thread would not fail the test.
                        wrong.incrementAndGet();
                    }
                }
            });
            threads[t].start();
        }
        for (Thread thread : threads) {
            // join makes all 8 × 500 = 4000 parses finish before the count is read.
            thread.join();
        }
        assertEquals(0, wrong.get());
    }
}
