/*
 * Keeps one language tag under a single preference key. saveLocale writes it, getLocale reads it
 * back, and applyLocale pushes it into the context's resources.
 */
package unnamed;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

/**
 * The language chosen in settings, saved as a language tag and applied to each screen.
 */
public class LocaleUtils {

    public static final String LANG_ES = "es";
    public static final String LANG_RU = "ru";
    public static final String LANG_TR = "tr";

    private static final String LOCALE_KEY = "UserDataLocale";

    public static void applyLocale(Context context) {
        Resources resources = context.getResources();
        Configuration configuration = resources.getConfiguration();
        configuration.setLocale(getLocale(context));
        // Strings loaded through these resources afterwards come out in the saved locale.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /** The saved locale, else the one the resources use now. */
    public static Locale getLocale(Context context) {
        Object tag = PrefUtils.get(context, LOCALE_KEY, null);
        // A tag round-trips, so Locale.GERMAN is saved as de and read back as German. With nothing
        // saved, the current locale is returned, so applying it changes nothing.
        if (tag instanceof String) return Locale.forLanguageTag((String) tag);
        return context.getResources().getConfiguration().getLocales().get(0);
    }

    public static void saveLocale(Context context, Locale locale) {
        PrefUtils.put(context, LOCALE_KEY, locale.toLanguageTag());
    }

    public static boolean isHandFlowEnabled(Context context) {
        return (boolean) PrefUtils.get(context, "eHandFlowVisbKey", true);
    }
}
