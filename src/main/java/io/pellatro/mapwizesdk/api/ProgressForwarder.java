/*
 * Adapts the single-value progress callback used during extraction to the download listener,
 * adding the callback's layer.
 */
package io.pellatro.mapwizesdk.api;

@SuppressWarnings("JavaDoc")
class ProgressForwarder implements LayerDownloader.ProgressListener {

    final LayerDownloadCallback callback;

    ProgressForwarder(LayerDownloadCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onProgress(double progress) {
        callback.listener.onProgress(callback.layer, progress);
    }
}
