package tfr;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Path;

/**
 * Retrofit interface of the app version check, under the service URL.
 */
public interface UpgradeService {

    /**
     * Retrofit URL-encodes both path values before putting them into the path.
     */
    @GET("/v1/app/version/{appName}/{version}")
    void CheckVersion(@Path("appName") String appName, @Path("version") String version, Callback<UpgradeResponse> callback);
}
