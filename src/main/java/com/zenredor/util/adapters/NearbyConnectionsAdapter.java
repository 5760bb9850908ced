/*
 * Shows User connections, each as a large circular profile image with the name beside it. The list
 * comes from the constructor or from setmConnectionsList and is used as given. setList only swaps
 * a null list for an empty one. getView inflates a row when none is recycled, stores a holder in
 * its tag, and binds the name and image on every call.
 */
package com.zenredor.util.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.model.User;

import dk.taltaren.base.NBaseAdapter;
import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;

public class NearbyConnectionsAdapter extends NBaseAdapter {

    //Member Variables
    private ArrayList<User> mConnectionsList;

    public NearbyConnectionsAdapter(Context con, ArrayList<User> list) {
        super(con);
        this.mConnectionsList = list;
    }

    @Override
    protected void setList() {
        // Replaces a null list with an empty one so that getCount and getItem have something to
        // read. A later setmConnectionsList call can still store null.
        if(mConnectionsList == null){
            mConnectionsList = new ArrayList<>();
        }
    }

    public void setmConnectionsList(ArrayList<User> list) {
        this.mConnectionsList = list;
    }

    @Override
    public int getCount() {
        return mConnectionsList.size();
    }

    @Override
    public User getItem(int position) {
        return mConnectionsList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids come from User.getId, so an id stays with its user even when the user moves to
        // another position.
        return mConnectionsList.get(position).getId();
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        // Both branches bind the name and image, because a recycled row still shows the previous
        // user. The font only needs setting once, on a new row.
        if (v == null) {
            v = inflater.inflate(R.layout.list_item_connections, null, false);
            ViewHolder vH = new ViewHolder();

            vH.mConnectionImage = (ImageView) v.findViewById(R.id.connection_image_ib);
            vH.mConnectionName = (TextView) v.findViewById(R.id.connection_name_tv);

            vH.mConnectionName.setText(getItem(position).getName());
            App.loadImage(vH.mConnectionImage, getItem(position).getProfileImage(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);

            NFontContainer.getInstance().setFont('r', new TextView[]{vH.mConnectionName});

            v.setTag(vH);

        } else {

            ViewHolder vH = (ViewHolder) v.getTag();
            vH.mConnectionName.setText(getItem(position).getName());
            App.loadImage(vH.mConnectionImage, getItem(position).getProfileImage(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        }

        return v;
    }

    private class ViewHolder {
        ImageView mConnectionImage;
        TextView mConnectionName;
    }
}
