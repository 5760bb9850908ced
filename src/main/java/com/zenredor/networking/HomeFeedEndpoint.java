package com.zenredor.networking;

import com.zenredor.App;
import com.zenredor.eventbus.userfeed.FeedLoadedEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.userfeed.UserfeedItem;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The home feed of the current container: cached in App.data, then FeedLoadedEvent.
 */
public class HomeFeedEndpoint {

    /**
     * Without a current container nothing is sent. A failed call keeps the cached feed and posts
     * nothing.
     */
    public static void getHomeFeed() {
        if (App.data.getContainer() == null) return;

        RetrofitApi.getInstance().getApiInterface().getHomeFeed(App.data.getContainer().getId()).enqueue(new Callback<BaseArrayModel<UserfeedItem>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<UserfeedItem>> call, Response<BaseArrayModel<UserfeedItem>> response) {
                if (response.isSuccessful() && response.body().data != null) {
                    App.data.setCurrentUserfeed(response.body().data);
                    EventBus.getDefault().post(new FeedLoadedEvent());
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<UserfeedItem>> call, Throwable t) {
            }
        });
    }
}
