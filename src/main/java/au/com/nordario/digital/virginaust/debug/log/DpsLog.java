package au.com.nordario.digital.virginaust.debug.log;

import android.util.Log;
import android.widget.Toast;

import au.com.nordario.digital.virginaust.MainApplication;

import java.util.Locale;

/**
 * Helper class to determine if logging should take place.
 * This class should be used instead of the normal "android.util.Log" and has the
 * following advantages:
 * 1. It has been configured to allow specified NAMED BLOCKS of log statements (called
 *    categories) to be surrounded and turned off instead of ALL or NONE.
 * 2. Debug and verbose statements are never printed.
 */
public final class DpsLog
{
    /**
     * Constructor to prevent instantiation
     */
    private DpsLog()
    {

    }


    /**
     * A set of functions designed to replace android.util.Log.
     * These methods will print the {@link java.util.Formatter} formatted string with respect to the passed in
     * variadic arguments if the category is enabled.
     *
     * @param category the log category of the statement to be released.
     * @param msg      the {@link String#format} that is to be printed.
     * @param args     variadic arguments passed to {@link java.util.Formatter}.
     */
    public static void wtf(DpsLogCategory category, String msg, Object... args)
    {
        // Every method except toast reads category directly, so a null category throws. A disabled
        // category skips formatting, so its arguments are never formatted.
        if (category.isEnabled())
        {
            Log.wtf(category.getTag(), createFormattedString(msg, args));
        }
    }

    public static void wtf(DpsLogCategory category, Throwable tr, String msg, Object... args)
    {
        if (category.isEnabled())
        {
            Log.wtf(category.getTag(), createFormattedString(msg, args), tr);
        }
    }

    // Verbose and debug statements print nothing.
    public static void v(DpsLogCategory category, String msg, Object... args)
    {
        if (category.isEnabled())
        {
        }
    }

    public static void v(DpsLogCategory category, Throwable tr, String msg, Object... args)
    {
        if (category.isEnabled())
        {
        }
    }

    public static void d(DpsLogCategory category, String msg, Object... args)
    {
        if (category.isEnabled())
        {
        }
    }

    public static void d(DpsLogCategory category, Throwable tr, String msg, Object... args)
    {
        if (category.isEnabled())
        {
        }
    }

    public static void i(DpsLogCategory category, String msg, Object... args)
    {
        if (category.isEnabled())
        {
            Log.i(category.getTag(), createFormattedString(msg, args));
        }
    }

    public static void i(DpsLogCategory category, Throwable tr, String msg, Object... args)
    {
        if (category.isEnabled())
        {
            Log.i(category.getTag(), createFormattedString(msg, args), tr);
        }
    }

    public static void w(DpsLogCategory category, String msg, Object... args)
    {
        if (category.isEnabled())
        {
            Log.w(category.getTag(), createFormattedString(msg, args));
        }
    }

    public static void w(DpsLogCategory category, Throwable tr, String msg, Object... args)
    {
        if (category.isEnabled())
        {
            Log.w(category.getTag(), createFormattedString(msg, args), tr);
        }
    }

    public static void e(DpsLogCategory category, String msg, Object... args)
    {
        if (category.isEnabled())
        {
            Log.e(category.getTag(), createFormattedString(msg, args));
        }
    }

    public static void e(DpsLogCategory category, Throwable tr, String msg, Object... args)
    {
        if (category.isEnabled())
        {
            Log.e(category.getTag(), createFormattedString(msg, args), tr);
        }
    }

    /**
     * @see android.util.Log#e(String, String, Throwable)
     *
     * @param category the log category of the statement to be released
     * @param tr the throwable to log
     */
    public static void e(DpsLogCategory category, Throwable tr)
    {
        if (category.isEnabled())
        {
            // An empty message is passed, so only the throwable and its stack trace carry
            // information.
            Log.e(category.getTag(), "", tr);
        }
    }

    public static void w(DpsLogCategory category, Throwable tr)
    {
        if (category.isEnabled())
        {
            // This uses the tag-and-throwable overload, which logs no message text.
            Log.w(category.getTag(), tr);
        }
    }

    /**
     * A function that works like {@link #w} but will also will throw up a {@link Toast} onscreen.
     *
     * @param category the log category of the statement to be released.
     * @param msg      the {@link String#format} that is to be printed.
     * @param args     variadic arguments passed to {@link java.util.Formatter}.
     */
    public static void toast(DpsLogCategory category, String msg, Object... args)
    {
        // str stays null when msg is null. Log.w still receives it, but no toast is shown.
        String str = null;

        // Unlike the other methods, a null category is accepted here and does nothing.
        if (category != null && category.isEnabled())
        {
            if (msg != null)
            {
                str = createFormattedString(msg, args);
            }

            Log.w(category.getTag(), str);

            if (str != null)
            {
                // The application context lets this run without an Activity. Toast.makeText still
                // needs a thread with a Looper, normally the main thread.
                Toast.makeText(MainApplication.getAppContext(), str, Toast.LENGTH_LONG).show();
            }
        }
    }

    /* *********************************************************************************************** */
    // Private helper functions

    /**
     * A helper function that creates a string
     *
     * @param msg  the {@link String#format} that is to be printed.
     * @param args variadic arguments passed to {@link java.util.Formatter}.
     *
     * @return the formatted string, or the exception text if formatting failed
     */
    private static String createFormattedString(String msg, Object... args)
    {
        String finalStr = null;

        try
        {
            // Locale.US keeps output the same on every device. For example, %.1f of 1.5 prints
            // "1.5", never "1,5".
            finalStr = String.format(Locale.US, msg, args);
        }
        catch (Exception ex)
        {
            // A bad format string, mismatched arguments or a null msg return the exception text
            // instead of throwing, so a faulty log call never crashes the caller.
            finalStr = ex.toString();
        }

        return finalStr;
    }
}
