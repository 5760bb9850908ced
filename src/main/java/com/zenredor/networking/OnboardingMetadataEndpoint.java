/*
 * Loads the metadata fields of the user's current container and the values that can be picked for
 * one field, caching both in App.data. It also reads, replaces or deletes the user's own values of
 * a field. Each request is enqueued and answered by one EventBus event: either a success event or
 * ApiCallFailedEvent with one of the tags below. Only getOnboardingMetadata needs a user in
 * App.data; the per-field calls need only a field id. The user's values arrive as plain texts,
 * which OnboardingMetadataValue matches to a field's values by their text.
 */
package com.zenredor.networking;

import com.zenredor.App;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.onboarding.MetadataLoadedEvent;
import com.zenredor.eventbus.onboarding.MetadataValuesLoadedEvent;
import com.zenredor.eventbus.onboarding.UserMetadataSavedEvent;
import com.zenredor.eventbus.onboarding.UserMetadataValuesLoadedEvent;
import com.zenredor.metadata.OnboardingMetadata;
import com.zenredor.metadata.OnboardingMetadataValue;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.MessageReturn;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The profile metadata fields of the current container, their values and the user's choices.
 * Results reach callers only as EventBus events and the caches in App.data.
 */
public class OnboardingMetadataEndpoint {

    /**
     * TAG_GET_METADATA_VALUES is shared by getMetadataValues and getUserMetadataValues, so a
     * failure with this tag may come from either call. The save tag covers both
     * setUserMetadataValues and deleteUserMetadataValues.
     */
    public static final String TAG_GET_METADATA = "TAG_GET_METADATA";
    public static final String TAG_GET_METADATA_VALUES = "TAG_GET_METADATA_VALUES";
    public static final String TAG_SAVE_METADATA_VALUES = "TAG_SAVE_METADATA_VALUES";

    /**
     * Returns false, sending nothing, when there is no user; callers then read the cached fields.
     * Otherwise the fields are cached and MetadataLoadedEvent follows.
     */
    public static boolean getOnboardingMetadata() {
        // A user is needed because the container id is read from it rather than from
        // App.data.getContainer.
        if (App.data.getUser() == null) return false;

        RetrofitApi.getInstance().getApiInterface().getOnboardingMetadata(App.data.getUser().getCurrentContainerId()).enqueue(new Callback<BaseArrayModel<OnboardingMetadata>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<OnboardingMetadata>> call, Response<BaseArrayModel<OnboardingMetadata>> response) {
                // A 2xx answer with null data counts as a failure here, so the cached fields are
                // only ever replaced by a non-null list.
                if (response.isSuccessful() && response.body().data != null) {
                    App.data.setCachedOnboardingMetadata(response.body().data);
                    EventBus.getDefault().post(new MetadataLoadedEvent());
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_METADATA));
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<OnboardingMetadata>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_METADATA));
            }
        });
        // True means only that the request was enqueued; whether it succeeded is known later from
        // the event.
        return true;
    }

    /**
     * The values to pick from, cached under the field's id before MetadataValuesLoadedEvent.
     */
    public static void getMetadataValues(final int metadataId) {
        // metadataId is final so the callback can cache the answer under the id that was asked
        // for; no field id is read from the response.
        RetrofitApi.getInstance().getApiInterface().getMetadataValues(metadataId).enqueue(new Callback<BaseArrayModel<OnboardingMetadataValue>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<OnboardingMetadataValue>> call, Response<BaseArrayModel<OnboardingMetadataValue>> response) {
                if (response.isSuccessful() && response.body().data != null) {
                    // The values are cached before the event is posted, so a
                    // MetadataValuesLoadedEvent subscriber can read them from App.data; the event
                    // itself names no field.
                    App.data.setMetadataValues(metadataId, response.body().data);
                    EventBus.getDefault().post(new MetadataValuesLoadedEvent());
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_METADATA_VALUES));
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<OnboardingMetadataValue>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_METADATA_VALUES));
            }
        });
    }

    /**
     * The user's stored values of the field, as texts.
     */
    public static void getUserMetadataValues(int metadataId) {
        // Nothing is cached here, and the texts travel only inside UserMetadataValuesLoadedEvent.
        // Any 2xx answer is passed on with whatever data it holds, even none.
        RetrofitApi.getInstance().getApiInterface().getUserMetadataValues(metadataId).enqueue(new Callback<BaseArrayModel<String>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<String>> call, Response<BaseArrayModel<String>> response) {
                if (response.isSuccessful()) {
                    EventBus.getDefault().post(new UserMetadataValuesLoadedEvent(response.body().data));
                } else {
                    EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_METADATA_VALUES));
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<String>> call, Throwable t) {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_GET_METADATA_VALUES));
            }
        });
    }

    /**
     * Sends the given texts for the field. The outcome arrives through savedCallback as either
     * UserMetadataSavedEvent or a failure with the save tag.
     */
    public static void setUserMetadataValues(int metadataId, List<String> values) {
        RetrofitApi.getInstance().getApiInterface().putUserMetadataValues(metadataId, values).enqueue(savedCallback);
    }

    /**
     * Clearing a field reports success with the same UserMetadataSavedEvent as saving, so
     * listeners cannot tell the two apart.
     */
    public static void deleteUserMetadataValues(int metadataId) {
        RetrofitApi.getInstance().getApiInterface().deleteUserMetadataValues(metadataId).enqueue(savedCallback);
    }

    /**
     * One callback instance serves both write calls. It keeps no per-call data, and any 2xx counts
     * as saved without the body being read.
     */
    private static final Callback<BaseModel<MessageReturn>> savedCallback = new Callback<BaseModel<MessageReturn>>() {
        @Override
        public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
            if (response.isSuccessful()) {
                EventBus.getDefault().post(new UserMetadataSavedEvent());
            } else {
                EventBus.getDefault().post(new ApiCallFailedEvent(TAG_SAVE_METADATA_VALUES));
            }
        }

        @Override
        public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
            EventBus.getDefault().post(new ApiCallFailedEvent(TAG_SAVE_METADATA_VALUES));
        }
    };
}
