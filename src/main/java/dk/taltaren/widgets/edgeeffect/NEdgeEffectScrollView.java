/*
 * Adds a colour-resource setter for the overscroll glow to a ScrollView.
 */
package dk.taltaren.widgets.edgeeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import androidx.annotation.ColorRes;

/**
 * A ScrollView whose overscroll glow takes a given colour.
 */
public class NEdgeEffectScrollView extends ScrollView
{
    public NEdgeEffectScrollView(Context context)
    {
        super(context);
    }

    public NEdgeEffectScrollView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setEdgeEffectColorRes(@ColorRes int colorRes)
    {
        // Resolves the resource with the context's theme; Context.getColor needs API 23 and
        // ScrollView.setEdgeEffectColor needs API 29.
        setEdgeEffectColor(getContext().getColor(colorRes));
    }
}
