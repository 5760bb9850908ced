package dk.taltaren.map.v2.model;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * A marker to place on a map: its options, an id, and the map's marker once it is shown alone.
 */
public class NMarkerV2
{
    private final MarkerOptions options;
    private String id;
    private Marker marker;

    public NMarkerV2(MarkerOptions options)
    {
        this.options = options;
    }

    public MarkerOptions getOptions()
    {
        return options;
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
        this.id = id;
    }

    public Marker getMarker()
    {
        return marker;
    }

    public void setMarker(Marker marker)
    {
        this.marker = marker;
    }
}
