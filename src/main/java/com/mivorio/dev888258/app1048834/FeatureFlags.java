/*
 * Reads the wallpaper_disabled boolean resource through the application instance, so it works only
 * after MivorioApplication.onCreate has run.
 */
package com.mivorio.dev888258.app1048834;

/**
 * Build-time switches, kept as resources.
 */
public final class FeatureFlags {

    public static boolean isWallpaperDisabled() {
        return MivorioApplication.getInstance().getResources().getBoolean(R.bool.wallpaper_disabled);
    }
}
