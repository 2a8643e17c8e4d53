/*
 * Supplies the live wallpaper engine: each engine builds a WallpaperRenderer when created, passes
 * it the home-screen horizontal scroll offset and pauses or resumes it as visibility changes.
 */
package norvenor.free.live.wallpapers.wallpaper;

import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * The {@link WallpaperService} that will render the wallpaper.
 */
public class MyWallpaperService extends GLWallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new RendererEngine();
    }

    private class RendererEngine extends GLWallpaperService.GLWallpaperEngine {

        WallpaperRenderer renderer;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            // The GL version is set before setRenderer. renderer is assigned here, before any
            // offset or visibility callback uses it.
            setEGLContextClientVersion(2);
            setEnabled(true);
            renderer = new WallpaperRenderer(getApplicationContext());
            setRenderer(renderer);
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            super.onOffsetsChanged(xOffset, yOffset, xOffsetStep, yOffsetStep, xPixelOffset, yPixelOffset);
            // Only the horizontal offset is passed on; it runs from 0 on the first home screen to
            // 1 on the last.
            renderer.setOffset(xOffset);
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            // While hidden the renderer is paused, and it resumes once the wallpaper is visible
            // again.
            if (visible) {
                renderer.resume();
            } else {
                renderer.pause();
            }
        }
    }
}
