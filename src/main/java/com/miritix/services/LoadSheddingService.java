package com.miritix.services;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;

/**
 * Declares the load-shedding REST calls for Retrofit, which builds the implementation at runtime.
 * Every endpoint appears twice. The form that returns a value blocks the calling thread until the
 * response is converted. The void form with a trailing Callback runs the request in the background
 * and hands the result or error to that callback. Path values are inserted into the URL template,
 * and request bodies are serialized by the adapter's converter.
 */
public interface LoadSheddingService
{
    /**
     * Removal and addition share the UserLocation body type, and each decodes a Boolean from the
     * response body.
     */
    @POST("/user/locations/remove")
    Boolean RemoveUserLocation(@Body() UserLocation userLocation);

    @POST("/user/locations/remove")
    void RemoveUserLocation(@Body() UserLocation userLocation, Callback<Boolean> cb);

    @POST("/user/locations/add")
    Boolean AddUserLocation(@Body() UserLocation request);

    @POST("/user/locations/add")
    void AddUserLocation(@Body() UserLocation request, Callback<Boolean> cb);

    @GET("/user/locations/{userId}")
    ArrayList<UserLocation> GetUserLocations(@Path("userId") String userId);

    @GET("/user/locations/{userId}")
    void GetUserLocations(@Path("userId") String userId, Callback<ArrayList<UserLocation>> cb);

    /**
     * Page number and size are Strings placed straight into the path, so callers format the
     * numbers themselves; for example, "1" and "20" give /supplier/{supplierId}/zones/1/20.
     */
    @GET("/supplier/{supplierId}/zones/{pageNo}/{pageSize}")
    ArrayList<Zone> GetZonesForSupplier(@Path("supplierId") String supplierId, @Path("pageNo") String pageNo, @Path("pageSize") String pageSize);

    @GET("/supplier/{supplierId}/zones/{pageNo}/{pageSize}")
    void GetZonesForSupplier(@Path("supplierId") String supplierId, @Path("pageNo") String pageNo, @Path("pageSize") String pageSize, Callback<ArrayList<Zone>> cb);

    /**
     * The filter adds one more path segment between the supplier id and the paging values, which
     * separates this route from the unfiltered one.
     */
    @GET("/supplier/{supplierId}/zones/{filter}/{pageNo}/{pageSize}")
    ArrayList<Zone> GetZonesForSupplierFiltered(@Path("supplierId") String supplierId, @Path("filter") String filter, @Path("pageNo") String pageNo, @Path("pageSize") String pageSize);

    @GET("/supplier/{supplierId}/zones/{filter}/{pageNo}/{pageSize}")
    void GetZonesForSupplierFiltered(@Path("supplierId") String supplierId, @Path("filter") String filter, @Path("pageNo") String pageNo, @Path("pageSize") String pageSize, Callback<ArrayList<Zone>> cb);

    @GET("/search/{query}/{pageNo}/{pageSize}")
    ArrayList<Zone> Search(@Path("query") String query, @Path("pageNo") String pageNo, @Path("pageSize") String pageSize);

    @GET("/search/{query}/{pageNo}/{pageSize}")
    void Search(@Path("query") String query, @Path("pageNo") String pageNo, @Path("pageSize") String pageSize, Callback<ArrayList<Zone>> cb);

    /**
     * Today's effective schedule and the calendar both decode to CalenderEntry lists, while the
     * plain schedule route returns a ScheduleResult instead.
     */
    @GET("/zone/{zoneId}/schedule/effective/today")
    ArrayList<CalenderEntry> GetTodayScheduleForZone(@Path("zoneId") String zoneId);

    @GET("/zone/{zoneId}/schedule/effective/today")
    void GetTodayScheduleForZone(@Path("zoneId") String zoneId, Callback<ArrayList<CalenderEntry>> cb);

    @GET("/zone/{zoneId}/calendar")
    ArrayList<CalenderEntry> GetCalendarForZone(@Path("zoneId") String zoneId);

    @GET("/zone/{zoneId}/calendar")
    void GetCalendarForZone(@Path("zoneId") String zoneId, Callback<ArrayList<CalenderEntry>> cb);

    @GET("/zone/{zoneId}/schedule")
    ScheduleResult GetScheduleForZone(@Path("zoneId") String zoneId);

    @GET("/zone/{zoneId}/schedule")
    void GetScheduleForZone(@Path("zoneId") String zoneId, Callback<ScheduleResult> cb);

    @GET("/zone/{zoneId}")
    Zone GetZone(@Path("zoneId") String zoneId);

    @GET("/zone/{zoneId}")
    void GetZone(@Path("zoneId") String zoneId, Callback<Zone> cb);

    @GET("/supplier")
    ArrayList<Supplier> GetSuppliers();

    @GET("/supplier")
    void GetSuppliers(Callback<ArrayList<Supplier>> cb);

    @GET("/stage")
    StageResult GetStage();

    @GET("/stage")
    void GetStage(Callback<StageResult> cb);
}
