// Stand-in for Google Mobile Ads: com.google.android.gms.ads.formats.MediaView (the SDK is not available here).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Shows the video of a native ad; a plain FrameLayout, usable from XML.
 */
public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
