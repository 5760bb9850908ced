/*
 * Watches each touch that reaches this layout in dispatchTouchEvent, then passes it on unchanged.
 * A down records the start point and calls onTouchDown, and moves beyond the system touch slop
 * mark the gesture as moved. An up or a cancel reports whether it moved. With no listener set,
 * events pass straight through and nothing is tracked.
 */
package dk.taltaren.widgets.framelayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * A FrameLayout that tells a listener when a touch on it starts and when it ends, and whether the
 * finger moved in between. Its children get every event as usual.
 */
public class NTouchableFrameLayout extends FrameLayout
{
    public interface NTouchableFrameLayoutOnTouchListener
    {
        void onTouchDown();

        void onTouchCancel(boolean moved);
    }

    private NTouchableFrameLayoutOnTouchListener listener;
    private float downX, downY;
    private boolean moved;

    public NTouchableFrameLayout(Context context)
    {
        super(context);
    }

    public NTouchableFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * This overload takes the nested listener type, not View.OnTouchListener, so it does not
     * replace the view's normal touch listener.
     */
    public void setOnTouchListener(NTouchableFrameLayoutOnTouchListener listener)
    {
        this.listener = listener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event)
    {
        if (listener != null)
        {
            switch (event.getActionMasked())
            {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    // Reset on each down, so movement in one gesture does not carry into the next.
                    moved = false;
                    listener.onTouchDown();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int slop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
                    // Measured from the down point, not from the last move, so slow drift adds up;
                    // with a slop of 8, a finger 9 px to the side marks the gesture as moved.
                    if (Math.abs(event.getX() - downX) > slop || Math.abs(event.getY() - downY) > slop)
                        moved = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    listener.onTouchCancel(moved);
                    break;
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
