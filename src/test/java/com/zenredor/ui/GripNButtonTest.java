/*
 * Robolectric tests of NButton's touch and enabled states, run through a GripNButton. A press
 * shows the selected colour, and it shows only while the finger stays inside the button's bounds.
 * Disabling the button fades the background alpha from 255 to 178 while its padding stays; this
 * holds both when set in code and when inflated as disabled.
 */
package com.zenredor.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dk.taltaren.widgets.buttons.NButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** NButton's touch states, through the app's GripNButton. */
@RunWith(RobolectricTestRunner.class)
public class GripNButtonTest
{
    private static void touch(NButton button, int action, float x, float y)
    {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are the same; the event is recycled once dispatched.
        MotionEvent event = MotionEvent.obtain(now, now, action, x, y, 0);
        button.dispatchTouchEvent(event);
        event.recycle();
    }

    private static int color(NButton button)
    {
        // The cast holds because setBackgroundColor gives the view a ColorDrawable.
        return ((ColorDrawable) button.getBackground()).getColor();
    }

    @Test
    public void pressShowsSelectedColourUntilReleaseOrLeaving_disabledFadesBackground()
    {
        NButton button = new GripNButton(RuntimeEnvironment.getApplication());
        // Bounds of 200 by 80 make x 500 outside the button and x 50 inside.
        button.layout(0, 0, 200, 80);
        button.setBackgroundColor(Color.BLUE);
        // BLUE is the normal colour and RED the pressed colour.
        button.setSelectedStateColor(Color.BLUE, Color.RED);

        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        assertEquals(Color.RED, color(button));
        touch(button, MotionEvent.ACTION_MOVE, 50, 40);
        assertEquals(Color.RED, color(button));
        // Moving outside the bounds ends the pressed look.
        touch(button, MotionEvent.ACTION_MOVE, 500, 40);
        assertEquals(Color.BLUE, color(button));
        touch(button, MotionEvent.ACTION_MOVE, 50, 40);
        assertEquals("back inside without a new press stays normal", Color.BLUE, color(button));
        touch(button, MotionEvent.ACTION_DOWN, 10, 10);
        // A full press and release ends on the normal colour.
        touch(button, MotionEvent.ACTION_UP, 10, 10);
        assertEquals(Color.BLUE, color(button));

        button.setPadding(7, 8, 9, 10);
        // The disabled alpha of 178 is about 70% of 255.
        button.setEnabled(false);
        assertEquals(178, button.getBackground().getAlpha());
        assertEquals(7, button.getPaddingLeft());
        // Disabling must not change the padding set just before.
        assertEquals(10, button.getPaddingBottom());
        button.setEnabled(true);
        assertEquals(255, button.getBackground().getAlpha());
    }

    @Test
    public void aButtonDisabledInItsLayoutInflatesFaded()
    {
        NButton button = new GripNButton(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet().addAttribute(android.R.attr.enabled, "false").build());
        assertFalse(button.isEnabled());
        assertEquals(178, button.getBackground().getAlpha());
    }
}
