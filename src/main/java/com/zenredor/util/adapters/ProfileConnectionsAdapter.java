/*
 * Lists the common connections shown on a profile, each as a large circular picture with a name,
 * in the same row layout as the nearby connections list. The constructor stores the given list, or
 * an empty one when given null, so getCount and getItem always have a list. getView creates a row
 * and its holder only when none is recycled, and binds the current connection on every call.
 */
package com.zenredor.util.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.models.CommonConnection;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;

public class ProfileConnectionsAdapter extends NBaseAdapter {

    private ArrayList<CommonConnection> mConnectionList;

    public ProfileConnectionsAdapter(Context con, ArrayList<CommonConnection> connectionCountList) {
        super(con);
        // After construction mConnectionList is never null, so the guard in setList finds nothing
        // to replace.
        if(connectionCountList != null) {
            this.mConnectionList = connectionCountList;
        }else{
            mConnectionList = new ArrayList<>();
        }

    }

    @Override
    protected void setList() {
        if(mConnectionList == null){
            mConnectionList = new ArrayList<>();
        }
    }

    @Override
    public int getCount() {
        return mConnectionList.size();
    }

    @Override
    public CommonConnection getItem(int position) {
        return mConnectionList.get(position);
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

    // A fresh row gets its views found and its font set once. Both branches then rebind the name
    // and picture, since recycled rows carry the previous connection.
    if (v == null) {
        v = inflater.inflate(R.layout.list_item_connections, null, false);

        ViewHolder vH = new ViewHolder();

        vH.mConnectionImage = (ImageView) v.findViewById(R.id.connection_image_ib);
        vH.mConnectionName = (TextView) v.findViewById(R.id.connection_name_tv);

        vH.mConnectionName.setText(getItem(position).getName());
        App.loadImage(vH.mConnectionImage, getItem(position).getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);

        NFontContainer.getInstance().setFont('r', new TextView[]{vH.mConnectionName});

        v.setTag(vH);

    } else {

        ViewHolder vH = (ViewHolder) v.getTag();
        vH.mConnectionName.setText(getItem(position).getName());
        App.loadImage(vH.mConnectionImage, getItem(position).getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
    }

        return v;
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, not anything taken from the connection.
        return position;
    }

    class ViewHolder{
        ImageView mConnectionImage;
        TextView mConnectionName;
    }
}
