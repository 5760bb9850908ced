/*
 * Downloads one universe of a venue for offline use and reports a single combined progress figure
 * to a DownloadTaskListener. A download runs as a chain of asynchronous steps, each started from
 * the previous step's callback. First an optional world map region, then venue content, places,
 * venue JSON, per-floor GeoJSON and changed tile layers, and finally a save into the offline
 * store. The step results are kept in references local to startDownload, while the three percent
 * fields are shared by every callback of the running download. When the universe is already
 * stored, a change check against its saved timestamp decides whether the chain runs again.
 */
package io.pellatro.mapwizesdk.api;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;
import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineTilePyramidRegionDefinition;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class handles the downloading of a venue for offline use
 */
public class OfflineManager {

    private PellatroApiImpl downloadApi;
    private VenueDao offlineStore;
    private Context context;
    private String styleUrl;
    private VenueApi geoJsonApi;

    /**
     * Progress of the world map region step, 0 to 100, which counts for a tenth of the combined
     * figure.
     */
    private int basePercent;
    /**
     * Points added directly by the data steps: 10 for content, 10 for places, 5 for venue JSON and
     * 5 for floor GeoJSON, so at most 30.
     */
    private int stepPercent;
    /**
     * Averaged tile layer progress, 0 to 100, which counts for half of the combined figure.
     */
    private int tilePercent;

    public OfflineManager(PellatroConfiguration pellatroConfiguration) {
        this.context = pellatroConfiguration.getContext();
        this.styleUrl = pellatroConfiguration.getStyleUrl();
        // The factory must return a CachingPellatroApi here, or the cast throws. Downloads go
        // through its remote API and results are written to its cache.
        CachingPellatroApi cachingPellatroApi = (CachingPellatroApi) PellatroApiFactory.getApi(pellatroConfiguration);
        this.downloadApi = cachingPellatroApi.getRemoteApi();
        this.offlineStore = cachingPellatroApi.getCache();
        // Venue JSON and per-floor GeoJSON come from this separate API object rather than from
        // downloadApi.
        geoJsonApi = new VenueApi(pellatroConfiguration);
    }

    /**
     * This callback is used by the Android client to provide to offline manager integrator information about the
     * download progression
     */
    public interface DownloadTaskListener {

        /**
         * will be called when the venue has finished downloading correctly
         */
        void onSuccess();

        /**
         * @param percent the percentage of completion
         */
        void onProgress(int percent);

        /**
         * if there is an error during the downloading process of the venue, this callback will be called instead of the onSuccess one
         *
         * @param error the error that happened during download
         */
        void onFailure(Exception error);

    }

    /**
     * Carries one step's result to the callback that starts the next step of the chain in
     * startDownload.
     */
    public interface InnerDownloadTaskListener<T> {
        void onSuccess(T data);

        void onProgress(int percent);

        void onFailure(Exception error);
    }

    /**
     * Download all the data regarding a venue, including layers and cache
     *
     * @param venue    the venue to be downloaded
     * @param listener a listener to handle the onSuccess and onFailure
     */
    public void downloadData(@NonNull Venue venue, @NonNull Universe universe, @NonNull DownloadTaskListener listener) {
        downloadData(venue, universe, false, listener);
    }

    /**
     * Return the list of universes that are available offline for a venue
     *
     * @param venue the venue to check
     * @return the list of offline universes
     */
    public @NonNull List<Universe> getOfflineUniversesForVenue(Venue venue) {
        return offlineStore.getVenueUniversesOf(venue);
    }

    /**
     * This method will return an array of offline venues.
     *
     * @return a list of venues that are available offline
     */
    public @NonNull List<Venue> getOfflineVenues() {
        return offlineStore.getVenuesWithPendingTimestamp();
    }

    /**
     * This method will indicate if a universe of a venue is available offline or not
     *
     * @return isOffline
     */
    public boolean isVenueUniverseOffline(@NonNull Venue venue, @NonNull Universe universe) {
        return offlineStore.hasVenueUniverse(venue.getId(), universe.getId());
    }

