/*
 * Hides the given ad layout whatever the activity or placement; a null layout is left alone and
 * nothing else is touched.
 */
package com.mivorio.dev888258.app1048834;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network: no ad SDK is part of this build, so no ad is shown and the ad slot
 * is hidden.
 */
public final class AdHelper {

    public static void setupAd(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
        // GONE rather than INVISIBLE, so the empty slot takes no room in the layout.
        if (adLayout != null) adLayout.setVisibility(View.GONE);
    }
}
