/*
 * Holds one conversation row of the chat list as Gson maps it from JSON through the SerializedName
 * keys. Plain getters and setters let screens read the row and update it in place. Because it is
 * Serializable, its fields are kept to Long, String, long and int values.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A conversation in the chat list. lastMessageDate is in epoch seconds; lastMessageIsRead is 0 or 1.
 */
public class ChatItem implements Serializable {

    /**
     * A boxed Long, so it stays null when the JSON has no thing_id; the primitive fields below
     * fall back to 0 instead.
     */
    @SerializedName("thing_id")
    @Expose
    private Long thingId;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("picture_url")
    @Expose
    private String pictureUrl;
    @SerializedName("last_message")
    @Expose
    private String lastMessage;
    @SerializedName("last_message_date")
    @Expose
    private long lastMessageDate;
    @SerializedName("last_message_is_read")
    @Expose
    private int lastMessageIsRead;
    @SerializedName("new_messages_count")
    @Expose
    private int newMessagesCount;

    public Long getThingId() {
        return thingId;
    }

    public void setThingId(Long thingId) {
        this.thingId = thingId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public long getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(long lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    /**
     * The read flag has only a setter; this class writes the value but never returns it.
     */
    public void setLastMessageIsRead(int lastMessageIsRead) {
        this.lastMessageIsRead = lastMessageIsRead;
    }

    public int getNewMessagesCount() {
        return newMessagesCount;
    }

    public void setNewMessagesCount(int newMessagesCount) {
        this.newMessagesCount = newMessagesCount;
    }
}
