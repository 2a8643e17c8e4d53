/*
 * Checks the live wallpaper pieces against a downloaded wallpaper of three PNG layers stored as
 * the background "night". One test runs an engine through its life calls to check that nothing
 * throws. The others use WallpaperRenderer directly: its layer order, its drawing on a 320 by 480
 * surface, and how far each layer shifts with the page offset and with gyroscope events while
 * resumed.
 */
package norvenor.free.live.wallpapers.wallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;

import com.google.firebase.FirebaseApp;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    private final Context context = RuntimeEnvironment.getApplication();
    private final File dir = FileUtils.getWallpaperDir("night", context);

    @Before
    public void downloadALayeredWallpaper() throws Exception {
        dir.mkdirs();
        // The files are written out of order so the check below shows the renderer orders them 1,
        // 2, 3.
        for (String name : new String[]{"2_hill.png", "1_sky.png", "3_ground.png"}) {
            try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
                // Small real PNGs, so the layers can be decoded when drawn.
                android.graphics.Bitmap.createBitmap(4, 8, android.graphics.Bitmap.Config.ARGB_8888)
                        .compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        // The background preference names the folder the one-argument renderer loads.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("background", "night").apply();
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void engineRunsThroughItsLife() {
        // Makes no assertions; it passes when the engine survives create, visibility, two page
        // offsets with a step of 0.25, hiding and destroy.
        WallpaperService.Engine engine = Robolectric.buildService(MyWallpaperService.class).create().get().onCreateEngine();
        engine.onCreate(engine.getSurfaceHolder());
        engine.onVisibilityChanged(true);
        engine.onOffsetsChanged(0, 0, 0.25f, 0, 0, 0);
        engine.onOffsetsChanged(1, 0, 0.25f, 0, 0, 0);
        engine.onVisibilityChanged(false);
        engine.onDestroy();
    }

    @Test
    public void rendererDrawsTheStoredBackgroundsLayersByOffset() {
        WallpaperRenderer renderer = new WallpaperRenderer(context);
        assertArrayEquals(new File[]{new File(dir, "1_sky.png"), new File(dir, "2_hill.png"), new File(dir, "3_ground.png")}, renderer.layers);
        // The GL arguments are all null, and drawing must still get through.
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, 320, 480);
        renderer.onDrawFrame(null);

        renderer.setOffset(0);
        float left = renderer.layerShift(2)[0];
        // Layer 0 never shifts with the offset, while layer 2 moves right at offset 0 and left at
        // offset 1.
        assertEquals(0, renderer.layerShift(0)[0], 0);
        renderer.setOffset(1);
        float right = renderer.layerShift(2)[0];
        assertEquals(0, renderer.layerShift(0)[0], 0);
        assertTrue(left > 0 && right < 0);
    }

    @Test
    public void gyroscopeMovesTheLayersWhileResumed() {
        SensorManager sensorManager = context.getSystemService(SensorManager.class);
        Sensor gyroscope = ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE);
        shadowOf(sensorManager).addSensor(gyroscope);
        // This constructor takes the folder path directly instead of reading the background
        // preference.
        WallpaperRenderer renderer = new WallpaperRenderer(context, dir.getPath());
        renderer.resume();
        // resume registers the renderer as a sensor listener, and pause removes it.
        assertTrue(shadowOf(sensorManager).hasListener(renderer));

        float[] still = renderer.layerShift(2);
        renderer.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(gyroscope).setTimestamp(1_000_000_000L).setValues(new float[]{0.2f, 0.4f, 0}).build());
        // Two events half a second apart (timestamps 1.0e9 and 1.5e9 ns) with non-zero x and y
        // rates must move layer 2 on both axes.
        renderer.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(gyroscope).setTimestamp(1_500_000_000L).setValues(new float[]{0.2f, 0.4f, 0}).build());
        assertNotEquals(still[0], renderer.layerShift(2)[0], 0);
        assertNotEquals(still[1], renderer.layerShift(2)[1], 0);

        renderer.pause();
        assertFalse(shadowOf(sensorManager).hasListener(renderer));
    }
}
