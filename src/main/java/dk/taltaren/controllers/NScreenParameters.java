package dk.taltaren.controllers;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.WindowManager;

/**
 * Screen size and density. init fills them from a context; until then the system density is used
 * and screenWidth is 0.
 */
public class NScreenParameters
{
    public static int screenWidth;
    private static float density = Resources.getSystem().getDisplayMetrics().density;

    public static void init(Context context)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        screenWidth = metrics.widthPixels;
        density = metrics.density;
    }

    public static int getDP(float dp)
    {
        return (int) (dp * density + 0.5f);
    }

    public static boolean isStatusbarTransulent(Activity activity)
    {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS) != 0;
    }

    public static int getNavigationBarHeight(Activity activity)
    {
        return getSystemDimension(activity, "navigation_bar_height");
    }

    /**
     * The status bar height when content is drawn under a translucent status bar, else 0.
     */
    public static int getStatusBarHeightPadding(Activity activity)
    {
        return isStatusbarTransulent(activity) ? getSystemDimension(activity, "status_bar_height") : 0;
    }

    private static int getSystemDimension(Context context, String name)
    {
        Resources resources = context.getResources();
        int id = resources.getIdentifier(name, "dimen", "android");
        return id > 0 ? resources.getDimensionPixelSize(id) : 0;
    }
}
