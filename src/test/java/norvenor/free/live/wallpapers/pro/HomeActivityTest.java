/*
 * Exercises HomeActivity's behaviour. The pager and bottom navigation must move together, and back
 * goes to the first page before the share and exit dialog. Stored Prefs values decide whether an
 * update popup or a promo dialog opens. The launch extras choose which VIEW intent is sent. It
 * also covers the offline dialog on resume, the notification permission request and the version
 * comparison rules. Each test builds its own activity.
 */
package norvenor.free.live.wallpapers.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.FirebaseApp;

import alert.AlertPopup;
import network.OfflineDialog;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import utils.Prefs;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    private static HomeActivity start(Intent intent) {
        // setup runs create, start and resume; idling then runs anything posted during them.
        HomeActivity activity = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    private HomeActivity start() {
        return start(new Intent(context, HomeActivity.class));
    }

    @Test
    public void pagerAndBottomNavigationStayInStep() {
        HomeActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        BottomNavigationView navigation = activity.findViewById(R.id.bottom_navigation);

        // Page 1 selects action_list. action_create selects page 0, and both action_trending and
        // action_list select page 1, so returning to list from create lands on page 1 again.
        pager.setCurrentItem(1);
        assertEquals(R.id.action_list, navigation.getSelectedItemId());
        navigation.setSelectedItemId(R.id.action_create);
        assertEquals(0, pager.getCurrentItem());
        navigation.setSelectedItemId(R.id.action_trending);
        assertEquals(1, pager.getCurrentItem());
        navigation.setSelectedItemId(R.id.action_create);
        navigation.setSelectedItemId(R.id.action_list);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void backReturnsToTheFirstPageThenOffersShareAndExit() {
        HomeActivity activity = start();
        ViewPager pager = activity.findViewById(R.id.viewPager);
        pager.setCurrentItem(1);
        // Back on page 1 only moves to page 0; no dialog opens.
        activity.onBackPressed();
        assertEquals(0, pager.getCurrentItem());

        activity.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.li_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text ends with the store details address for this app's package name, and the
        // share click also closes the dialog.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("details?id=" + context.getPackageName()));
        assertFalse(dialog.isShowing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.li_exit).performClick();
        // A second back press reopens the dialog, and its exit entry finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void updatePopupOnlyForANewerStoredVersion() {
        Prefs.putString("FAB_WEB_APP_VERSION", "1.0", context);
        start();
        // A stored "1.0" gives no popup, but "1.0.1" does, so the popup appears only when the
        // stored version compares above the app's own.
        assertNull(ShadowDialog.getLatestDialog());

        Prefs.putString("FAB_WEB_APP_VERSION", "1.0.1", context);
        // A second activity is built, and its popup is the newest dialog.
        start();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof AlertPopup);
        assertEquals(context.getString(R.string.message_title), ((TextView) popup.findViewById(R.id.alert_title)).getText().toString());
        popup.findViewById(R.id.alert_cancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void promoDialogShowsTheStoredTexts() {
        Prefs.putString("FAB_WEB_DIALOG_TITLE", "New app", context);
        Prefs.putString("FAB_WEB_DIALOG_APP_NAME", "Clock", context);
        Prefs.putString("FAB_WEB_DIALOG_APP_DESCRIPTION", "A clock", context);
        // The show flag is written straight into the default preferences as a boolean; the texts
        // go through Prefs.
        android.preference.PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("FAB_WEB_DIALOG_SHOW", true).apply();
        start();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("New app", ((TextView) dialog.findViewById(R.id.imgTitle)).getText().toString());
        assertEquals("Clock", ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals("A clock", ((TextView) dialog.findViewById(R.id.txtDescription)).getText().toString());
        dialog.findViewById(R.id.txtExit).performClick();
        assertFalse(dialog.isShowing());
    }

    /** The address of the VIEW intent that the activity started, beside its permission request. */
    private static String viewedAddress(HomeActivity activity) {
        // Drains the started activities in order and skips any that are not VIEW intents; null
        // when none is a VIEW.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (Intent.ACTION_VIEW.equals(intent.getAction())) {
                return intent.getDataString();
            }
        }
        return null;
    }

    @Test
    public void launchExtrasOpenTheStoreElseTheBrowserElseYouTube() {
        // package_name comes first and opens a market details address; without it browser_link is
        // opened; with neither, youtube_id is opened through the vnd.youtube scheme.
        Intent intent = new Intent(context, HomeActivity.class).putExtra("browser_link", "https://example.com/page").putExtra("youtube_id", "abc");
        HomeActivity activity = start(new Intent(intent).putExtra("package_name", "com.example.app"));
        assertEquals("market://details?id=com.example.app", viewedAddress(activity));

        activity = start(intent);
        assertEquals("https://example.com/page", viewedAddress(activity));

        activity = start(new Intent(context, HomeActivity.class).putExtra("youtube_id", "abc"));
        assertEquals("vnd.youtube:abc", viewedAddress(activity));
    }

    @Test
    public void resumeWhileOfflineShowsTheOfflineDialog() {
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        // The network is up at setup, so no offline dialog has opened yet.
        assertFalse(ShadowDialog.getLatestDialog() instanceof OfflineDialog);
        shadowOf(context.getSystemService(ConnectivityManager.class)).setDefaultNetworkActive(false);
        // The network state is checked again on resume, and the offline dialog shows with no
        // looper idling needed.
        controller.pause().resume();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OfflineDialog);
        assertTrue(dialog.isShowing());
    }

    @Test
    public void requestsNotificationsAndSurvivesTheTokenFetch() {
        HomeActivity activity = start();
        String[] requested = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        // The first permission asked for on start is POST_NOTIFICATIONS.
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, requested[0]);
        // Five seconds of looper time let the token fetch callbacks run, and the activity must
        // still be alive after them.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(activity.isFinishing());
    }

    @Test
    public void compareVersionsRules() {
        // Segments compare as numbers, so 10 beats 9. When every shared segment matches, the
        // longer string is greater, so "1.2" < "1.2.0". A segment that is not a number throws
        // NumberFormatException. Only the sign of the result is checked.
        assertTrue(HomeActivity.compareVersions("1.10", "1.9") > 0);
        assertTrue(HomeActivity.compareVersions("1.2", "1.2.0") < 0);
        assertEquals(0, HomeActivity.compareVersions("2.1", "2.1"));
        assertThrows(NumberFormatException.class, () -> HomeActivity.compareVersions("1.x", "1.2"));
    }
}
