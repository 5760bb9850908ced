/*
 * Base for chart series. It holds the points and an anti-aliased paint, computes the smallest x
 * and y over the points, and sorts them by x. Drawing of the whole series and of each point is
 * left to subclasses.
 */
package dk.taltaren.widgets.chartview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * A series of points drawn into a chart's viewport with its paint.
 */
public abstract class AbstractSeries
{
    protected Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected ArrayList<AbstractPoint> mPoints = new ArrayList<>();

    public double getMinX()
    {
        // With no points the loop never runs and Double.MAX_VALUE comes back, so an empty series
        // must be checked before using the result.
        double min = Double.MAX_VALUE;
        for (AbstractPoint point : mPoints)
            min = Math.min(min, point.getX());
        return min;
    }

    public double getMinY()
    {
        double min = Double.MAX_VALUE;
        for (AbstractPoint point : mPoints)
            min = Math.min(min, point.getY());
        return min;
    }

    /**
     * Orders the points by x, so they are drawn from left to right.
     */
    public void sortPoints()
    {
        Collections.sort(mPoints, new Comparator<AbstractPoint>()
        {
            @Override
            public int compare(AbstractPoint a, AbstractPoint b)
            {
                // Double.compare gives a consistent order even with NaN. Points with equal x keep
                // their order, because Collections.sort is stable.
                return Double.compare(a.getX(), b.getX());
            }
        });
    }

    public abstract void drawPoint(Canvas canvas, AbstractPoint point, float originalToScreenX, float originalToScreenY, Rect curViewport);

    protected void onDrawingComplete()
    {
    }

    abstract void draw(Canvas canvas, Rect canvasBounds, RectD currentViewport);
}
