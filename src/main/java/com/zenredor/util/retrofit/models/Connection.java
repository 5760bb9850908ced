package com.zenredor.util.retrofit.models;

import java.io.Serializable;

/**
 * How the logged-in user and a thing stand. ConnectionStatusDeserializer builds it from "status";
 * a status with no STATUS of the same name leaves getStatus() null.
 */
public class Connection implements Serializable {

    public enum STATUS {
        NONE, INTERESTED, SKIPPED, CONNECTED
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
