package com.zenredor.util.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingCardModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.Container;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserJobIndustry;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.ConnectionStatusDeserializer;
import com.zenredor.util.retrofit.postmodels.JobIndustryDeserializer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The Gson rules every API answer is read with. */
@RunWith(RobolectricTestRunner.class)
public class ApiGsonTest {

    // Registered as RetrofitApi registers them; RetrofitApi itself is not in the build yet.
    private final Gson gson = new GsonBuilder()
            .setLenient()
            .registerTypeAdapter(Connection.class, new ConnectionStatusDeserializer())
            .registerTypeAdapter(UserJobIndustry.class, new JobIndustryDeserializer())
            .registerTypeAdapter(BaseModel.class, new ApiDeserializer<BaseModel>())
            .registerTypeAdapter(BaseArrayModel.class, new ApiDeserializer<BaseArrayModel>())
            .registerTypeAdapter(BaseThingCardModel.class, new MatchDeserializer())
            .registerTypeAdapter(BaseThingModel.class, new ThingDeserializer())
            .create();

    private static final String THING = "{\"id\": 7, \"name\": \"Ada\", \"job_industry\": \"Retail\"}";

    @Test
    public void envelopesCarryTheirDataAndTheJobIndustry() {
        BaseModel<UserLogged> login = gson.fromJson("{\"data\": {\"id\": 3, \"access_token\": \"t\", \"current_container_id\": 5}}",
                new TypeToken<BaseModel<UserLogged>>() {}.getType());
        assertEquals("t", login.data.getAccessToken());
        assertEquals(5, login.data.getCurrentContainerId());

        BaseArrayModel<Container> containers = gson.fromJson("{\"data\": [{\"id\": 1}, {\"id\": 2}]}",
                new TypeToken<BaseArrayModel<Container>>() {}.getType());
        assertEquals(2, containers.data.get(1).getId());

        User thing = gson.fromJson("{\"data\": " + THING + "}", BaseThingModel.class).data;
        assertEquals("Retail", thing.getJobIndustry().getJobIndustry());
        User card = gson.fromJson("{\"data\": [" + THING + "]}", BaseThingCardModel.class).data.get(0);
        assertEquals(Long.valueOf(7), card.getId());
        assertEquals("Retail", card.getJobIndustry().getJobIndustry());
    }

    @Test
    public void connectionStatusReadsAlikeInTheEnvelopeAndAlone() {
        for (Connection.STATUS status : Connection.STATUS.values()) {
            String json = "{\"status\": \"" + status.name().toLowerCase() + "\"}";
            assertEquals(status, gson.fromJson(json, Connection.class).getStatus());
            BaseModel<Connection> answer = gson.fromJson("{\"data\": " + json + "}",
                    new TypeToken<BaseModel<Connection>>() {}.getType());
            assertEquals(status, answer.data.getStatus());
        }
        assertNull(gson.fromJson("{\"status\": \"blocked\"}", Connection.class).getStatus());
    }

    @Test
    public void malformedAnswersFail() {
        assertThrows(JsonParseException.class, () -> gson.fromJson("[]", BaseModel.class));
        assertThrows(RuntimeException.class, () -> gson.fromJson("{}", Connection.class));
    }
}
