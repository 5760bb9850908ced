/*
 * Adapter that shows User rows with a name, a job title and a circular picture, backed only by
 * mList. setList replaces the contents wholesale, while addItems and addItem append only non-null
 * users whose id is not already listed. getView inflates a row only when there is no recycled view
 * and caches its child views in a ViewHolder tag. None of these methods calls
 * notifyDataSetChanged, so callers must do that after changing the list.
 */
package com.zenredor.util.communities;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;
import java.util.Collection;

public class TileButtonMemberListAdapter extends NBaseAdapter {

    /**
     * getCount and getItem read this list directly. It is changed only by setList, addItem and
     * addItems.
     */
    ArrayList<User> mList = new ArrayList<>();

    public TileButtonMemberListAdapter(Context context) {
        super(context);
    }


    /**
     * Replaces the current list, as NListAdapter.setList does, and skips the duplicate check that
     * addItem does.
     */
    public void setList(Collection<User> list) {
        mList.clear();
        mList.addAll(list);
    }


    @Override
    protected void setList() {

    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public User getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift whenever rows are inserted or reordered.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;

        // Fonts are applied once, at inflation; recycled rows keep them.
        if (view == null) {
            view = inflater.inflate(R.layout.item_nlistview, null);
            holder = new ViewHolder();
            holder.mImage = (ImageView) view.findViewById(R.id.list_item_image_iv);
            holder.mTopText = (TextView) view.findViewById(R.id.list_item_top_tv);
            holder.mBottomText = (TextView) view.findViewById(R.id.list_item_bottom_tv);

            NFontContainer.setFont(App.latoRegular, new TextView[]{holder.mTopText, holder.mBottomText});

            view.setTag(holder);

        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Null entries can only come from setList, since addItem rejects null.
        if (getItem(i) != null) {
            holder.mTopText.setText(getItem(i).getName());
            holder.mBottomText.setText(getItem(i).getJobTitle());
        }
        // A picture URL that is null or a single space falls back to the dark circle drawable,
        // with the same circle transform applied.
        if (getItem(i) != null && getItem(i).getPictureUrl() != null && !getItem(i).getPictureUrl().equalsIgnoreCase(" ")) {
            App.loadImage(holder.mImage, getItem(i).getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        } else {
            App.loadImage(holder.mImage, R.drawable.shape_dark_circle, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        }

        return view;
    }


    /**
     * A null or empty collection is ignored. Each item goes through addItem, so a duplicate id
     * within the batch is skipped too.
     */
    public void addItems(Collection<User> items){
        if(items != null && items.size() > 0){
            for(User item : items){
                addItem(item);
            }
        }
    }

    public void addItem(User item){
        if(item != null && !hasItem(item)){
            mList.add(item);
        }
    }

    /**
     * Linear scan by id, so adding m items to n existing rows costs about n times m comparisons.
     */
    public boolean hasItem(User item){
        for(User _item : mList){
            if(item.getId() == _item.getId()){
                return true;
            }
        }
        return false;
    }




    /**
     * Holds one row's child views, so each getView call on a recycled row skips the three
     * findViewById lookups.
     */
    private class ViewHolder {
        TextView mTopText;
        TextView mBottomText;
        ImageView mImage;
    }
}
