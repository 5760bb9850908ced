package com.zenredor.networking;

import com.zenredor.App;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The user's hosted-buyer status in the current container, kept in App.data where the profile
 * cards read it.
 */
public class HostedBuyerEndpoint {

    /**
     * An error answer (the user is no hosted buyer there) clears the status; a failed call keeps it.
     */
    public static void checkHostedBuyerStatus() {
        if (App.data.getContainer() == null) return;

        RetrofitApi.getInstance().getApiInterface().getHostedBuyerInfo(App.data.getContainer().getId()).enqueue(new Callback<BaseModel<HostedBuyerInfo>>() {
            @Override
            public void onResponse(Call<BaseModel<HostedBuyerInfo>> call, Response<BaseModel<HostedBuyerInfo>> response) {
                App.data.setHostedBuyerInfo(response.isSuccessful() ? response.body().data : null);
            }

            @Override
            public void onFailure(Call<BaseModel<HostedBuyerInfo>> call, Throwable t) {
            }
        });
    }
}
