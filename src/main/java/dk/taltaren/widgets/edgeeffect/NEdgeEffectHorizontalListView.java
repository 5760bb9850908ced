/*
 * Lays an adapter's views side by side in one LinearLayout inside a HorizontalScrollView.
 * setAdapter and setDividerWidth each rebuild the row at once, and the data-set observer rebuilds
 * it on any change or invalidation. Every rebuild drops all child views and asks the adapter for
 * fresh ones, with no view recycling.
 */
package dk.taltaren.widgets.edgeeffect;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * A horizontally scrolling row of an adapter's views, with a gap of the divider width between
 * them. It rebuilds the row whenever the adapter's data changes.
 */
public class NEdgeEffectHorizontalListView extends HorizontalScrollView
{
    /**
     * The scroll view's only child: HorizontalScrollView accepts a single child, so all items go
     * in here.
     */
    private final LinearLayout row;
    private ListAdapter adapter;
    private int dividerWidth;
    private final DataSetObserver observer = new DataSetObserver()
    {
        @Override
        public void onChanged()
        {
            fill();
        }

        @Override
        public void onInvalidated()
        {
            fill();
        }
    };

    public NEdgeEffectHorizontalListView(Context context)
    {
        this(context, null);
    }

    public NEdgeEffectHorizontalListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setAdapter(ListAdapter adapter)
    {
        // Unregistering from the old adapter stops its later changes from rebuilding this view
        // after the swap.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        fill();
    }

    public void setDividerWidth(int px)
    {
        dividerWidth = px;
        fill();
    }

    private void fill()
    {
        row.removeAllViews();
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // convertView is always null, so the adapter creates every item anew.
            View item = adapter.getView(i, null, row);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            // A margin goes only before items after the first, so n items get n-1 gaps; with width
            // 8, three items get left margins of 0, 8 and 8.
            params.leftMargin = i == 0 ? 0 : dividerWidth;
            row.addView(item, params);
        }
    }
}
