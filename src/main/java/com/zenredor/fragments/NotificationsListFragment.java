/*
 * Shows the notifications in a RecyclerView and routes a tapped notification to a menu page or a
 * web page. initResources sets up the adapter over the `notifications` list. setFragment then
 * requests the notifications and refills that same list. The callbacks use the adapter that
 * initResources creates. The click listener handed to the adapter moves MenuFragment's pager
 * through its static setCurrentPage, or calls MainFragmentActivity.openWebPage.
 */
package com.zenredor.fragments;

import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;

import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.menu.MenuFragment;
import com.zenredor.menu.notifications.NotificationsListAdapter;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.Notification;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's notifications, newest first, reloaded each time the page shows. A tap on one with an
 * action opens what the action names: the home feed, the chats, the schedule or a web page.
 */
public class NotificationsListFragment extends BaseFragmentNew {

    /**
     * Handed to NotificationsListAdapter together with the list, so the adapter can pass a
     * notification back to the switch in notificationClickedListener.
     */
    public interface NotificationClickedListener {
        void onNotificationClicked(Notification notification);
    }

    @Bind(R.id.notifications_list_rv)
    RecyclerView notificationsListRv;
    @Bind(R.id.notifications_list_pb)
    ProgressBar notificationsListPb;

    /**
     * The list handed to the adapter in initResources. setFragment refills this same object with
     * clear and addAll rather than assigning a new list.
     */
    private ArrayList<Notification> notifications = new ArrayList<>();
    private NotificationsListAdapter adapter;

    private NotificationClickedListener notificationClickedListener = new NotificationClickedListener() {
        @Override
        public void onNotificationClicked(Notification notification) {
            // The action is lower-cased before matching, so "VIEW_CHAT" and "view_chat" pick the
            // same case. An action matching no case does nothing.
            switch (notification.getAction().toLowerCase()) {
                case "view_home":
                    // setCurrentPage moves the pager only while a menu with a view exists, so
                    // otherwise the tap has no effect.
                    MenuFragment.setCurrentPage(MenuFragment.PAGE_HOME);
                    break;
                case "view_chat":
                    MenuFragment.setCurrentPage(MenuFragment.PAGE_CHATS);
                    break;
                // Both meeting and schedule actions open the schedule page.
                case "view_meeting":
                case "view_schedule":
                    MenuFragment.setCurrentPage(MenuFragment.PAGE_SCHEDULE);
                    break;
                case "view_website":
                    // A website action is ignored when the URL is null or empty, both of which
                    // TextUtils.isEmpty covers.
                    if (!TextUtils.isEmpty(notification.getUrl()))
                        MainFragmentActivity.openWebPage(notification.getUrl(), notification.getMessage(), NotificationsListFragment.class.getName());
                    break;
            }
        }
    };

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_notifications_list;
    }

    @Override
    public void initResources(View view) {
        super.initResources(view);
        notificationsListRv.setLayoutManager(new LinearLayoutManager(getActivity()));
        adapter = new NotificationsListAdapter(notifications, notificationClickedListener, notificationsListRv);
        notificationsListRv.setAdapter(adapter);
    }

    @Override
    public void setFragment() {
        // Shown before the request; each callback hides it again once the view still exists.
        notificationsListPb.setVisibility(View.VISIBLE);
        RetrofitApi.getInstance().getApiInterface().getNotifications().enqueue(new Callback<BaseArrayModel<Notification>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Notification>> call, Response<BaseArrayModel<Notification>> response) {
                // By the time the reply arrives the view may be gone, and then the bound views
                // must not be touched, so the reply is dropped.
                if (getView() == null) {
                    return;
                }
                notificationsListPb.setVisibility(View.GONE);
                if (!response.isSuccessful()) {
                    // On an HTTP error the list keeps what it showed before.
                    showAndLogError(response.message());
                    return;
                }
                // Clearing first makes each load a replacement rather than an append, so reopening
                // the page never doubles the rows.
                notifications.clear();
                notifications.addAll(response.body().data);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Notification>> call, Throwable t) {
                if (getView() == null) {
                    return;
                }
                notificationsListPb.setVisibility(View.GONE);
                showAndLogError(t);
            }
        });
    }
}
