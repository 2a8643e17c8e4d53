/*
 * Main screen of the app: a ViewPager of tab fragments kept in step with a bottom navigation bar,
 * plus dialogs for updates, exit, a promotion and offline state. onCreate sets up the pager and
 * navigation first. It then compares the installed version name with a version string stored in
 * utils.Prefs, acts on any link extra in the launching intent, builds the offline dialog,
 * optionally shows the promotion dialog and sets up Firebase messaging. onResume shows the offline
 * dialog whenever isNetworkAvailable reports no connection, and onDestroy releases it. Back
 * presses move from the second page to the first before they offer the exit dialog.
 */
package norvenor.free.live.wallpapers.pro;

import adapters.ViewPagerAdapter;

import alert.AlertPopup;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.messaging.FirebaseMessaging;

import network.ConnectionCallback;
import network.OfflineDialog;

import tabs.TabOneFragment;
import tabs.TabTwoFragment;

public class HomeActivity extends AppCompatActivity {


    BottomNavigationView bottomNavigation;

    private ViewPager viewPager;
    private Toolbar toolbar;

    /**
     * Request code sent with the POST_NOTIFICATIONS request; it identifies that request in any
     * permission result callback.
     */
    private final int permissionRequestCode = 112;
    /**
     * Filled from the launching intent by handleIntentExtras; the first non-empty one, checked in
     * the order package, browser link, YouTube id, decides what is opened.
     */
    String packageName = null;
    String browserLink = null;
    String youtubeId = null;

    /**
     * Offline notice that onResume shows when isNetworkAvailable returns false.
     */
    OfflineDialog offlineDialog;

    OfflineDialog.Builder connectionDialogBuilder;

