/*
 * Turns place names or coordinates into address data, using the platform Geocoder and the Google
 * geocoding web service. geocode asks the Geocoder on the calling thread and starts
 * GeocodeFallbackTask only when that throws IOException. The task then fetches and parses the
 * service's JSON in the background and reports through the same callback. geocodeCity,
 * geocodeSuburb and geocodeProvince call the static getLocationInfo directly, so they do network
 * I/O on whichever thread calls them. Each of them scans the first result's address components for
 * a single type.
 */
package com.miritix;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;

import app.Callback;
import app.StringUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoUtil {
    public static void geocode(String location, Context context, Callback<List<Address>> callback) {
        Geocoder geocoder = new Geocoder(context);
        List<Address> list;
        try {
            // Asks for up to 20 matches and passes the list straight to the callback.
            list = geocoder.getFromLocationName(location, 20);
            callback.onResult(list);
        } catch (IOException e) {
            e.printStackTrace();
            // onPostExecute runs on the main thread and checks the error first, so a partly filled
            // address list is dropped when an error was recorded.
            GeocodeFallbackTask geocodeFallbackTask = new GeocodeFallbackTask(location) {
                @Override
                protected void onPostExecute(List<Address> addresses) {
                    super.onPostExecute(addresses);
                    if (error != null) {
                        callback.onError(error);
                    } else {
                        callback.onResult(addresses);
                    }
                }
            };
            geocodeFallbackTask.execute();
        }
    }

    /**
     * Holds the query in address, collects output in addrs and records a failure in error. Each
     * run of getLocationInfo adds one entry: the parsed Address, a partly filled one, or null.
     */
    public static class GeocodeFallbackTask extends AsyncTask<Void, Void, List<Address>> {

        public GeocodeFallbackTask(final String location) {
            this.address = location;
            addrs = new ArrayList<>();
        }

        String address;
        public List<Address> addrs;
        public Exception error;
        JSONObject jsonObject;

        @Override
        protected List<Address> doInBackground(Void... params) {
            getLocationInfo(address);
            return addrs;
        }

        private void getLocationInfo(String address) {
            try {
                // Only spaces are percent-encoded; other characters go into the URL as they are.
                String s = "http://maps.google.com/maps/api/geocode/json?address=" + address.replaceAll(" ", "%20") + "&sensor=false";
                String json = HttpUtil.fetchUrl(s);

                if (!StringUtils.isEmpty(json)) {
                    Address add = null;

                    JSONArray jsonArray = null;

                    try {
                        jsonObject = new JSONObject(json);
                        // A parse failure on the line above leaves add null, so the catch below
                        // adds null.
                        add = new Address(Locale.getDefault());
                        // Get address (long name)

                        jsonArray = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONArray("address_components");
                        JSONArray types = (JSONArray) ((JSONObject) jsonArray.get(0)).get("types");
                        String ad = types.getString(0);

                        if (ad.compareTo("locality") == 0) {
                            String Name = ((JSONObject) jsonArray.get(0)).getString("long_name");
                            add.setLocality(Name);
                        }

                        types = (JSONArray) ((JSONObject) jsonArray.get(2)).get("types");
                        ad = types.getString(0);
                        if (ad.compareTo("administrative_area_level_1") == 0) {
                            String state = ((JSONObject) jsonArray.get(2)).getString("long_name");
                            add.setAdminArea(state);
                        }

                        types = (JSONArray) ((JSONObject) jsonArray.get(3)).get("types");
                        ad = types.getString(0);

                        if (ad.compareTo("country") == 0) {
                            String country = ((JSONObject) jsonArray.get(3)).getString("long_name");
                            add.setCountryName(country);
                        }
                    } catch (JSONException e) {
                        // A JSON parse failure stores the error and adds the partly filled address.
                        e.printStackTrace();
                        error = e;
                        addrs.add(add);
                        return;
                    } catch (Exception e) {
                        // Other exceptions, such as a failed cast, are recorded and handled the
                        // same way.
                        error = e;
                        addrs.add(add);
                        return;
                    }

                    // Coordinates stay 0 if geometry is missing. That JSONException is only logged
                    // and does not set error, so the caller gets the address as a normal result.
                    Double lng = Double.valueOf(0);
                    Double lat = Double.valueOf(0);

                    try {
                        lng = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                                .getJSONObject("geometry").getJSONObject("location")
                                .getDouble("lng");

                        lat = ((JSONArray) jsonObject.get("results")).getJSONObject(0)
                                .getJSONObject("geometry").getJSONObject("location")
                                .getDouble("lat");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    add.setLatitude(lat);
                    add.setLongitude(lng);

                    addrs.add(add);
                } else {
                    // An empty response adds null without setting error, so the callback's
                    // onResult receives a list holding null.
                    addrs.add(null);
                }
            } catch (Exception e) {
                // Network failures from fetchUrl end up here.
                error = e;
                addrs.add(null);
            }
        } 
    }

    /**
     * Reverse-geocodes by passing "lat,lng" as the address, for example "-33.9,18.4". Only the
     * first type of each component is compared, and the first match wins. If nothing matches or
     * the JSON lacks "results", the result is "".
     */
    public static String geocodeCity(double latitude, double longitude) {
        try {
            JSONObject jsonObject = getLocationInfo(latitude + "," + longitude);
            JSONArray jsonArray = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONArray("address_components");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray types = jsonArray.getJSONObject(i).getJSONArray("types");
                if ((types.getString(0)).equals("locality")) {
                    return jsonArray.getJSONObject(i).getString("long_name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same scan as geocodeCity, matching sublocality_level_1.
     */
    public static String geocodeSuburb(double latitude, double longitude) {
        try {
            JSONObject jsonObject = getLocationInfo(latitude + "," + longitude);
            JSONArray jsonArray = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONArray("address_components");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray types = jsonArray.getJSONObject(i).getJSONArray("types");
                if ((types.getString(0)).equals("sublocality_level_1")) {
                    return jsonArray.getJSONObject(i).getString("long_name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Same scan as geocodeCity, matching administrative_area_level_1.
     */
    public static String geocodeProvince(double latitude, double longitude) {
        try {
            JSONObject jsonObject = getLocationInfo(latitude + "," + longitude);
            JSONArray jsonArray = ((JSONArray) jsonObject.get("results")).getJSONObject(0).getJSONArray("address_components");

            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray types = jsonArray.getJSONObject(i).getJSONArray("types");
                if ((types.getString(0)).equals("administrative_area_level_1")) {
                    return jsonArray.getJSONObject(i).getString("long_name");
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The address is put into the URL without encoding. Any failure returns an empty JSONObject,
     * so callers then fail on get("results") with a JSONException and fall back to "".
     */
    static JSONObject getLocationInfo(String address) {
        JSONObject jsonObject = new JSONObject();
        try {
            String result = HttpUtil.fetchUrl("https://maps.google.com/maps/api/geocode/json?address=" + address + "&ka&sensor=false");
            return new JSONObject(result);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }
}
