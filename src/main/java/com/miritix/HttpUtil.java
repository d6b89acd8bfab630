/*
 * Wraps HttpURLConnection for simple text requests and logs each request and response through
 * App.log(). fetchUrl reads a whole body as a string, and its two overloads first add query
 * parameters with Uri.Builder. get and post add a User-Agent from the http.agent system property
 * when the caller sets none, log the status and headers, and read the body line by line. jsonPost
 * calls post with JSON headers, either returning null on failure or running on the shared thread
 * pool and reporting through a callback.
 */
package com.miritix;

import android.net.Uri;

import app.Callback;
import app.StringUtils;

import com.miritix.app.App;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HttpUtil {
    public static String fetchUrl(String url) throws MalformedURLException, IOException {
        App.log().debug(HttpUtil.class, "---->fetchUrl: " + url);
        // Uses a default GET; an error status makes getInputStream throw an IOException. The full
        // body is logged.
        String result = StringUtils.streamToString(new URL(url).openConnection().getInputStream());
        App.log().debug(HttpUtil.class, "<----fetchUrl: " + url + "\n" + result);
        return result;
    }

    public static String fetchUrl(String url, Object... qs) throws MalformedURLException, IOException {
        Uri.Builder b = Uri.parse(url).buildUpon();
        if (qs != null) {
            // Pairs must be complete: ("page", 2, "q", "a b") gives "?page=2&q=a%20b". Each key
            // and value is turned into a string by concatenation, so null becomes "null".
            if (qs.length % 2 != 0) throw new RuntimeException("HttpUtil.fetchUrl(String url, Object... queryString) query string must be key values");
            for (int i = 0; i < qs.length - 1;) {
                // The two increments run left to right, taking the key and then the value.
                b.appendQueryParameter("" + qs[i++], "" + qs[i++]);
            }
        }
        url = b.build().toString();
        return fetchUrl(url);
    }

    public static String fetchUrl(String url, Map<String, Object> qs) throws MalformedURLException, IOException {
        Uri.Builder b = Uri.parse(url).buildUpon();
        if (qs != null) {
            // Parameters follow the map's iteration order, and null values become "null".
            for (Map.Entry<String, Object> entry : qs.entrySet()) {
                b.appendQueryParameter(entry.getKey(), "" + entry.getValue());
            }
        }
        url = b.build().toString();
        return fetchUrl(url);
    }

    public static String get(String url, Map<String, String> httpHeaders) throws Exception {
        App.log().debug(HttpUtil.class, "---->get: " + url);
        HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
        if (httpHeaders == null) httpHeaders = new HashMap<>();
        // A map passed in by the caller gains this entry.
        if (!httpHeaders.containsKey("User-Agent")) httpHeaders.put("User-Agent", System.getProperty("http.agent"));
        for (Map.Entry<String, String> headerField : httpHeaders.entrySet()) {
            con.setRequestProperty(headerField.getKey(), headerField.getValue());
            App.log().debug(HttpUtil.class, "%s: %s", headerField.getKey(), headerField.getValue());
        }
        // This call sends the request, so every header must be set before it.
        int status = con.getResponseCode();
        App.log().debug(HttpUtil.class, "<----get: " + url);
        App.log().debug(HttpUtil.class, "Status: %s", status);
        try {
            for (Map.Entry<String, List<String>> headerField : con.getHeaderFields().entrySet()) {
                for (String headerValue : headerField.getValue()) {
                    App.log().debug(HttpUtil.class, "%s: %s", headerField.getKey(), headerValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // readLine drops line breaks, so a multi-line body comes back joined into one line.
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer content = new StringBuffer();
        while ((inputLine = in.readLine()) != null) {
            content.append(inputLine);
        }
        in.close();
        return content.toString();
    }

    public static String post(String url, String payload, Map<String, String> httpHeaders) throws Exception {
        App.log().debug(HttpUtil.class, "---->post: " + url + " \n" + payload);
        HttpURLConnection con = (HttpURLConnection) (new URL(url)).openConnection();
        // The method has to be set before the output stream is opened.
        con.setRequestMethod("POST");
        if (httpHeaders == null) httpHeaders = new HashMap<>();
        if (!httpHeaders.containsKey("User-Agent")) httpHeaders.put("User-Agent", System.getProperty("http.agent"));
        for (Map.Entry<String, String> headerField : httpHeaders.entrySet()) {
            con.setRequestProperty(headerField.getKey(), headerField.getValue());
            App.log().debug(HttpUtil.class, "%s: %s", headerField.getKey(), headerField.getValue());
        }
        // Needed before getOutputStream so the connection accepts a request body.
        con.setDoOutput(true);
        DataOutputStream wr = new DataOutputStream(con.getOutputStream());
        // The payload is encoded as UTF-8 before it is written.
        wr.write(payload.getBytes("UTF-8"));
        wr.flush();
        wr.close();
        // The status is read only after the body has been written and closed.
        int status = con.getResponseCode();
        App.log().debug(HttpUtil.class, "<----get: " + url);
        App.log().debug(HttpUtil.class, "Status: %s", status);
        try {
            for (Map.Entry<String, List<String>> headerField : con.getHeaderFields().entrySet()) {
                for (String headerValue : headerField.getValue()) {
                    App.log().debug(HttpUtil.class, "%s: %s", headerField.getKey(), headerValue);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));
        String inputLine;
        StringBuffer content = new StringBuffer();
        while ((inputLine = in.readLine()) != null) {
            content.append(inputLine);
        }
        in.close();
        return content.toString();
    }

    /**
     * A new map is built on each call because post may add a User-Agent to it.
     */
    private static HashMap<String, String> jsonHeaders() {
        HashMap<String, String> headers = new HashMap<String, String>();
        headers.put("Accept", "application/json");
        headers.put("Content-type", "application/json");
        return headers;
    }

    /**
     * Failures are logged and give null, so callers must check for null.
     */
    public static String jsonPost(String url, String payload) {
        try {
            return HttpUtil.post(url, payload, jsonHeaders());
        } catch (Exception e) {
            App.log().error("HttpUtil.jsonPost", new Exception("failed to fetch " + url, e));
            return null;
        }
    }

    /**
     * The callback runs on a pool worker thread, not the main thread. An exception thrown by
     * onResult is caught and passed to onError as well.
     */
    public static void jsonPost(final String url, final String payload, final Callback<String> callback) {
        ThreadPoolManager.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    callback.onResult(HttpUtil.post(url, payload, jsonHeaders()));
                } catch (Exception e) {
                    callback.onError(e);
                }
            }
        });
    }

    /**
     * Matching ignores case; null and any other extension, including "jpeg", give "text/plain".
     */
    public static String getMimeFromExt(String ext) {
        if ("css".equalsIgnoreCase(ext)) {
            return "text/css";
        } else if ("js".equalsIgnoreCase(ext)) {
            return "text/javascript";
        } else if ("jpg".equalsIgnoreCase(ext)) {
            return "image/jpg";
        } else if ("png".equalsIgnoreCase(ext)) {
            return "image/png";
        } else if ("html".equalsIgnoreCase(ext)) {
            return "text/html";
        } else if ("json".equalsIgnoreCase(ext)) {
            return "application/json";
        } else if ("xml".equalsIgnoreCase(ext)) {
            return "text/xml";
        }
        return "text/plain";
    }

    /**
     * 301, 302, 303, 307 and 308 count as redirects.
     */
    public static boolean isRedirect(int status) {
        return status == HttpURLConnection.HTTP_MOVED_TEMP
                || status == HttpURLConnection.HTTP_MOVED_PERM
                || status == HttpURLConnection.HTTP_SEE_OTHER || status == 307 || status == 308;
    }
}
