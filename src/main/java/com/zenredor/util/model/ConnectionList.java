/*
 * Holds connections with lookup and removal by id, each a linear scan that stops at the first
 * match. getById returns null and removeById returns false when nothing matches.
 */
package com.zenredor.util.model;

import dk.taltaren.models.NArrayList;

import java.util.Collection;

/**
 * Model representing a list of connections
 *
 */
public class ConnectionList extends NArrayList<Connection> {

    public ConnectionList() {
    }

    /**
     * Copies from any Connection collection through setList.
     */
    public ConnectionList(Collection<? extends Connection> source) {
        setList(source);
    }

    public Connection getById(long id) {
        for (Connection connection : this) {
            if (connection.getId() == id) {
                return connection;
            }
        }
        return null;
    }

    public boolean removeById(long id) {
        for (Connection connection : this) {
            if (connection.getId() == id) {
                remove(connection);
                return true;
            }
        }
        return false;
    }

}
