/*
 * Renders a series as a line through its points, with a translucent filled area beneath it and a
 * ring marker at each point. `draw` sorts the points, resets both paths and computes the
 * value-to-pixel scale. It then feeds each point to `drawPoint` to extend the curve and area
 * paths, and closes the area with `drawBelowEnd`. Finally it paints the area, the curve and the
 * markers, and clears `mLastPoint` so the next pass starts a fresh subpath.
 */
package dk.taltaren.widgets.chartview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;

public class NLinearSeries extends AbstractSeries {

    /**
     * the actual curve
     */
    private Path mPath = new Path();
    /**
     * Follows the same segments as `mPath`, then is closed down to the viewport bottom to form the
     * filled area.
     */
    private Path mBelowPath = new Path();
    /**
     * First screen point of the current pass, used to close the area; null means no point has been
     * drawn yet.
     */
    private PointF mStartPoint;
    /**
     * Previous screen point; while null, the next point starts a new subpath instead of joining
     * the last one.
     */
    private PointF mLastPoint;
    private Paint mCirclePaint = new Paint();
    private Paint mBelowPaint = new Paint();


    public NLinearSeries() {
    }

    @Override
    public void drawPoint(Canvas canvas, AbstractPoint p, float originalToScreenX, float originalToScreenY, Rect curViewport) {
        AbstractPoint point = p;

        // transform x.y values to screen values
        float valueX = (float) (curViewport.left + originalToScreenX * (point.getX() - this.getMinX()));
        // Screen y grows downward, so the offset is subtracted from the bottom edge: with bottom
        // 300, scale 2 and y 50 above the minimum, the result is 200.
        float valueY = (float) (curViewport.bottom - originalToScreenY * (point.getY() - this.getMinY()));
        if (mStartPoint == null) {
            mStartPoint = new PointF();
            mStartPoint.x = valueX;
            mStartPoint.y = valueY;
        }
        if (mLastPoint != null) {

            // The control point equals the segment's start, so each quadratic segment is a
            // straight line.
            mPath.quadTo(mLastPoint.x, mLastPoint.y, valueX, valueY); // draw it


            mBelowPath.quadTo(mLastPoint.x, mLastPoint.y, valueX, valueY);
        } else {
            mLastPoint = new PointF();
            mPath.moveTo(valueX, valueY);
            mBelowPath.moveTo(valueX, valueY);

        }
        mLastPoint.set(valueX, valueY);
    }

    public void drawCircle(Canvas canvas, AbstractPoint point, float originalToScreenX, float originalToScreenY, Rect curViewport) {
        // transform x.y values to screen values
        float valueX = (float) (curViewport.left + originalToScreenX * (point.getX() - this.getMinX()));
        float valueY = (float) (curViewport.bottom - originalToScreenY * (point.getY() - this.getMinY()));
        // The outer circle of radius 10 uses the series colour and the inner white circle of
        // radius 5 covers its middle, leaving a ring.
        mCirclePaint.setColor(mPaint.getColor());
        mCirclePaint.setAlpha(mPaint.getAlpha());
        canvas.drawCircle(valueX, valueY, 10, mCirclePaint);
        mCirclePaint.setColor(Color.WHITE);
        mCirclePaint.setAlpha(mPaint.getAlpha());
        canvas.drawCircle(valueX, valueY, 5, mCirclePaint);

    }

    @Override
    protected void onDrawingComplete() {
        // Without this reset, the first point of the next pass would be joined to the last point
        // of this one.
        mLastPoint = null;
    }

    public void drawBelowEnd(Rect curViewport) {
        mBelowPaint.setColor(mPaint.getColor());
        mBelowPaint.setAlpha(150);
        // no points were drawn, so there is no area to close
        if (mStartPoint == null) {
            return;
        }
        // Runs from the last point to the bottom-right corner, then the bottom-left corner, then
        // back to the first point.
        mBelowPath.lineTo(curViewport.right, curViewport.bottom);
        mBelowPath.lineTo(curViewport.left, curViewport.bottom);
        mBelowPath.lineTo(mStartPoint.x, mStartPoint.y);
        mBelowPath.close();
    }

    @Override
    void draw(Canvas canvas, Rect canvasBounds, RectD currentViewport) {
        sortPoints();
        final Paint paint = mPaint;
        // draw
        mStartPoint = null;
        mPath = new Path();
        mBelowPath = new Path();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeJoin(Paint.Join.ROUND);
        // For example, a canvas 400 pixels wide showing a viewport 100 units wide gives 4 pixels
        // per unit.
        float scX = (float) canvasBounds.width() / (float) currentViewport.width();
        float scY = (float) canvasBounds.height() / (float) currentViewport.height();
        for (AbstractPoint p : this.mPoints) {
            drawPoint(canvas, p, scX, scY, canvasBounds);
        }
        drawBelowEnd(canvasBounds);
        // The area's alpha ends up as the smaller of 150 and the series paint's alpha.
        if(mPaint.getAlpha()<150)
            mBelowPaint.setAlpha(paint.getAlpha());
        mCirclePaint.setAlpha(paint.getAlpha());
        // The area is painted first so the curve, and after it the markers, stay on top.
        canvas.drawPath(mBelowPath, mBelowPaint);
        canvas.drawPath(mPath, paint);
        for (AbstractPoint p : this.mPoints) {
            drawCircle(canvas, p, scX, scY, canvasBounds);
        }
        onDrawingComplete();
    }
}
