/*
 * Starts another activity from a given one, passing the intent through unchanged.
 */
package com.mivorio.dev888258.app1048834;

import android.app.Activity;
import android.content.Intent;

public final class ActivityLauncher {

    public static void start(Activity activity, Intent intent) {
        activity.startActivity(intent);
    }
}
