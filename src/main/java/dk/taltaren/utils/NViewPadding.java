/*
 * Holds four pixel paddings, fixed at construction, in the order left, top, right, bottom.
 */
package dk.taltaren.utils;

/**
 * A view's padding in pixels.
 */
public class NViewPadding
{
    public final int left, top, right, bottom;

    public NViewPadding(int left, int top, int right, int bottom)
    {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }
}
