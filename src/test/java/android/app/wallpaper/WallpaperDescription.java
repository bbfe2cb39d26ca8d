package android.app.wallpaper;

/**
 * Host fix, not app code: Robolectric 4.18.1's WallpaperManager shadow names this SDK 36 class in
 * a method signature, and android-all for SDK 35 lacks it, so WallpaperManager fails to load
 * without this empty placeholder on the test class path.
 */
public final class WallpaperDescription {
}
