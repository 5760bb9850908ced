package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * How the logged-in user and a thing stand. ConnectionStatusDeserializer builds it from "status";
 * a status with no STATUS of the same name leaves getStatus() null.
 */
public class Connection implements Serializable {

    /**
     * The wire names let Gson's own enum reading, which ApiDeserializer's inner Gson uses for
     * BaseModel<Connection>, agree with ConnectionStatusDeserializer on the lower-case wire names.
     */
    public enum STATUS {
        @SerializedName("none") NONE,
        @SerializedName("interested") INTERESTED,
        @SerializedName("skipped") SKIPPED,
        @SerializedName("connected") CONNECTED
    }

    private STATUS status;

    public STATUS getStatus() {
        return status;
    }

    public Connection(String status) {
        for (STATUS value : STATUS.values()) {
            if (value.name().equalsIgnoreCase(status)) {
                this.status = value;
            }
        }
    }
}
