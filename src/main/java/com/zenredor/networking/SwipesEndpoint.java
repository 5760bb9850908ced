/*
 * Each public method maps to one of two private calls: answer posts a yes or no on a user and
 * removeAnswer deletes one, both against the container the stored user is currently in. The
 * server's answer comes back on Retrofit's callback and becomes an event, either a success event
 * or an ApiCallFailedEvent carrying TAG_SWIPE or TAG_REMOVE_SWIPE, so a screen listening on
 * EventBus can tell which kind of call failed.
 */
package com.zenredor.networking;

import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.swipe.SwipeAnsweredEvent;
import com.zenredor.eventbus.swipe.SwipeRemovedEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.MessageReturn;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Answers on a user outside the swipe deck, in the user's current container, and taking them back.
 * Results reach callers only as EventBus events.
 */
public class SwipesEndpoint {

    public static final String TAG_SWIPE = "TAG_SWIPE";
    public static final String TAG_REMOVE_SWIPE = "TAG_REMOVE_SWIPE";

    public static void swipeSkipped(long userId) {
        answer(userId, false);
    }

    public static void swipeInterested(long userId) {
        answer(userId, true);
    }

    public static void removeSkipSwipe(long userId) {
        removeAnswer(userId, "no");
    }

    public static void removeInterestedSwipe(long userId) {
        removeAnswer(userId, "yes");
    }

    private static void answer(final long userId, final boolean interested) {
        // Without a stored user there is no container to answer in, so the call is dropped without
        // posting any event; a caller waiting for one will not hear back.
        if (App.data.getUser() == null) return;

        RetrofitApi.getInstance().getApiInterface().postAnswer(App.data.getUser().getCurrentContainerId(), interested ? "yes" : "no", userId).enqueue(new Callback<BaseModel<Answer>>() {
            @Override
            public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                // An HTTP error answer and a network failure post the same ApiCallFailedEvent; the
                // success event echoes back the user id and the choice captured in the final
                // parameters.
                EventBus.getDefault().post(response.isSuccessful() ? new SwipeAnsweredEvent(userId, interested) : new ApiCallFailedEvent(TAG_SWIPE));
            }

            @Override
            public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_SWIPE));
            }
        });
    }

    private static void removeAnswer(long userId, String answer) {
        if (App.data.getUser() == null) return;

        RetrofitApi.getInstance().getApiInterface().deleteAnswer(App.data.getUser().getCurrentContainerId(), answer, userId).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                EventBus.getDefault().post(response.isSuccessful() ? new SwipeRemovedEvent() : new ApiCallFailedEvent(TAG_REMOVE_SWIPE));
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_REMOVE_SWIPE));
            }
        });
    }
}
