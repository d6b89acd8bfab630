/*
 * Reads an app asset whole into a String, decoded as UTF-8.
 */
package com.ibm.mce.sdk.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class AssetsUtil {

    public static String getAssetAsString(Context context, String assetName) throws IOException {
        InputStream in = context.getAssets().open(assetName);
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int read;
            // Copies in 4096-byte chunks until read returns -1 at the end of the stream, so the
            // whole asset is held in memory.
            while ((read = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, read);
            }
            return buffer.toString("UTF-8");
        } finally {
            // Closes the asset stream even when reading or decoding throws.
            in.close();
        }
    }
}
