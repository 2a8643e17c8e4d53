/*
 * Decides at launch whether the app can move on to HomeActivity and in which UI language. onCreate
 * applies the device language, sets Firebase Remote Config to a one-hour minimum fetch interval
 * and builds the offline dialog. Each onResume either shows that dialog or starts
 * fetchAndActivate. Its completion copies two endpoint strings into MyApplications and schedules a
 * delayed check on splashHandler. If the device is still online, that check reads the stored
 * "LANGUAGE" preference: an empty value shows showLanguageDialog, which reaches openHomeActivity
 * once a real entry is picked; otherwise the saved locale is applied and openHomeActivity runs at
 * once.
 */
package norvenor.free.live.wallpapers;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.LocaleList;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import java.util.Locale;

import norvenor.free.live.wallpapers.adapter.LanguageAdapter;
import norvenor.free.live.wallpapers.helper.LocaleHelper;
import norvenor.free.live.wallpapers.pro.HomeActivity;
import norvenor.free.live.wallpapers.pro.MyApplications;
import norvenor.free.live.wallpapers.pro.R;

import network.ConnectionCallback;
import network.OfflineDialog;

import utils.Prefs;

/**
 * Splash flow: onResume checks the network, fetches remote config and waits splashDelayMs. It then
 * either asks for a language once or opens HomeActivity.
 */
public class SplashActivity extends AppCompatActivity {

    private FirebaseRemoteConfig remoteConfig;
    /**
     * Built in onCreate, shown by onResume whenever the network check fails and released in
     * onDestroy.
     */
    OfflineDialog noNetworkDialog;
    OfflineDialog.Builder connectionDialogBuilder;
    /**
     * Created with the looper of the thread that constructs the activity, the main thread, so the
     * delayed check runs there and can show dialogs.
     */
    private final Handler splashHandler = new Handler();

