/*
 * Turns the SDK's callback-style calls into blocking test calls. Each helper hands the SDK an
 * ApiCallback backed by a CompletableFuture and blocks the test thread on it. Map-data callbacks,
 * expected failures and offline downloads are adapted onto that same wait. configuration calls
 * StubServer.shared() before building each PellatroConfiguration.
 */
package io.pellatro.mapwizesdk.api;

import org.robolectric.RuntimeEnvironment;

import io.pellatro.mapwizesdk.core.PellatroConfiguration;

import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import stubserver.StubServer;

/** The SDK against StubServer's map API: configurations, and waiting for what a call hands its callback. */
final class SdkCalls {

    /** The key seed-map.json accepts. */
    static final String KEY = "zenredor-map-key";

    private SdkCalls() {
    }

    /**
     * StubServer.shared() is called before the configuration exists, so the shared server is set
     * up before any SDK request goes out.
     */
    static PellatroConfiguration configuration(String apiKey) throws Exception {
        StubServer.shared();
        return new PellatroConfiguration.Builder(RuntimeEnvironment.getApplication(), apiKey).build();
    }

    /**
     * The first callback method to fire settles the future, and later calls have no effect on it.
     * A failure comes out of get as an ExecutionException wrapping the Throwable, and no answer
     * within 20 seconds comes out as a TimeoutException.
     */
    static <T> T await(Consumer<ApiCallback<T>> call) throws Exception {
        CompletableFuture<T> answer = new CompletableFuture<>();
        call.accept(new ApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                answer.complete(result);
            }

            @Override
            public void onFailure(Throwable t) {
                answer.completeExceptionally(t);
            }
        });
        return answer.get(20, TimeUnit.SECONDS);
    }

    /**
     * Forwards both GeoJsonApiCallback methods to an ApiCallback, so map-data calls get the same
     * timeout and error handling as await.
     */
    static <T> T awaitMapData(Consumer<GeoJsonApiCallback<T>> call) throws Exception {
        return await(callback -> call.accept(new GeoJsonApiCallback<T>() {
            @Override
            public void onSuccess(T result) {
                callback.onSuccess(result);
            }

            @Override
            public void onFailure(Throwable t) {
                callback.onFailure(t);
            }
        }));
    }

    /**
     * Unwraps the ExecutionException and returns its cause. A TimeoutException is not caught and
     * propagates, and a successful call fails the test with AssertionError.
     */
    static <T> Throwable failure(Consumer<ApiCallback<T>> call) throws Exception {
        try {
            await(call);
        } catch (ExecutionException e) {
            return e.getCause();
        }
        throw new AssertionError("the call succeeded");
    }

    /** Downloads the venue's public universe for offline use (tiles left out); returns the progress reported. */
    static List<Integer> download(PellatroConfiguration configuration, String venueId) throws Exception {
        // The venue is fetched from the server first because downloadData takes a Venue object.
        Venue venue = await(callback -> new PellatroApiImpl(configuration).getVenue(venueId, callback));
        // A thread-safe list, since the listener's calls and the test's read need not happen on
        // the same thread.
        List<Integer> progress = new CopyOnWriteArrayList<>();
        await(callback -> new OfflineManager(configuration).downloadData(venue, new Universe("u-public", "Public"), true,
                new OfflineManager.DownloadTaskListener() {
                    @Override
                    public void onSuccess() {
                        // The same list is both await's result and the value returned, so every
                        // percent reported before success is included.
                        callback.onSuccess(progress);
                    }

                    @Override
                    public void onProgress(int percent) {
                        progress.add(percent);
                    }

                    @Override
                    public void onFailure(Exception error) {
                        callback.onFailure(error);
                    }
                }));
        return progress;
    }
}
