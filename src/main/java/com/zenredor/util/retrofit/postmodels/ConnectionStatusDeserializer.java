/*
 * Gson deserializer that builds a Connection from a JSON object by reading its "status" member as
 * a string and passing it to the Connection constructor; all other members of the object are
 * ignored.
 */
package com.zenredor.util.retrofit.postmodels;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.zenredor.util.retrofit.models.Connection;

import java.lang.reflect.Type;

public class ConnectionStatusDeserializer implements JsonDeserializer<Connection> {

    @Override
    public Connection deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        final JsonParser parser = new JsonParser();
        // to get a JsonObject from name/value-only JSON string
        JsonObject jsonObject = json.getAsJsonObject();
        // the "status" value as a JsonPrimitive
        JsonPrimitive jsonPrimitive = jsonObject.getAsJsonPrimitive("status");

        // The object must carry a primitive "status"; a number or boolean there is turned into its
        // string form.
        return new Connection(jsonPrimitive.getAsString());
    }
}
