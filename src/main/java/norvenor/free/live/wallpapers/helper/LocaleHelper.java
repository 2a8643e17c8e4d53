/*
 * Every path ends in setLocale, which makes the code's Locale the JVM default and writes it into
 * the context's resource configuration, so strings loaded afterwards come in that language.
 */
package norvenor.free.live.wallpapers.helper;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * Applies a language to the default Locale and to a context's resources.
 */
public class LocaleHelper {

    /**
     * The codes of MyApplications.languages[1..14], in their order.
     */
    public static class LanguageCodes {
        public static final String[] codes = {"en", "hi", "bn", "pt", "es", "ru", "ja", "ko", "tr", "fr", "de", "ar", "it", "th"};
    }

    public static void setLocale(Context context, String code) {
        Locale locale = new Locale(code);
        Locale.setDefault(locale);
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(locale);
        // Views that are already inflated keep their text; only resources read after this call
        // change.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    public static void setLocaleByIndex(Context context, int index) {
        // Index 0 gives "en" and 13 gives "th"; any index past 13 throws
        // ArrayIndexOutOfBoundsException.
        setLocale(context, LanguageCodes.codes[index]);
    }

    /**
     * Applies the device's language before a layout is inflated.
     */
    public static void setDefaultLocale(Context context, String code) {
        setLocale(context, code);
    }
}
