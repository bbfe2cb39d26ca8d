/*
 * Toggles a caption view between VISIBLE and GONE, with an alpha fade first when asked and the
 * state really changes; the fade length comes from the platform's short animation time, read once
 * in create.
 */
package com.mivorio.dev888258.app1048834;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shows or hides a page's caption view, fading it when animated.
 */
public class CaptionHelper {

    private final long fadeMillis;

    private CaptionHelper(long fadeMillis) {
        this.fadeMillis = fadeMillis;
    }

    public static CaptionHelper create(Activity activity) {
        return new CaptionHelper(activity.getResources().getInteger(android.R.integer.config_shortAnimTime));
    }

    public void setVisible(View captionView, boolean on, boolean animated) {
        // The fade starts only when the current visibility differs from the target, so repeating a
        // state never animates; an INVISIBLE view counts as off.
        if (animated && (captionView.getVisibility() == View.VISIBLE) != on) {
            AlphaAnimation fade = on ? new AlphaAnimation(0f, 1f) : new AlphaAnimation(1f, 0f);
            fade.setDuration(fadeMillis);
            captionView.startAnimation(fade);
        }
        // Set on every call, animated or not, so the final state never depends on the animation.
        captionView.setVisibility(on ? View.VISIBLE : View.GONE);
    }
}
