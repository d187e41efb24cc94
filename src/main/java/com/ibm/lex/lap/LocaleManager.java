/*
 * Keeps a process-wide current locale and a "view-in" locale as static state, and maps any
 * requested Locale onto an entry of the fixed supportedLocales table. getSupportedLocale does the
 * mapping: exact match first, then language alone, then English. setCurrentLocale and
 * setViewInLocale store its result, and doSwapLocales exchanges the two values through those
 * setters.
 */
package com.ibm.lex.lap;

import java.util.Locale;

public class LocaleManager
{
    /**
     * Position in supportedLocales that getViewInLocale reads; 3 is FINNISH, the same locale
     * viewInLocale starts with.
     */
    private static int viewInLocaleIndex = 3;
    /**
     * Starts as the JVM default unmapped; only setCurrentLocale runs a value through
     * getSupportedLocale, so until then getCurrentLocale may return a locale outside the table.
     */
    private static Locale locale = Locale.getDefault();
    public final static Locale DANISH = new Locale("da", "");
    public final static Locale DUTCH = new Locale("nl", "");
    public final static Locale ENGLISH = new Locale("en", "");
    public final static Locale FINNISH = new Locale("fi", "");
    public final static Locale FRENCH = new Locale("fr", "");
    public final static Locale GERMAN = new Locale("de", "");
    public final static Locale ITALIAN = new Locale("it", "");
    public final static Locale JAPANESE = new Locale("ja", "");
    public final static Locale KOREAN = new Locale("ko", "");
    public final static Locale NORWEGIAN = new Locale("no", "");
    public final static Locale PORTUGUESE = new Locale("pt", "");
    public final static Locale RUSSIAN = new Locale("ru", "");
    public final static Locale SPANISH = new Locale("es", "");
    public final static Locale SWEDISH = new Locale("sv", "");
    public final static Locale SIMPLIFIED_CHINESE = new Locale("zh", "");
    public final static Locale TRADITIONAL_CHINESE = new Locale("zh", "TW");
    public final static Locale DEFAULT_LANGUAGE = ENGLISH;
    private final static Locale defaultLocale = ENGLISH;
    private static Locale viewInLocale = FINNISH;

    public static void doSwapLocales()
    {
        // The current locale is saved first because setCurrentLocale overwrites it. The view-in
        // locale then takes the saved value.
        Locale currentLocale = getCurrentLocale();

        setCurrentLocale(getViewInLocale());
        setViewInLocale(currentLocale);
    }

    public static Locale getCurrentLocale()
    {
        return (locale);
    }

    // getSupportedLocale looks first for a Locale as the language and country
    // it represents.  If that doesn't find anything, we look for one by just
    // language.  If THAT doesn't find anything, we simply return English.
    public static Locale getSupportedLocale(Locale locale)
    {
        Locale supportedLocale = null;

        for (int iii = 0; iii < supportedLocales.length; iii++)
        {
            // Locale.equals compares language, country and variant, so "zh_TW" matches
            // TRADITIONAL_CHINESE but not SIMPLIFIED_CHINESE; a null argument throws
            // NullPointerException here.
            if (locale.equals(supportedLocales[iii]))
            {
                supportedLocale = supportedLocales[iii];

                break;
            }
        }
        if (supportedLocale == null)
        {
            // Example: "fr_CA" finds no exact match and has a country, so it retries as "fr" and
            // returns FRENCH; "xx" has no country and returns ENGLISH. The retry always has an
            // empty country, so recursion goes at most one level deep.
            if (locale.getCountry().equals(""))
                return defaultLocale;
            else
                return getSupportedLocale(new Locale(locale.getLanguage(), ""));
        }
        return (supportedLocale);
    }

    public static Locale[] getSupportedLocales()
    {
        return (supportedLocales);
    }

    public static Locale getViewInLocale()
    {
        return (supportedLocales[viewInLocaleIndex]);
    }

    public static boolean isMultiLocale()
    {
        return (true);  // This application is multi-locale
    }

    public static boolean isSupportedInConsole()
    {
        // Prints the notice and resets to English whatever the current locale is, and always
        // returns false.
        System.out.println("Language not supported in console mode, will display in English\n\n");
        setCurrentLocale(DEFAULT_LANGUAGE);
        return (false);
    }

    public static void setCurrentLocale(Locale locale)
    {
        // Stores the mapped value, so the stored locale is always a table entry, with English as
        // the fallback.
        LocaleManager.locale = getSupportedLocale(locale);
    }

    // Sets the view-in locale to the supported locale that matches the argument.
    private static void setViewInLocale(Locale locale)
    {
        // The mapped result is always a table entry (ENGLISH is in the table), so the loop below
        // always finds an index.
        Locale supportedLocale = getSupportedLocale(locale);

        for (int iii = 0; iii < supportedLocales.length; iii++)
        {
            if (supportedLocale.equals(supportedLocales[iii]))
            {
                viewInLocaleIndex = iii;

                break;
            }
        }
        viewInLocale = supportedLocales[viewInLocaleIndex];
    }

    // Define all of the Locales that LAP supports here.
    private final static Locale[] supportedLocales =
    {
        DANISH,
        DUTCH,
        ENGLISH,
        FINNISH,
        FRENCH,
        GERMAN,
        ITALIAN,
        JAPANESE,
        KOREAN,
        NORWEGIAN,
        PORTUGUESE,
        RUSSIAN,
        SPANISH,
        SWEDISH,
        SIMPLIFIED_CHINESE,
        TRADITIONAL_CHINESE
    };

    private final static Locale[] consoleSupportedLocales =
    {
        DANISH,
        DUTCH,
        ENGLISH,
        FINNISH,
        FRENCH,
        GERMAN,
        ITALIAN,
        NORWEGIAN,
        PORTUGUESE,
        RUSSIAN,
        SPANISH,
        SWEDISH
    };
}
