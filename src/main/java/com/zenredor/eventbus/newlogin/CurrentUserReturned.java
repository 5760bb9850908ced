/*
 * Event carrying a UserLogged object, stored in a final field at construction and returned by
 * getUserLogged.
 */
package com.zenredor.eventbus.newlogin;

import com.zenredor.util.retrofit.models.UserLogged;

public class CurrentUserReturned {

    private final UserLogged userLogged;

    public CurrentUserReturned(UserLogged userLogged) {
        this.userLogged = userLogged;
    }

    public UserLogged getUserLogged() {
        return userLogged;
    }
}
