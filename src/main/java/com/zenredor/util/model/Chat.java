package com.zenredor.util.model;

import dk.taltaren.utils.date.NDateParser;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Class representing one chat with a user.
 *
 */
public class Chat implements Comparable<Chat>, Serializable {

    private long id;
    private User connection;
    private int newMessagesCount;
    private String lastMessageSentDateTime;
    private String lastMessageSent;
    private Calendar lastMessageSentCal;

    private ChatMessageList messageList;

    /**
     * The id comes from the connection and stays 0 when the connection is null. A date that fails
     * to parse is only logged and leaves lastMessageSentCal null, so the chat then sorts after
     * chats with a parsed date.
     */
    public Chat(User connection, ChatMessageList messageList, int newMessagesCount, String lastMessageSentDateTime, String lastMessageSent) {
        if (connection != null) {
            this.id = connection.getId();
        }
        this.connection = connection;

        this.messageList = messageList;
        this.newMessagesCount = newMessagesCount;
        this.lastMessageSentDateTime = lastMessageSentDateTime;
        this.lastMessageSent = lastMessageSent;
        if (lastMessageSentDateTime != null) {
            try {
                lastMessageSentCal = NDateParser.stringToCalendar(lastMessageSentDateTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Copies every field from the given chat except the message list, which is replaced only when
     * the incoming list is non-null and non-empty. This keeps already loaded messages when a
     * summary update carries none.
     */
    public void update(Chat chat) {
        this.id = chat.getId();
        this.connection = chat.getConnection();
        this.newMessagesCount = chat.getNewMessagesCount();
        this.lastMessageSentDateTime = chat.getLastMessageSentDateTime();
        this.lastMessageSent = chat.getLastMessageSent();
        if (chat.getChatMessageList() != null && chat.getChatMessageList().size() > 0) {
            this.messageList = chat.getChatMessageList();
        }
        // Takes the other chat's parsed Calendar as is instead of parsing the date string again.
        this.lastMessageSentCal = chat.getLastMessageSentCal();
    }


    public long getId() {
        return id;
    }

    public User getConnection() {
        return connection;
    }

    public ChatMessageList getChatMessageList() {
        return messageList;
    }

    public int getNewMessagesCount() {
        return newMessagesCount;
    }

    public void setNewMessagesCount(int newMessagesCount) {
        this.newMessagesCount = newMessagesCount;
    }

    public String getLastMessageSentDateTime() {
        return lastMessageSentDateTime;
    }

    public String getLastMessageSent() {
        return lastMessageSent;
    }

    public Calendar getLastMessageSentCal() {
        return lastMessageSentCal;
    }

    public String getLastMessageSentDateTimePretty() {
        if (lastMessageSentCal == null) {
            return null;
        } else {
            // Day without a leading zero, abbreviated month and four-digit year, in the device
            // locale.
            return new SimpleDateFormat("d MMM yyyy", Locale.getDefault()).format(lastMessageSentCal.getTime());
        }
    }

    /**
     * messageList must be non-null here. Removes every message still marked as loading for adding.
     */
    public void clearAddedForLoading() {
        // Iterate backwards so removals don't skip the following item
        for (int i = messageList.size() - 1; i >= 0; i--) {
            if (messageList.get(i).isLoadingForAdding()) {
                messageList.remove(i);
            }
        }
    }

    /**
     * Orders newest first. A chat without a parsed date goes after chats that have one.
     */
    @Override
    public int compareTo(Chat comingChat) {
        if (comingChat.getLastMessageSentCal() == null) {
            return -1;
        } else if (getLastMessageSentCal() == null) {
            return 1;
        } else {
            // The comparison runs from the other chat to this one, so later times sort first
            // (descending).
            return comingChat.getLastMessageSentCal().compareTo(getLastMessageSentCal());
        }
    }

}
