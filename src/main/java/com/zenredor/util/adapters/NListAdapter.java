/*
 * Displays GenericModel rows in a list, each with an image and two lines of text, using a view
 * holder kept in each row view's tag so that recycled rows skip the layout lookups. Items come in
 * through setList, which hands the collection to the NArrayList, or through addItems and addItem.
 * Those two skip null entries and any item whose user id is already in the list. As a result,
 * addItem never lets two rows share a user id.
 */
package com.zenredor.util.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.model.GenericModel;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.models.NArrayList;

import java.util.Collection;

public class NListAdapter extends NBaseAdapter {

    //Member Variables
    NArrayList<GenericModel> mList = new NArrayList<>();

    public NListAdapter(Context context){
        super(context);
    }

    public void setList(Collection<GenericModel> list){
        this.mList.setList(list);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public GenericModel getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so an id belongs to a slot in the list, not to a
        // particular model.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {

        ViewHolder holder;

        // Inflation, view lookups and font setup happen only for a fresh row. A recycled row keeps
        // its holder and fonts and only gets rebound below.
        if(view == null){
            view = inflater.inflate(R.layout.item_nlistview, null);

            holder = new ViewHolder();
            holder.mImage = (ImageView) view.findViewById(R.id.list_item_image_iv);
            holder.mTopText = (TextView) view.findViewById(R.id.list_item_top_tv);
            holder.mBottomText = (TextView) view.findViewById(R.id.list_item_bottom_tv);

            NFontContainer.setFont(App.latoRegular, new TextView[] {holder.mTopText, holder.mBottomText});

            view.setTag(holder);
        }else{
            holder = (ViewHolder) view.getTag();
        }

        // The URL is tested twice. The first test catches null or empty, and the second catches a
        // URL made only of whitespace. For example, "  " passes the first test, but trims to ""
        // and so gets the dark circle placeholder.
        if (!TextUtils.isEmpty(getItem(position).getmImageUrl()) && !TextUtils.isEmpty(getItem(position).getmImageUrl().trim())){
            App.loadImage(holder.mImage, getItem(position).getmImageUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        }else{
            App.loadImage(holder.mImage, R.drawable.shape_dark_circle, App.IMAGE_TRANSFORM_TYPE.NONE, true);
        }

        holder.mTopText.setText(getItem(position).getmTopTextView());
        holder.mBottomText.setText(getItem(position).getmBottomTextView());

        return view;
    }

    private class ViewHolder{
        ImageView mImage;
        TextView mTopText;
        TextView mBottomText;
    }

    /**
     * Left empty because the list lives in mList, which is created with the field and filled
     * through setList or addItems.
     */
    @Override
    protected void setList() {}

    public void addItems(Collection<GenericModel> items){
        // A null or empty collection is ignored, so callers may pass either without a check.
        if(items != null && items.size() > 0){
            for(GenericModel item : items){
                addItem(item);
            }
        }
    }

    public void addItem(GenericModel item){
        if(item != null && !hasItem(item))
            mList.add(item);
    }

    /**
     * A linear scan that matches on getmUserId alone, so adding n items one by one costs on the
     * order of n² comparisons. The argument must be non-null, because its user id is read on each
     * pass.
     */
    public boolean hasItem(GenericModel item){
        for(GenericModel listItem : mList){
            if(item.getmUserId() == listItem.getmUserId())
                return true;
        }

        return false;
    }

}
