package com.zenredor.util.adapters;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.models.Rtm;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.models.NArrayList;

import java.util.ArrayList;

/**
 * Adapter holding a list of RTM items
 */
public class RTMListAdapter extends BaseAdapter {


    /**
     * Equal to "FullProfile" means both texts are left-aligned. Any other value, or null, keeps
     * the layout's gravity.
     */
    private String mContainer;

    //Member variables
    ArrayList<Rtm> rtmList = new NArrayList<>();

    private Context mContext;

    public RTMListAdapter(Context context, String containerName) {
        this.mContext = context;
        mContainer = containerName;

    }

    @Override
    public int getCount() {
        // A null list counts as zero rows.
        return rtmList == null ? 0 : rtmList.size();
    }

    @Override
    public Rtm getItem(int position) {
        return rtmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Appends without removing duplicates. A null or empty list is ignored. This method does not
     * notify, so the caller must call notifyDataSetChanged.
     */
    public void addElements(ArrayList<Rtm> list) {

        if (list != null && list.size() > 0) {
            this.rtmList.addAll(list);
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View v;

        ViewHolder viewHolder;


        if (convertView == null) {

            viewHolder = new ViewHolder();

            // Inflating against parent with attachToRoot false gives the row the parent's layout
            // params without adding it to the parent.
            v = LayoutInflater.from(mContext).inflate(R.layout.list_rtm_item, parent, false);

            viewHolder.mLabel = (TextView) v.findViewById(R.id.rtm_label_tv);
            viewHolder.mSentence = (TextView) v.findViewById(R.id.rtm_sentence_tv);

            //If FullProfile, change gravity...
            if (mContainer != null && "FullProfile".equals(mContainer)) {
                viewHolder.mLabel.setGravity(Gravity.LEFT);
                viewHolder.mSentence.setGravity(Gravity.LEFT);
            }

            // Hide items that would start below the bottom of the parent
            if (position * 170 > parent.getBottom()) {
                // Reached when position × 170 exceeds the parent's bottom. For example, position 4
                // gives 680, which is hidden when the bottom is 600. Recycled views repeat the
                // check for their new position.
                viewHolder.mLabel.setVisibility(View.GONE);
                viewHolder.mSentence.setVisibility(View.GONE);
            }

            // Label is bold and sentence is regular. Set once per inflated view.
            NFontContainer.setFont(App.latoBold, new TextView[]{viewHolder.mLabel});
            NFontContainer.setFont(App.latoRegular, new TextView[]{viewHolder.mSentence});

            //tag view holder to convert view.
            v.setTag(viewHolder);

        } else {
            v = convertView;
            viewHolder = (ViewHolder) v.getTag();
            int visibility = position * 170 > parent.getBottom() ? View.GONE : View.VISIBLE;
            viewHolder.mLabel.setVisibility(visibility);
            viewHolder.mSentence.setVisibility(visibility);
        }

        //Populate text
        Rtm item = getItem(position);

        // Text is rebound on every call, so recycled views show the current item.
        viewHolder.mLabel.setText(item.getLabel());
        viewHolder.mSentence.setText(item.getValue());

        return v;
    }


    /**
     * Holder for the views of each list item, reused through the convert view
     */
    static class ViewHolder {
        TextView mLabel;
        TextView mSentence;

    }


}
