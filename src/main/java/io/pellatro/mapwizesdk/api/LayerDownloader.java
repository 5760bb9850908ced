/*
 * Downloads a layer's zip and unpacks it into the app's private files directory. downloadLayer
 * checks the URL and queues an asynchronous OkHttp call whose LayerDownloadCallback later calls
 * extractLayer. extractLayer saves the body to a randomly named zip file, deletes the layer's
 * previous folder, unzips into the venue's temporary folder and then deletes the zip. Progress,
 * errors and the final folder path all reach the caller through DownloadListener.
 */
package io.pellatro.mapwizesdk.api;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

class LayerDownloader {
    interface DownloadListener {
        void onProgress(Layer layer, double progress); // 0 - 100
        void onError(LayerDownloadException exception);
        void onSuccess(String layerDirectory);
    }

    interface ProgressListener {
        void onProgress(double progress);
    }

    /**
     * Returns at once, and results arrive later on OkHttp's callback thread. A URL without ".zip"
     * is rejected through onError before any request is built.
     */
    static void downloadLayer(Context context, Layer layer, LayerDownloader.DownloadListener listener) {
        String layerZipUrl = layer.getTilesUrlTemplate();
        OkHttpClient client = new OkHttpClient();

        if (!isZipUrl(layerZipUrl)) {
            listener.onError(new LayerDownloadException(layer.getId(), new IllegalArgumentException("Invalid zip URL")));
            return;
        }

        Request request = new Request.Builder().url(layerZipUrl).build();
        client.newCall(request).enqueue(new LayerDownloadCallback(listener, layer, context));
    }

    /**
     * Each step runs only if the one before it succeeded. If writing or unzipping throws, the
     * later deletes are skipped and the exception goes to the caller.
     */
    static String extractLayer(Context context, Layer layer, Response response, LayerDownloader.ProgressListener listener) throws Exception {
        String layerZipTmpPath = createTempZipPath(context);

        writeResponseToFile(layerZipTmpPath, response, listener);

        // delete old folder
        File oldLayerDirectory = new File(getLayerFilePath(context, layer));
        FileUtils.deleteRecursively(oldLayerDirectory);

        // Unzip
        String unzipDestinationFolder = getTempDirectory(context, layer);
        final String layerFolder = FileUtils.unzip(layerZipTmpPath, unzipDestinationFolder);

        // delete zip
        File zipFile = new File(layerZipTmpPath);
        FileUtils.deleteRecursively(zipFile);
        return layerFolder;
    }

    /**
     * Removes the folder files/layers/<layerId>.
     */
    static void deleteLayer(Context context, String layerId) {
        String layerFolderPath = context.getFilesDir() + "/layers/" + layerId;
        File layerFolder = new File(layerFolderPath);
        FileUtils.deleteRecursively(layerFolder);
    }

    private static String getLayerFilePath(Context context, Layer layer) {
        return context.getFilesDir() + "/layers_tmp/" + layer.getVenueId() + "/" + layer.getId();
    }

    private static String getTempDirectory(Context context, Layer layer) {
        return context.getFilesDir() + "/layers_tmp/" + layer.getVenueId() + "/";
    }

    /**
     * Matches ".zip" anywhere in the string, including a query part.
     */
    private static boolean isZipUrl(String url) {
        return url != null && url.contains(".zip");
    }

    /**
     * Math.floor returns a double, so names look like "123456.0.zip", drawn from 0 to 999999.
     */
    private static String createTempZipPath(Context context) {
        return context.getFilesDir() + "/" + Math.floor(Math.random() * 1000000) + ".zip";
    }

    /**
     * Progress is reported only when the length is known and positive. Long division makes every
     * report a whole percent, so 4096 of 8192 bytes gives 50.
     */
    private static void writeResponseToFile(String zipPath, Response response, LayerDownloader.ProgressListener listener) throws IOException  {
        long contentLength = response.body().contentLength();
        try (FileOutputStream output = new FileOutputStream(zipPath);) {
            InputStream input = response.body().byteStream();
            byte[] buffer = new byte[8192];

            long total = 0;
            for (int count; (count = input.read(buffer)) != -1;) {
                total += count;
                if (contentLength > 0) {
                    listener.onProgress((total * 100) / contentLength);
                }
                output.write(buffer, 0, count);
            }
            output.flush();
        }
    }
}