    private void fetchRemoteConfig() {

        // Binding the listener to this activity detaches it when the activity stops, so a fetch
        // that finishes after that point does not start the delay.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    boolean updated = task.getResult();
                }
                // Runs on success and failure alike, so a failed fetch still moves on with
                // whatever values Remote Config already holds.
                startWithDelay();
            }
        });
    }

    private String getDeviceLanguage() {

        Locale primaryLocale;
        // From API 24 onward the first entry of the user's locale list is used, and older versions
        // have only the single default locale. Only the language part is returned, for example
        // "fr" for fr_CA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            primaryLocale = LocaleList.getDefault().get(0);
        } else {
            primaryLocale = Locale.getDefault();
        }
        return primaryLocale.getLanguage();
    }

    public static boolean isNetworkAvailable(Context context) {
        // A null context counts as offline.
        if (context == null) {
            return false;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager != null) {
            // On API 29 and up only cellular, Wi-Fi or Ethernet on the active network count; any
            // other transport, or no active network, falls through to false.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            } else {
                // Older versions rely on NetworkInfo.isConnected; any exception is logged and
                // treated as offline.
                try {
                    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
                    if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
                        Log.i("update_statut", "Network is available : true");
                        return true;
                    }
                } catch (Exception e) {
                    Log.i("update_statut", "" + e.getMessage());
                }
            }
        }
        Log.i("update_statut", "Network is available : FALSE ");
        return false;
    }

    private void startWithDelay() {

        // Copied on every fetch completion, so each resume refreshes the application-wide
        // endpoints from the activated config.
        MyApplications.getInstance().webApi = remoteConfig.getString("web_api");
        MyApplications.getInstance().webApiMore = remoteConfig.getString("web_api_more");

        // After splashDelayMs, 3000 ms, the network is checked again. If it is offline nothing
        // happens, and the splash stays until the next onResume. A wait still pending is dropped,
        // here and on pause, so only the last resume's wait runs.
        splashHandler.removeCallbacksAndMessages(null);
        splashHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isNetworkAvailable(SplashActivity.this)) {
                    String language = Prefs.getString("LANGUAGE", "", SplashActivity.this);
                    if (language.equals("")) {
                        showLanguageDialog();
                    } else {
                        LocaleHelper.setLocale(SplashActivity.this, Prefs.getString("LANGUAGE", "", SplashActivity.this));
                        openHomeActivity();
                    }
                }
            }
        }, splashDelayMs);
    }

    /**
     * Static, so every instance of this activity shares the same delay.
     */
    private static int splashDelayMs = 3000;


    public void showLanguageDialog() {

        final Dialog dialog = new Dialog(this);
        // Not cancelable, so back presses and outside taps cannot close it without a choice.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog_choose_language);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        Spinner spinner = dialog.findViewById(R.id.spinner1);
        spinner.setAdapter(new LanguageAdapter(this, R.layout.spinner_language_row, MyApplications.getInstance().languages));
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // A Spinner reports its initial selection, position 0, as soon as it is laid out.
                // Returning here keeps the dialog open until the user picks an entry past the
                // prompt.
                if (i == 0) {
                    return;
                } else if (i == MyApplications.getInstance().languages.length - 1) {

                    LocaleHelper.setLocale(SplashActivity.this, "en");
                    Prefs.putString("LANGUAGE", "en", SplashActivity.this);

                } else {

                    LocaleHelper.setLocaleByIndex(SplashActivity.this, i - 1);
                    Prefs.putString("LANGUAGE", LocaleHelper.LanguageCodes.codes[i - 1], SplashActivity.this);

                }

                dialog.dismiss();
                openHomeActivity();

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // If show throws, the dialog is dismissed and the splash stays without reaching
        // HomeActivity.
        try {
            dialog.show();
        } catch (Exception e) {
            dialog.dismiss();
        }
    }


    /**
     * Passes three extras from the launching intent on to HomeActivity; absent extras go on as
     * null. finish() removes the splash from the back stack.
     */
    void openHomeActivity() {
        Intent intent = new Intent(SplashActivity.this, HomeActivity.class);
        intent.putExtra("package_name", getIntent().getStringExtra("package_name"));
        intent.putExtra("browser_link", getIntent().getStringExtra("browser_link"));
        intent.putExtra("youtube_id", getIntent().getStringExtra("youtube_id"));
        startActivity(intent);
        // Called right after startActivity so the slide animation applies to this switch.
        overridePendingTransition(R.anim.anim_slide_in_right, R.anim.anim_slide_out_left);
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The saved language, if any, replaces this device default later, in the delayed check.
        LocaleHelper.setDefaultLocale(this, getDeviceLanguage());
        setContentView(R.layout.activity_splashs);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

        remoteConfig = FirebaseRemoteConfig.getInstance();
        FirebaseRemoteConfigSettings.Builder configSettings = new FirebaseRemoteConfigSettings.Builder();
        // Within 3600 seconds of a successful fetch, fetchAndActivate reuses cached values instead
        // of contacting the server.
        configSettings.setMinimumFetchIntervalInSeconds(3600L);
        remoteConfig.setConfigSettingsAsync(configSettings.build());

        OfflineDialog.Builder builder = new OfflineDialog.Builder(SplashActivity.this);
        noNetworkDialog = builder.build();

        connectionDialogBuilder = new OfflineDialog.Builder(SplashActivity.this);
        connectionDialogBuilder.setConnectionCallback(new ConnectionCallback() {
            @Override
            public void hasActiveConnection(boolean connected) {
                Toast.makeText(SplashActivity.this, "" + connected, Toast.LENGTH_SHORT).show();
            }
        });
        connectionDialogBuilder.setCancelable(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        noNetworkDialog.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the pending check keeps HomeActivity from opening while the splash is in the
        // background.
        splashHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back after the network returns restarts the fetch and
        // the delay.
        if (isNetworkAvailable(SplashActivity.this)) {
            fetchRemoteConfig();
        } else {
            noNetworkDialog.show();
        }
    }
}
