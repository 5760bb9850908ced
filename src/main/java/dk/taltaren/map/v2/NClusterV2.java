/*
 * Keeps a list of NMarkerV2 filled by addMarker and redraws the whole map from it on each
 * updateMarkers. First, group buckets the visible markers by screen cell. Then the map is cleared,
 * one map marker is added per bucket, and shown links each added Marker back to its bucket, which
 * onMarkerClick uses to route clicks. The marker list is guarded by the instance lock, but
 * updateMarkers, shown and onMarkerClick are not, so updates and clicks stay on the map's thread.
 */
package dk.taltaren.map.v2;

import android.graphics.Bitmap;
import android.graphics.Point;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.Projection;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.map.v2.controller.NMarkerDrawerV2;
import dk.taltaren.map.v2.model.NMarkerV2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Groups markers that lie close together on the screen into clusters. updateMarkers puts the
 * markers of the visible area in cells of CELL_DP square: a cell with one marker shows it with the
 * single-pin image, a cell with more shows one cluster marker at their centre with the drawer's
 * image. A click on either goes to the OnNMarkerClickListener.
 */
public class NClusterV2 implements GoogleMap.OnMarkerClickListener
{
    public interface OnNMarkerClickListener
    {
        void onClusterClick(ArrayList<NMarkerV2> markers);

        void onMarkerClick(NMarkerV2 marker);
    }

    public interface OnNClusterV2ClusterListner
    {
        void onCompleted();
    }

    public interface OnNClusterV2SetImageListener
    {
        Bitmap setImageOnSinglePin(NMarkerV2 marker);
    }

    /**
     * Side of a cell in dp; at density 2, getDP turns it into 180 px.
     */
    static final int CELL_DP = 90;

    private final GoogleMap map;
    private final ArrayList<NMarkerV2> markers = new ArrayList<>();
    /**
     * Keys are the Markers now on the map. The map is cleared with it on each update, so an old
     * Marker finds no group.
     */
    private final HashMap<Marker, ArrayList<NMarkerV2>> shown = new HashMap<>();
    private NMarkerDrawerV2 drawer;
    private OnNMarkerClickListener clickListener;
    /**
     * Volatile, so a cancel() from another thread is seen by the loop in updateMarkers.
     */
    private volatile boolean cancelled;

    public NClusterV2(GoogleMap map)
    {
        this.map = map;
        // Takes over the map's single marker-click listener and replaces any listener set before.
        map.setOnMarkerClickListener(this);
    }

    public void setNMarkerDrawerV2(NMarkerDrawerV2 drawer)
    {
        this.drawer = drawer;
    }

    public void setOnMarkerClickListener(OnNMarkerClickListener listener)
    {
        clickListener = listener;
    }

    public synchronized void clearLists()
    {
        markers.clear();
    }

    /**
     * May be called from any thread.
     */
    public synchronized void addMarker(NMarkerV2 marker)
    {
        markers.add(marker);
    }

    /**
     * Stops an update that is placing markers; the next updateMarkers starts afresh.
     */
    public void cancel()
    {
        cancelled = true;
    }

    public void updateMarkers(int height, int width, OnNClusterV2ClusterListner completedListener, OnNClusterV2SetImageListener imageListener)
    {
        // Because the flag is reset here, a cancel issued before this call has no effect on it.
        cancelled = false;
        ArrayList<ArrayList<NMarkerV2>> groups = group(map.getProjection(), height, width);
        // GoogleMap.clear removes every marker, polyline and overlay on the map, not only the ones
        // this class added.
        map.clear();
        shown.clear();
        for (ArrayList<NMarkerV2> group : groups)
        {
            // A cancelled update returns with the map only partly redrawn, and completedListener
            // is not called.
            if (cancelled)
                return;
            MarkerOptions options;
            if (group.size() == 1)
            {
                // The marker's own options are reused, so an icon set here from imageListener
                // stays on those options for later updates.
                options = group.get(0).getOptions();
                Bitmap image = imageListener == null ? null : imageListener.setImageOnSinglePin(group.get(0));
                if (image != null)
                    options.icon(BitmapDescriptorFactory.fromBitmap(image));
            }
            else
            {
                // A cluster sits at the centre of its members' bounding box, not at the position
                // of any one member.
                options = new MarkerOptions().position(NLocationCalculatorV2.getCenterLatLngFromNMakerV2List(group));
                if (drawer != null)
                    options.icon(BitmapDescriptorFactory.fromBitmap(drawer.drawGroupMarker(group.size())));
            }
            Marker marker = map.addMarker(options);
            // Only markers shown alone get their Marker set.
            if (group.size() == 1)
                group.get(0).setMarker(marker);
            shown.put(marker, group);
        }
        if (completedListener != null)
            completedListener.onCompleted();
    }

    private synchronized ArrayList<ArrayList<NMarkerV2>> group(Projection projection, int height, int width)
    {
        // Math.max keeps the cell at least 1 px, so the divisions below never divide by zero.
        int cell = Math.max(1, NScreenParameters.getDP(CELL_DP));
        // LinkedHashMap keeps the cells in the order their first marker appears in markers, so
        // groups are drawn in that order.
        LinkedHashMap<Long, ArrayList<NMarkerV2>> cells = new LinkedHashMap<>();
        for (NMarkerV2 marker : markers)
        {
            Point point = projection.toScreenLocation(marker.getOptions().getPosition());
            // Markers that project outside the width-by-height area are left out entirely, not
            // clustered.
            if (point.x < 0 || point.y < 0 || point.x >= width || point.y >= height)
                continue;
            // Packs the column into the upper 32 bits and the row into the lower ones. With 180-px
            // cells, point (400, 100) gives column 2, row 0, and key 2<<32. Rows are never
            // negative because negative points were skipped, so the OR does not spill into the
            // column bits.
            long key = ((long) (point.x / cell) << 32) | (point.y / cell);
            ArrayList<NMarkerV2> group = cells.get(key);
            if (group == null)
                cells.put(key, group = new ArrayList<>());
            group.add(marker);
        }
        return new ArrayList<>(cells.values());
    }

    @Override
    public boolean onMarkerClick(Marker marker)
    {
        ArrayList<NMarkerV2> group = shown.get(marker);
        // Returning false lets the map handle the click its default way, moving the camera and
        // opening the info window, for markers this class did not add or when no listener is set.
        if (group == null || clickListener == null)
            return false;
        if (group.size() == 1)
            clickListener.onMarkerClick(group.get(0));
        else
            clickListener.onClusterClick(group);
        // True consumes the click, so the map neither centres on the marker nor opens its info
        // window.
        return true;
    }
}
