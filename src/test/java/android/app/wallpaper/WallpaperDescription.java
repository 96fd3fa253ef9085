package android.app.wallpaper;

/**
 * Robolectric's ShadowWallpaperManager names this class, which android-all 15 lacks; empty, so that
 * WallpaperManager.setBitmap runs.
 */
public class WallpaperDescription {
}
