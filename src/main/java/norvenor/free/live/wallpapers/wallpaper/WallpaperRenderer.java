/*
 * resume and the constructor read settings and the layer list into volatile fields. A changed
 * folder sets reload, and the next onDrawFrame on the GL thread rebuilds the textures from it.
 * Gyroscope events add up into tiltX and tiltY, and setOffset stores the home-screen offset. Each
 * frame draws the layers back to front on one screen quad, each scaled to cover the screen and
 * moved by layerShift plus the pan. resume registers the sensor listener and pause drops it.
 */
package norvenor.free.live.wallpapers.wallpaper;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;
import android.preference.PreferenceManager;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.util.Arrays;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import engine.WallpaperUtils;

import norvenor.free.live.wallpapers.pro.R;

import utils.FileUtils;

/**
 * Draws a wallpaper's folder on OpenGL ES 2: its images are the layers, by name, farthest first.
 * The layers move in parallax with the gyroscope's tilt, or else with the home-screen offset, and
 * are zoomed, panned and dimmed as norvenor.free.live.wallpapers.SettingsActivity sets.
 */
public class WallpaperRenderer implements GLSurfaceView.Renderer, SensorEventListener {

    /**
     * Scales the quad per layer and then moves it by uOffset, both in clip units, where the screen
     * spans -1 to 1.
     */
    private static final String VERTEX_SHADER =
            "attribute vec2 aPosition;\n"
            + "attribute vec2 aTexCoord;\n"
            + "uniform vec2 uScale;\n"
            + "uniform vec2 uOffset;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  gl_Position = vec4(aPosition * uScale + uOffset, 0.0, 1.0);\n"
            + "  vTexCoord = aTexCoord;\n"
            + "}\n";

    /**
     * Dims by scaling rgb toward black while alpha is kept: a uDim of 0.3 keeps 70% of each color.
     */
    private static final String FRAGMENT_SHADER =
            "precision mediump float;\n"
            + "uniform sampler2D uTexture;\n"
            + "uniform float uDim;\n"
            + "varying vec2 vTexCoord;\n"
            + "void main() {\n"
            + "  vec4 color = texture2D(uTexture, vTexCoord);\n"
            + "  gl_FragColor = vec4(color.rgb * (1.0 - uDim), color.a);\n"
            + "}\n";

    // x, y, u, v of the screen's corners; images are stored top row first.
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    // The tilt, in radians, at which the layers reach their largest shift.
    private static final float MAX_TILT = 0.5f;

    private final Context context;
    private final String fixedPath;
    private final SharedPreferences preferences;
    private final SensorManager sensorManager;
    /**
     * A direct buffer in native byte order, as glVertexAttribPointer needs for client-side vertex
     * arrays.
     */
    private final FloatBuffer quad;

    // Settings, each read as a part of 1.
    private volatile boolean useSensor;
    private volatile float depth;
    private volatile float sensitivity;
    private volatile float fallback;
    private volatile float zoom;
    private volatile float scrollAmount;
    private volatile float dim;

    private String path;
    /**
     * Always replaced as a whole array, so the GL thread reading it gets one complete list.
     */
    volatile File[] layers = new File[0];
    /**
     * Set by readSettings or by a new GL context, and cleared by loadTextures on the GL thread.
     */
    private volatile boolean reload = true;

    /**
     * At 0.5, the middle home screen, both the pan and the fallback shift are zero.
     */
    private volatile float offset = 0.5f;
    private volatile float tiltX;
    private volatile float tiltY;
    /**
     * A value of 0 means there was no earlier gyroscope event, so the first event only records its
     * time.
     */
    private long lastTimestamp;

    // Used on the GL thread only.
    private int dimLocation;
    private int scaleLocation;
    private int offsetLocation;
    private int[] textures = new int[0];
    private float[] aspects = new float[0];
    private float surfaceAspect = 1;

    /**
     * Draws the wallpaper whose id is stored under "background".
     */
    public WallpaperRenderer(Context context) {
        this(context, null);
    }

