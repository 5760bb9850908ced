/*
 * Shows a list of notifications in a RecyclerView and reports taps on them. onCreateViewHolder
 * inflates each row and onBindViewHolder hands the notification at that position to
 * ViewHolder.setData, which sets the row's background, text, icon, date, picture and arrow. One
 * shared click listener uses the RecyclerView passed to the constructor to turn the tapped row
 * back into a position. It then marks that notification as acted on, redraws, tells the fragment's
 * listener when the notification has an action, and posts the action to the server. The
 * notification list is the caller's own object, and replacing it through setNotifications does not
 * by itself redraw the rows.
 */
package com.zenredor.menu.notifications;

import android.graphics.Typeface;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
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
import com.zenredor.fragments.NotificationsListFragment;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Notification;
import com.zenredor.util.retrofit.postmodels.PostNotificationAction;

import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationsListAdapter extends RecyclerView.Adapter<NotificationsListAdapter.ViewHolder> {

    private ArrayList<Notification> notifications = new ArrayList<>();
    NotificationsListFragment.NotificationClickedListener notificationClickedListener;
    private RecyclerView recyclerView;

    /**
     * Shared by every row; the position is looked up from the tapped view at tap time, so it
     * matches the row even after rows are recycled or moved.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = recyclerView.getChildLayoutPosition(v);

            // Setting the flag and then calling notifyDataSetChanged makes setData rebind every
            // row, so this row switches from the unread background to the read selector right
            // away.
            notifications.get(position).setActionFlag(true);
            notifyDataSetChanged();

            // The fragment is told only when the notification has a non-empty action, while the
            // server call below runs on every tap.
            if (!TextUtils.isEmpty(notifications.get(position).getAction())) {
                notificationClickedListener.onNotificationClicked(notifications.get(position));
            }

            // With no broadcast id the body carries none, and the request is keyed only by the
            // creation time.
            PostNotificationAction postNotificationAction = new PostNotificationAction(!TextUtils.isEmpty(notifications.get(position).getBroadcastId()) ?
                    notifications.get(position).getBroadcastId() : null, notifications.get(position).getContainerId());

            // The first argument is the notification's creation time, which is in seconds going by
            // how setData uses it. Both callbacks are empty, so a success or failure of the post
            // changes nothing on screen and the post is not retried.
            RetrofitApi.getInstance().getApiInterface()
                    .postNotificationAction(notifications.get(position).getDateCreated(), postNotificationAction)
                    .enqueue(new Callback<BaseModel>() {
                        @Override
                        public void onResponse(Call<BaseModel> call, Response<BaseModel> response) {
                        }

                        @Override
                        public void onFailure(Call<BaseModel> call, Throwable t) {
                        }
                    });
        }
    };

    /**
     * Keeps the given list itself, not a copy, so the caller's later changes to it show here after
     * a notify call. The RecyclerView is kept because the click listener needs it to map a tapped
     * view to its position.
     */
    public NotificationsListAdapter(ArrayList<Notification> notifications,
                                    NotificationsListFragment.NotificationClickedListener notificationClickedListener,
                                    RecyclerView recyclerView) {
        this.notifications = notifications;
        this.notificationClickedListener = notificationClickedListener;
        this.recyclerView = recyclerView;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_notification_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(notifications.get(position));

        // The same listener instance is set on every bind; it reads the position from the view
        // when tapped, not from this bind's position argument.
        holder.itemView.setOnClickListener(clickListener);
    }

    /**
     * Only swaps the reference; no notify call is made here, so rows refresh only when a notify
     * method runs later.
     */
    public void setNotifications(ArrayList<Notification> notifications) {
        this.notifications = notifications;
    }

    @Override
    public int getItemCount() {
        return notifications.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.notification_icon)
        public ImageView icon;

        @Bind(R.id.notification_text)
        public TextView text;

        @Bind(R.id.notification_date)
        public TextView notificationDate;

        @Bind(R.id.notification_image)
        public ImageView image;

        @Bind(R.id.arrow)
        public View arrow;

        private static final String DATE_FORMAT = "EEEE 'at' HH:mm";
        private static final String DATE_FORMAT_WEEK_OLD = "dd MMMM 'at' HH:mm";
        private static final long WEEK_IN_MILLIS = 1000 * 60 * 60 * 24 * 7;
        private static final String ACTION_PARAM_THING_NAME = "meeting_thing_name";

        private static final String ACTION_TYPE_VIEW_HOME = "view_home";
        private static final String ACTION_TYPE_VIEW_CHAT = "view_chat";
        private static final String ACTION_TYPE_VIEW_MEETING = "view_meeting";
        private static final String ACTION_TYPE_VIEW_SCHEDULE = "view_schedule";


        public ViewHolder(final View itemView) {
            super(itemView);
            // Binding has to come before setFont, which uses the bound text and date views.
            ButterKnife.bind(this, itemView);
            NFontContainer.setFont(App.latoRegular, new TextView[]{text, notificationDate});
        }

        protected void setData(Notification notification) {
            // Both branches set a background on every bind, because a recycled row may still carry
            // the other state from an earlier notification.
            if (notification.isActionFlag())
                itemView.setBackgroundResource(R.drawable.selector_white_to_grey);
            else
                itemView.setBackgroundResource(R.drawable.selector_notification_unread);

            setFormattedText(notification);

            setIcon(notification);

            // getDateCreated is in seconds, so it is scaled to milliseconds before the comparison.
            // For example, a notification created three days ago differs by 259,200,000 ms, which
            // is under the 604,800,000 ms week, so lessThanWeek is true.
            boolean lessThanWeek = System.currentTimeMillis() - notification.getDateCreated() * 1000 < WEEK_IN_MILLIS;
            notificationDate.setText(NewDateUtils.getInstance().formatNotificationsDate(notification.getDateCreated(),
                    lessThanWeek));

            // A null, empty or whitespace-only URL becomes null, so loadImage is given null rather
            // than a blank string.
            String imageUrl = notification.getPictureUrl() != null && !TextUtils.isEmpty(notification.getPictureUrl().trim()) ?
                    notification.getPictureUrl() : null;
            App.loadImage(image, imageUrl, App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.NONE, true);

            // The arrow shows when there is an action with at least one parameter, or when the
            // action is view_website in any case with a non-empty URL. In every other case the
            // arrow is hidden.
            boolean isArticle = !TextUtils.isEmpty(notification.getAction())
                    && notification.getActionParameters() != null && !notification.getActionParameters().isEmpty();

            isArticle = isArticle ? true : ("view_website".equalsIgnoreCase(notification.getAction())
                    && !TextUtils.isEmpty(notification.getUrl()));

            arrow.setVisibility(isArticle ? View.VISIBLE : View.GONE);
        }

        /**
         * Bolds the first place the meeting_thing_name parameter appears in the message. For the
         * message "Booked Room 3" and the name "Room 3", indexOf gives 7 and the span covers 7 to
         * 13. If the name is not found, the message is shown without bold.
         */
        private void setFormattedText(Notification notification) {
            if (notification.getActionParameters() != null &&
                    !TextUtils.isEmpty(notification.getActionParameters().get(ACTION_PARAM_THING_NAME))) {

                String name = notification.getActionParameters().get(ACTION_PARAM_THING_NAME);
                SpannableStringBuilder str = new SpannableStringBuilder(notification.getMessage());

                if (notification.getMessage().indexOf(name) >= 0) {
                    str.setSpan(new StyleSpan(Typeface.BOLD),
                            notification.getMessage().indexOf(name),
                            notification.getMessage().indexOf(name) + name.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                }

                text.setText(str);
            } else {
                text.setText(notification.getMessage());
            }
        }

        /**
         * The checks run in order, so the reason is only looked at when the action is not empty,
         * view_home or view_chat. Every branch sets both the image and its tint because the view
         * is reused. The cancelled or declined meeting icon clears the tint so the drawable keeps
         * its own colors.
         */
        private void setIcon(Notification notification) {
            if (TextUtils.isEmpty(notification.getAction())) {
                icon.setImageResource(R.drawable.add_active_notification);
                icon.setImageTintList(UIUtils.getGlobalColorTintList());
            } else if (ACTION_TYPE_VIEW_HOME.equalsIgnoreCase(notification.getAction())) {
                icon.setImageResource(R.drawable.add_active_notification);
                icon.setImageTintList(UIUtils.getGlobalColorTintList());
            } else if (ACTION_TYPE_VIEW_CHAT.equalsIgnoreCase(notification.getAction())) {
                icon.setImageResource(R.drawable.add_active_network);
                icon.setImageTintList(UIUtils.getGlobalColorTintList());
            } else if (notification.getReason() != null &&
                    ("meeting_cancelled".equalsIgnoreCase(notification.getReason())
                            || "meeting_declined".equalsIgnoreCase(notification.getReason()))) {
                icon.setImageResource(R.drawable.add_active_meeting_black);
                icon.setImageTintList(null);
            } else {
                icon.setImageResource(R.drawable.add_active_meeting_purple);
                icon.setImageTintList(UIUtils.getGlobalColorTintList());
            }
        }
    }

    public interface OnMoreCommunityAdapterListener {
        void onItemPressed(int itemButtonPosition);
    }

}
