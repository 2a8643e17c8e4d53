/*
 * Settings screen built from a framework PreferenceFragment that loads R.xml.preferences and fills
 * the activity's content view. Several integer settings, each stored as a string in the default
 * SharedPreferences, open a shared number-picker dialog when clicked. Another entry clears the
 * downloads directory after a confirmation. The entry keyed by when_unsupported_motions_key is
 * enabled only when WallpaperUtils.supportsMotions reports support, and activity results are
 * forwarded to the fragment.
 */
package norvenor.free.live.wallpapers.pro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import engine.WallpaperUtils;

import norvenor.free.live.wallpapers.dialog.NumberPickerDialogBuilder;

public class SettingsActivity extends AppCompatActivity {
    /**
     * Kept so onActivityResult can pass results on. It is set in onCreate, which runs before any
     * result is delivered.
     */
    private SettingsFragment fragment;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        this.fragment.onActivityResult(requestCode, resultCode, data);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.fragment = new SettingsFragment();
        // Replacing android.R.id.content puts the fragment in the window's root content, so no
        // layout file is needed. After a recreation it swaps a fresh fragment in for the restored
        // one.
        getFragmentManager()
                .beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    public static class SettingsFragment extends PreferenceFragment {
        /**
         * The host activity, set in onCreate and used for every dialog and toast.
         */
        private Context context;

        /**
         * Shows a number picker for an integer setting stored as a string. keyId names the
         * preference key and defaultId the fallback string. The value is written only on OK.
         * Cancel leaves it unchanged.
         */
        private void showIntPreferenceDialog(final SharedPreferences prefs, int keyId, int dialogTitleId, int defaultId) {
            final String key = getString(keyId);
            String title = getString(dialogTitleId);

            // Both the stored string and the default string must parse as integers, or
            // NumberFormatException escapes the click listener. Example: a stored "30" opens the
            // picker at 30, and choosing 45 then OK writes "45".
            int defaultValue = Integer.parseInt(prefs.getString(key, getString(defaultId)));

            NumberPickerDialogBuilder builder = new NumberPickerDialogBuilder(this.context);
            builder.setTitle(title);
            builder.setValue(defaultValue);
            builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Read when OK is pressed, so the picker's final position is saved rather than
                    // the starting value.
                    int value = builder.getValue();
                    prefs.edit().putString(key, String.valueOf(value)).apply();
                }
            });
            // Cancel does nothing itself; the dialog closes on its own.
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            builder.create().show();
        }

        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.preferences);
            this.context = getActivity();
            // The same default preferences that the click handlers write to, captured once and
            // shared by all of them.
            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
            Preference whenNoDeviceMotionPref = findPreference(getString(R.string.when_unsupported_motions_key));
            whenNoDeviceMotionPref.setEnabled(WallpaperUtils.supportsMotions(this.context));

            // Each integer setting below follows one pattern and passes its key, title and default
            // string ids to showIntPreferenceDialog. Returning false leaves the click unconsumed,
            // so the framework's default click handling still runs.
            findPreference(getString(R.string.transition_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsFragment.this.showIntPreferenceDialog(prefs, R.string.transition_key, R.string.transition_dialog_title, R.string.transition_default);
                    return false;
                }
            });
            findPreference(getString(R.string.timer_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsFragment.this.showIntPreferenceDialog(prefs, R.string.timer_key, R.string.timer_dialog_title, R.string.timer_default);
                    return false;
                }
            });
            findPreference(getString(R.string.motion_sensitive_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsFragment.this.showIntPreferenceDialog(prefs, R.string.motion_sensitive_key, R.string.motion_sensitive_dialog_title, R.string.motion_sensitive_default);
                    return false;
                }
            });
            findPreference(getString(R.string.motions_center_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsFragment.this.showIntPreferenceDialog(prefs, R.string.motions_center_key, R.string.motions_center_dialog_title, R.string.motions_center_default);
                    return false;
                }
            });
            findPreference(getString(R.string.image_zoom_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsFragment.this.showIntPreferenceDialog(prefs, R.string.image_zoom_key, R.string.image_zoom_dialog_title, R.string.image_zoom_default);
                    return false;
                }
            });
            findPreference(getString(R.string.image_alpha_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsFragment.this.showIntPreferenceDialog(prefs, R.string.image_alpha_key, R.string.image_alpha_dialog_title, R.string.image_alpha_default);
                    return false;
                }
            });
            findPreference(getString(R.string.gif_rate_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    SettingsFragment.this.showIntPreferenceDialog(prefs, R.string.gif_rate_key, R.string.gif_rate_dialog_title, R.string.gif_rate_default);
                    return false;
                }
            });
            // Asks first. Only the confirm button deletes the downloads directory through
            // utils.FileUtils and reports it with a toast; Cancel just closes the dialog.
            findPreference(getString(R.string.clear_downloads_key)).setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(SettingsFragment.this.context);
                    alertDialogBuilder.setTitle(R.string.clear_downloads_title);
                    alertDialogBuilder.setMessage(R.string.clear_downloads_text);
                    alertDialogBuilder.setPositiveButton(R.string.clear_downloads_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            utils.FileUtils.delete(utils.FileUtils.getDownloadsDir(SettingsFragment.this.context));
                            Toast.makeText(SettingsFragment.this.context, R.string.downloads_cleared, Toast.LENGTH_SHORT).show();
                        }
                    });
                    alertDialogBuilder.setNegativeButton(R.string.cancel, null);
                    alertDialogBuilder.show();
                    return false;
                }
            });
        }
    }
}
