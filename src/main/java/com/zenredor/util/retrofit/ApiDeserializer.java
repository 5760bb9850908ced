/*
 * Deserializes a JSON object into T by parsing it again with a new lenient Gson that knows only
 * the job-industry adapter. Because of this, the outer Gson's adapter for T is not called a second
 * time. Arrays and primitives make getAsJsonObject throw.
 */
package com.zenredor.util.retrofit;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.zenredor.util.retrofit.models.UserJobIndustry;
import com.zenredor.util.retrofit.postmodels.JobIndustryDeserializer;

import java.lang.reflect.Type;

public class ApiDeserializer <T> implements JsonDeserializer<T> {

    @Override
    public T deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {

        final JsonObject jsonObject = json.getAsJsonObject();

        // Built on each call, so adapters registered on the outer Gson do not apply to fields
        // nested inside T.
        Gson gson = new GsonBuilder()
                .setLenient()
                .registerTypeAdapter(UserJobIndustry.class, new JobIndustryDeserializer())
                .create();

        return gson.fromJson(jsonObject, typeOfT);
    }
}
