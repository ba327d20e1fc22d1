/*
 * Builds a SimpleExoPlayerView in a live activity with the use_texture_view attribute set,
 * attaches a fresh VideoPlayer, then measures and lays the view out so its children get real
 * sizes. The assertions check the player is kept, the video surface sits as the first child of the
 * video frame at full width, the shutter is shown and the controller stays up.
 */
package com.google.android.exoplayer2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.AttributeSet;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import unnamed.R;
import unnamed.VideoPlayer;

/** The player view inflates its layout, reads its attributes and shows with a stand-in player. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class SimpleExoPlayerViewTest {

    @Test
    public void showsSurfaceAndControllerForAnIdlePlayer() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The attribute set is passed to the constructor, so the surface type is fixed at
        // construction; with "true" the surface must be a TextureView, as checked below.
        AttributeSet attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.use_texture_view, "true")
                .build();
        SimpleExoPlayerView view = new SimpleExoPlayerView(activity, attrs);
        activity.setContentView(view);
        VideoPlayer player = new VideoPlayer();
        view.setPlayer(player);
        // Without an explicit measure and layout the views keep zero size, and the 640-pixel width
        // check on the surface would fail.
        view.measure(View.MeasureSpec.makeMeasureSpec(640, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(360, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 640, 360);

        assertSame(player, view.getPlayer());
        ViewGroup frame = (ViewGroup) view.findViewById(R.id.video_frame);
        assertTrue(view.getVideoSurfaceView() instanceof TextureView);
        // The surface must be the frame's child at index 0, under any other children the frame
        // holds.
        assertSame(view.getVideoSurfaceView(), frame.getChildAt(0));
        assertEquals(640, view.getVideoSurfaceView().getWidth());
        // The shutter is still visible because the idle player has rendered no frame.
        assertEquals(View.VISIBLE, view.findViewById(R.id.shutter).getVisibility());
        // An idle player keeps the controller up with no timeout.
        PlaybackControlView controller = (PlaybackControlView) view.findViewById(R.id.control);
        assertTrue(controller.isVisible());
        assertEquals(0, controller.getShowTimeoutMs());
    }
}
