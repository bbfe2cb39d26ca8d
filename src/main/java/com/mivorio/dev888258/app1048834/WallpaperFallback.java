/*
 * Asks the package manager whether any activity answers the image "set as" intent or the wallpaper
 * picker intent, and starts the picker.
 */
package com.mivorio.dev888258.app1048834;

import android.app.Activity;
import android.content.Intent;

/**
 * Ways to set a wallpaper other than the app's own: the "set as" chooser and the system picker.
 */
public final class WallpaperFallback {

    /** Whether an app answers ACTION_ATTACH_DATA for images. */
    public static boolean canUseChooser() {
        return isAnswered(new Intent(Intent.ACTION_ATTACH_DATA).setType("image/*"));
    }

    /** Whether an app answers the system's wallpaper picker. */
    public static boolean hasFallback() {
        return isAnswered(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    public static void showFallback(Activity activity) {
        // Unchecked: if hasFallback is false, startActivity throws ActivityNotFoundException.
        activity.startActivity(new Intent(Intent.ACTION_SET_WALLPAPER));
    }

    private static boolean isAnswered(Intent intent) {
        // resolveActivity returns null when nothing matches; this needs the application instance
        // to exist.
        return intent.resolveActivity(MivorioApplication.getInstance().getPackageManager()) != null;
    }
}
