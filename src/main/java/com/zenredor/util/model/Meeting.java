/*
 * Holds one meeting's numeric id, exposed read-only through getId.
 */
package com.zenredor.util.model;

import java.io.Serializable;

public class Meeting implements Serializable {

    private long id;

    public long getId() {
        return id;
    }
}
