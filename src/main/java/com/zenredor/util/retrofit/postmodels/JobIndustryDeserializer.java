package com.zenredor.util.retrofit.postmodels;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.zenredor.util.retrofit.models.UserJobIndustry;

import java.lang.reflect.Type;

/**
 * The wire sends a thing's job industry as a plain string ("job_industry": "Retail"); this wraps it.
 */
public class JobIndustryDeserializer implements JsonDeserializer<UserJobIndustry> {

    @Override
    public UserJobIndustry deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        return new UserJobIndustry(json.getAsString());
    }
}
