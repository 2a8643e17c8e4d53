/*
 * Checks SetActivity with one downloaded item. Before each test a single empty layer file is
 * created in the item's wallpaper folder, and the activity starts with a CatalogItem extra whose
 * id is that folder's name. The tests cover the title and author display and the tap that toggles
 * the controls. They also cover setting the wallpaper, which stores the background and opens the
 * live wallpaper picker, and the two menu actions.
 */
package norvenor.free.live.wallpapers.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.FirebaseApp;

import java.io.File;

import norvenor.free.live.wallpapers.pro.data.CatalogItem;
import norvenor.free.live.wallpapers.wallpaper.MyWallpaperService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import utils.FileUtils;

@RunWith(RobolectricTestRunner.class)
public class SetActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Folder for the id "night", the same id the item below carries.
     */
    private final File dir = FileUtils.getWallpaperDir("night", context);
    private SetActivity activity;

    @Before
    public void startWithADownloadedItem() throws Exception {
        dir.mkdirs();
        // One empty layer file is enough for the item to count as downloaded.
        new File(dir, "1_sky.png").createNewFile();
        Intent intent = new Intent(context, SetActivity.class)
                .putExtra("item", new CatalogItem("night", "Night Hills", "Someone", ""));
        activity = Robolectric.buildActivity(SetActivity.class, intent).setup().get();
    }

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    @Test
    public void showsTheItemAndATapTogglesTheControls() {
        assertEquals("Night Hills", ((TextView) activity.findViewById(R.id.titleView)).getText().toString());
        assertEquals("Someone", ((TextView) activity.findViewById(R.id.authorView)).getText().toString());
        View controls = activity.findViewById(R.id.controls);
        // Each tap on the preview flips the controls between GONE and VISIBLE, starting from
        // visible.
        activity.findViewById(R.id.wallpaperPreview).performClick();
        assertEquals(View.GONE, controls.getVisibility());
        activity.findViewById(R.id.wallpaperPreview).performClick();
        assertEquals(View.VISIBLE, controls.getVisibility());
    }

    @Test
    public void setStoresTheBackgroundAndOpensTheLiveWallpaperPicker() {
        activity.findViewById(R.id.setButton).performClick();
        // Set stores the item id as background in the default preferences, then asks the system
        // picker to show MyWallpaperService.
        assertEquals("night", PreferenceManager.getDefaultSharedPreferences(context).getString("background", null));
        Intent picker = shadowOf(activity).getNextStartedActivity();
        assertEquals(WallpaperManager.ACTION_CHANGE_LIVE_WALLPAPER, picker.getAction());
        assertEquals(new ComponentName(context, MyWallpaperService.class),
                picker.getParcelableExtra(WallpaperManager.EXTRA_LIVE_WALLPAPER_COMPONENT));
    }

    @Test
    public void menuDeletesAfterConfirmingAndOpensSettings() {
        shadowOf(activity).clickMenuItem(R.id.menu_settings);
        assertEquals(SettingsActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // Delete only asks at first, and the folder survives until the positive button is pressed.
        shadowOf(activity).clickMenuItem(R.id.menu_delete);
        assertTrue(dir.exists());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // After confirming, the folder is removed and the activity finishes.
        assertFalse(dir.exists());
        assertTrue(activity.isFinishing());
    }
}
