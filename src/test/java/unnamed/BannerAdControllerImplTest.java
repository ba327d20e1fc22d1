/*
 * Starts the storage screen, lets its background work settle, and collects the ad views in the
 * main container. Two banners must appear and stay hidden. After a pause and a rotation handled in
 * place, the first banner stays while the second is swapped and detached. The screen is then
 * resumed and torn down, and the container is checked again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;

import com.draravel.edit.activity.StorageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom banner (MainApplication.getSettings()) on the storage screen, through the screen's
 * lifecycle: with the stand-in networks' "no ad" it stays empty, and rotating does not pile up banners.
 */
@RunWith(RobolectricTestRunner.class)
public class BannerAdControllerImplTest {

    /** The banner views in the container, Audience Network's and AdMob's. */
    private static List<View> banners(LinearLayout container) {
        // Keeps only views of the two ad classes, in child order, so index 0 and index 1 can be
        // compared across the rotation.
        List<View> banners = new ArrayList<View>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View child = container.getChildAt(i);
            if (child instanceof com.facebook.ads.AdView || child instanceof com.google.android.gms.ads.AdView) {
                banners.add(child);
            }
        }
        return banners;
    }

    /**
     * Passes with no banners at all, so the test checks the count on its own before calling this.
     */
    private static void assertEmpty(LinearLayout container) {
        for (View banner : banners(container)) {
            assertEquals(View.GONE, banner.getVisibility());
        }
    }

    /**
     * Five rounds of running queued main-thread work with a short sleep between them, so results
     * posted from other threads have time to land.
     */
    private static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    @Test
    public void bannerStaysEmptyThroughResumePauseRotateAndDestroy() throws Exception {
        // setup() drives the activity through create, start and resume before the container is
        // read.
        ActivityController<StorageActivity> controller = Robolectric.buildActivity(StorageActivity.class).setup();
        LinearLayout container = controller.get().findViewById(R.id.main);
        idle();
        List<View> created = banners(container);
        // One banner per ad network.
        assertEquals(2, created.size());
        assertEmpty(container);

        controller.pause();
        // A rotation the screen handles itself: the AdMob banner is made anew for the new width.
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Calling onConfigurationChanged directly keeps the same activity and container, so the
        // banners before and after can be compared by identity.
        controller.get().onConfigurationChanged(landscape);
        idle();
        List<View> rotated = banners(container);
        assertEquals(2, rotated.size());
        assertEquals(created.get(0), rotated.get(0));
        assertNotEquals(created.get(1), rotated.get(1));
        // The replaced banner has no parent, so the container still holds exactly two banners and
        // not three.
        assertEquals(null, created.get(1).getParent());
        assertEmpty(container);

        controller.resume();
        idle();
        // The full teardown must not make any banner visible again.
        controller.pause().stop().destroy();
        idle();
        assertEmpty(container);
    }
}
