/*
 * Models one program session that Gson reads from JSON and that Android components pass between
 * them as a Parcelable, with plain getters and setters around the fields. writeToParcel and the
 * Parcel constructor work as a pair: the constructor must read values in exactly the order they
 * were written. Nullable boxed fields and the two lists are each preceded by a one-byte presence
 * marker, 0 for null and 1 for present. CREATOR is the entry point Android uses to rebuild an
 * instance, and it delegates to that constructor. The class also implements Serializable, which is
 * a separate path that does not use the Parcel code.
 */
package com.zenredor.util.retrofit.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class EventProgramItem implements Parcelable, Serializable {

    /**
     * The JSON key differs from the field name here, with "session_id" feeding id, as
     * "external_location_id" feeds floorplanLocationId further down. Gson matches on the
     * annotation value.
     */
    @SerializedName("session_id")
    @Expose
    private String id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("description")
    @Expose
    private String description;
    @SerializedName("container_id")
    @Expose
    private String containerId;
    @SerializedName("session_track_id")
    @Expose
    private String sessionTrackId;
    @SerializedName("session_track_name")
    @Expose
    private String sessionTrackName;
    @SerializedName("color")
    @Expose
    private String color;
    /**
     * Boxed so it can be null, which is why parceling gives it a presence byte. The plain String
     * fields need no marker because Parcel strings can carry null themselves.
     */
    @SerializedName("max_participants")
    @Expose
    private Integer maxParticipants;
    /**
     * Primitive longs, so a missing key leaves 0 and parceling needs no null marker.
     */
    @SerializedName("date_start")
    @Expose
    private long dateStart;
    @SerializedName("date_end")
    @Expose
    private long dateEnd;
    @SerializedName("session_location_id")
    @Expose
    private String sessionLocationId;
    @SerializedName("session_location")
    @Expose
    private String sessionLocation;
    @SerializedName("timezone")
    @Expose
    private String timezone;
    @SerializedName("owner")
    @Expose
    private String owner;
    @SerializedName("owner_id")
    @Expose
    private String ownerId;
    @SerializedName("metadata")
    @Expose
    private String metadata;
    @SerializedName("String_created")
    @Expose
    private String StringCreated;
    @SerializedName("String_upStringd")
    @Expose
    private String StringUpStringd;
    /**
     * isContainerBlocking, isAttending and isRecommended are ints, and the boolean getters below
     * treat only 1 as true.
     */
    @SerializedName("is_container_blocking")
    @Expose
    private int isContainerBlocking;
    @SerializedName("tags")
    @Expose
    private ArrayList<EventProgramItemTag> tags;
    @SerializedName("is_attending")
    @Expose
    private int isAttending;
    @SerializedName("speakers")
    @Expose
    private ArrayList<User> speakers;
    /**
     * The -1 initializers run before any constructor body. The Parcel constructor always
     * overwrites feedback and participantsCount, with null when their marker byte is 0.
     */
    @SerializedName("feedback")
    @Expose
    private Integer feedback = -1;
    @SerializedName("participants_current")
    @Expose
    private Integer participantsCount = -1;
    @SerializedName("website_url")
    @Expose
    private String websiteUrl;
    @SerializedName("external_location_id")
    @Expose
    private String floorplanLocationId;
    @SerializedName("session_name")
    @Expose
    private String sessionName;
    @SerializedName("is_recommended")
    @Expose
    private int isRecommended;

    /**
     * Reads fields in the same order writeToParcel wrote them. Moving, adding or removing a read
     * here without the matching change there shifts every later value onto the wrong field.
     */
    protected EventProgramItem(Parcel in) {
        id = in.readString();
        name = in.readString();
        description = in.readString();
        containerId = in.readString();
        sessionTrackId = in.readString();
        sessionTrackName = in.readString();
        color = in.readString();
        // A marker byte of 0 means writeToParcel saw null and wrote no int after it; any other
        // value means an int follows.
        if (in.readByte() == 0) {
            maxParticipants = null;
        } else {
            maxParticipants = in.readInt();
        }
        dateStart = in.readLong();
        dateEnd = in.readLong();
        sessionLocationId = in.readString();
        sessionLocation = in.readString();
        timezone = in.readString();
        owner = in.readString();
        ownerId = in.readString();
        metadata = in.readString();
        StringCreated = in.readString();
        StringUpStringd = in.readString();
        isContainerBlocking = in.readInt();
        isAttending = in.readInt();
        // The list markers are tested against 1 while the Integer markers are tested against 0;
        // both match because writeToParcel only writes 0 or 1. The class loader lets Parcel find
        // the element classes when it rebuilds them.
        if (in.readByte() == 1) {
            tags = new ArrayList<>();
            in.readList(tags, EventProgramItemTag.class.getClassLoader());
        } else {
            tags = null;
        }
        if (in.readByte() == 1) {
            speakers = new ArrayList<>();
            in.readList(speakers, User.class.getClassLoader());
        } else {
            speakers = null;
        }
        // Example: feedback 5 was written as byte 1 then int 5, and is read back as 5. A null was
        // written as byte 0 alone, so the next read is already participantsCount's marker.
        if (in.readByte() == 0) {
            feedback = null;
        } else {
            feedback = in.readInt();
        }
        if (in.readByte() == 0) {
            participantsCount = null;
        } else {
            participantsCount = in.readInt();
        }
        websiteUrl = in.readString();
        floorplanLocationId = in.readString();
        sessionName = in.readString();
        isRecommended = in.readInt();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    public String getSessionTrackId() {
        return sessionTrackId;
    }

    public void setSessionTrackId(String sessionTrackId) {
        this.sessionTrackId = sessionTrackId;
    }

    public String getSessionTrackName() {
        return sessionTrackName;
    }

    public void setSessionTrackName(String sessionTrackName) {
        this.sessionTrackName = sessionTrackName;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public long getDateStart() {
        return dateStart;
    }

    public void setDateStart(long dateStart) {
        this.dateStart = dateStart;
    }

    public long getDateEnd() {
        return dateEnd;
    }

    public void setDateEnd(long dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getSessionLocationId() {
        return sessionLocationId;
    }

    public void setSessionLocationId(String sessionLocationId) {
        this.sessionLocationId = sessionLocationId;
    }

    public String getSessionLocation() {
        return sessionLocation;
    }

    public void setSessionLocation(String sessionLocation) {
        this.sessionLocation = sessionLocation;
    }

    public String getTimezone() {
        return timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(String ownerId) {
        this.ownerId = ownerId;
    }

    public String getMetadata() {
        return metadata;
    }

    public void setMetadata(String metadata) {
        this.metadata = metadata;
    }

    public String getStringCreated() {
        return StringCreated;
    }

    public void setStringCreated(String StringCreated) {
        this.StringCreated = StringCreated;
    }

    public String getStringUpStringd() {
        return StringUpStringd;
    }

    public void setStringUpStringd(String StringUpStringd) {
        this.StringUpStringd = StringUpStringd;
    }

    public int getIsContainerBlocking() {
        return isContainerBlocking;
    }

    public void setIsContainerBlocking(int isContainerBlocking) {
        this.isContainerBlocking = isContainerBlocking;
    }

    /**
     * Returns the stored list itself, which may be null when the JSON or the parcel carried none.
     */
    public ArrayList<EventProgramItemTag> getTags() {
        return tags;
    }

    public void setTags(ArrayList<EventProgramItemTag> tags) {
        this.tags = tags;
    }

    /**
     * Only the exact value 1 counts as attending; 0, 2 or any other int yields false.
     */
    public boolean isAttending() {
        return isAttending == 1;
    }

    public void setIsAttending(int isAttending) {
        this.isAttending = isAttending;
    }

    public ArrayList<User> getSpeakers() {
        return speakers;
    }

    public void setSpeakers(ArrayList<User> speakers) {
        this.speakers = speakers;
    }

    public Integer getFeedback() {
        return feedback;
    }

    public void setFeedback(Integer feedback) {
        this.feedback = feedback;
    }

    public Integer getMaxParticipants() {
        return maxParticipants;
    }

    /**
     * Takes a primitive int, so through this setter the field can become non-null but never null
     * again.
     */
    public void setMaxParticipants(int maxParticipants) {
        this.maxParticipants = maxParticipants;
    }

    public Integer getParticipantsCount() {
        return participantsCount;
    }

    public void setParticipantsCount(Integer participantsCount) {
        this.participantsCount = participantsCount;
    }

    public String getWebsiteUrl() {
        return websiteUrl;
    }

    public void setWebsiteUrl(String websiteUrl) {
        this.websiteUrl = websiteUrl;
    }

    /**
     * As with isAttending, only 1 maps to true.
     */
    public boolean isRecommended() {
        return isRecommended == 1;
    }

    public void setRecommended(int recommended) {
        isRecommended = recommended;
    }

    public String getFloorplanLocationId() {
        return floorplanLocationId;
    }

    public void setFloorplanLocationId(String floorplanLocationId) {
        this.floorplanLocationId = floorplanLocationId;
    }

    public String getSessionName() {
        return sessionName;
    }

    public void setSessionName(String sessionName) {
        this.sessionName = sessionName;
    }

    /**
     * Returning 0 declares that the flattened form holds no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes in the fixed order the Parcel constructor expects. Strings go through writeString,
     * which can carry null. Integer fields and the two lists get a 0 or 1 byte first, so the
     * reader knows whether a value follows.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeString(containerId);
        dest.writeString(sessionTrackId);
        dest.writeString(sessionTrackName);
        dest.writeString(color);
        if (maxParticipants == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(maxParticipants);
        }
        dest.writeLong(dateStart);
        dest.writeLong(dateEnd);
        dest.writeString(sessionLocationId);
        dest.writeString(sessionLocation);
        dest.writeString(timezone);
        dest.writeString(owner);
        dest.writeString(ownerId);
        dest.writeString(metadata);
        dest.writeString(StringCreated);
        dest.writeString(StringUpStringd);
        dest.writeInt(isContainerBlocking);
        dest.writeInt(isAttending);
        if (tags == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            // writeList sends each element through Parcel.writeValue, so every tag, and every
            // speaker below, must be a type Parcel can write, such as a Parcelable or
            // Serializable, or the write throws.
            dest.writeList(tags);
        }
        if (speakers == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeList(speakers);
        }
        if (feedback == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(feedback);
        }
        if (participantsCount == null) {
            dest.writeByte((byte) 0);
        } else {
            dest.writeByte((byte) 1);
            dest.writeInt(participantsCount);
        }
        dest.writeString(websiteUrl);
        dest.writeString(floorplanLocationId);
        dest.writeString(sessionName);
        dest.writeInt(isRecommended);
    }

    /**
     * Android looks up this static field by the name CREATOR to unparcel the class.
     * createFromParcel delegates to the Parcel constructor, and newArray supplies a typed array of
     * the requested size with every slot null.
     */
    public static final Parcelable.Creator<EventProgramItem> CREATOR = new Parcelable.Creator<EventProgramItem>() {
        @Override
        public EventProgramItem createFromParcel(Parcel in) {
            return new EventProgramItem(in);
        }

        @Override
        public EventProgramItem[] newArray(int size) {
            return new EventProgramItem[size];
        }
    };
}
