package com.zenredor.util.retrofit;

import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.ConfigCallResultApplication;

import retrofit2.Call;
import retrofit2.http.GET;

/**
 * The unversioned API (RetrofitApi.API_BASEURL_NON_VERSIONED).
 */
public interface ApiEndpointsNonVersioned {

    /** The app config, which Properties.createProperties reads. Sent without auth headers. */
    @GET("config")
    Call<BaseModel<ConfigCallResultApplication>> getConfig();
}
