/*
 * Previews one downloaded wallpaper and lets the user apply it, delete it or open settings.
 * onCreate reads a CatalogItem from the intent extra item, starts the GL preview on that item's
 * wallpaper directory and fills in the title and author; with no intent it finishes at once.
 * Tapping the preview toggles the controls panel. The set button stores the item id as the
 * background and applies it. Rendering pauses and resumes with the activity.
 */
package norvenor.free.live.wallpapers.pro;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.transition.TransitionManager;

import engine.WallpaperUtils;

import norvenor.free.live.wallpapers.pro.data.CatalogItem;
import norvenor.free.live.wallpapers.wallpaper.GLWallpaperPreview;

public class SetActivity extends AppCompatActivity {

    Toolbar toolbar;

    private TextView titleView;
    private TextView authorView;
    private ConstraintLayout controlsLayout;
    private GLWallpaperPreview wallpaperPreview;


    private CatalogItem item;

    /**
     * Starts as true to match the controls made visible in onCreate; each tap on the preview flips
     * it.
     */
    private boolean controlsVisible = true;
    private SharedPreferences preferences;
    private Context context;



    /**
     * Confirmation dialog. On Delete it removes the item's whole wallpaper directory and then
     * finishes, because the preview's files are gone. Cancel only closes the dialog.
     */
    private void showDeleteDialog() {
        new androidx.appcompat.app.AlertDialog.Builder(this)
                .setTitle(R.string.delete_wallpaper_title)
                .setMessage(R.string.delete_wallpaper_message)
                .setPositiveButton(R.string.delete_wallpaper_delete, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int i) {
                        utils.FileUtils.delete(utils.FileUtils.getWallpaperDir(item.getId(), context));
                        SetActivity.this.finish();
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    /**
     * Writes the item id under the key background with apply, which updates the in-memory
     * preferences at once, and only then calls WallpaperUtils.applyWallpaper.
     */
    private void setAsBackground() {
        preferences.edit().putString("background", this.item.getId()).apply();
        WallpaperUtils.applyWallpaper(this.context);
    }

    public void onBackPressed() {
        super.onBackPressed();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
        }

        this.context = this;
        this.preferences = PreferenceManager.getDefaultSharedPreferences(this.getApplicationContext());
        Intent intent = getIntent();
        // Setup runs only when an intent is present; the return below skips the finish call.
        if (intent != null) {
            this.item = intent.getParcelableExtra("item");

            this.toolbar = findViewById(R.id.toolbar);
            setSupportActionBar(this.toolbar);
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true);
                actionBar.setDisplayShowTitleEnabled(false);
            }
            this.controlsLayout = findViewById(R.id.controls);
            this.wallpaperPreview = findViewById(R.id.wallpaperPreview);
            this.controlsLayout.setVisibility(View.VISIBLE);
            // The renderer points at the directory derived from the item id, the same directory
            // that showDeleteDialog removes.
            this.wallpaperPreview.initRenderer(utils.FileUtils.getWallpaperDir(this.item.getId(), this.context).getPath());
            this.titleView = findViewById(R.id.titleView);
            this.titleView.setText(this.item.getTitle());
            this.authorView = findViewById(R.id.authorView);
            this.authorView.setText(this.item.getAuthor());

            this.wallpaperPreview.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    // Animates showing or hiding the controls panel instead of changing it
                    // abruptly.
                    TransitionManager.beginDelayedTransition(SetActivity.this.controlsLayout);
                    SetActivity.this.controlsVisible = !SetActivity.this.controlsVisible;
                    SetActivity.this.controlsLayout.setVisibility(SetActivity.this.controlsVisible ? View.VISIBLE : View.GONE);
                }
            });
            findViewById(R.id.setButton)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View view) {
                            SetActivity.this.setAsBackground();
                        }
                    });
            return;
        }
        finish();
    }

    /**
     * Inflates the menu whose delete and settings entries onOptionsItemSelected handles; returning
     * true makes the menu show.
     */
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.activity_set, menu);
        if (this.item.getSite() != null) {
            this.item.getSite().equals("");
        }




        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow, enabled in onCreate, behaves like the back key.
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        } else if (id == R.id.menu_delete) {
            showDeleteDialog();
            return true;
        } else if (id == R.id.menu_settings) {
            startActivity(new Intent(context, SettingsActivity.class));
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Stops the GL preview while the activity is not in the foreground; onResume restarts it.
     */
    protected void onPause() {
        super.onPause();
        this.wallpaperPreview.pauseRendering();
    }

    protected void onResume() {
        super.onResume();
        this.wallpaperPreview.resumeRendering();
    }
}
