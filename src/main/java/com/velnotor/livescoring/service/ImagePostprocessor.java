package com.velnotor.livescoring.service;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.bitmaps.PlatformBitmapFactory;
import com.facebook.imagepipeline.request.BasePostprocessor;
import com.velnotor.livescoring.R;

/**
 * A Fresco postprocessor that replaces images exactly one pixel wide with the placeholder logo.
 * All other images get the base class's default processing.
 */
public class ImagePostprocessor extends BasePostprocessor {
    /**
     * Created by the first getInstance call. The Context passed then is kept, and Contexts passed
     * later are ignored.
     */
    private static ImagePostprocessor instance;

    private Context context;

    private ImagePostprocessor(Context context) {
        this.context = context;
    }

    @Override
    public CloseableReference<Bitmap> process(Bitmap sourceBitmap, PlatformBitmapFactory bitmapFactory) {
        if (sourceBitmap.getWidth() == 1) {
            // The placeholder is decoded from resources for each width-1 image and then copied
            // into a pipeline bitmap.
            CloseableReference<Bitmap> bitmapRef = bitmapFactory.createBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.livescore_logo_placeholder));
            try {
                // The clone is the reference handed back to the pipeline. The finally block closes
                // the local reference, so only the returned one stays open.
                return CloseableReference.cloneOrNull(bitmapRef);
            } finally {
                CloseableReference.closeSafely(bitmapRef);
            }
        }
        return super.process(sourceBitmap, bitmapFactory);
    }

    public static ImagePostprocessor getInstance(Context context) {
        if(instance == null) {
            instance = new ImagePostprocessor(context);
        }

        return instance;
    }

    @Override
    public String getName() {
        return "livescorePostprocessor";
    }

}
