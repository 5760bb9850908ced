package com.zenredor.networking;

import com.facebook.AccessToken;
import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.onboarding.ProfileSocialUpdateCompletedEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.UserLogged;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Fills the logged-in user's profile from a social account. Results reach callers only as EventBus
 * events.
 */
public class SocialLoginEndpoint {

    public static final String TAG_UPDATE_PROFILE_FACEBOOK = "TAG_UPDATE_PROFILE_FACEBOOK";

    /**
     * Sends the current Facebook token; the updated user replaces the stored user before
     * ProfileSocialUpdateCompletedEvent. Without a token nothing is sent and the call counts as failed.
     */
    public static void updateProfileWithFacebook() {
        AccessToken accessToken = AccessToken.getCurrentAccessToken();
        if (accessToken == null) {
            EventBus.getDefault().post(new ApiCallFailedEvent(TAG_UPDATE_PROFILE_FACEBOOK));
            return;
        }
        RetrofitApi.getInstance().getApiInterface().postProfileFacebook(accessToken.getToken()).enqueue(new Callback<BaseModel<UserLogged>>() {
            @Override
            public void onResponse(Call<BaseModel<UserLogged>> call, Response<BaseModel<UserLogged>> response) {
                if (response.isSuccessful() && response.body().data != null) {
                    App.getInstance().setUser(response.body().data);
                    App.getInstance().saveDataAsync();
                    EventBus.getDefault().post(new ProfileSocialUpdateCompletedEvent());
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_UPDATE_PROFILE_FACEBOOK));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<UserLogged>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_UPDATE_PROFILE_FACEBOOK));
            }
        });
    }
}
