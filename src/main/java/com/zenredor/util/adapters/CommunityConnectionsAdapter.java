/*
 * Keeps user connections in an in-memory list and shows each one as a circular picture row,
 * holding at most one entry per user id.
 */
package com.zenredor.util.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.base.NBaseAdapter;

import java.util.ArrayList;
import java.util.Collection;

public class CommunityConnectionsAdapter extends NBaseAdapter {

    private Context mContext;
    private ArrayList<User> mConnectionList;

    public CommunityConnectionsAdapter(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void setList() {
        // Creates the list only when it is missing, so calling this again keeps the users already
        // added.
        if (mConnectionList == null)
            mConnectionList = new ArrayList<>();
    }

    @Override
    public int getCount() {
        return mConnectionList.size();
    }

    @Override
    public User getItem(int i) {
        return mConnectionList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Each user goes through addItem, so duplicates within the collection or already in the list
     * are skipped.
     */
    public void addItems(Collection<User> users) {
        for(User user : users) {
            addItem(user);
        }
    }

    public void addItem(User user) {
        if (!hasItem(user)) {
            mConnectionList.add(user);
        }
    }

    /**
     * Matches by id, not by object identity, using a linear scan over the list.
     */
    public boolean hasItem(User user) {
        for (User u : mConnectionList) {
            if (user.getId() == u.getId())
                return true;
        }
        return false;
    }

    @Override
    public View getView(final int i, View convertView, ViewGroup parent) {
        // The picture is loaded for both new and recycled rows, so a reused row always gets the
        // image for position i.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_item_community_connection, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.mImageView = (ImageView) convertView.findViewById(R.id.connection_image_iv);
            App.loadImage(viewHolder.mImageView, getItem(i).getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
            convertView.setTag(viewHolder);
        } else {
            App.loadImage(((ViewHolder) convertView.getTag()).mImageView, getItem(i).getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
        }
        return convertView;
    }

    /**
     * Keeps the image view between recycles so it is not looked up again.
     */
    private class ViewHolder {
        private ImageView mImageView;
    }
}