    /**
     * This method will remove any data linked to an offline venue.
     *
     * @param venue venue to be removed
     */
    public void removeData(@NonNull Venue venue, @NonNull Universe universe) {
        // delete layer files
        List<Layer> downloadedLayers = offlineStore.getLayers(venue.getId(), universe.getId());
        // Layer files are removed before the store rows, because the layer list is read from the
        // store and would be empty once deleteVenueData has run.
        for (Layer layer : downloadedLayers) {
            LayerDownloader.deleteLayer(context, layer.getId());
        }
        // delete datas
        offlineStore.deleteVenueData(venue.getId(), universe.getId(), true);
        offlineStore.deleteVenueContent(venue.getId(), universe.getId());
    }

    /**
     * Download all the data regarding a venue, including layers and cache
     *
     * @param venue    the venue to be downloaded
     * @param listener a listener to handle the onSuccess and onFailure
     * @param skipTiles bypass tiles to download
     */
    public void downloadData(@NonNull Venue venue, @NonNull Universe universe, boolean skipTiles, @NonNull DownloadTaskListener listener) {
        // For a stored universe, the server is asked whether anything changed since the saved
        // timestamp. When nothing changed, onSuccess is called at once without any progress calls.
        if (isVenueUniverseOffline(venue, universe)) {
            long updatedAt = offlineStore.getVenueUniverseTimestamp(venue.getId(), universe.getId());
            downloadApi.hasChanged(venue.getId(), universe.getId(), updatedAt, new ApiCallback<Boolean>() {
                @Override
                public void onSuccess(@NonNull Boolean data) {
                    if (data) {
                        startDownload(venue, universe, skipTiles, listener);
                    } else {
                        listener.onSuccess();
                    }
                }

                @Override
                public void onFailure(@NonNull Throwable t) {
                    listener.onFailure(new OfflineManagerException(venue.getId(), universe.getId(), "Error during hasChanged check", t));
                }
            });
        } else {
            startDownload(venue, universe, skipTiles, listener);
        }
    }

    ///////////////
    // Private
    //////////////

    private void startDownload(Venue venue, Universe universe, boolean skipTiles, DownloadTaskListener downloadTaskListener) {
        // Reset for every run, because the listeners below only ever add to or overwrite these
        // fields.
        basePercent = 0;
        stepPercent = 0;
        tilePercent = 0;

        // Snapshot of the layers stored before this run, taken before any step deletes data, so
        // the new layer list can be compared against it.
        List<Layer> initialLayers = new ArrayList<>();
        final AtomicReference<JSONObject> venueContent = new AtomicReference<>();
        final AtomicReference<JSONArray> places = new AtomicReference<>();
        final AtomicReference<JSONObject> venueMetadata = new AtomicReference<>();
        final AtomicReference<JSONArray> geoJsons = new AtomicReference<>();

        final List<Layer> toDeleteLayers = new LinkedList<>();
        final List<Layer> toDownloadLayers = new LinkedList<>();
        // Temporary file paths from the tile downloads, removed whether saving succeeds or fails.
        final List<String> tmpFilesURL = new LinkedList<>();

        if (isVenueUniverseOffline(venue, universe)) {
            initialLayers.addAll(offlineStore.getLayers(venue.getId(), universe.getId()));
        }

        // Last step of the chain. It receives the downloaded tile files and saves everything
        // collected by the earlier steps.
        InnerDownloadTaskListener<List<String>> innerDownloadTaskListener = new InnerDownloadTaskListener<List<String>>() {
            @Override
            public void onSuccess(List<String> data) {
                tmpFilesURL.addAll(data);
                try {
                    // The references were filled by the earlier steps of the chain, so they are
                    // all set by the time the tile step ends.
                    saveDownloadedData(venue, universe, venueContent.get(), places.get(), venueMetadata.get(), geoJsons.get(), toDeleteLayers, tmpFilesURL, downloadTaskListener);
                } catch (JSONException | IOException e) {
                    downloadTaskListener.onFailure(new OfflineManagerException(venue.getId(), universe.getId(), "Error finalizing download " + e.getMessage(), e));
                } finally {
                    // The temporary files were already copied by moveTmpFiles, or saving failed,
                    // so they are no longer needed in either case.
                    deleteFiles(tmpFilesURL);
                }
            }

            @Override
            public void onFailure(Exception error) {
                deleteFiles(tmpFilesURL);
                downloadTaskListener.onFailure(new OfflineManagerException(venue.getId(), universe.getId(), error.getMessage(), error));
            }

            @Override
            public void onProgress(int percent) {
                tilePercent = percent;
                downloadTaskListener.onProgress(computeProgress(basePercent, stepPercent, tilePercent));
            }
        };

        // Runs once the per-floor GeoJSON is in. It compares the stored layers with the layers in
        // the venue content, then starts the tile download.
        InnerDownloadTaskListener<JSONArray> innerGeoJsonDownloadListener = new InnerDownloadTaskListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray data) {
                stepPercent += 5;
                downloadTaskListener.onProgress(computeProgress(basePercent, stepPercent, tilePercent));
                geoJsons.set(data);
                try {
                    // The layers come from the "layers" array of the venue content. A missing
                    // array throws JSONException and ends the download with a failure.
                    List<Layer> layersFromAPI = Parser.parseLayers(venueContent.get().getJSONArray("layers"));
                    toDeleteLayers.addAll(layersNotIn(initialLayers, layersFromAPI));
                    toDownloadLayers.addAll(layersToDownload(initialLayers, layersFromAPI));
                    downloadTileLayers(toDownloadLayers, innerDownloadTaskListener);
                } catch (JSONException e) {
                    downloadTaskListener.onFailure(new OfflineManagerException(venue.getId(), universe.getId(), "Error retrieving layers information", e));
                }
            }

