/*
 * Each engine owns one GLSurfaceView that draws into the wallpaper's own surface. A subclass
 * engine sets the GL version and the renderer, and visibility changes then pause and resume the GL
 * drawing. The view is made in onCreate and torn down in onDestroy.
 */
package norvenor.free.live.wallpapers.wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

/**
 * A {@link WallpaperService} whose engines draw with OpenGL ES through a GLSurfaceView bound to
 * the engine's own surface.
 */
public class GLWallpaperService extends WallpaperService {

    @Override
    public Engine onCreateEngine() {
        return new GLWallpaperEngine();
    }

    public class GLWallpaperEngine extends Engine {

        private WallpaperGLSurfaceView glSurfaceView;
        /**
         * Starts true, so a new engine draws as soon as it becomes visible.
         */
        private boolean enabled = true;

        /**
         * A GLSurfaceView that draws on the engine's surface instead of one of its own.
         */
        private class WallpaperGLSurfaceView extends GLSurfaceView {

            WallpaperGLSurfaceView() {
                super(GLWallpaperService.this);
            }

            @Override
            public SurfaceHolder getHolder() {
                // GLSurfaceView takes its surface callbacks and its EGL window surface from this
                // holder, which is what puts the rendering on the wallpaper.
                return getSurfaceHolder();
            }

            void destroy() {
                // Runs the view's detach step, which stops its GL thread, even though the view was
                // never attached to a window.
                super.onDetachedFromWindow();
            }
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            glSurfaceView = new WallpaperGLSurfaceView();
        }

        /**
         * The GL view draws while the wallpaper is visible and enabled.
         */
        @Override
        public void onVisibilityChanged(boolean visible) {
            super.onVisibilityChanged(visible);
            if (visible && enabled) {
                glSurfaceView.onResume();
            } else {
                glSurfaceView.onPause();
            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            glSurfaceView.destroy();
        }

        /**
         * Must come before setRenderer, because GLSurfaceView rejects this call once a renderer is
         * set.
         */
        protected void setEGLContextClientVersion(int version) {
            glSurfaceView.setEGLContextClientVersion(version);
        }

        protected void setRenderer(GLSurfaceView.Renderer renderer) {
            glSurfaceView.setRenderer(renderer);
        }

        /**
         * Whether the engine draws; it takes effect at the next visibility change.
         */
        protected void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }
    }
}
