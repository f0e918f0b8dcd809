/*
 * Host workaround, not app code: Robolectric 4.18.1's ShadowWallpaperManager names this class,
 * which SDK 35 lacks, so WallpaperManager.getInstance() would throw NoClassDefFoundError without it.
 */
package android.app.wallpaper;

public final class WallpaperDescription {
}
