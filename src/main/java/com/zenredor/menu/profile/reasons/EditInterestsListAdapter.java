/*
 * Feeds a list with entries read live from the app's shared data. The INTERESTED_IN type lists the
 * interests collection, and any other type lists the matches collection. Nothing is cached, so
 * getCount and getItem reflect that data at each call, and the adapter must be refreshed after the
 * data changes. Each row shows the item's word and a delete icon that reports the row position to
 * the ItemDeleteClickListener, which is left to do the removal.
 */
package com.zenredor.menu.profile.reasons;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.models.Interests;

import dk.taltaren.controllers.font.NFontContainer;

public class EditInterestsListAdapter extends BaseAdapter {
    private ItemDeleteClickListener itemDeleteClickListener;
    private Context mContext;
    private EditReasonsListFragment.InterestListType mType;

    public EditInterestsListAdapter(Context context, ItemDeleteClickListener itemDeleteClickListener, EditReasonsListFragment.InterestListType type) {
        this.mContext = context;
        this.itemDeleteClickListener = itemDeleteClickListener;
        this.mType = type;
    }

    /**
     * Any type other than INTERESTED_IN, including null, falls through to the matches collection.
     */
    @Override
    public int getCount() {
        int count = 0;
        if (mType == EditReasonsListFragment.InterestListType.INTERESTED_IN) {
            count = App.getInstance().data.getInterests().size();
        } else {
            count = App.getInstance().data.getMatches().size();
        }
        return count;
    }

    @Override
    public Interests getItem(int i) {
        Interests item = null;
        if (mType == EditReasonsListFragment.InterestListType.INTERESTED_IN) {
            item = App.getInstance().data.getInterests().get(i);
        } else {
            item = App.getInstance().data.getMatches().get(i);
        }
        return item;
    }

    /**
     * The position doubles as the id, so ids shift when earlier rows are deleted.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Rows are recycled: a view is inflated and its holder built only when no reusable view is
        // passed in, and the font is set once at creation.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.list_item_profile_reason, null);
            holder = new ViewHolder();
            holder.mReasonTitle = (TextView) view.findViewById(R.id.reasons_title_tv);
            holder.mDelete = (ImageView) view.findViewById(R.id.reasons_delete_iv);
            NFontContainer.setFont(App.latoRegular, new TextView[]{holder.mReasonTitle});
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The listener is reassigned on every bind because a recycled view may now show a
        // different position.
        holder.mDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                itemDeleteClickListener.deletedClicked(position);
            }
        });
        // A null item or an empty word clears the title text.
        if (getItem(position) != null && !getItem(position).getWord().equalsIgnoreCase("")) {
            holder.mReasonTitle.setText(getItem(position).getWord());
        } else {
            holder.mReasonTitle.setText("");
        }
        return view;
    }

    public interface ItemDeleteClickListener {
        void deletedClicked(int position);
    }

    private class ViewHolder {
        TextView mReasonTitle;
        ImageView mDelete;
    }
}
