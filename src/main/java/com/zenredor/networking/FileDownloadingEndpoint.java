/*
 * Fetches either a single server file or the translations through the shared Retrofit interface,
 * and does the disk and parsing work inside an AsyncTask rather than on the callback thread.
 * downloadFile streams the body into one temp.pdf in the app's external files directory and posts
 * FileDownloadedEvent with that file, or with null if writing failed. downloadTranslations picks a
 * locale tag and fills it into the translation URL. It parses the body as a flat string map into a
 * Translation stored in App.data, and posts TranslationsLoadedEvent on success, on error responses
 * and on failure.
 */
package com.zenredor.networking;

import android.os.AsyncTask;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenredor.App;
import com.zenredor.eventbus.FileDownloadedEvent;
import com.zenredor.eventbus.TranslationsLoadedEvent;
import com.zenredor.util.Properties;
import com.zenredor.util.model.Translation;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.webservice.Parser;

import dk.taltaren.webservice.parser.NJSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.Locale;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class FileDownloadingEndpoint {

    public static final String TAG = "FileDownloadingEndpoint";

    // Downloads a file set on the server to the device
    public static void downloadFile(String filenameOnServer){
        // Non-2xx responses are only logged and transport failures do nothing, so
        // FileDownloadedEvent is posted only after a successful response.
        RetrofitApi.getInstance().getApiInterface().downloadFile(filenameOnServer).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    Log.d(TAG, "server contacted and has file");

                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            // Runs on the background thread; writtenFile is null when writing
                            // failed, and the event is posted from this thread carrying that
                            // possibly null file.
                            File writtenFile = writeResponseBodyToDisk(response.body());
                            Log.d(TAG, "file download was a success? " + writtenFile);
                            EventBus.getDefault().post(new FileDownloadedEvent(writtenFile));
                            return null;
                        }
                    }.execute();
                } else {
                    Log.d(TAG, "server contact failed");
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
            }
        });

    }

    // Downloads the translations set on the server to the app
    public static void downloadTranslations(){
        // Turns the device locale into a lowercase tag with a hyphen; for example, en_US becomes
        // "en-us".
        String locale = Locale.getDefault().toString().replace("_", "-").toLowerCase();
        try {
            // Falls back to the default locale only when the device tag is unsupported and a
            // default exists; if this check throws, the device tag is kept.
            if(!Properties.getInstance().getSupportedLocales().contains(locale) && Properties.getInstance().getDefaultLocale() != null){
                locale = Properties.getInstance().getDefaultLocale();
            }
        } catch (Exception ignore){
            ignore.printStackTrace();
        }
        String url = App.getInstance().WEBSERVICE_TRANSLATION_URL.replace("<locale>", locale);
        RetrofitApi.getInstance().getApiInterface().downloadFileNonStreaming(url).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, final Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    new AsyncTask<Void, Void, Void>() {
                        @Override
                        protected Void doInBackground(Void... voids) {
                            try {
                                Type type = new TypeToken<Map<String, String>>(){}.getType();
                                // Reads the body as a flat JSON object of strings. Any parse error
                                // is printed, and App.data keeps whatever translation it held
                                // before.
                                Map<String, String> dbModel = new Gson().fromJson(response.body().charStream(), type);
                                Translation model = Parser.parseTranslation(new NJSONObject(dbModel));
                                App.data.setTranslation(model);
                            } catch (Exception ignore){
                                ignore.printStackTrace();
                            }
                            return null;
                        }

                        @Override
                        protected void onPostExecute(Void aVoid) {
                            super.onPostExecute(aVoid);
                            // onPostExecute runs after doInBackground, so the event follows
                            // setTranslation, and it is posted even when parsing failed.
                            EventBus.getDefault().post(new TranslationsLoadedEvent());
                        }
                    }.execute();
                } else {
                    Log.d(TAG, "server contact failed");
                    EventBus.getDefault().post(new TranslationsLoadedEvent());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.d(TAG, "Failure on downloading translations", t);
                t.printStackTrace();
                EventBus.getDefault().post(new TranslationsLoadedEvent());
            }
        });

    }

    private static File writeResponseBodyToDisk(ResponseBody body) {
        try {
            // Every download writes to this same path, so each new file overwrites the previous
            // one.
            File futureStudioIconFile = new File(App.getInstance().getExternalFilesDir(null) + File.separator + "temp.pdf");

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // OkHttp reports -1 when the length is unknown; the value is used only in the
                // progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(futureStudioIconFile);

                // Copies the body in 4096-byte chunks until read returns -1 at end of stream; for
                // example, a 10000-byte body is written as 4096, 4096 and 1808 bytes.
                while (true) {
                    int read = inputStream.read(fileReader);

                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d(TAG, "file download: " + fileSizeDownloaded + " of " + fileSize);
                }

                outputStream.flush();

                return futureStudioIconFile;
            } catch (IOException e) {
                // A read or write error returns null, and the finally block still closes both
                // streams.
                return null;
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            // An IOException thrown while closing in the finally block replaces even a successful
            // return with null.
            return null;
        }
    }
}
