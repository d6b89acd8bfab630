package tfr;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.POST;

/**
 * Retrofit interface of the push registration sync, under the service URL.
 */
public interface PushService {

    /**
     * Asynchronous: a void method with a Callback hands the Boolean answer to the callback.
     */
    @POST("/v1/push/Sync")
    void Sync(@Body PushSyncParam param, Callback<Boolean> callback);
}
