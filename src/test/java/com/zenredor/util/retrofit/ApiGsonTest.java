/*
 * Reads JSON answers through the body converter that the app's own Retrofit instance builds for a
 * given type, so every check here runs under the same Gson rules as the client. The tests cover
 * the data envelopes around one object and around an array, the job industry nested in a user, and
 * the connection status enum both alone and inside an envelope. They also check that two malformed
 * answers raise an exception.
 */
package com.zenredor.util.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.reflect.TypeToken;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserLogged;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.Converter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Gson rules every API answer is read with. */
@RunWith(RobolectricTestRunner.class)
public class ApiGsonTest {

    /** An answer read as the app's client reads it: through RetrofitApi's own Gson set-up. */
    private static <T> T read(String json, Type type) throws IOException {
        // An empty annotation array asks Retrofit for the plain body converter of the type. The
        // converter factories come from the shared RetrofitApi instance, so any change to its Gson
        // set-up shows up in these tests.
        Converter<ResponseBody, T> converter = RetrofitApi.getInstance().getRetrofit().responseBodyConverter(type, new Annotation[0]);
        // The body is labelled application/json. The converter parses it into the requested type,
        // and the caller's assignment or cast fixes T.
        return converter.convert(ResponseBody.create(MediaType.get("application/json"), json));
    }

    /**
     * One user as the server sends it, with job_industry as a bare string. The assertions read it
     * back through getJobIndustry().getJobIndustry(), so the Gson rules must turn that string into
     * the nested object.
     */
    private static final String THING = "{\"id\": 7, \"name\": \"Ada\", \"job_industry\": \"Retail\"}";

    @Test
    public void envelopesCarryTheirDataAndTheJobIndustry() throws IOException {
        // Snake_case keys must land behind the camel-case getters: access_token gives "t" and
        // current_container_id gives 5.
        BaseModel<UserLogged> login = read("{\"data\": {\"id\": 3, \"access_token\": \"t\", \"current_container_id\": 5}}",
                new TypeToken<BaseModel<UserLogged>>() {}.getType());
        assertEquals("t", login.data.getAccessToken());
        assertEquals(5, login.data.getCurrentContainerId());

        // The anonymous TypeToken subclass keeps the generic argument, so Gson reads each array
        // element as a Container. data.get(1) is the second element, whose id is 2.
        BaseArrayModel<Container> containers = read("{\"data\": [{\"id\": 1}, {\"id\": 2}]}",
                new TypeToken<BaseArrayModel<Container>>() {}.getType());
        assertEquals(2, containers.data.get(1).getId());

        // Both thing models are read by plain class. Each must give the same job industry: once
        // from a single data object and once from the first element of a data array.
        User thing = ((BaseThingModel) read("{\"data\": " + THING + "}", BaseThingModel.class)).data;
        assertEquals("Retail", thing.getJobIndustry().getJobIndustry());
        User card = ((BaseThingCardModel) read("{\"data\": [" + THING + "]}", BaseThingCardModel.class)).data.get(0);
        assertEquals(Long.valueOf(7), card.getId());
        assertEquals("Retail", card.getJobIndustry().getJobIndustry());
    }

    @Test
    public void connectionStatusReadsAlikeInTheEnvelopeAndAlone() throws IOException {
        for (Connection.STATUS status : Connection.STATUS.values()) {
            // The JSON value is the constant's name in lower case, so each enum constant must map
            // back from its lower-case form. The loop checks every constant both bare and inside a
            // data envelope.
            String json = "{\"status\": \"" + status.name().toLowerCase() + "\"}";
            assertEquals(status, ((Connection) read(json, Connection.class)).getStatus());
            BaseModel<Connection> answer = read("{\"data\": " + json + "}",
                    new TypeToken<BaseModel<Connection>>() {}.getType());
            assertEquals(status, answer.data.getStatus());
        }
        // A status string that matches no constant is read without an error, and the status is
        // left null.
        assertNull(((Connection) read("{\"status\": \"blocked\"}", Connection.class)).getStatus());
    }

    @Test
    public void malformedAnswersFail() {
        // An array where an object is expected, and an object with no status, must both throw. Any
        // RuntimeException is accepted, not one particular Gson type.
        assertThrows(RuntimeException.class, () -> read("[]", BaseModel.class));
        assertThrows(RuntimeException.class, () -> read("{}", Connection.class));
    }
}
