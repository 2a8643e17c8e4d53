/*
 * Checks the splash screen's flow. On first run it shows a language dialog whose spinner choice is
 * stored under LANGUAGE and applied as the default Locale. HomeActivity then starts with the
 * launch extras copied across, and the splash finishes. With a language already stored the dialog
 * is skipped and HomeActivity opens after a delay, which the tests pass by advancing the main
 * looper's clock. Pausing and resuming within that delay must still give one launch. Offline, an
 * OfflineDialog shows instead and closes once a network callback reports a network.
 */
package norvenor.free.live.wallpapers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Spinner;


import com.google.firebase.FirebaseApp;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

import network.OfflineDialog;
import norvenor.free.live.wallpapers.helper.LocaleHelper;
import norvenor.free.live.wallpapers.pro.HomeActivity;
import norvenor.free.live.wallpapers.pro.R;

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
public class SplashActivityTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @After
    public void clearFirebase() {
        FirebaseApp.clearInstancesForTest();
    }

    private SplashActivity startSplash() {
        // HomeActivity must receive these three extras unchanged.
        Intent launch = new Intent(context, SplashActivity.class)
                .putExtra("package_name", "com.example.app")
                .putExtra("browser_link", "https://example.com")
                .putExtra("youtube_id", "abc");
        SplashActivity activity = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Advances the main looper's clock three seconds so delayed work posted by the splash
        // runs.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        return activity;
    }

    private static Spinner languageSpinner() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Fails early when the language dialog did not open.
        assertTrue(dialog.isShowing());
        return dialog.findViewById(R.id.spinner1);
    }

    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        // Lets the spinner's selection listener run before the stored language is read.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void asksForTheLanguageOnceThenOpensHomeWithTheExtras() {
        SplashActivity activity = startSplash();

        select(languageSpinner(), 10); // français
        assertEquals("fr", Prefs.getString("LANGUAGE", "", context));
        // The chosen language becomes the JVM default Locale as well as being stored.
        assertEquals("fr", Locale.getDefault().getLanguage());
        Intent home = shadowOf(activity).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals("com.example.app", home.getStringExtra("package_name"));
        assertEquals("https://example.com", home.getStringExtra("browser_link"));
        assertEquals("abc", home.getStringExtra("youtube_id"));
        // The splash finishes itself after starting HomeActivity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void languageIndexRule() {
        SplashActivity activity = startSplash();
        // The spinner reports its first selection, 0, once laid out.
        Spinner spinner = languageSpinner();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Position 0 stores nothing, so LANGUAGE keeps the "" fallback and the dialog stays open.
        assertEquals("", Prefs.getString("LANGUAGE", "", context));

        // The last spinner position stores "en".
        select(spinner, spinner.getCount() - 1);
        assertEquals("en", Prefs.getString("LANGUAGE", "", context));

        activity.showLanguageDialog();
        // Position 3 stores codes[2], so every other position maps to the code one place earlier
        // in LanguageCodes.codes.
        select(languageSpinner(), 3);
        assertEquals(LocaleHelper.LanguageCodes.codes[2], Prefs.getString("LANGUAGE", "", context));
    }

    @Test
    public void storedLanguageOpensHomeWithoutTheDialog() {
        // A stored language skips the dialog and is applied to the default Locale.
        Prefs.putString("LANGUAGE", "de", context);
        SplashActivity activity = startSplash();
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(HomeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertEquals("de", Locale.getDefault().getLanguage());
    }

    @Test
    public void leavingOrResumingWithinTheDelayOpensHomeOnceAfterTheLastResume() {
        Prefs.putString("LANGUAGE", "de", context);
        // No extras are given here, and setup already runs the first resume.
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.pause().resume();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        controller.pause();
        // One second passed, the activity paused and resumed, another second passed, then it
        // paused. After three more seconds nothing has started, so pausing cancels the pending
        // launch.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        controller.resume();
        // The last resume restarts the full delay, and three seconds later HomeActivity starts
        // exactly once.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
        assertEquals(HomeActivity.class.getName(), shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void offlineShowsTheOfflineDialogUntilTheNetworkComesBack() {
        ConnectivityManager connectivity = context.getSystemService(ConnectivityManager.class);
        // The network object is kept before the default network is switched off so it can be
        // handed to the callbacks later.
        android.net.Network network = connectivity.getActiveNetwork();
        shadowOf(connectivity).setDefaultNetworkActive(false);
        SplashActivity activity = startSplash();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof OfflineDialog);
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(connectivity).setDefaultNetworkActive(true);
        // Robolectric does not fire network callbacks itself, so each one the activity registered
        // is told the network is back.
        for (ConnectivityManager.NetworkCallback callback : shadowOf(connectivity).getNetworkCallbacks()) {
            callback.onAvailable(network);
        }
        // The dialog must close once the posted main-thread work has run.
        ShadowLooper.idleMainLooper();
        assertFalse(dialog.isShowing());
    }
}
