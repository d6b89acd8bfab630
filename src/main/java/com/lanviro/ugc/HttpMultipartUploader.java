/*
 * Builds and sends a multipart/form-data POST. Chained calls collect form fields, files, optional
 * per-file progress listeners and a result callback; `upload` then writes every part on the
 * calling thread over a chunked-streaming connection, reads the response and passes the connection
 * to the callback. `cancel` sets a flag that is checked after the form fields and after each file
 * chunk. When it is seen, the connection is dropped and no callback runs. Any exception during the
 * upload goes to `callback.onError`. Because `upload` blocks on the network, Android requires it
 * to run off the main thread.
 */
package com.lanviro.ugc;

import app.Callback;

import com.miritix.app.App;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;

public class HttpMultipartUploader {

    public static final String twoHyphens = "--";
    public static final String lineEnd = "\r\n";

    public static interface FileProgressListener{
        void onProgress(HttpMultipartUploader handler, File file, long written, long total);
    }

    /**
     * `HashMap`s, so parts are written in no particular order rather than the order they were
     * added.
     */
    Map<String, String> form = new HashMap<>();
    Map<String, File> files = new HashMap<>();
    Map<String, FileProgressListener> progress = new HashMap<>();
    private String url;
    Callback<HttpURLConnection> callback;
    /**
     * Set by `cancel` and never reset, so a cancelled instance aborts any later `upload` too.
     */
    private boolean cancelled;

    /**
     * Caps each file read at 256 KiB.
     */
    private final static int BUFFER_SIZE = 262144;
    private final static int DEBUG_BUFFER_SIZE = 512;
    private final static boolean DEBUG = false;

    /**
     * Kept in a field so the connection the current upload opened is the one that gets
     * disconnected on abort.
     */
    private HttpURLConnection conn;

    public HttpMultipartUploader(String url){
        this.url = url;
    }

    public HttpMultipartUploader addForm(String name, String value){
        this.form.put(name, value);
        return this;
    }


    /**
     * Adding a name twice replaces the earlier file. This overload leaves any listener already
     * registered for that name in place.
     */
    public HttpMultipartUploader addFile(String name, File file){
        this.files.put(name, file);
        return this;
    }
    public HttpMultipartUploader addFile(String name, File file, FileProgressListener listener){
        this.files.put(name, file);
        this.progress.put(name, listener);
        return this;
    }

    public HttpMultipartUploader callback(Callback<HttpURLConnection> callback){
        this.callback = callback;
        return this;
    }

