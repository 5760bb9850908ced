/*
 * Shows one scan notification and turns touches on it into tap and swipe callbacks. The
 * constructor binds the views and picks the icon and translated texts from the type argument: 1 is
 * an error, 2 is a saved scan, 3 is an unrecognised badge, and any other value is a scanned user.
 * The touch handling is attached only when setGesture is called. From then on, every touch on the
 * frame goes to a GestureDetectorCompat, which reports taps and flings to the listener given at
 * construction.
 */
package com.zenredor.scan;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.GestureDetectorCompat;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenredor.App;
import com.zenredor.R;

import dk.taltaren.utils.NLog;

public class NotificationViewHolder
{
    public final static String TAG = NotificationViewHolder.class.getName();

    @Bind(R.id.item_notification_tv)
    TextView itemNotificationTv;
    @Bind(R.id.item_notification_fl)
    FrameLayout itemNotificationFl;
    @Bind(R.id.item_notification_iv)
    ImageView itemNotificationIv;
    @Bind(R.id.item_notification_press_tv)
    TextView itemNotificationPressTv;

    /**
     * X position of the most recent ACTION_DOWN, relative to the frame; set in onTouch.
     */
    private float mPrevX;

    /**
     * Null until setGesture runs; the touch listener that uses it is attached in that same method,
     * so it is never read before it is set.
     */
    GestureDetectorCompat gd;

    /**
     * Receives taps and flings; it may be null, so each callback checks it before calling.
     */
    OnGestureListener mOnGestureListener;

    int type = 0;

    /**
     * Any type other than 1, 2 or 3 falls into the last branch, which is the only one that uses
     * name.
     */
    public NotificationViewHolder(final View v, String name, int type, OnGestureListener mOnGestureListener)  {
        ButterKnife.bind(this, v);

        this.mOnGestureListener = mOnGestureListener;
        if(type == 1){
            App.loadImage(itemNotificationIv, R.drawable.ic_error, App.IMAGE_TRANSFORM_TYPE.NONE, false);
            itemNotificationTv.setText(App.data.getTranslation().scanErrorHeader);
            itemNotificationPressTv.setText(App.data.getTranslation().scanErrorText);
        }else if(type == 2){
            App.loadImage(itemNotificationIv, R.drawable.ic_notification_success, App.IMAGE_TRANSFORM_TYPE.NONE, false);
            itemNotificationTv.setText(App.data.getTranslation().scanSavedHeader);
            itemNotificationPressTv.setText(App.data.getTranslation().scanSavedText);
        }
        else if(type == 3){
            App.loadImage(itemNotificationIv, R.drawable.ic_error, App.IMAGE_TRANSFORM_TYPE.NONE, false);
            itemNotificationTv.setText(App.data.getTranslation().scanBadgeNotRecognized);
            itemNotificationPressTv.setText(App.data.getTranslation().scanErrorText);
        }else{
            App.loadImage(itemNotificationIv, R.drawable.ic_handshake, App.IMAGE_TRANSFORM_TYPE.NONE, false);
            // String.replace swaps every occurrence of the literal token for name, and throws
            // NullPointerException if name is null.
            itemNotificationTv.setText(App.data.getTranslation().scanYouScanned.replace("[user_name]", name));
            itemNotificationPressTv.setText(App.data.getTranslation().scanPressToSeeMore);
        }
    }

    public void setGesture(){
        gd = new GestureDetectorCompat(itemNotificationFl.getContext(), new GestureDetector.OnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e)
            {
                // The detector gets events directly from the touch listener, so this return value
                // only reaches gd.onTouchEvent, whose result is not used.
                return false;
            }

            @Override
            public void onShowPress(MotionEvent e)
            {
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e){
                NLog.d(NotificationViewHolder.class.getSimpleName(), "onSingleTapUp");
                if (mOnGestureListener != null)
                    mOnGestureListener.onGesturePressed(0);
                return false;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
            {
                return false;
            }

            @Override
            public void onLongPress(MotionEvent e)
            {

            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY){
                NLog.d(NotificationViewHolder.class.getSimpleName(), "onFling");

                if (mOnGestureListener != null)
                    mOnGestureListener.onGestureSwiped("a");

                return false;
            }
        });

        itemNotificationFl.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event){
                // getActionMasked strips the pointer-index bits, so multi-touch down and move
                // events still match these cases.
                int action = event.getActionMasked();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        NLog.d(TAG, "ACITON DOWN");
                        mPrevX = event.getX();
                        break;
                    case (MotionEvent.ACTION_MOVE):
                        NLog.d(TAG, "ACITON MOVE");
                        float mNewX = event.getRawX();
                        break;
                }

                // Every action, not only the two above, is forwarded so the detector sees the
                // whole down, move and up sequence. Returning true keeps the rest of the gesture
                // coming to this view.
                gd.onTouchEvent(event);
                return true;
            }
        });
    }

    /**
     * Implemented by whoever creates the holder; both methods are called on the thread that
     * delivers touch events.
     */
    public interface OnGestureListener
    {
        void onGestureSwiped(String direction);

        void onGesturePressed(int index);
    }
}
