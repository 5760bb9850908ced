/*
 * Represents one schedule row, filled by Gson and also carried through a Parcel. writeToParcel
 * writes every field in a fixed order, and the Parcel constructor, reached through CREATOR, reads
 * them back in that same order. Four case-insensitive tests on the type string tell which kind of
 * row it is. The integer flags count as true only when they equal 1, and feedback ratings are
 * looked up by user id, giving -1 when absent.
 */
package com.zenredor.util.retrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * One row of "my schedule": a meeting, a session, a team meeting or a workshop. The is_ flags
 * are 0 or 1; feedback maps user ids to their rating. It is passed to the session screen as a Parcel.
 */
public class ScheduleItem implements Parcelable {

    /**
     * Public so callers can compare with or send the team-meeting type; isTeamMeeting matches it
     * ignoring case.
     */
    public static final String TYPE_TEAM_MEETING = "team_meeting";

    @SerializedName("id")
    @Expose
    private String id;
    @SerializedName("title")
    @Expose
    private String title;
    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("type")
    @Expose
    private String type;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("color")
    @Expose
    private String color;
    @SerializedName("date_start")
    @Expose
    private long dateStart;
    @SerializedName("date_end")
    @Expose
    private long dateEnd;
    @SerializedName("timezone")
    @Expose
    private String timezone;
    @SerializedName("organizer_email")
    @Expose
    private String organizerEmail;
    @SerializedName("attendees")
    @Expose
    private ArrayList<ScheduleAttendee> attendees;
    /**
     * Declared as a Map; the Parcel constructor always refills it as a HashMap.
     */
    @SerializedName("feedback")
    @Expose
    private Map<String, Integer> feedback;
    /**
     * The flags stay ints, so they pass through writeInt and readInt unchanged; the getters turn
     * them into booleans.
     */
    @SerializedName("is_meeting")
    @Expose
    private int isMeeting;
    @SerializedName("is_seen")
    @Expose
    private int isSeen;
    @SerializedName("is_attending")
    @Expose
    private int isAttending;
    @SerializedName("is_requestor")
    @Expose
    private int isRequestor;
    @SerializedName("is_recommended")
    @Expose
    private int isRecommended;
    @SerializedName("need_reschedule")
    @Expose
    private int needsReschedule;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getStatus() {
        return status;
    }

    public String getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getColor() {
        return color;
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

    public String getOrganizerEmail() {
        return organizerEmail;
    }

    public ArrayList<ScheduleAttendee> getAttendees() {
        return attendees;
    }

    /**
     * Only exactly 1 counts as true, so 0, 2 or a missing key all give false.
     */
    public boolean isMeeting() {
        return isMeeting == 1;
    }

    public boolean isSeen() {
        return isSeen == 1;
    }

    public boolean isAttending() {
        return isAttending == 1;
    }

    public boolean isRequestor() {
        return isRequestor == 1;
    }

    public boolean isRecommended() {
        return isRecommended == 1;
    }

    /**
     * Reads the fields in the order writeToParcel writes them.
     */
    protected ScheduleItem(Parcel in) {
        // This sequence must match writeToParcel exactly; one field read out of place shifts every
        // later value.
        id = in.readString();
        title = in.readString();
        status = in.readString();
        type = in.readString();
        location = in.readString();
        color = in.readString();
        dateStart = in.readLong();
        dateEnd = in.readLong();
        timezone = in.readString();
        organizerEmail = in.readString();
        // The list is created here and filled by readList, which needs ScheduleAttendee's class
        // loader to rebuild the attendees. After unparcelling, attendees is a non-null list.
        attendees = new ArrayList<>();
        in.readList(attendees, ScheduleAttendee.class.getClassLoader());
        feedback = new HashMap<>();
        // As with attendees, feedback becomes a non-null map after unparcelling, with its rating
        // values read through Integer's class loader.
        in.readMap(feedback, Integer.class.getClassLoader());
        isMeeting = in.readInt();
        isSeen = in.readInt();
        isAttending = in.readInt();
        isRequestor = in.readInt();
        isRecommended = in.readInt();
        needsReschedule = in.readInt();
    }

    /**
     * Takes the raw int, so passing anything but 1 makes isRecommended return false.
     */
    public void setRecommended(int isRecommended) {
        this.isRecommended = isRecommended;
    }

    public boolean isNeedsReschedule() {
        return needsReschedule == 1;
    }

    /**
     * The type tests ignore case and give false on a null type. "Meeting" passes isRegularMeeting,
     * while "team_meeting" passes only isTeamMeeting, so no type passes more than one test.
     */
    public boolean isRegularMeeting() {
        return "meeting".equalsIgnoreCase(type);
    }

    public boolean isSession() {
        return "session".equalsIgnoreCase(type);
    }

    public boolean isTeamMeeting() {
        return TYPE_TEAM_MEETING.equalsIgnoreCase(type);
    }

    public boolean isWorkshop() {
        return "workshop".equalsIgnoreCase(type);
    }

    /**
     * The rating the given user gave this item, or -1 when there is none.
     */
    public int getFeedback(String userId) {
        // With feedback {"u1": 3}, getFeedback("u1") returns 3 and getFeedback("u2") returns -1;
        // any id returns -1 when the map is null.
        Integer value = feedback == null ? null : feedback.get(userId);
        return value == null ? -1 : value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here defines the Parcel layout that the constructor reads; a new field must go
        // in at the same place in both.
        dest.writeString(id);
        dest.writeString(title);
        dest.writeString(status);
        dest.writeString(type);
        dest.writeString(location);
        dest.writeString(color);
        dest.writeLong(dateStart);
        dest.writeLong(dateEnd);
        dest.writeString(timezone);
        dest.writeString(organizerEmail);
        // writeList writes each attendee in its Serializable form, which is why ScheduleAttendee
        // implements Serializable.
        dest.writeList(attendees);
        dest.writeMap(feedback);
        dest.writeInt(isMeeting);
        dest.writeInt(isSeen);
        dest.writeInt(isAttending);
        dest.writeInt(isRequestor);
        dest.writeInt(isRecommended);
        dest.writeInt(needsReschedule);
    }

    /**
     * The Parcelable contract finds this static CREATOR to rebuild items from a Parcel and to make
     * arrays of them.
     */
    public static final Parcelable.Creator<ScheduleItem> CREATOR = new Parcelable.Creator<ScheduleItem>() {
        @Override
        public ScheduleItem createFromParcel(Parcel in) {
            return new ScheduleItem(in);
        }

        @Override
        public ScheduleItem[] newArray(int size) {
            return new ScheduleItem[size];
        }
    };
}
