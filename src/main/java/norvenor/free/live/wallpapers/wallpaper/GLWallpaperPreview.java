/*
 * Shows the wallpaper inside a layout by driving a WallpaperRenderer for a given path on this GL
 * surface.
 */
package norvenor.free.live.wallpapers.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

/**
 * Preview for the wallpaper.
 */
public class GLWallpaperPreview extends GLSurfaceView {

    private final Context context;

    private WallpaperRenderer renderer;

    public GLWallpaperPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public void initRenderer(String path) {
        // The client version has to be set before setRenderer. resumeRendering and pauseRendering
        // need initRenderer to run first, because renderer stays null until then.
        setEGLContextClientVersion(2);
        renderer = new WallpaperRenderer(context, path);
        setRenderer(renderer);
    }

    public void resumeRendering() {
        renderer.resume();
    }

    public void pauseRendering() {
        renderer.pause();
    }
}
