/*
 * Application subclass that enables multidex, initializes Firebase and exposes itself through a
 * static instance, together with a list of language names.
 */
package norvenor.free.live.wallpapers.pro;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.google.firebase.FirebaseApp;

public class MyApplications extends Application {
    /**
     * Set in onCreate; getInstance returns null until the application has been created.
     */
    public static MyApplications instance;
    boolean ready = false;
    public String language;
    public String webApi;
    public String webApiMore;

    public String[] languages;

    public static MyApplications getInstance() {
        return instance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so that secondary dex files can be loaded before onCreate
        // runs.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        // No content provider starts Firebase here, so the default app is made from the string
        // resources.
        FirebaseApp.initializeApp(this);

        // The first entry is the localized R.string.language label; the rest are fixed names
        // ending with Other.
        languages = new String[]{
                getResources().getString(R.string.language),
                "English",
                "हिंदी",
                "বাংলা",
                "Português",
                "Española",
                "русский",
                "日本人",
                "한국어",
                "Türk",
                "français",
                "Deutsche",
                "عربى",
                "Italiana",
                "ไทย",
                "Other"
        };


    }
}
