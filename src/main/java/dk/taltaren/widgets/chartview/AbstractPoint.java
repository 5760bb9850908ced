/*
 * Holds a point's x and y, fixed at construction, for subclasses to extend.
 */
package dk.taltaren.widgets.chartview;

/**
 * A data point of a series.
 */
public abstract class AbstractPoint
{
    private final double x, y;

    protected AbstractPoint(double x, double y)
    {
        this.x = x;
        this.y = y;
    }

    public double getX()
    {
        return x;
    }

    public double getY()
    {
        return y;
    }
}
