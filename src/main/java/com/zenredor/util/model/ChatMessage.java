/*
 * Models one chat message: sender, text, a creation time parsed from a string, and flags for a
 * pending add and a pending delete. getAgoText turns the creation time into a display label.
 * ChatMessageList clears the add flag and swaps in the server id once the add is confirmed.
 */
package com.zenredor.util.model;

import android.content.Context;
import android.text.format.DateUtils;

import dk.taltaren.utils.date.NDateParser;

import java.io.Serializable;
import java.util.Date;

/**
 * This model represents a single chat message.
 *
 * A message sent by the user can be kept as a loading item until the server
 * confirms it, after which loading is set to false.
 *
 */
public class ChatMessage implements Serializable {

    private boolean isFromYou = false;
    /**
     * Holds a client-side id until ChatMessageList.setLoadingForAddingFalse replaces it with the
     * server's id.
     */
    long id;
    long senderUserId;
    String message;
    private Date created;
    private boolean isLoadingForAdding;
    private boolean isLoadingForDeleting;
    private String from;

    public ChatMessage(long id, String from, long senderUserId, String message, String dateTime, boolean isFromYou, boolean isLoadingForAdding) {
        this.id = id;
        this.senderUserId = senderUserId;
        this.message = message;
        this.from = from;
        this.isFromYou = isFromYou;
        // The string is parsed once here; later reads use the Date.
        this.created = NDateParser.stringToDateDateAndTime(dateTime, null);
        this.isLoadingForAdding = isLoadingForAdding;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getSenderUserId() {
        return senderUserId;
    }

    public String getMessage() {
        return message;
    }

    public boolean isFromYou() {
        return isFromYou;
    }

    public boolean isLoadingForAdding() {
        return isLoadingForAdding;
    }

    public void setLoadingLoadingForAdding(boolean loading) {
        this.isLoadingForAdding = loading;
    }

    public boolean isLoadingForDeleting() {
        return isLoadingForDeleting;
    }

    public void setLoadingForDeleting(boolean loading) {
        this.isLoadingForDeleting = loading;
    }


    /**
     * Returns "" when there is no context. A message from today shows only the clock time; an
     * older one shows a date formatted with the abbreviated-month flag. isToday compares against
     * the device's current time in its default time zone.
     */
    public String getAgoText(Context context) {
        String agoText;
        if (context == null) return "";
        if (DateUtils.isToday(created.getTime())) {
            agoText = DateUtils.formatDateTime(context, created.getTime(), DateUtils.FORMAT_SHOW_TIME);
        } else {
            agoText = DateUtils.formatDateTime(context, created.getTime(), DateUtils.FORMAT_ABBREV_MONTH);

        }
        if (context != null) {
            return agoText;
        } else {
            return "";
        }
    }

}
