/*
 * Adds a colour-resource setter for the overscroll glow to an ExpandableListView; its constructors
 * only pass through.
 */
package dk.taltaren.widgets.edgeeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

import androidx.annotation.ColorRes;

/**
 * A ExpandableListView whose overscroll glow takes a given colour.
 */
public class NEdgeEffectExpandableListView extends ExpandableListView
{
    public NEdgeEffectExpandableListView(Context context)
    {
        super(context);
    }

    public NEdgeEffectExpandableListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setEdgeEffectColorRes(@ColorRes int colorRes)
    {
        // Context.getColor needs API 23 and setEdgeEffectColor needs API 29. The colour is
        // resolved against the theme of the view's context.
        setEdgeEffectColor(getContext().getColor(colorRes));
    }
}
