package tfr;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.GET;

/**
 * Current traffic incidents, bound with Cms.svc like the other tfr services.
 */
public interface TrafficService {
    /**
     * The body is a JSON array, read straight into Incident objects. The answer arrives through
     * the callback.
     */
    @GET("/Traffic.svc/incidents")
    void GetIncidents(Callback<ArrayList<Incident>> cb);
}
