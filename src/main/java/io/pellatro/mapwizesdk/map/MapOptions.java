package io.pellatro.mapwizesdk.map;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import io.pellatro.mapwizesdk.api.Place;
import io.pellatro.mapwizesdk.api.Universe;
import io.pellatro.mapwizesdk.api.Venue;

import java.util.ArrayList;
import java.util.List;

/**
 * Options for map display.
 *
 * Use a {@link Builder} to create MapOptions.
 * @see Builder
 */
public class MapOptions implements Parcelable {

    /**
     * Rebuilds options from a parcel through the private Parcel constructor.
     */
    public static final Creator<MapOptions> CREATOR = new Creator<MapOptions>() {
        @Override
        public MapOptions createFromParcel(Parcel in) {
            return new MapOptions(in);
        }

        @Override
        public MapOptions[] newArray(int size) {
            return new MapOptions[size];
        }
    };

    @Nullable
    public String getCenterOnPlaceId() {
        return centerOnPlaceId;
    }

    @Nullable
    public String getCenterOnVenueId() {
        return centerOnVenueId;
    }

    @Nullable
    public Double getFloor() {
        return floor;
    }

    @Nullable
    public String getLanguage() {
        return language;
    }

    @Nullable
    public String getRestrictContentToOrganizationId() {
        return restrictContentToOrganizationId;
    }

    /**
     * Null when no venue restriction was set. After a parcel round trip, an empty list also comes
     * back as null.
     */
    @Nullable
    public List<String> getRestrictContentToVenueIds() {
        return restrictContentToVenueIds;
    }

    @Nullable
    public String getUniverseId() {
        return universeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Every field is always written, with nulls replaced by sentinels, so the count and order
        // stay fixed for the Parcel constructor. A null floor becomes Double.MIN_VALUE, the
        // smallest positive double (about 4.9e-324), not the most negative one.
        if (floor != null) {
            dest.writeDouble(floor);
        } else {
            dest.writeDouble(Double.MIN_VALUE);
        }
        if (language != null) {
            dest.writeString(language);
        } else {
            // "no_content" stands for null in every string field. A real value equal to
            // "no_content" reads back as null.
            dest.writeString("no_content");
        }
        if (centerOnVenueId != null) {
            dest.writeString(centerOnVenueId);
        } else {
            dest.writeString("no_content");
        }
        if (centerOnPlaceId != null) {
            dest.writeString(centerOnPlaceId);
        } else {
            dest.writeString("no_content");
        }
        if (restrictContentToVenueIds != null) {
            dest.writeStringList(restrictContentToVenueIds);
        } else {
            // An empty list is read back as null
            dest.writeStringList(new ArrayList<String>());
        }
        if (restrictContentToOrganizationId != null) {
            dest.writeString(restrictContentToOrganizationId);
        } else {
            dest.writeString("no_content");
        }
        if (universeId != null) {
            dest.writeString(universeId);
        } else {
            dest.writeString("no_content");
        }
    }

    /**
     * Use a Builder to create a MapOptions object.
     */
    public static class Builder {

        /**
         * Every field is optional. Unset ones stay null and are written as sentinels when
         * parcelled.
         */
        private Double floor;
        private String language;
        private String universeId;
        private List<String> venueIds;
        private String organizationId;
        private String centerOnPlaceId;
        private String centerOnVenueId;

        /**
         * Build a mapOptions object.
         *
         * @return the build mapOptions object.
         */
        @NonNull
        public MapOptions build() {
            return new MapOptions(this);
        }

        /**
         * Set a place id on which the map starts.
         *
         * @param placeId The place identifier for a POI
         * @return builder for chained creation
         */
        @NonNull
        public Builder centerOnPlace(@NonNull String placeId) {
            this.centerOnPlaceId = placeId;
            return this;
        }

        /**
         * Set the venue id on which the map starts.
         *
         * @param venueId The identifier for a venue
         * @return builder for chained creation
         */
        @NonNull
        public Builder centerOnVenue(@NonNull String venueId) {
            this.centerOnVenueId = venueId;
            return this;
        }

        /**
         * Set the floor to display on the map.
         *
         * @param floor The floor of the venue to be displayed.
         * @return builder for chained creation
         */
        @NonNull
        public Builder floor(@Nullable Double floor) {
            this.floor = floor;
            return this;
        }

        /**
         * Set the language of translation to display.
         *
         * @param language language code (en, fr ...)
         * @return builder for chained creation
         */
        @NonNull
        public Builder language(@NonNull String language) {
            this.language = language;
            return this;
        }

        /**
         * Restrict the content to an organization
         *
         * @param organizationId Identifier of organization
         * @return builder for chained creation
         */
        @NonNull
        public Builder restrictContentToOrganization(@NonNull String organizationId) {
            this.organizationId = organizationId;
            return this;
        }

