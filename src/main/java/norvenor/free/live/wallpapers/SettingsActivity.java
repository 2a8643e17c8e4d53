/*
 * Lets the user edit numeric settings through a number-picker dialog instead of inline widgets.
 * SettingsActivity places a new SettingsFragment in R.id.content and forwards activity results to
 * it. The fragment inflates R.xml.preferences in onCreate and disables the sensor preference when
 * WallpaperUtils.supportsMotions is false. It also gives six preferences a click listener that
 * calls showValueDialog with that preference's key, title and default string resources.
 * showValueDialog reads the current value from the default SharedPreferences, lets the user pick a
 * number and writes it back as a string under the same key.
 */
package norvenor.free.live.wallpapers;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragment;
import androidx.preference.PreferenceManager;

import engine.WallpaperUtils;

import norvenor.free.live.wallpapers.dialog.NumberPickerDialogBuilder;
import norvenor.free.live.wallpapers.pro.R;

public class SettingsActivity extends AppCompatActivity {

    /**
     * Set in onCreate and read in onActivityResult, so results only reach the fragment created by
     * this activity instance.
     */
    private SettingsFragment settingsFragment;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // This depends on onCreate having set settingsFragment first.
        settingsFragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        // A new fragment is made on every onCreate, including after recreation, and replace()
        // swaps out any restored one, so the field always points to the fragment on screen.
        settingsFragment = new SettingsFragment();
        getFragmentManager().beginTransaction().replace(R.id.content, settingsFragment).commit();
    }

    public static class SettingsFragment extends PreferenceFragment {

        /**
         * The hosting activity, captured in onCreate and used to build dialogs; it is null until
         * onCreate runs.
         */
        private Context context;

        // Shows a number picker for the given preference and stores the picked value as a string
        private void showValueDialog(final SharedPreferences prefs, final int preferenceId, final int titleId, final int defaultId) {
            final String key = getString(preferenceId);
            final String title = getString(titleId);
            // The setting is stored as a string, so it is parsed here; with nothing stored, the
            // default string resource is parsed instead. A value that is not a decimal integer
            // makes Integer.valueOf throw NumberFormatException. Example: a stored "5" opens the
            // picker at 5.
            final int defaultValue = Integer.valueOf(prefs.getString(key, getString(defaultId)));

            final NumberPickerDialogBuilder builder = new NumberPickerDialogBuilder(context);
            builder.setTitle(title);
            builder.setValue(defaultValue);
            builder.setPositiveButton(R.string.common_set, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    int value = builder.getValue();
                    // Written back as a string so the parse at the top of this method reads it
                    // again the same way; apply() saves in the background. Example: picking 8
                    // stores "8".
                    prefs.edit().putString(key, String.valueOf(value)).apply();
                }
            });

            // Cancel only closes the dialog and writes nothing.
            builder.setNegativeButton(R.string.common_cancel, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            });

            builder.create().show();
        }

        @Override
        public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {

        }

        @Override
        public void onCreate(Bundle savedInstance) {
            super.onCreate(savedInstance);
            // The preferences must be inflated before any findPreference call below, or those
            // lookups find nothing.
            addPreferencesFromResource(R.xml.preferences);
            context = getActivity();
            // This one SharedPreferences instance is captured by every listener below and passed
            // to showValueDialog.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

            // The sensor preference stays listed but greyed out wherever supportsMotions returns
            // false.
            findPreference(getString(R.string.pref_sensor_key)).setEnabled(WallpaperUtils.supportsMotions(context));

            // Each block below binds one preference key to its own title and default resources;
            // the key given to showValueDialog must match the one looked up here, or the dialog
            // would edit a different setting.
            findPreference(
                    getString(R.string.pref_depth_key))
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    showValueDialog(prefs, R.string.pref_depth_key, R.string.pref_depth_title, R.string.pref_depth_default);
                                    // Returning false marks the click as not consumed, so the
                                    // preference's default click handling still runs after the
                                    // dialog opens.
                                    return false;
                                }
                            }
                    );

            findPreference(
                    getString(R.string.pref_sensitivity_key))
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    showValueDialog(prefs, R.string.pref_sensitivity_key, R.string.pref_sensitivity_title, R.string.pref_sensitivity_default);
                                    return false;
                                }
                            }
                    );

            findPreference(
                    getString(R.string.pref_fallback_key))
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    showValueDialog(prefs, R.string.pref_fallback_key, R.string.pref_fallback_title, R.string.pref_fallback_default);
                                    return false;
                                }
                            }
                    );

            findPreference(
                    getString(R.string.pref_zoom_key))
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    showValueDialog(prefs, R.string.pref_zoom_key, R.string.pref_zoom_title, R.string.pref_zoom_default);
                                    return false;
                                }
                            }
                    );

            findPreference(
                    getString(R.string.pref_scroll_amount_key))
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    showValueDialog(prefs, R.string.pref_scroll_amount_key, R.string.pref_scroll_amount_title, R.string.pref_scroll_amount_default);
                                    return false;
                                }
                            }
                    );

            findPreference(
                    getString(R.string.pref_dim_key))
                    .setOnPreferenceClickListener(
                            new Preference.OnPreferenceClickListener() {
                                @Override
                                public boolean onPreferenceClick(Preference preference) {
                                    showValueDialog(prefs, R.string.pref_dim_key, R.string.pref_dim_title, R.string.pref_dim_default);
                                    return false;
                                }
                            }
                    );
        }
    }
}
