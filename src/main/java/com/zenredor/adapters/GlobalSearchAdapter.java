/*
 * RecyclerView adapter that shows users as search result rows. onCreateViewHolder inflates the row
 * layout, and each ViewHolder binds one User: name, headline or summary, a rounded photo, optional
 * location and meeting location, and a connected icon. Row taps go to the OnUserClickedListener
 * given at construction.
 */
package com.zenredor.adapters;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;
import java.util.List;

public class GlobalSearchAdapter extends RecyclerView.Adapter<GlobalSearchAdapter.ViewHolder> {

    /**
     * Holds the list reference passed to the constructor or setSearchResults; the initial empty
     * list is replaced at once by the constructor.
     */
    private List<User> searchResults = new ArrayList<>();
    private OnUserClickedListener onUserClickedListener;

    public GlobalSearchAdapter(List<User> searchResults, OnUserClickedListener onUserClickedListener) {
        this.searchResults = searchResults;
        this.onUserClickedListener = onUserClickedListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_global_search, parent, false);
        return new ViewHolder(view);
    }

    /**
     * RecyclerView keeps position below getItemCount, which reads this same list.
     */
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(searchResults.get(position));
    }

    @Override
    public int getItemCount() {
        return searchResults.size();
    }

    /**
     * Inner, not static, so each holder can reach the adapter's listener when a row is tapped.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {

        private User data;

        @Bind(R.id.photo)
        ImageView photo;

        @Bind(R.id.name)
        TextView name;

        @Bind(R.id.jobtitle)
        TextView jobtitle;

        @Bind(R.id.location_container)
        View locationContainer;

        @Bind(R.id.location)
        TextView location;

        @Bind(R.id.location_dot)
        View locationDot;

        @Bind(R.id.default_meeting_location)
        TextView defaultMeetingLocation;

        @Bind(R.id.connection_icon)
        ImageView connectionIcon;

        /**
         * Binds views and sets fonts once per holder; recycled holders keep them across setData
         * calls.
         */
        public ViewHolder(View view) {
            super(view);

            ButterKnife.bind(this, view);

            NFontContainer.setFont(App.latoBold, name);
            NFontContainer.setFont(App.latoRegular, jobtitle, location, defaultMeetingLocation);
        }

        public void setData(final User data) {

            this.data = data;

            name.setText(data.getName());

            // Headline wins, and summary is the fallback when headline is null or empty.
            if(TextUtils.isEmpty(data.getHeadline())) {
                jobtitle.setText(data.getSummary());
            } else {
                jobtitle.setText(data.getHeadline());
            }

            App.loadImage(photo, data.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS, true);

            // The listener is replaced on each bind so a recycled row reports the user it now
            // shows; with a null listener taps do nothing.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(onUserClickedListener != null) {
                        onUserClickedListener.onUserClicked(data);
                    }
                }
            });

            // Each optional field hides its view when null or empty and shows it otherwise, so
            // recycled rows do not keep old text.
            if(TextUtils.isEmpty(data.getDefaultMeetingLocation())) {
                defaultMeetingLocation.setVisibility(View.GONE);
            } else {
                defaultMeetingLocation.setVisibility(View.VISIBLE);
                defaultMeetingLocation.setText(data.getDefaultMeetingLocation());
            }

            if(TextUtils.isEmpty(data.getLocation())) {
                locationContainer.setVisibility(View.GONE);
            } else {
                locationContainer.setVisibility(View.VISIBLE);
                location.setText(data.getLocation());
            }

            UIUtils.setDrawableGlobalTint(locationDot);

            // The dot separates location from meeting location and shows only when both are
            // present; a location with an empty meeting location hides it.
            if(!TextUtils.isEmpty(data.getDefaultMeetingLocation())
                    && !TextUtils.isEmpty(data.getLocation())) {
                locationDot.setVisibility(View.VISIBLE);
            } else {
                locationDot.setVisibility(View.GONE);
            }

            // The icon shows only for a connection with CONNECTED status; no connection or any
            // other status hides it.
            if(data.getConnectionWithUser() != null && data.getConnectionWithUser().getStatus() == Connection.STATUS.CONNECTED) {
                connectionIcon.setVisibility(View.VISIBLE);
            } else {
                connectionIcon.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Only swaps the list reference; no change notification is sent from here.
     */
    public void setSearchResults(List<User> searchResults) {
        this.searchResults = searchResults;
    }

    /**
     * Callback for row taps, receiving the User bound to that row.
     */
    public interface OnUserClickedListener {
        void onUserClicked(User user);
    }
}
