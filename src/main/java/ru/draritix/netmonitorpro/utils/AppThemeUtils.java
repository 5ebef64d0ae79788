/*
 * Maps stored theme numbers to style resources, restarts an activity so a new choice takes effect,
 * and reads colors from the current theme. onActivityCreateSetTheme must run before the activity
 * inflates its views, because a theme set later does not restyle views that already exist.
 * changeTheme finishes the activity and starts its own class again, so onCreate runs again and
 * applies the newly stored theme.
 */
package ru.draritix.netmonitorpro.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.TypedValue;

import ru.draritix.netmonitorpro.R;

public class AppThemeUtils {
    /**
     * The values 1 to 10 are the stored theme numbers; any other value falls back to the
     * green-orange style.
     */
    public static final int THEME_GREEN_ORANGE = 1;
    public static final int THEME_GREEN_ORANGE_LIGHT = 2;
    public static final int THEME_GREEN_YELLOW = 3;
    public static final int THEME_GREEN_YELLOW_LIGHT = 4;
    public static final int THEME_BLUE = 5;
    public static final int THEME_BLUE_LIGHT = 6;
    public static final int THEME_PINK = 7;
    public static final int THEME_PINK_LIGHT = 8;
    public static final int THEME_SUPER_DARK = 9;
    public static final int THEME_ORANGE_ORANGE_LIGHT = 10;


    public static void changeTheme(Activity activity) {
        // The new intent is built from the class alone, so extras from the intent that started the
        // old instance are not carried over.
        Intent intent = new Intent(activity, activity.getClass());
        activity.finish();
        activity.startActivity(intent);
        // This swaps the default transition for a fade so the restart looks like a theme change
        // rather than a new screen.
        activity.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }


    public static void onActivityCreateSetTheme(Activity activity, int theme) {
        switch (theme) {
            // Because default falls into the first case, unknown values such as 0 or 11 get
            // AppThemeGreenOrange.
            default:
            case THEME_GREEN_ORANGE:
                activity.setTheme(R.style.AppThemeGreenOrange);
                break;
            case THEME_GREEN_ORANGE_LIGHT:
                activity.setTheme(R.style.AppThemeGreenOrangeLight);
                break;
            case THEME_GREEN_YELLOW:
                activity.setTheme(R.style.AppThemeGreenYellow);
                break;
            case THEME_GREEN_YELLOW_LIGHT:
                activity.setTheme(R.style.AppThemeGreenYellowLight);
                break;
            case THEME_BLUE:
                activity.setTheme(R.style.AppThemeBlue);
                break;
            case THEME_BLUE_LIGHT:
                activity.setTheme(R.style.AppThemeBlueLight);
                break;
            case THEME_ORANGE_ORANGE_LIGHT:
                activity.setTheme(R.style.AppThemeOrangeOrangeLight);
                break;
            case THEME_PINK:
                activity.setTheme(R.style.AppThemePink);
                break;
            case THEME_PINK_LIGHT:
                activity.setTheme(R.style.AppThemePinkLight);
                break;
            case THEME_SUPER_DARK:
                activity.setTheme(R.style.AppThemeDark);
                break;
        }
    }


    /**
     * Resolves attr, following references, and returns the raw data word, which for a color
     * attribute is the ARGB color. A null context yields Color.GRAY.
     */
    public static int getThemeColor(Context context, int attr) {
        Resources.Theme theme = context != null ? context.getTheme() : null;

        if (theme != null) {
            TypedValue typedValue = new TypedValue();
            theme.resolveAttribute(attr, typedValue, true);
            return typedValue.data;
        }

        return Color.GRAY;
    }
}
