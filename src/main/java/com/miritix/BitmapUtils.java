package com.miritix;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.miritix.app.App;

public class BitmapUtils {

    /**
     * Carries the bitmap together with whether a new one was made, so callers know if they own a
     * copy to recycle.
     */
    public static class ResizeResult {
        public Bitmap bitmap;
        public boolean resized;
        public ResizeResult(Bitmap bitmap, boolean resized) {
            this.bitmap = bitmap;
            this.resized = resized;
        }
    }

    public static ResizeResult resize(Bitmap bitmap, int newWidth, int newHeight) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();

        // Same size returns the input itself, flagged as not resized.
        if (width == newWidth && height == newHeight)
            return new ResizeResult(bitmap, false);

        Bitmap dest = Bitmap.createBitmap(newWidth, newHeight,
            bitmap.getConfig());

        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint();
        // Filtering and dithering smooth the result when the source is scaled to a different size.
        paint.setFilterBitmap(true);
        paint.setDither(true);
        // Stretches the whole source into the whole destination, so the aspect ratio is not kept.
        canvas.drawBitmap(bitmap, new Rect(0, 0, width, height),
            new Rect(0, 0, newWidth, newHeight), paint);
        return new ResizeResult(dest, true);
    }

    /**
     * Draws bitmap in grayscale
     * @param bmpOriginal
     * @return
     */
    public static Bitmap toGrayscale(Bitmap bmpOriginal) {
        int width, height;
        height = bmpOriginal.getHeight();
        width = bmpOriginal.getWidth();

        Bitmap bmpGrayscale = Bitmap.createBitmap(width, height, bmpOriginal.getConfig());
        Canvas c = new Canvas(bmpGrayscale);
        Paint paint = new Paint();
        ColorMatrix cm = new ColorMatrix();
        // Zero saturation turns every pixel into its gray level.
        cm.setSaturation(0);
        ColorMatrixColorFilter f = new ColorMatrixColorFilter(cm);
        paint.setColorFilter(f);
        c.drawBitmap(bmpOriginal, 0, 0, paint);
        return bmpGrayscale;
    }

    /**
     * Changes the supplied drawable byt drawing it on a canvas with 0 saturation
     * @param context
     * @param id
     * @return
     */
    public static Drawable toGrayscale(Context context, int id) {
        // The cast assumes the resource is a bitmap drawable; any other drawable type throws
        // ClassCastException.
        return new BitmapDrawable(context.getResources(),
            BitmapUtils.toGrayscale(((BitmapDrawable) context.getResources().getDrawable(id)).getBitmap()));
    }

    /**
     * Loads a bitmap from file using desired sample size
     * @param path
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static Bitmap loadSampledBitmap(String path, int reqWidth, int reqHeight, final boolean allowRetry) {
        try {
            App.log().debug(BitmapUtils.class, "loadSampledBitmap: %s %s %s", path, reqWidth, reqHeight);
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // The first pass reads only the image size, without allocating pixels.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);

            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // These out fields are written back swapped and are ignored by the decode.
            options.outHeight = reqWidth;
            options.outWidth = reqHeight;
            options.inJustDecodeBounds = false;
            return BitmapFactory.decodeFile(path, options);
        } catch (OutOfMemoryError error) {
            if (allowRetry == true) {
                App.log().error(BitmapUtils.class, error);
                App.freeMemory();
                return loadSampledBitmap(path, reqWidth, reqHeight, false);
            }

            return null;
        }
    }

    public static Bitmap loadSampledBitmap(String path, int reqWidth, int reqHeight) {
        return loadSampledBitmap(path, reqWidth, reqHeight, true);
    }

    /**
     * Calculates the optimal sample size from supplied desired width and height
     * @param options
     * @param reqWidth
     * @param reqHeight
     * @return
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

        int inSampleSize;
        final int height = options.outHeight;
        final int width = options.outWidth;

        // The ratio uses the shorter side only; for a 4000x3000 image at 1000x1000 requested,
        // 3000/1000 rounds to 3.
        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }
        } else {
            inSampleSize = 1;
        }

        // Odd values above 1 are bumped up, so 3 becomes 4; a sample size of 1 is kept, so images
        // at or below the requested size are decoded at full resolution.
        if (inSampleSize > 1 && inSampleSize % 2 != 0) {
            inSampleSize++;
        }
        App.log().debug(BitmapUtils.class, "img: (%sx%s) reqSize:(%sx%s) sample size: %s",
            width, height, reqWidth, reqHeight, inSampleSize);
        return inSampleSize;
    }

    /**
     * scal and center crop the source to destination dimension
     * @param source
     * @return resulting bitmap with reqWidth and reqHeight
     */

    public static Bitmap scaleCenterCrop(Bitmap source, int reqHeight, int reqWidth) {
        int w = source.getWidth();
        int h = source.getHeight();

        // Compute the scaling factors to fit the new height and width, respectively.
        // To cover the final image, the final scaling will be the bigger
        // of these two.
        float xScale = (float) reqWidth / w;
        float yScale = (float) reqHeight / h;
        // Taking the larger factor covers the whole target; the overflow on one axis is cropped.
        float scale = Math.max(xScale, yScale);

        // Now get the size of the source bitmap when scaled
        float scaledWidth = scale * w;
        float scaledHeight = scale * h;

        // Let's find out the upper left coordinates if the scaled bitmap
        // should be centered in the new size give by the parameters
        float left = (reqWidth - scaledWidth) / 2;
        float top = (reqHeight - scaledHeight) / 2;

        // The target rectangle for the new, scaled version of the source bitmap
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        // Finally, we create a new bitmap of the specified size and draw our new,
        // scaled bitmap onto it.
        Bitmap dest = Bitmap.createBitmap(reqWidth, reqHeight, source.getConfig());
        Canvas canvas = new Canvas(dest);
        canvas.drawBitmap(source, null, targetRect, null);

        return dest;
    }

    /**
     * Returns the last image id. Useful to check if new images were added to the gallery
     * @param activity
     * @return
     */
    public static int getLastImageId(Activity activity) {
        String[] imageColumns = {MediaStore.Images.Media._ID};
        String imageOrderBy = MediaStore.Images.Media._ID+" DESC";
        // Newest id first, so the first row is the largest id; an empty gallery gives 0.
        Cursor imageCursor = activity.managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, imageColumns,
            null, null, imageOrderBy);
        if(imageCursor.moveToFirst()) {
            return imageCursor.getInt(imageCursor.getColumnIndex(MediaStore.Images.Media._ID));
        } else {
            return 0;
        }
    }

    /**
     * Converts the supplied view to a bitmap
     * @param view
     * @return
     */
    public static Bitmap renderView(View view) {

        // An unmeasured view is measured at its wrap-content size and laid out from the origin;
        // otherwise its existing size and position are kept.
        if(view.getMeasuredHeight() <= 0) {
            view.measure(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
            view.draw(c);
            return b;
        }else{
            Bitmap b = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b);
            view.layout(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
            view.draw(c);
            return b;
        }

    }

    /**
     * Draw the supplied text using default HORIZONTAL LAYOUT
     * id caller wants vertical he has to rotate the bitmap or supply a Canvas instance
     * @return
     */
    public static Bitmap createTextIcon(String text, int backgroundColor, int textColor,
                                        int width, int height) {

        App.log().debug(BitmapUtils.class, "creating text iconfor: %s (%sx%s)", text, width, height);
        Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dest);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(backgroundColor);

        Rect background = new Rect(0,0,dest.getWidth(), dest.getHeight());
        canvas.drawRect(background, paint);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(textColor);

        // 25 density-independent pixels converted to physical pixels for this screen.
        int fontSize = (int)(25 * App.instance().getResources().getDisplayMetrics().density);
        paint.setTextSize(fontSize);
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        int x = (dest.getWidth() - bounds.width()) / 2;
        // Adding the text height to the canvas height puts the baseline so the glyph bounds sit
        // roughly centered vertically.
        int y = (dest.getHeight() + bounds.height()) / 2;

        canvas.drawText(text, x, y, paint);
        return dest;
    }
}
