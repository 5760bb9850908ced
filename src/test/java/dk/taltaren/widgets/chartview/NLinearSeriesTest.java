package dk.taltaren.widgets.chartview;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NLinearSeriesTest
{
    private static AbstractPoint point(double x, double y)
    {
        return new AbstractPoint(x, y) {};
    }

    @Test
    public void drawsLineThroughPointsWithRingsAndFillsTheAreaBelow()
    {
        NLinearSeries series = new NLinearSeries();
        series.mPaint.setColor(Color.BLUE);
        series.mPaint.setStrokeWidth(6);
        // added out of order: draw sorts them by x
        series.mPoints.add(point(10, 10));
        series.mPoints.add(point(0, 0));
        series.mPoints.add(point(5, 5));

        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        series.draw(new Canvas(bitmap), new Rect(0, 0, 100, 100), new RectD(0, 0, 10, 10));

        // (0,0) maps to the bottom-left corner and (10,10) to the top-right one: the line is y = 100 - x
        assertEquals(Color.BLUE, bitmap.getPixel(25, 74));
        assertEquals(0, Color.alpha(bitmap.getPixel(20, 40)));
        int below = bitmap.getPixel(80, 60);
        assertEquals(150, Color.alpha(below), 2);
        assertEquals(255, Color.blue(below), 2);
        // the middle point (5,5) at (50,50): a white centre in a ring of the series colour
        assertEquals(Color.WHITE, bitmap.getPixel(50, 50));
        assertEquals(Color.BLUE, bitmap.getPixel(57, 50));
    }
}
