/*
 * Drives both settings screens under Robolectric. Each test builds a fresh settings activity,
 * takes one preference out of its fragment, clicks it and works the dialog that opens. It then
 * checks the default SharedPreferences, the file system or a toast. Number settings go through
 * pick, which opens the dialog, reads and sets its NumberPicker and presses one button. The
 * gyroscope checks build the screen a second time after a sensor has been added to the shadow
 * SensorManager.
 */
package norvenor.free.live.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.FirebaseApp;

import java.io.File;

import norvenor.free.live.wallpapers.pro.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import utils.FileUtils;

/**
 * Both settings screens: the in-app pro.SettingsActivity and the wallpaper's SettingsActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Default SharedPreferences of the application context, where the assertions below read back
     * what the screens stored.
     */
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

    /**
     * Clears Firebase after each test so the next activity can initialise it again.
     */
    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    /**
     * Depth-first search over the view tree that returns the first NumberPicker met, or null when
     * the tree has none.
     */
    private static NumberPicker findPicker(View view) {
        if (view instanceof NumberPicker) {
            return (NumberPicker) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                NumberPicker picker = findPicker(((ViewGroup) view).getChildAt(i));
                if (picker != null) {
                    return picker;
                }
            }
        }
        return null;
    }

    /** Opens the picker with open, checks that it shows value, picks picked and presses button. */
    private static void pick(Runnable open, int value, int picked, int button) {
        open.run();
        // The latest dialog is the one open just opened, so open must show exactly one dialog.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        NumberPicker picker = findPicker(dialog.getWindow().getDecorView());
        assertEquals(value, picker.getValue());
        picker.setValue(picked);
        dialog.getButton(button).performClick();
        // Runs the work the button click posted to the main thread, such as dismissal, before the
        // caller reads the preferences.
        ShadowLooper.idleMainLooper();
    }

    private static android.preference.Preference proPreference(int keyId) {
        // A new activity is built on every call, so a second call sees state changed in between,
        // such as an added sensor.
        norvenor.free.live.wallpapers.pro.SettingsActivity activity =
                Robolectric.buildActivity(norvenor.free.live.wallpapers.pro.SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        PreferenceFragment fragment = (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);
        return fragment.findPreference(activity.getString(keyId));
    }

    private static androidx.preference.Preference wallpaperPreference(int keyId) {
        SettingsActivity activity = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        androidx.preference.PreferenceFragment fragment =
                (androidx.preference.PreferenceFragment) activity.getFragmentManager().findFragmentById(R.id.content);
        return fragment.findPreference(activity.getString(keyId));
    }

    /**
     * The shadow SensorManager starts with no gyroscope, and only activities built after this call
     * see the added one.
     */
    private static void addGyroscope(Context context) {
        shadowOf(context.getSystemService(SensorManager.class)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_GYROSCOPE));
    }

    @Test
    public void inAppNumberSettingStoresOnOkOnly() {
        // The value is stored as the string "40", and the dialog must open on 40, so the screen
        // reads the stored string as a number.
        prefs.edit().putString(context.getString(R.string.image_zoom_key), "40").apply();
        android.preference.Preference zoom = proPreference(R.string.image_zoom_key);
        Runnable open = () -> zoom.getOnPreferenceClickListener().onPreferenceClick(zoom);
        pick(open, 40, 55, DialogInterface.BUTTON_POSITIVE);
        assertEquals("55", prefs.getString(context.getString(R.string.image_zoom_key), null));
        // The dialog now opens on 55, the value saved by OK, and Cancel must leave that value in
        // place.
        pick(open, 55, 70, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("55", prefs.getString(context.getString(R.string.image_zoom_key), null));
    }

    @Test
    public void inAppClearDownloadsDeletesThemAfterConfirming() {
        // A wallpaper folder under the downloads folder gives the clear action something to
        // delete; afterwards the whole downloads folder must be gone.
        File dir = FileUtils.getWallpaperDir("night", context);
        dir.mkdirs();
        android.preference.Preference clear = proPreference(R.string.clear_downloads_key);
        clear.getOnPreferenceClickListener().onPreferenceClick(clear);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(FileUtils.getDownloadsDir(context).exists());
        assertEquals(context.getString(R.string.downloads_cleared), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void inAppMotionSettingNeedsAGyroscope() {
        // With no gyroscope the motion setting is disabled; after one is added a freshly built
        // screen enables it.
        assertFalse(proPreference(R.string.when_unsupported_motions_key).isEnabled());
        addGyroscope(context);
        assertTrue(proPreference(R.string.when_unsupported_motions_key).isEnabled());
    }

    @Test
    public void wallpaperNumberSettingStoresOnOkOnly() {
        androidx.preference.Preference depth = wallpaperPreference(R.string.pref_depth_key);
        // Nothing is stored yet, so the picker must open on the default from the resources, parsed
        // as an int.
        pick(depth::performClick, Integer.parseInt(context.getString(R.string.pref_depth_default)), 80, DialogInterface.BUTTON_POSITIVE);
        assertEquals("80", prefs.getString(context.getString(R.string.pref_depth_key), null));
        pick(depth::performClick, 80, 10, DialogInterface.BUTTON_NEGATIVE);
        assertEquals("80", prefs.getString(context.getString(R.string.pref_depth_key), null));
    }

    @Test
    public void wallpaperMotionSettingNeedsAGyroscope() {
        assertFalse(wallpaperPreference(R.string.pref_sensor_key).isEnabled());
        addGyroscope(context);
        assertTrue(wallpaperPreference(R.string.pref_sensor_key).isEnabled());
    }
}