    /**
     * Draws the wallpaper in the folder at path.
     */
    public WallpaperRenderer(Context context, String path) {
        this.context = context;
        this.fixedPath = path;
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD);
        readSettings();
    }

    private float readPercent(int keyId, int defaultId) {
        // The value is stored as a whole-number string, so "35" becomes 0.35; text that is not a
        // number throws NumberFormatException.
        return Integer.parseInt(preferences.getString(context.getString(keyId), context.getString(defaultId))) / 100f;
    }

    private void readSettings() {
        // On a device with no gyroscope the setting is ignored, and layerShift falls back to the
        // offset.
        useSensor = preferences.getBoolean(context.getString(R.string.pref_sensor_key), true)
                && WallpaperUtils.supportsMotions(context);
        depth = readPercent(R.string.pref_depth_key, R.string.pref_depth_default);
        sensitivity = readPercent(R.string.pref_sensitivity_key, R.string.pref_sensitivity_default);
        fallback = readPercent(R.string.pref_fallback_key, R.string.pref_fallback_default);
        zoom = readPercent(R.string.pref_zoom_key, R.string.pref_zoom_default);
        scrollAmount = readPercent(R.string.pref_scroll_amount_key, R.string.pref_scroll_amount_default);
        dim = readPercent(R.string.pref_dim_key, R.string.pref_dim_default);

        String newPath = fixedPath != null ? fixedPath
                : FileUtils.getWallpaperDir(preferences.getString("background", ""), context).getPath();
        // The same folder means the same layers, so the textures are kept; only a change of folder
        // marks reload.
        if (!newPath.equals(path)) {
            path = newPath;
            // Only plain files count as layers. A missing folder or a read failure gives null,
            // which is treated as no layers.
            File[] files = new File(newPath).listFiles(File::isFile);
            if (files == null) {
                files = new File[0];
            }
            // Names compare as text, so 0.png, 1.png, 2.png put 0 farthest back, but 10.png would
            // sort before 2.png.
            Arrays.sort(files);
            layers = files;
            reload = true;
        }
    }

    /**
     * Reads the settings and the background again, and listens to the gyroscope where it is used.
     */
    public void resume() {
        readSettings();
        // Forgetting the old time keeps the whole pause from being added to the tilt by the first
        // new event.
        lastTimestamp = 0;
        if (useSensor) {
            sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE), SensorManager.SENSOR_DELAY_GAME);
        }
    }

    public void pause() {
        sensorManager.unregisterListener(this);
    }

    /**
     * The home-screen offset, from 0 to 1.
     */
    public void setOffset(float offset) {
        this.offset = offset;
    }

    /**
     * The x and y shift of layer index, in GL units (the screen is 2 wide): its share of the
     * depth times the motion, which is the tilt times sensitivity with the gyroscope, else the
     * home-screen offset times fallback.
     */
    float[] layerShift(int index) {
        int count = layers.length;
        // Layer 0 never moves and the last layer gets the full depth: with 3 layers and a depth of
        // 0.4, layer 1 gets 0.2. A single layer never moves.
        float share = count > 1 ? depth * index / (count - 1) : 0;
        if (useSensor) {
            // At full tilt (0.5 rad), with sensitivity 1 and share 0.4, x shifts by 0.4, a fifth
            // of the screen's width.
            return new float[]{share * sensitivity * tiltX / MAX_TILT, share * sensitivity * tiltY / MAX_TILT};
        }
        // Offset 0 gives +1 and offset 1 gives -1, times share and fallback, so the layers slide
        // against the scroll and never vertically.
        return new float[]{share * fallback * (0.5f - offset) * 2, 0};
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (lastTimestamp != 0) {
            // Nanoseconds become seconds, and angular speed in rad/s times seconds gives the turn
            // since the last event.
            float seconds = (event.timestamp - lastTimestamp) / 1e9f;
            // Turning about the y axis moves the layers sideways, about the x axis up and down.
            tiltX = Math.max(-MAX_TILT, Math.min(MAX_TILT, tiltX + event.values[1] * seconds));
            // Clamping keeps both tilts within ±0.5 rad, so turning further does nothing and
            // turning back responds at once.
            tiltY = Math.max(-MAX_TILT, Math.min(MAX_TILT, tiltY + event.values[0] * seconds));
        }
        lastTimestamp = event.timestamp;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private static int compileShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }

    @Override
    public void onSurfaceCreated(GL10 unused, EGLConfig config) {
        int program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, compileShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, compileShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        // The one program and its quad stay bound for every frame of this context.
        GLES20.glUseProgram(program);
        int position = GLES20.glGetAttribLocation(program, "aPosition");
        int texCoord = GLES20.glGetAttribLocation(program, "aTexCoord");
        // Both attributes read one interleaved buffer with a 16-byte stride, four floats per
        // corner: position starts at float 0 and the texture coordinate at float 2.
        quad.position(0);
        GLES20.glVertexAttribPointer(position, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(position);
        quad.position(2);
        GLES20.glVertexAttribPointer(texCoord, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(texCoord);
        dimLocation = GLES20.glGetUniformLocation(program, "uDim");
        scaleLocation = GLES20.glGetUniformLocation(program, "uScale");
        offsetLocation = GLES20.glGetUniformLocation(program, "uOffset");
        GLES20.glEnable(GLES20.GL_BLEND);
        // Bitmaps are uploaded with premultiplied alpha.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        // A new context holds none of the old textures.
        textures = new int[0];
        reload = true;
    }

    @Override
    public void onSurfaceChanged(GL10 unused, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
        // For example, 1080 by 2340 gives about 0.46, which onDrawFrame compares with each image's
        // aspect.
        surfaceAspect = (float) width / height;
    }

    private void loadTextures() {
        // Cleared first, so a reload asked for while this runs happens again on the next frame.
        reload = false;
        GLES20.glDeleteTextures(textures.length, textures, 0);
        // Copied to a local, so the whole loop uses one array even if readSettings replaces layers
        // meanwhile.
        File[] files = layers;
        textures = new int[files.length];
        aspects = new float[files.length];
        GLES20.glGenTextures(files.length, textures, 0);
        for (int i = 0; i < files.length; i++) {
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            Bitmap bitmap = BitmapFactory.decodeFile(files[i].getPath());
            // A file that fails to decode keeps its place in the order, with aspect 1 and no image
            // data.
            aspects[i] = 1;
            if (bitmap != null) {
                aspects[i] = (float) bitmap.getWidth() / bitmap.getHeight();
                GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, bitmap, 0);
                // The pixels are in GL now, so the bitmap's memory is freed at once.
                bitmap.recycle();
            }
        }
    }

    @Override
    public void onDrawFrame(GL10 unused) {
        if (reload) {
            loadTextures();
        }
        GLES20.glClearColor(0, 0, 0, 1);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUniform1f(dimLocation, dim);

        // Offset 0 pans by +scrollAmount/2 and offset 1 by -scrollAmount/2: a scroll amount of 0.4
        // gives a range of +0.2 to -0.2.
        float pan = (0.5f - offset) * scrollAmount;
        // Layers draw farthest first with blending, so nearer layers cover farther ones wherever
        // they are opaque.
        for (int i = 0; i < textures.length; i++) {
            // Each image covers the screen at its own aspect, then grows by zoom.
            float scaleX = 1 + zoom;
            float scaleY = 1 + zoom;
            // Covers the screen with no bars: a 2:1 image on a 0.5 surface gets scaleX times 4, so
            // its height fits and its width overflows.
            if (aspects[i] > surfaceAspect) {
                scaleX *= aspects[i] / surfaceAspect;
            } else {
                scaleY *= surfaceAspect / aspects[i];
            }
            float[] shift = layerShift(i);
            GLES20.glUniform2f(scaleLocation, scaleX, scaleY);
            GLES20.glUniform2f(offsetLocation, shift[0] + pan, shift[1]);
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }
}
