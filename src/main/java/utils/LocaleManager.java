package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

/**
 * The app language (English, Spanish or French), kept in the app preferences and applied to the
 * contexts of the screens and to the app context.
 */
public class LocaleManager {
    private static final String LANGUAGE_KEY = "language";
    private static final ArrayList<String> CODES = new ArrayList<>(Arrays.asList("en", "es", "fr"));
    private static final ArrayList<String> NAMES = new ArrayList<>(Arrays.asList("English", "Español", "Français"));

    public static Context setLocale(Context context) {
        return updateResources(context, getLanguage(context));
    }

    public static Context setNewLocale(Context context, String language) {
        prefs(context).edit().putString(LANGUAGE_KEY, language).apply();
        return updateResources(context, language);
    }

    public static String getLanguage() {
        return getLanguage(MyApplication.GetAppContext());
    }

    /** 1 English, 2 Spanish, 3 French: the language id of the server catalogues. */
    public static int getLangId() {
        return CODES.indexOf(getLanguage()) + 1;
    }

    public static ArrayList<String> getLenOption() {
        return new ArrayList<>(CODES);
    }

    public static ArrayList<String> getLenguageOption() {
        return new ArrayList<>(NAMES);
    }

    private static String getLanguage(Context context) {
        String language = context == null ? "" : prefs(context).getString(LANGUAGE_KEY, "");
        if (!CODES.contains(language)) {
            language = Locale.getDefault().getLanguage();
        }
        return CODES.contains(language) ? language : CODES.get(0);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Utils.PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    private static Context updateResources(Context context, String language) {
        Locale locale = new Locale(language);
        Locale.setDefault(locale);
        Configuration configuration = new Configuration(context.getResources().getConfiguration());
        configuration.setLocale(locale);
        // the app context too, so that what the app shows through it (alerts, violations, notifications) follows the language
        Context app = context.getApplicationContext();
        if (app != null) app.getResources().updateConfiguration(configuration, app.getResources().getDisplayMetrics());
        return context.createConfigurationContext(configuration);
    }
}