    public HttpMultipartUploader upload(){
        try{
            // A fresh random alphanumeric boundary of 30 to 40 characters for each upload.
            String boundary = generateBoundary();
            App.log().debug(this, "uploading ");
            URL u = new URL(url);
            conn = (HttpURLConnection) u.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);

            conn.setRequestMethod("POST");

            conn.setRequestProperty("Connection", "Keep-Alive");
            conn.setRequestProperty("ENCTYPE", "multipart/form-data");
            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

            // Streams the body in 16 KiB chunks, so neither the total length nor a full copy of
            // the body in memory is needed.
            conn.setChunkedStreamingMode(16 * 1024);

            String field = "--"+boundary+lineEnd;

            OutputStream ostream = conn.getOutputStream();

            for (Iterator<Map.Entry<String, String>> iterator = form.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, String> entry = iterator.next();
                App.log().debug(this, "write field %s=%s", entry.getKey(), entry.getValue());
                write(ostream, field);
                // Field "a" with value "1" is written as `--B`, then a Content-Disposition line
                // naming "a", a blank line, "1", and CRLF.
                write(ostream, "Content-Disposition: form-data; charset=UTF-8; name=\""+ entry.getKey() +"\"");
                write(ostream, lineEnd);
                write(ostream, lineEnd);
                write(ostream, entry.getValue());
                write(ostream, lineEnd);
            }

            // Cancellation is not checked between form fields, only once after all of them.
            if(isCancelled()){
                abort(conn, ostream);
                return this;
            }

            for (Iterator<Map.Entry<String, File>> iterator = files.entrySet().iterator(); iterator.hasNext(); ) {
                Map.Entry<String, File> entry = iterator.next();

                App.log().debug(this, "write file %s %s", entry.getKey()+" "+entry.getValue().getAbsolutePath(), entry.getValue().length());
                write(ostream, field);

                ostream.write(("Content-Disposition: form-data; name=\"" + entry.getKey()  + "\"" + "; filename=\"" + entry.getValue().getName() + "\"" + lineEnd).getBytes("UTF-8"));
                ostream.write(("Content-Type: application/octet-stream" + lineEnd).getBytes("UTF-8"));
                write(ostream, lineEnd);

                FileInputStream stream = new FileInputStream(entry.getValue());

                long len = 0;
                long total = entry.getValue().length();
                FileProgressListener listener = progress.get(entry.getKey());

                int bytesRead = 0;
                // The first buffer's size is the stream's `available()` count, up to 256 KiB. A
                // zero-length file gives an empty buffer, the read returns 0, and only the part
                // headers are sent.
                int bufferSize = Math.min(stream.available(), BUFFER_SIZE);
                byte[] buffer = new byte[bufferSize];

                // read file and write it into form...
                bytesRead = stream.read(buffer, 0, buffer.length);

                while (bytesRead > 0) {
                    App.log().debug(this, "write bytes %s", bytesRead);
                    // For a 600 KiB file read in full chunks, this writes 256, 256 and then 88
                    // KiB; after that `available()` is 0, the read returns 0 and the loop ends.
                    ostream.write(buffer, 0, bytesRead);
                    len += bytesRead;

                    if(listener!=null){
                        // Reports cumulative bytes against the file length, for example 524288 of
                        // 614400 after the second chunk.
                        listener.onProgress(this, entry.getValue(), len, total);
                    }

                    // Checked after each chunk, so a cancel takes effect within one chunk of the
                    // file.
                    if(isCancelled()){
                        abort(conn, ostream);
                        return this;
                    }

                    bufferSize = Math.min(stream.available(), DEBUG?DEBUG_BUFFER_SIZE:BUFFER_SIZE);
                    bytesRead = stream.read(buffer, 0, bufferSize);
                }

                // send multipart form data necesssary after file data...
                ostream.flush();
                stream.close();

                // The CRLF ends this file part before the next part's delimiter.
                write(ostream, lineEnd);
            }

            // The closing "--boundary--" delimiter is written once, after all parts.
            write(ostream, twoHyphens + boundary + twoHyphens + lineEnd);
            ostream.close();
            // `HttpURLConnection` throws `IOException` here for an error status (400 or above), so
            // such responses reach `onError`, not `onResult`.
            InputStream ris = conn.getInputStream();
            try {
                // A failure while reading the body is only printed, so the status code is still
                // read and `onResult` still runs.
                String result = streamString(ris);
                App.log().debug(this, "RESP:"+result);
            } catch (Exception e) {
                e.printStackTrace();
            }

            int rc = conn.getResponseCode();
            App.log().debug(this, "RESPONSE CODE: %s", rc);
            rc = conn.getResponseCode();
            App.log().debug(this, "RESPONSE MESSAGE: %s", conn.getResponseMessage());

            // The callback gets the connection after its body has been read, so it can use the
            // status and headers but not the response text.
            if(callback!=null)callback.onResult(conn);

        } catch (Exception e){
            // Covers a bad URL, a missing file and network errors; with no callback set, the error
            // is dropped.
            if(callback!=null)callback.onError(e);
        }

        return this;
    }

    /**
     * Joins lines with no separators and decodes with the platform default charset.
     */
    static String streamString(InputStream is) throws IOException {
        InputStreamReader isr = new InputStreamReader(is);
        StringBuilder sb=new StringBuilder();
        BufferedReader br = new BufferedReader(isr);
        String read = br.readLine();

        while(read != null) {
            sb.append(read);
            read =br.readLine();
        }
        return sb.toString();
    }

    public boolean isCancelled(){
        return cancelled;
    }

    public void cancel(){
        App.log().debug(this, "cancel");
        cancelled = true;
    }

    /**
     * Disconnects first, then closes the stream; a failure in either step is printed and does not
     * stop the other.
     */
    private void abort(HttpURLConnection con, OutputStream ostream) {
        try {
            con.disconnect();
        } catch (Exception ignore) {
            ignore.printStackTrace();
        }
        if(ostream!=null){
            try {
                ostream.close();
            } catch (Exception cff) {
                cff.printStackTrace();
            }
        }
    }

    /**
     * All text parts are UTF-8 encoded.
     */
    private void write(OutputStream ostream, String string) throws Exception {
        ostream.write(string.getBytes("UTF-8"));
    }

    private String generateBoundary() {
        StringBuilder buffer = new StringBuilder();
        Random rand = new Random();
        int count = rand.nextInt(11) + 30; // a random size from 30 to 40
        int character = 0;
        for (int i = 0; i < count; i++) {
            character = rand.nextInt(62);

            // Maps 0–61 onto ASCII: 5 becomes 53 ('5'), 12 becomes 99 ('c') and 40 becomes 69
            // ('E').
            if (character < 10) {
                // 0-9
                character += 48;
            } else if (character < 36) {
                // a-z
                character += 97 - 10;
            } else {
                // A-Z
                character += 65 - 36;
            }
            buffer.append((char) character);
        }
        return buffer.toString();
    }
}
