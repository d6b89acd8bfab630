package tfr;

import retrofit.Callback;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * Retrofit interface bound at the service root: tells what a site URL points to (an article, a
 * category, or nothing the app knows).
 */
public interface UrlResolverService {

    /**
     * The url goes as a query parameter, encoded by Retrofit; the answer arrives through the
     * callback.
     */
    @GET("/v1/resolve")
    void ResolveUrl(@Query("url") String url, Callback<ResolveResponse> callback);
}