    /**
     * Shows the update dialog only when the installed versionName sorts strictly below the string
     * saved under FAB_WEB_APP_VERSION. Any exception is swallowed, such as a missing package or a
     * version part that is not a plain integer, so startup continues without a dialog.
     */
    private void checkForUpdate() {
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String version = pInfo.versionName;
            int comp = compareVersions(version, utils.Prefs.getString("FAB_WEB_APP_VERSION", "", this));
            // A negative result means the installed version is older; for installed 1.2 and stored
            // 1.3, comp is -1 and the dialog opens.
            if (comp < 0) {
                showUpdateDialog();

            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Compares dot-separated numeric versions part by part and returns the first non-zero Integer
     * comparison. If all shared parts match, the version with more parts is larger. Example:
     * 1.2.10 against 1.3 stops at the second part (2 < 3) and returns -1. 1.2 against 1.2.0 ties
     * on two parts and returns -1 because 2 parts < 3 parts. Parts compare as numbers, so 1.10
     * counts as newer than 1.9.
     */
    public static int compareVersions(String versionA, String versionB)
    {
        String[] partsA = versionA.split("\\.");
        String[] partsB = versionB.split("\\.");
        int minLength = Math.min(partsA.length, partsB.length);

        for (int i = 0; i < minLength; ++i) {
            // A part that is not a plain integer, such as 2-beta from 1.2-beta, throws
            // NumberFormatException, so callers must handle it.
            Integer partA = Integer.parseInt(partsA[i]);
            Integer partB = Integer.parseInt(partsB[i]);

            int diff = partA.compareTo(partB);
            if (diff != 0) {
                return diff;
            }
        }

        return Integer.compare(partsA.length, partsB.length);
    }

    /**
     * On Android 13 and above this asks for the notification permission unless the system says a
     * rationale should be shown; in that case nothing is done here. The FCM token is fetched on
     * every call whatever the permission outcome, and logFirebaseToken only logs it.
     */
    private void setupMessaging(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (shouldShowRequestPermissionRationale(android.Manifest.permission.POST_NOTIFICATIONS))
            {
            } else
            {
                requestNotificationPermission();

            }
        }
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(HomeActivity::logFirebaseToken);
    }

    /**
     * Acts on at most one extra. A non-empty package_name opens that app's store page; otherwise a
     * non-empty browser_link opens in a browser; otherwise a non-empty youtube_id opens the video.
     * Each target first tries a specific handler and falls back when no activity accepts it.
     */
    private void handleIntentExtras() {
        packageName = getIntent().getStringExtra("package_name");
        browserLink = getIntent().getStringExtra("browser_link");
        youtubeId = getIntent().getStringExtra("youtube_id");
        if(packageName != null && !packageName.equals(""))
        {
            try {
                try {
                    // The market: scheme needs a store app. Without one, ActivityNotFoundException
                    // drops through to the https page, and the outer catch also absorbs a failure
                    // of that fallback.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
                }
            } catch (Exception e) {
                e.getMessage();
            }

        }
        else if(browserLink != null && !browserLink.equals(""))
        {
            try {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse(browserLink));
                startActivity(browserIntent);
            } catch (ActivityNotFoundException anfe) {
                // Only the browser-link path tells the user when no handler exists.
                Toast.makeText(
                        this,
                        "No application can handle this request."
                                + " Please install a webbrowser", Toast.LENGTH_LONG).show();
                anfe.printStackTrace();
            }
        }
        else if(youtubeId != null && !youtubeId.equals(""))
        {
            // The vnd.youtube: scheme targets the YouTube app; the web URL is used only when no
            // activity handles that scheme.
            Intent appIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + youtubeId));
            Intent webIntent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://www.youtube.com/watch?v=" + youtubeId));
            try {
                startActivity(appIntent);
            } catch (ActivityNotFoundException ex) {
                startActivity(webIntent);
            }
        }
    }

    /**
     * On API 29+ this returns true only when the active network has a cellular, Wi-Fi or Ethernet
     * transport. On older releases it returns true when the active NetworkInfo reports connected.
     * A null context, a missing ConnectivityManager, absent capabilities or any other transport
     * returns false.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context == null) return false;
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager != null) {
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.Q) {
                NetworkCapabilities capabilities = connectivityManager.getNetworkCapabilities(connectivityManager.getActiveNetwork());
                if (capabilities != null) {
                    if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        return true;
                    } else if (capabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)) {
                        return true;
                    }
                }
            }
            else {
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

    /**
     * Completion callback for the token request. Failed tasks return early, so getResult is read
     * only after success; on a failed task it would throw instead.
     */
    private static void logFirebaseToken(Task<String> task) {
        if(!task.isSuccessful())
            return;

        Log.e("NEW_TOKEN", task.getResult());
    }

    /**
     * Opens this app's own store listing. The flags launch the store as a separate document in its
     * own task rather than stacking it on this activity. The http fallback for devices without a
     * market: handler is started without those flags.
     */
    private void openStorePage()
    {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT|Intent.FLAG_ACTIVITY_MULTIPLE_TASK);

        try {
            startActivity(intent);
        } catch(ActivityNotFoundException e)
        {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
        }

    }

    /**
     * Adds TabOneFragment and then TabTwoFragment, titled ONE and TWO. onPageSelected,
     * onBackPressed and the bottom navigation all address pages by index.
     */
    private void setupViewPager(ViewPager viewPager) {
        ViewPagerAdapter adapter = new ViewPagerAdapter(getSupportFragmentManager());
        adapter.addFragment(new TabOneFragment(), "ONE");
        adapter.addFragment(new TabTwoFragment(), "TWO");
        
        viewPager.setAdapter(adapter);
    }

    /**
     * Offers a plain-text share, made of a promotional line plus this app's store URL, through the
     * system chooser; any failure is ignored silently.
     */
    private void shareApp()
    {
        try {
            Intent sendIntent = new Intent(Intent.ACTION_SEND);
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.share_app));
            String topMessage = "The Coolest AMOLED 3D HD & gyroscopic animated Live Wallpapers App.\n\n\nhttps://play.google.com/store/apps/details?id=" + getPackageName();
            sendIntent.putExtra(Intent.EXTRA_TEXT, topMessage);
            startActivity(Intent.createChooser(sendIntent, "choose one"));
        } catch (Exception e) {
        }
    }

    /**
     * Builds a promotion dialog that cannot be cancelled, so only Exit or Rate Now close it. Its
     * logo, banner, title, name and description all come from utils.Prefs keys starting with
     * FAB_WEB_DIALOG_. Rate Now opens the store listing for the package id stored under
     * FAB_WEB_DIALOG_URL and limits the intent to the Play Store app.
     */
    public void showWebDialog() {
        Dialog dialog = new Dialog(this);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.web_dialog);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        ImageView appLogo = dialog.findViewById(R.id.appIcon);
        ImageView appBanner = dialog.findViewById(R.id.appIcon1);

        TextView dialogTitle = dialog.findViewById(R.id.imgTitle);
        TextView appName = dialog.findViewById(R.id.txtTitle);
        TextView appDescription = dialog.findViewById(R.id.txtDescription);
        TextView rateNowButton = dialog.findViewById(R.id.txtRateNow);
        TextView exitButton = dialog.findViewById(R.id.txtExit);

        Glide.with(this)
                .load(utils.Prefs.getString("FAB_WEB_DIALOG_APP_LOGO", "", this))
                .listener(new RequestListener<Drawable>() {
                    // Returning false from both callbacks leaves Glide's normal handling in place,
                    // so the loaded image or the failure result is still set on the ImageView.
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(appLogo);

        Glide.with(this)
                .load(utils.Prefs.getString("FAB_WEB_DIALOG_APP_BANNER", "", this))
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }
                }).into(appBanner);

        dialogTitle.setText(utils.Prefs.getString("FAB_WEB_DIALOG_TITLE", "", this));
        appName.setText(utils.Prefs.getString("FAB_WEB_DIALOG_APP_NAME", "", this));
        appDescription.setText(utils.Prefs.getString("FAB_WEB_DIALOG_APP_DESCRIPTION", "", this));

        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        rateNowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                browserIntent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + utils.Prefs.getString("FAB_WEB_DIALOG_URL", "", HomeActivity.this)));
                browserIntent.setPackage("com.android.vending");
                startActivity(browserIntent);
            }
        });

        // If showing throws, for example when the activity's window is no longer valid, the
        // exception is absorbed and the dialog dismissed instead of crashing the activity.
        try {
            dialog.show();
        }catch (Exception ex){
            dialog.dismiss();
        }
    }

    /**
     * Cancelable dialog with rate, share, cancel and exit choices. Rate and share launch their
     * screens before dismissing, and exit finishes the activity.
     */
    public void showExitDialog(){
        Dialog dialog = new Dialog(this);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_rate_exit);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        RelativeLayout lin_share = dialog.findViewById(R.id.li_share);
        RelativeLayout lin_rate = dialog.findViewById(R.id.li_rate);
        RelativeLayout lin_cancel = dialog.findViewById(R.id.li_cancel);
        RelativeLayout lin_exit = dialog.findViewById(R.id.li_exit);

        lin_rate.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openStorePage();
                dialog.dismiss();
            }
        });
        lin_share.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                shareApp();
                dialog.dismiss();
            }
        });
        lin_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        lin_exit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                HomeActivity.this.finish();
                // Called right after finish so that the slide animation applies to this activity's
                // closing transition.
                HomeActivity.this.overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_slide_out_left);
            }
        });

        try {
            dialog.show();
        }catch (Exception ex){
            dialog.dismiss();
        }
    }

    /**
     * Any exception from the permission request is printed and swallowed.
     */
    public void requestNotificationPermission() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {// on below versions its granted
                androidx.core.app.ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, permissionRequestCode);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Warning-style AlertPopup. Its confirm button opens the store page without dismissing the
     * popup; its cancel button only dismisses it.
     */
    public void showUpdateDialog()
    {
        final AlertPopup mDialog = new AlertPopup(this, AlertPopup.WARNING_TYPE);

        mDialog.setTitleText(getString(R.string.message_title));
        mDialog.setContentText(getString(R.string.message_body));
        mDialog.setConfirmText(getString(R.string.update_now));
        mDialog.setConfirmClickListener(new AlertPopup.OnButtonClickListener() {
            @Override
            public void onClick(AlertPopup popup) {
                openStorePage();
            }
        });
        mDialog.setCancelText(getString(R.string.later));
        mDialog.setCancelClickListener(new AlertPopup.OnButtonClickListener() {
            @Override
            public void onClick(AlertPopup popup) {
                mDialog.dismiss();
            }
        });
        mDialog.show();
    }

    @Override
    public void onBackPressed() {
        // From page 1, back returns to page 0; on any other page it shows the exit dialog instead
        // of closing at once.
        if (this.viewPager.getCurrentItem() == 1) {
            this.viewPager.setCurrentItem(0);
        } else {
            showExitDialog();
        }
    }
    @SuppressLint("MissingInflatedId")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        // setStatusBarColor exists only from Lollipop on, hence the version guard.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.setStatusBarColor(getResources().getColor(android.R.color.black));
        }

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        this.viewPager = findViewById(R.id.viewPager);
        setupViewPager(this.viewPager);
        // Keeps up to three pages on each side alive, so tab fragments are not destroyed and
        // rebuilt while switching.
        this.viewPager.setOffscreenPageLimit(3);
        this.bottomNavigation = findViewById(R.id.bottom_navigation);

        this.viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            public void onPageScrollStateChanged(int i) {
            }
            public void onPageScrolled(int i, float v, int i1) {
            }
            // Keeps the bottom bar in step with swipes: page 0 selects action_create, pages 1 and
            // 2 select action_list, and this listener never selects action_trending.
            public void onPageSelected(int position) {
                if (position == 0) {
                    HomeActivity.this.bottomNavigation.setSelectedItemId(R.id.action_create);
                } else if (position == 1 || position == 2) {
                    HomeActivity.this.bottomNavigation.setSelectedItemId(R.id.action_list);
                }
            }
        });

        // Maps taps to pages: action_create to 0, action_trending to 1, action_list to 2.
        // Returning true for every id, including unknown ones, marks the tapped item as selected.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.action_create:
                        HomeActivity.this.viewPager.setCurrentItem(0);
                        break;
                    case R.id.action_list:
                        HomeActivity.this.viewPager.setCurrentItem(2);
                        break;
                    case R.id.action_trending:
                        HomeActivity.this.viewPager.setCurrentItem(1);
                        break;
                }
                return true;
            }
        });


        // Runs once the pager is ready. handleIntentExtras may start another activity on top of
        // this one right away.
        this.checkForUpdate();
        this.handleIntentExtras();
        // Must be built in onCreate, because onResume and onDestroy dereference it.
        offlineDialog = new OfflineDialog.Builder(this).build();
        connectionDialogBuilder = new OfflineDialog.Builder(this);

        connectionDialogBuilder.setConnectionCallback(new ConnectionCallback() {
            @Override
            public void hasActiveConnection(boolean connected) {
                Toast.makeText(HomeActivity.this, connected+"", Toast.LENGTH_SHORT).show();
            }
        });
        connectionDialogBuilder.setCancelable(false);

        // The promotion dialog appears only when FAB_WEB_DIALOG_SHOW is stored as true; the
        // default is false.
        if (utils.Prefs.getBoolean("FAB_WEB_DIALOG_SHOW", false, this))
            showWebDialog();

        // Runs last, so any permission prompt comes after the screen and the promotion dialog are
        // set up.
        setupMessaging();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        offlineDialog.onDestroy();
    }
    @Override
    protected void onResume() {
        super.onResume();

        // Checked on every resume, so coming back to the app while offline shows the notice again.
        if (!isNetworkAvailable(this)) {
            offlineDialog.show();
        }
    }
}
