/*
 * A button whose text colour comes from the global colour in Properties, and whose background
 * takes that colour too when a GlobalThemeColor attribute asks for it.
 */
package com.zenredor.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.zenredor.R;
import com.zenredor.util.Properties;

import dk.taltaren.widgets.buttons.NButton;

public class GripNButton extends NButton {

    private static final String TAG = GripNButton.class.getSimpleName();

    /**
     * This constructor reads no attributes, so the global colour is not applied.
     */
    public GripNButton(Context context) {
        super(context);
    }

    public GripNButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCustomFont(context, attrs);
    }

    public GripNButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setCustomFont(context, attrs);
    }

    private void setCustomFont(Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GlobalThemeColor);
        a.getBoolean(1, false);
        // Index 0 of GlobalThemeColor decides whether the background is painted with the global
        // colour as well; it defaults to false when the attribute is absent.
        boolean applyToBackgroundColor = a.getBoolean(0, false);

        // The text always takes the global color; the background only when requested
        setTextColor(Properties.getInstance().getGlobalColor());

        if(applyToBackgroundColor)
            setBackgroundColor(Properties.getInstance().getGlobalColor());

        a.recycle();
    }

}
