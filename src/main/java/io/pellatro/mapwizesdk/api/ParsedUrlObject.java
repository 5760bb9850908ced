package io.pellatro.mapwizesdk.api;

/**
 * What a map URL points at (a venue, a place, a direction), as the server resolves it.
 */
public class ParsedUrlObject {

    Venue venue;
    Place place;

    public Venue getVenue() {
        return venue;
    }

    /** The place that the URL names in its venue, or null when it names none. */
    public Place getPlace() {
        return place;
    }
}
