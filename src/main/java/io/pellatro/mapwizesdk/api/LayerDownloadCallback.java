/*
 * Receives the asynchronous OkHttp result of a layer zip download. A transport failure or a
 * non-2xx status is reported to the listener as a LayerDownloadException carrying the layer id. A
 * successful body is extracted through LayerDownloader.extractLayer, with progress relayed by a
 * ProgressForwarder that reads this object's listener and layer fields. The response is closed on
 * every path.
 */
package io.pellatro.mapwizesdk.api;

import android.content.Context;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

@SuppressWarnings({"CheckStyle", "JavaDoc"})
final class LayerDownloadCallback implements Callback {

    final LayerDownloader.DownloadListener listener;
    final Layer layer;
    final Context context;

    LayerDownloadCallback(LayerDownloader.DownloadListener listener, Layer layer, Context context) {
        this.listener = listener;
        this.layer = layer;
        this.context = context;
    }

    @Override
    public void onFailure(Call call, IOException e) {
        listener.onError(new LayerDownloadException(layer.getId(), e));
    }

    @Override
    public void onResponse(Call call, Response response) {
        if (!response.isSuccessful()) {
            // The body is never read on this path, so it is closed before the error is reported.
            response.close();
            listener.onError(new LayerDownloadException(layer.getId(), new Exception("HTTP Status code: " + response.code())));
            return;
        }

        try {
            // Any exception from writing, deleting or unzipping ends up in the catch below, and
            // onSuccess runs only after extraction has finished.
            String layerFolder = LayerDownloader.extractLayer(context, layer, response, new ProgressForwarder(this));
            listener.onSuccess(layerFolder);
        } catch (Exception e) {
            listener.onError(new LayerDownloadException(layer.getId(), e));
        } finally {
            response.close();
        }
    }
}
