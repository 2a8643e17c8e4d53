/*
 * Two helpers around the live wallpaper: one checks for the sensor that motion needs, and the
 * other asks the system to show MyWallpaperService as the live wallpaper to set.
 */
package engine;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import norvenor.free.live.wallpapers.wallpaper.MyWallpaperService;

public class WallpaperUtils {

    /**
     * True where the device has a gyroscope, which device motion needs.
     */
    public static boolean supportsMotions(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // A missing sensor service counts the same as a missing gyroscope.
        return sensorManager != null && sensorManager.getDefaultSensor(Sensor.TYPE_GYROSCOPE) != null;
    }

    /**
     * Opens the system's live-wallpaper picker at MyWallpaperService.
     */
    public static void applyWallpaper(Context context) {
        Intent intent = new Intent(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER);
        // Naming the component makes the system open that wallpaper's preview rather than the full
        // list.
        intent.putExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT, new ComponentName(context, MyWallpaperService.class));
        context.startActivity(intent);
    }
}