            @Override
            public void onFailure(Exception error) {
                downloadTaskListener.onFailure(new OfflineManagerException(venue.getId(), universe.getId(), "Error downloading geojson data", error));
            }

            @Override
            public void onProgress(int percent) {
            }
        };

        // Runs when the venue JSON has arrived. The result is stored as the venue metadata and
        // then parsed for its floors.
        InnerDownloadTaskListener<JSONObject> downloadVenueMetadataInnerDownloadTaskListener = new InnerDownloadTaskListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                stepPercent += 5;
                downloadTaskListener.onProgress(computeProgress(basePercent, stepPercent, tilePercent));
                venueMetadata.set(data);
                downloadFloors(venue, universe, data, innerGeoJsonDownloadListener);
            }

            @Override
            public void onFailure(Exception error) {
                downloadTaskListener.onFailure(new OfflineManagerException(venue.getId(), universe.getId(), "Error downloading venue metadata", error));
            }

            @Override
            public void onProgress(int percent) {
            }
        };

        // Runs when the places are stored and starts the venue JSON request.
        InnerDownloadTaskListener<JSONArray> downloadPlacesInnerDownloadTaskListener = new InnerDownloadTaskListener<JSONArray>() {
            @Override
            public void onSuccess(JSONArray data) {
                stepPercent += 10;
                downloadTaskListener.onProgress(computeProgress(basePercent, stepPercent, tilePercent));
                places.set(data);
                downloadGeoJson(venue, downloadVenueMetadataInnerDownloadTaskListener);
            }

            @Override
            public void onFailure(Exception error) {
                downloadTaskListener.onFailure(new OfflineManagerException(venue.getId(), universe.getId(), "Error downloading venue places", error));
            }

            @Override
            public void onProgress(int percent) {
            }
        };

        // Runs when the venue content is authorized and saved, and starts the places request.
        InnerDownloadTaskListener<JSONObject> contentDownloadTaskListener = new InnerDownloadTaskListener<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                stepPercent += 10;
                downloadTaskListener.onProgress(computeProgress(basePercent, stepPercent, tilePercent));
                venueContent.set(data);
                downloadPlaces(venue, universe, downloadPlacesInnerDownloadTaskListener);
            }

            @Override
            public void onFailure(Exception error) {
                downloadTaskListener.onFailure(new OfflineManagerException(venue.getId(), universe.getId(), "Error downloading venue content", error));
            }

            @Override
            public void onProgress(int percent) {
            }
        };

        // World region step. Its onProgress feeds basePercent, and success sets basePercent to 100
        // before the content request starts.
        InnerDownloadTaskListener<Boolean> checkExistingRegionsDownloadTaskListener = new InnerDownloadTaskListener<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                basePercent = 100;
                downloadTaskListener.onProgress(computeProgress(basePercent, stepPercent, tilePercent));
                downloadVenueContent(venue, universe, contentDownloadTaskListener);
            }

            @Override
            public void onFailure(Exception error) {
                downloadTaskListener.onFailure(error);
            }

            @Override
            public void onProgress(int percent) {
                basePercent = percent;
                downloadTaskListener.onProgress(computeProgress(basePercent, stepPercent, tilePercent));
            }
        };

        // Reports 0 before any request is made.
        downloadTaskListener.onProgress(computeProgress(basePercent, stepPercent, tilePercent));
        if (!skipTiles) {
            checkExistingRegions(checkExistingRegionsDownloadTaskListener);
        } else {
            basePercent = 100;
            downloadTaskListener.onProgress(computeProgress(basePercent, stepPercent, tilePercent));
            downloadVenueContent(venue, universe, contentDownloadTaskListener);
        }
    }

    /**
     * Example: basePercent 100, stepPercent 20 and tilePercent 0 give floor(20 + 10 + 0) = 30.
     * With every step done, the result is 30 + 10 + 50 = 90, and saveDownloadedData then reports
     * 91 to 100.
     */
    private int computeProgress(int basePercent, int stepPercent, int tilePercent) {
        return (int) Math.floor(stepPercent + ((double) basePercent * 10 / 100) + ((double) tilePercent * 50 / 100));
    }

    private void downloadPlaces(Venue venue, Universe universe, InnerDownloadTaskListener<JSONArray> downloadTaskListener) {
        JSONArray placesJSON = new JSONArray();
        // Both onNext and onSuccess append to placesJSON, so places that arrive in several batches
        // are merged before they are stored. An element that cannot be read is skipped.
        downloadApi.getContentVenuePlaces(venue.getId(), universe.getId(), true, new ApiCallback<JSONArray>() {

            @Override
            public void onNext(@Nullable JSONArray data) {
                if (data == null)
                    return;
                for (int i = 0; i < data.length(); i++) {
                    try {
                        placesJSON.put(data.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onSuccess(@Nullable JSONArray data) {
                if (data == null)
                    return;
                for (int i = 0; i < data.length(); i++) {
                    try {
                        placesJSON.put(data.get(i));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The stored places for this universe are replaced as a whole by the merged array.
                offlineStore.deletePlaces(venue.getId(), universe.getId());
                offlineStore.insertPlaces(venue.getId(), universe.getId(), placesJSON);
                downloadTaskListener.onSuccess(placesJSON);
            }

            @Override
            public void onFailure(@Nullable Throwable throwable) {
                downloadTaskListener.onFailure(new Exception(throwable != null ? throwable.getLocalizedMessage() : "Error downloading places"));
            }
        });
    }

    private void downloadFloors(Venue venue, Universe universe, JSONObject venueMetadata, final InnerDownloadTaskListener<JSONArray> listener) {
        VenueMetadataResponse venueMetadataResponse = null;
        try {
            // The metadata is parsed from its string form. A parse error leaves the response null,
            // and that case is reported as a failure below.
            venueMetadataResponse = ResponseParser.parseVenueMetadata(venueMetadata.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (venueMetadataResponse == null) {
            listener.onFailure(new Exception("Error retrieving venue metadata"));
            return;
        }

        // Only the floors of the universe being downloaded are fetched.
        final List<Floor> floors = venueMetadataResponse.getFloorsByUniverseId().get(universe.getId());
        final AtomicInteger count = new AtomicInteger(0);
        final AtomicReference<Throwable> throwableAtomicReference = new AtomicReference<>();
        final JSONArray geoJson = new JSONArray();

        // With no floors, no request would call back, so success with an empty array is reported
        // here.
        if (floors.isEmpty()) {
            listener.onSuccess(geoJson);
            return;
        }

        // All floor requests are started at once. The listener is called once, when the callback
        // count reaches the number of floors.
        for (int i = 0; i < floors.size(); i++) {
            geoJsonApi.getVenueContentJson(venue.getId(), universe.getId(), floors.get(i).getNumber(), true, new GeoJsonApiCallback<JSONObject>() {
                @Override
                public void onSuccess(@Nullable JSONObject data) {
                    // Entries are appended in the order the responses arrive, which need not match
                    // floor order.
                    geoJson.put(data);
                    // If any floor failed earlier, the whole step fails even when the last
                    // response succeeds. For example, with 3 floors and the second failing,
                    // onFailure fires on the third callback.
                    if (count.incrementAndGet() == floors.size()) {
                        if (throwableAtomicReference.get() != null) {
                            listener.onFailure(new Exception(throwableAtomicReference.get()));
                        } else {
                            listener.onSuccess(geoJson);
                        }
                    }
                }

                @Override
                public void onFailure(@NonNull Throwable throwable) {
                    throwableAtomicReference.set(throwable);
                    if (count.incrementAndGet() == floors.size()) {
                        listener.onFailure(new Exception(throwableAtomicReference.get()));
                    }
                }
            });
        }
    }

    private void downloadGeoJson(Venue venue, final InnerDownloadTaskListener<JSONObject> listener) {
        geoJsonApi.getVenueJson(venue.getId(), true, new GeoJsonApiCallback<JSONObject>() {
            @Override
            public void onSuccess(@Nullable JSONObject data) {
                listener.onSuccess(data);
            }

            @Override
            public void onFailure(@NonNull Throwable throwable) {
                listener.onFailure(new Exception(throwable));
            }
        });
    }

    private void downloadTileLayers(final List<Layer> layers, final InnerDownloadTaskListener<List<String>> listener) {
        final List<String> files = new LinkedList<>();

        // With no layers to fetch, the tile step is reported as complete so the chain goes on to
        // the save.
        if (layers.size() == 0) {
            listener.onProgress(100);
            listener.onSuccess(files);
            return;
        }

        final AtomicInteger currentDownload = new AtomicInteger(0);
        final AtomicReference<Exception> lastException = new AtomicReference<>(null);
        final AtomicInteger percentProgress = new AtomicInteger(0);
        final Map<Layer, Integer> layerPercentMap = new HashMap<>();
        for (Layer layer : layers) {
            // Only layers of type "Tiles" are downloaded. Other layers are counted at once, so the
            // counter can still reach layers.size().
            if (layer.getType().equals("Tiles")) {
                LayerDownloader.downloadLayer(context, layer, new LayerDownloader.DownloadListener() {
                    @Override
                    public void onSuccess(String filePath) {
                        files.add(filePath);
                        if (currentDownload.incrementAndGet() == layers.size()) {
                            if (lastException.get() == null) {
                                listener.onSuccess(files);
                            } else {
                                listener.onFailure(lastException.get());
                            }
                        }
                    }

                    @Override
                    public void onProgress(Layer layer, double percent) {
                        // Progress is kept per layer and averaged over all layers, including the
                        // non-tile ones. For example, two layers with one tile layer at 50% give
                        // 25.
                        layerPercentMap.put(layer, (int) percent);
                        int global = 0;
                        for(int p: layerPercentMap.values()) {
                            global += p;
                        }
                        // A new figure is passed on only when the integer average changes, which
                        // limits the number of progress calls.
                        if (percentProgress.get() != global / layers.size()) {
                            percentProgress.set(global / layers.size());
                            listener.onProgress(global / layers.size());
                        }
                    }

                    @Override
                    public void onError(LayerDownloadException exception) {
                        lastException.set(exception);
                        // When an error is the last callback, that error is reported. When an
                        // earlier error is followed by a success, the stored lastException is
                        // reported.
                        if (currentDownload.incrementAndGet() == layers.size()) {
                            listener.onFailure(exception);
                        }
                    }
                });
            } else {
                // non-tile layers have nothing to download
                if (currentDownload.incrementAndGet() == layers.size()) {
                    if (lastException.get() == null) {
                        listener.onSuccess(files);
                    } else {
                        listener.onFailure(lastException.get());
                    }
                }
            }
        }
    }

    private void checkExistingRegions(final InnerDownloadTaskListener<Boolean> listener) {
        com.mapbox.mapboxsdk.offline.OfflineManager offlineManager = com.mapbox.mapboxsdk.offline.OfflineManager.getInstance(context);
        offlineManager.listOfflineRegions(new com.mapbox.mapboxsdk.offline.OfflineManager.ListOfflineRegionsCallback() {
            @Override
            public void onList(OfflineRegion[] offlineRegions) {
                // Any existing offline region counts as present. A world region is created only
                // when there are none, or when listing them fails.
                if (offlineRegions == null || offlineRegions.length <= 0) {
                    createWorldRegion(listener);
                } else {
                    listener.onProgress(100);
                    listener.onSuccess(true);
                }
            }

            @Override
            public void onError(String error) {
                createWorldRegion(listener);
            }
        });
    }

    private void createWorldRegion(final InnerDownloadTaskListener<Boolean> listener) {
        com.mapbox.mapboxsdk.offline.OfflineManager offlineManager = com.mapbox.mapboxsdk.offline.OfflineManager.getInstance(context);

        // The bounds cover the whole globe.
        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include(new LatLng(-90.0, -180.0))
                .include(new LatLng(90.0, 180.0))
                .build();
        // Minimum and maximum zoom are both 0, so only the lowest zoom level is fetched, at the
        // screen's pixel density.
        OfflineTilePyramidRegionDefinition definition = new OfflineTilePyramidRegionDefinition(
                styleUrl, latLngBounds, 0, 0, context.getResources().getDisplayMetrics().density);

        byte[] metadata = null;
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("region_name", "world");
            String json = jsonObject.toString();
            Charset charset = Charset.defaultCharset();
            // If building the metadata throws, metadata stays null and the region is created
            // without a name.
            metadata = json.getBytes(charset);

        } catch (Exception e) {
        }

        // These flags are shared with RegionObserver and RegionDeleteCallback, so success and
        // region errors are each reported once even when the map library calls back several times.
        final AtomicBoolean successReported = new AtomicBoolean(false);
        final AtomicBoolean errorReported = new AtomicBoolean(false);

        offlineManager.createOfflineRegion(definition, metadata, new RegionCreateCallback(this, successReported, listener, errorReported));
    }

    private void saveDownloadedData(Venue venue, Universe universe, JSONObject venueContent, JSONArray places, JSONObject venueMetadata, JSONArray geoJsons, List<Layer> toDeleteLayers, List<String> downloadedFiles, DownloadTaskListener listener) throws JSONException, IOException {
        // The old data for this universe is cleared before the fresh results are written, so
        // nothing from a previous download remains mixed in.
        offlineStore.deleteVenueData(venue.getId(), universe.getId(), true);
        listener.onProgress(91);
        // The current time is saved as the universe timestamp, and downloadData passes it to the
        // next hasChanged check.
        offlineStore.insertVenueUniverse(venue.getId(), universe.getId(), 0.0, new Date().getTime());
        listener.onProgress(92);
        offlineStore.saveVenueBundle(venueContent, true);
        listener.onProgress(93);
        offlineStore.insertPlaces(venue.getId(), universe.getId(), places);
        listener.onProgress(94);
        offlineStore.insertVenueMetadata(venueMetadata, geoJsons);
        listener.onProgress(95);
        // Removes only tile layers that are no longer part of the venue. Layers that were
        // re-downloaded are overwritten by the copy below.
        removeTileLayers(toDeleteLayers);
        listener.onProgress(96);
        moveTmpFiles(downloadedFiles, venue.getId());
        listener.onProgress(100);
        listener.onSuccess();
    }

    private void removeTileLayers(List<Layer> layers) {
        for (Layer layer : layers) {
            if (layer.getType().equals("Tiles")) {
                LayerDownloader.deleteLayer(context, layer.getId());
            }
        }
    }

    private void moveTmpFiles(List<String> filesToMove, String venueId) throws IOException {
        for (String filePath : filesToMove) {
            // The path must contain the venue id, or index 1 is out of bounds. For example,
            // "/a/layers_tmp/V1/L.mbtiles" with id "V1" becomes "/a/layers_tmp//L.mbtiles", then
            // "/a/layers//L.mbtiles", then "/a/layers/L.mbtiles".
            String newFilePath = (filePath.split(venueId)[0] + filePath.split(venueId)[1]).replace("layers_tmp", "layers").replace("//", "/");
            File source = new File(filePath);
            File destination = new File(newFilePath);
            // Files are copied, not moved. The temporary originals are removed by deleteFiles in
            // startDownload.
            FileUtils.copyRecursively(source, destination);
        }
    }

    private void deleteFiles(List<String> filesToDelete) {
        for (String fileToDelete : filesToDelete) {
            File file = new File(fileToDelete);
            FileUtils.deleteRecursively(file);
        }
    }

    /**
     * Returns the layers of needle whose id appears nowhere in hayStack. found stays true only
     * when no id matches.
     */
    private List<Layer> layersNotIn(List<Layer> needle, List<Layer> hayStack) {
        List<Layer> toDelete = new LinkedList<>();
        for (Layer oldLayer : needle) {
            boolean found = true;
            for (Layer newLayer : hayStack)
                if (oldLayer.getId().equals(newLayer.getId()))
                    found = false;
            if (found) {
                toDelete.add(oldLayer);
            }
        }
        return toDelete;
    }

    /**
     * A new layer is skipped only when a stored layer has the same id and an equal, non-null tile
     * URL template. For example, a changed template or a null template causes the layer to be
     * downloaded again.
     */
    private List<Layer> layersToDownload(List<Layer> initialLayers, List<Layer> newLayers) {
        List<Layer> toDownload = new LinkedList<>();

        for (Layer newLayer : newLayers)
        {
            boolean found = true;
            for (Layer initialLayer : initialLayers)
                if (initialLayer.getId().equals(newLayer.getId()) && newLayer.getTilesUrlTemplate() != null && newLayer.getTilesUrlTemplate().equals(initialLayer.getTilesUrlTemplate()))
                    found = false;
            if (found) {
                toDownload.add(newLayer);
            }
        }

        return toDownload;
    }

    private void downloadVenueContent(Venue venue, Universe universe, final InnerDownloadTaskListener<JSONObject> innerDownloadTaskListener) {
        downloadApi.getContentVenue(venue.getId(), universe.getId(), true, new ApiCallback<JSONObject>() {
            @Override
            public void onSuccess(@Nullable JSONObject data) {
                if (data == null) {
                    innerDownloadTaskListener.onFailure(new Exception("Error downloading venue content"));
                    return;
                }
                try {
                    // A venue without authorizeOffline set to true, or without the key at all,
                    // fails the download here.
                    boolean authorizeOffline = data.optBoolean("authorizeOffline", false);
                    if (authorizeOffline) {
                        // The content is written to the store before the chain goes on, and
                        // saveDownloadedData later clears and writes it again.
                        offlineStore.deleteVenueData(venue.getId(), universe.getId(), false);
                        offlineStore.saveVenueBundle(data, true);
                        innerDownloadTaskListener.onSuccess(data);
                    } else {
                        innerDownloadTaskListener.onFailure(new Exception("Venue unauthorized to be downloaded"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    innerDownloadTaskListener.onFailure(e);
                }
            }

            @Override
            public void onFailure(@Nullable Throwable throwable) {
                innerDownloadTaskListener.onFailure(new Exception(throwable != null ? throwable.getLocalizedMessage() : "Error downloading venue content"));
            }
        });
    }
}