        /**
         * Restrict the content to a specific venue.
         *
         * @param venue Venue to display
         * @return builder for chained creation
         */
        @NonNull
        public Builder restrictContentToVenue(@NonNull Venue venue) {
            // Replaces any earlier venue restriction with a one-element list holding this venue's
            // id.
            this.venueIds = new ArrayList<>();
            this.venueIds.add(venue.getId());
            return this;
        }

        /**
         * Restrict the content to a specific venue.
         *
         * @param venueId Identifier of the venue
         * @return builder for chained creation
         */
        @NonNull
        public Builder restrictContentToVenueId(@NonNull String venueId) {
            // Replaces any earlier venue restriction, including one set from a list.
            this.venueIds = new ArrayList<>();
            this.venueIds.add(venueId);
            return this;
        }


        /**
         * Restrict the content to a list of venue
         *
         * @param venueIds the list of venueIds
         * @return builder for chained creation
         */
        @NonNull
        public Builder restrictContentToVenueIds(@NonNull List<String> venueIds) {
            // Keeps the caller's list itself rather than a copy, so changes to it after build show
            // through in the options.
            this.venueIds = venueIds;
            return this;
        }

        /**
         * Restrict the content to a list of venue
         *
         * @param venues the list of venues
         * @return builder for chained creation
         */
        @NonNull
        public Builder restrictContentToVenues(@NonNull List<Venue> venues) {
            // An empty input gives an empty list, which becomes null after a parcel round trip.
            this.venueIds = new ArrayList<>();
            for (Venue venue : venues) {
                this.venueIds.add(venue.getId());
            }
            return this;
        }

        /**
         * SElect the universe to display
         *
         * @param universeId the identifier of the universe
         * @return builder for chained creation
         */
        @NonNull
        public Builder universe(@NonNull String universeId) {
            this.universeId = universeId;
            return this;
        }


        /**
         * Set a place id on which the map starts.
         * @param place the place to be displayed
         *
         * @return builder for chained creation
         */
        @NonNull
        public Builder centerOnPlace(@NonNull Place place) {
            // Sets the same field as centerOnPlace(String), so whichever call comes last wins.
            this.centerOnPlaceId = place.getId();
            return this;
        }

        /**
         * Set a venue id on which the map starts.
         * @param venue the venue to be displayed
         *
         * @return builder for chained creation
         */
        @NonNull
        public Builder centerOnVenue(@NonNull Venue venue) {
            this.centerOnVenueId = venue.getId();
            return this;
        }


        /**
         * SElect the universe to display
         *
         * @param universe the universe to display
         * @return builder for chained creation
         */
        @NonNull
        public Builder universe(@NonNull Universe universe) {
            this.universeId = universe.getId();
            return this;
        }
    }

    private Double floor;
    private String language;
    private String centerOnVenueId;
    private String centerOnPlaceId;
    private List<String> restrictContentToVenueIds;
    private String restrictContentToOrganizationId;
    private String universeId;

    /**
     * Fields are taken by reference; the venue id list is shared with the builder.
     */
    private MapOptions(Builder builder) {
        floor = builder.floor;
        language = builder.language;
        universeId = builder.universeId;
        restrictContentToVenueIds = builder.venueIds;
        restrictContentToOrganizationId = builder.organizationId;
        centerOnPlaceId = builder.centerOnPlaceId;
        centerOnVenueId = builder.centerOnVenueId;
    }

    /**
     * Reads in the order writeToParcel writes, then turns sentinel values back into null.
     */
    private MapOptions(Parcel in) {
        // readDouble returns a primitive that is autoboxed, so floor is never null before the
        // check below.
        floor = in.readDouble();
        language = in.readString();
        centerOnVenueId = in.readString();
        centerOnPlaceId = in.readString();
        restrictContentToVenueIds = new ArrayList<>();
        in.readStringList(restrictContentToVenueIds);
        restrictContentToOrganizationId = in.readString();
        universeId = in.readString();
        // A floor of exactly Double.MIN_VALUE cannot be told apart from "no floor" and becomes
        // null.
        if (floor.equals(Double.MIN_VALUE)) {
            floor = null;
        }
        if ("no_content".equals(language)) {
            language = null;
        }
        // Maps an empty list to null, so "no restriction" has one form after a round trip.
        if (restrictContentToVenueIds == null || restrictContentToVenueIds.size() == 0) {
            restrictContentToVenueIds = null;
        }
        if ("no_content".equals(restrictContentToOrganizationId)) {
            restrictContentToOrganizationId = null;
        }
        if ("no_content".equals(universeId)) {
            universeId = null;
        }
        if ("no_content".equals(centerOnVenueId)) {
            centerOnVenueId = null;
        }
        if ("no_content".equals(centerOnPlaceId)) {
            centerOnPlaceId = null;
        }
    }
}
