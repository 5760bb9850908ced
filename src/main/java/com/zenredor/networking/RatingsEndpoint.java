/*
 * Each public method fixes a score and hands the id and the meeting-or-session flag to sendRating,
 * which picks the endpoint and enqueues the call. Calls run asynchronously, so the methods return
 * before the server answers, and the only result a caller can observe is the RatingSavedEvent
 * posted on success.
 */
package com.zenredor.networking;

import com.zenredor.eventbus.RatingSavedEvent;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BodyFeedback;
import com.zenredor.util.retrofit.models.MessageReturn;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Ratings of a meeting or a session: 2 good, 1 bad, 0 didn't happen. A saved rating posts
 * RatingSavedEvent; a failed one posts nothing.
 */
public class RatingsEndpoint {

    private static final int FEEDBACK_DIDNT_HAPPEN = 0;
    private static final int FEEDBACK_BAD = 1;
    private static final int FEEDBACK_GOOD = 2;

    public static void sendRatingLiked(String meetingOrSessionId, boolean isMeeting) {
        sendRating(meetingOrSessionId, isMeeting, FEEDBACK_GOOD);
    }

    public static void sendRatingDisliked(String meetingOrSessionId, boolean isMeeting) {
        sendRating(meetingOrSessionId, isMeeting, FEEDBACK_BAD);
    }

    public static void sendRatingMeetingDidntHappen(String meetingOrSessionId, boolean isMeeting) {
        sendRating(meetingOrSessionId, isMeeting, FEEDBACK_DIDNT_HAPPEN);
    }

    private static void sendRating(String meetingOrSessionId, boolean isMeeting, int feedback) {
        BodyFeedback body = new BodyFeedback(feedback, "");
        // isMeeting true posts to the meeting feedback endpoint and false to the session one; both
        // take the same body and answer type, so one callback serves either.
        Call<BaseModel<MessageReturn>> call = isMeeting
                ? RetrofitApi.getInstance().getApiInterface().postMeetingFeedback(meetingOrSessionId, body)
                : RetrofitApi.getInstance().getApiInterface().postSessionFeedback(meetingOrSessionId, body);
        call.enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                // Any successful HTTP answer counts as saved; the body is never read, so its
                // contents do not change the outcome.
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new RatingSavedEvent());
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
            }
        });
    }
}
