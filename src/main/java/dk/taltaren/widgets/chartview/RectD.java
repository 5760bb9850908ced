/*
 * A mutable rectangle of doubles; its width is right minus left and its height is bottom minus
 * top.
 */
package dk.taltaren.widgets.chartview;

/**
 * A rectangle in data units.
 */
public class RectD
{
    public double left, top, right, bottom;

    public RectD(double left, double top, double right, double bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    public double width()
    {
        return right - left;
    }

    public double height()
    {
        // Negative when top exceeds bottom: top 10 and bottom 4 give -6.
        return bottom - top;
    }
}
