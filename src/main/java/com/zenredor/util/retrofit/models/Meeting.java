/*
 * Represents one meeting, filled by Gson from JSON and also flattened into a Parcel. writeToParcel
 * writes the fields in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. Status is compared case-insensitively with two constants to tell
 * pending meetings from scheduled ones, and feedback ratings are looked up by user id, giving -1
 * when absent.
 */
package com.zenredor.util.retrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

/**
 * A 1:1 meeting between a requestor and a recipient. Dates are epoch seconds in timezone. It is
 * passed to the meeting screen as a Parcel and kept in a User as Serializable.
 */
public class Meeting implements Parcelable, Serializable {

    /**
     * These are the status values that isPending and isScheduled match; a meeting with status
     * "accepted" counts as scheduled.
     */
    public static final String MEETING_PENDING = "pending";
    public static final String MEETING_SCHEDULED = "accepted";

    @SerializedName("meeting_id")
    @Expose
    private int meetingId;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("requestor_id")
    @Expose
    private long requestorId;
    @SerializedName("recipient_id")
    @Expose
    private long recipientId;
    @SerializedName("requestor")
    @Expose
    private String requestor;
    @SerializedName("recipient")
    @Expose
    private String recipient;
    @SerializedName("date_start")
    @Expose
    private long dateStart;
    @SerializedName("date_end")
    @Expose
    private long dateEnd;
    @SerializedName("timezone")
    @Expose
    private String timezone;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("message")
    @Expose
    private String message;
    @SerializedName("need_reschedule")
    @Expose
    private boolean needReschedule;
    /** A user's rating by user id, as ScheduleItem's. */
    @SerializedName("feedback")
    @Expose
    private HashMap<String, Integer> feedback;

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected Meeting(Parcel in) {
        // Any change to this sequence must be mirrored in writeToParcel, or every later field
        // reads the wrong bytes.
        meetingId = in.readInt();
        status = in.readString();
        requestorId = in.readLong();
        recipientId = in.readLong();
        requestor = in.readString();
        recipient = in.readString();
        dateStart = in.readLong();
        dateEnd = in.readLong();
        timezone = in.readString();
        location = in.readString();
        message = in.readString();
        // The boolean travels as a byte, 1 for true and 0 for false, because writeToParcel stores
        // it that way.
        needReschedule = in.readByte() != 0;
        // A fresh map is filled here, so after unparcelling feedback is a non-null HashMap.
        feedback = new HashMap<>();
        // Integer's class loader is passed so the rating values can be rebuilt.
        in.readMap(feedback, Integer.class.getClassLoader());
    }

    public int getMeetingId() {
        return meetingId;
    }

    public String getStatus() {
        return status;
    }

    public long getRequestorId() {
        return requestorId;
    }

    public long getRecipientId() {
        return recipientId;
    }

    public String getRequestor() {
        return requestor;
    }

    public String getRecipient() {
        return recipient;
    }

    public long getDateStart() {
        return dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getLocation() {
        return location;
    }

    public String getMessage() {
        return message;
    }

    /** The user's rating of the meeting, -1 when not rated. */
    public int getFeedback(String userId) {
        // Keys are strings, so a numeric user id must be turned into text first. With feedback
        // {"42": 4}, getFeedback("42") gives 4 and getFeedback("7") gives -1, as does any id when
        // the map is null.
        Integer value = feedback == null ? null : feedback.get(userId);
        return value == null ? -1 : value;
    }

    public boolean isNeedReschedule() {
        return needReschedule;
    }

    /**
     * The constant is the receiver, so a null status gives false here and in isScheduled.
     */
    public boolean isPending() {
        return MEETING_PENDING.equalsIgnoreCase(status);
    }

    public boolean isScheduled() {
        return MEETING_SCHEDULED.equalsIgnoreCase(status);
    }

    @Override
    public int describeContents() {
        // 0 declares that the Parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes in the order the Parcel constructor reads; a new field must go in at the same
        // place in both.
        dest.writeInt(meetingId);
        dest.writeString(status);
        dest.writeLong(requestorId);
        dest.writeLong(recipientId);
        dest.writeString(requestor);
        dest.writeString(recipient);
        dest.writeLong(dateStart);
        dest.writeLong(dateEnd);
        dest.writeString(timezone);
        dest.writeString(location);
        dest.writeString(message);
        dest.writeByte((byte) (needReschedule ? 1 : 0));
        dest.writeMap(feedback);
    }

    /**
     * The Parcelable contract looks up this static CREATOR to rebuild a Meeting from a Parcel and
     * to size arrays of them.
     */
    public static final Parcelable.Creator<Meeting> CREATOR = new Parcelable.Creator<Meeting>() {
        @Override
        public Meeting createFromParcel(Parcel in) {
            return new Meeting(in);
        }

        @Override
        public Meeting[] newArray(int size) {
            return new Meeting[size];
        }
    };
}
