/*
 * Live wallpaper base whose Engine3D renders with a GLSurfaceView that draws onto the wallpaper's
 * own surface instead of a window. onSurfaceCreated builds the view once, configures OpenGL ES 2
 * with continuous rendering and the supplied renderer, and forwards the creation event. Visibility
 * changes pause and resume the GL thread, and onDestroy unhooks the view and stops that thread.
 * loadAsset reads a text asset into a string for subclasses.
 */
package com.melbeno.wallpaper;

import android.opengl.GLSurfaceView;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public abstract class Wallpaper3D extends WallpaperService {

    public void onCreate() {
        super.onCreate();
    }

    /**
     * Joins lines with "\n", so "\r\n" endings come back as "\n"; returns null on any IOException
     * such as a missing asset, and the stream is closed either way.
     */
    public String loadAsset(String fileName) {
        InputStream is = null;
        try {
            is = getAssets().open(fileName);
            BufferedReader br = new BufferedReader(new InputStreamReader(is));

            String read;
            StringBuilder sb = new StringBuilder();

            while ((read = br.readLine()) != null) {
                sb.append(read);
                sb.append("\n");
            }

            return sb.toString();

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public class Engine3D extends Engine {

        private GLSurfaceView mGlView;
        private GLSurfaceView.Renderer mRenderer;
        private final boolean mNeedDepth;

        public Engine3D(GLSurfaceView.Renderer renderer, boolean needDepth) {
            super();
            mRenderer = renderer;
            mNeedDepth = needDepth;
        }

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
        }

        @Override
        public void onSurfaceCreated(SurfaceHolder holder) {
            if (mGlView == null) {
                // Overriding getHolder makes the GL thread render into the engine's surface.
                mGlView = new GLSurfaceView(Wallpaper3D.this) {
                    @Override
                    public SurfaceHolder getHolder() {
                        return Engine3D.this.getSurfaceHolder();
                    }
                };

                // Looked up reflectively, as older platforms lack this method
                try {
                    Method m = GLSurfaceView.class.getMethod(
                            "setPreserveEGLContextOnPause", boolean.class);
                    // Keeps GL resources across pauses instead of recreating them; if the call
                    // fails the view just keeps its default behaviour.
                    m.invoke(mGlView, true);
                } catch (Exception e) {
                }

                // Later surfaceChanged and surfaceDestroyed events reach the view through this
                // callback.
                holder.addCallback(mGlView);
                // Must be called before setRenderer, which starts the GL thread; GLSurfaceView
                // throws IllegalStateException otherwise.
                mGlView.setEGLContextClientVersion(2);
                mGlView.setRenderer(mRenderer);
                // Only valid after setRenderer.
                mGlView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
                // The surface already exists when the callback is added, so the creation event is
                // forwarded by hand.
                mGlView.surfaceCreated(holder);

            }
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            if (mGlView != null) {
                getSurfaceHolder().removeCallback(mGlView);
                // Stops the GL thread. The method is protected, as a view's thread normally ends
                // when the view leaves its window, which this one never joins.
                try {
                    Method m = GLSurfaceView.class.getDeclaredMethod("onDetachedFromWindow");
                    m.setAccessible(true);
                    m.invoke(mGlView);
                } catch (Exception e) {
                }
            }
        }

        @Override
        public void onSurfaceDestroyed(SurfaceHolder holder) {
        }

        @Override
        public void onSurfaceChanged(SurfaceHolder holder, int format,
                int width, int height) {
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            if (mGlView != null) {
                // Pausing while hidden stops continuous rendering from using the GPU.
                if (visible) {
                    mGlView.onResume();
                } else {
                    mGlView.onPause();
                }
            }
        }
    }

}
