package dk.taltaren.utils.math;

import android.view.View;

public class NMath
{
    /**
     * True when x, y (in the view's own coordinates, as MotionEvent.getX/getY give them) lie inside
     * the view.
     */
    public static boolean isViewContains(View view, float x, float y)
    {
        return x >= 0 && y >= 0 && x < view.getWidth() && y < view.getHeight();
    }
}
