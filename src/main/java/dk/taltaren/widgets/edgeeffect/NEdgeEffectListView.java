/*
 * A plain ListView subclass whose two constructors only pass through; it adds no behaviour.
 */
package dk.taltaren.widgets.edgeeffect;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public class NEdgeEffectListView extends ListView
{
    public NEdgeEffectListView(Context context)
    {
        super(context);
    }

    public NEdgeEffectListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
