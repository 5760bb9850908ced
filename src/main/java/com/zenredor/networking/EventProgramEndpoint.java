/*
 * Sends session-recommendation, event-program and schedule requests through the shared Retrofit
 * interface and reports outcomes by posting events on the default EventBus instead of returning
 * values. loadEventProgram fetches the program for the user's current container. On success it
 * rebuilds the App.data cache, grouping items by the calendar day they start on, and only then
 * posts EventProgramLoadedEvent. The skip, add and remove calls are static and post an
 * ApiCallFailedEvent tagged with their own TAG constant when they fail. All requests are enqueued,
 * so results arrive later in Retrofit callbacks.
 */
package com.zenredor.networking;

import android.text.TextUtils;

import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.EventProgramAvailableEvent;
import com.zenredor.eventbus.EventProgramLoadedEvent;
import com.zenredor.eventbus.NoEventProgramEvent;
import com.zenredor.eventbus.SessionAddedEvent;
import com.zenredor.eventbus.SessionLimitReachedEvent;
import com.zenredor.eventbus.SessionRemovedEvent;
import com.zenredor.eventbus.SessionSkippedEvent;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.postmodels.PostManualSessionAdded;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EventProgramEndpoint {


    /**
     * These tags are carried by ApiCallFailedEvent so that a single subscriber can tell which
     * request failed.
     */
    public static final String TAG_SKIP_RECOMMENDED_SESSION = "TAG_SKIP_RECOMMENDED_SESSION";
    public static final String TAG_ADD_SESSION_REQUEST = "TAG_ADD_SESSION_REQUEST";
    public static final String TAG_REMOVE_SESSION_REQUEST = "TAG_REMOVE_SESSION_REQUEST";

    private static EventProgramEndpoint instance;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static EventProgramEndpoint getInstance() {
        if (instance == null) {
            instance = new EventProgramEndpoint();
        }
        return instance;
    }

    private EventProgramEndpoint() {
    }

    /// SESSION RECOMMENDATIONS
    public static void skipRecommendedSession(final String sessionId) {
        RetrofitApi.getInstance().getApiInterface().skipRecommendedSession(sessionId).enqueue(new retrofit2.Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                // Any 2xx response posts SessionSkippedEvent; non-2xx responses and transport
                // failures post the same tagged failure event.
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new SessionSkippedEvent());
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_SKIP_RECOMMENDED_SESSION));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_SKIP_RECOMMENDED_SESSION));
            }
        });
    }

    /// EVENT PROGRAMS FOR USERS
    public void loadEventProgram() {
        // Without a user there is no container id to request, so subscribers get a failed load at
        // once and no request is sent.
        if (App.data.getUser() == null) {
            EventBus.getDefault().post(new EventProgramLoadedEvent(false));
            return;
        }

        RetrofitApi.getInstance().getApiInterface().getEventProgram(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseArrayModel<EventProgramItem>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<EventProgramItem>> call, Response<BaseArrayModel<EventProgramItem>> response) {
                if (response.isSuccessful()) {
                    // An empty list posts NoEventProgramEvent and a non-empty one posts
                    // EventProgramAvailableEvent; in both cases the cache is rebuilt and a
                    // successful load is posted afterwards.
                    if (response.body().data.isEmpty()) {
                        EventBus.getDefault().post(new NoEventProgramEvent());
                    } else {
                        EventBus.getDefault().post(new EventProgramAvailableEvent());
                    }
                    // Runs before EventProgramLoadedEvent(true) is posted, so handlers of that
                    // event read the rebuilt cache.
                    processEventProgram(response.body().data);
                    EventBus.getDefault().post(new EventProgramLoadedEvent(true));
                } else {
                    EventBus.getDefault().post(new EventProgramLoadedEvent(false));
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<EventProgramItem>> call, Throwable t) {
                EventBus.getDefault().post(new EventProgramLoadedEvent(false));
                // A failed load is posted first; a NoInternetException is then also posted as an
                // event, while other throwables are only printed.
                if (t instanceof NoInternetException) {
                    EventBus.getDefault().post(new NoInternetException());
                } else {
                    t.printStackTrace();
                }
            }
        });
    }

    private void processEventProgram(ArrayList<EventProgramItem> items) {
        // The cache is cleared before the null check, so a null list leaves an empty cache rather
        // than days from an earlier load.
        App.data.clearCachedEventProgram();

        if (items == null) return;

        Calendar c;
        Date date;
        for (EventProgramItem item : items) {
            try {
                date = new Date(item.getDateStart() * 1000); // seconds to millisec
                c = Calendar.getInstance();
                c.setTime(date);
                try {
                    // Setting the zone after setTime keeps the same instant but makes the YEAR,
                    // MONTH and DAY fields read in the item's zone. A blank zone keeps the device
                    // default, and an id TimeZone does not recognise yields GMT instead of
                    // throwing.
                    if (!TextUtils.isEmpty(item.getTimezone())) {
                        c.setTimeZone(TimeZone.getTimeZone(item.getTimezone()));
                    }
                } catch (Exception ignore) {
                    ignore.printStackTrace();
                }

                // Builds a midnight key in the device's default zone from the day read in the
                // item's zone. For example, an item starting at 23:30 on the 4th in its own zone
                // is keyed to the 4th even where that instant is already the 5th.
                GregorianCalendar greg = new GregorianCalendar(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

                // A new day list is handed to addEventProgramItems while still empty and the item
                // is added afterwards, so the item reaches the cache only through that list
                // reference.
                List<EventProgramItem> list = App.data.getEventProgram(greg.getTime());
                if (list == null) {
                    list = new ArrayList<>();
                    App.data.addEventProgramItems(greg.getTime(), list);
                }
                list.add(item);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }
        }
    }


    /// EVENT PROGRAMS CRUDS
    public static void addToSchedule(final String sessionId, final boolean isFromEventProgram) {
        // Returns silently without posting any event when there is no user.
        if (App.data.getUser() == null) return;

        // The request body carries the isFromEventProgram flag, and the user id is sent as a
        // string.
        RetrofitApi.getInstance().getApiInterface().putJoinSession(sessionId, String.valueOf(App.getCurrentUserId()), new PostManualSessionAdded(isFromEventProgram)).enqueue(new retrofit2.Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                if (response.isSuccessful()) {
                    // A successful add posts SessionAddedEvent only when it came from the event
                    // program; other callers get no success event.
                    if (isFromEventProgram) {
                        EventBus.getDefault().post(new SessionAddedEvent(sessionId));
                    }
                } else {
                    // HTTP 409 is reported as SessionLimitReachedEvent; any other error code, and
                    // any transport failure, posts the tagged add failure.
                    if (response.code() == 409) {
                        EventBus.getDefault().post(new SessionLimitReachedEvent());
                    } else {
                        EventBus.getDefault().post(new ApiCallFailedEvent(TAG_ADD_SESSION_REQUEST));
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_ADD_SESSION_REQUEST));
            }
        });
    }

    public static void removeFromSchedule(final String sessionId) {
        // Returns silently when there is no user; on success the removed session id travels in
        // SessionRemovedEvent.
        if (App.data.getUser() == null) return;

        RetrofitApi.getInstance().getApiInterface().deleteRemoveSession(sessionId, String.valueOf(App.getCurrentUserId())).enqueue(new retrofit2.Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new SessionRemovedEvent(sessionId));
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_REMOVE_SESSION_REQUEST));
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_REMOVE_SESSION_REQUEST));
            }
        });
    }
}
