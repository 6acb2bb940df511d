package com.zalvovik.hiperwebroutes.imageupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

/**
 * Static helpers for photos: the small JPEG preview UploadActivity shows, and the EXIF rotation
 * applied before an upload.
 */
public class ImageProcessor {

    // Preview edge at 160 dpi; thumbnail() scales it by the screen density.
    private static final int THUMBNAIL_SIZE = 96;

    /**
     * Returns a JPEG of the image at path, at most THUMBNAIL_SIZE * densityPercent / 100 pixels on
     * its longer side and turned upright. Returns null when the file is missing, empty (a cancelled
     * capture) or not an image.
     */
    public static byte[] thumbnail(String path, int densityPercent) {
        if (path == null || new File(path).length() == 0) {
            return null;
        }
        int size = Math.max(1, THUMBNAIL_SIZE * densityPercent / 100);

        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize(bounds.outWidth, bounds.outHeight, size);
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }

        // scale the longer side down to the preview size
        int longer = Math.max(bitmap.getWidth(), bitmap.getHeight());
        if (longer > size) {
            int width = Math.max(1, bitmap.getWidth() * size / longer);
            int height = Math.max(1, bitmap.getHeight() * size / longer);
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
        }
        bitmap = rotateImage(path, bitmap);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        return out.toByteArray();
    }

    /**
     * Returns the bitmap turned by the EXIF orientation of the file at path (90, 180 or 270
     * degrees), or unchanged when the file has no such tag or cannot be read. A null bitmap gives
     * null, which the upload tasks report as a failed image.
     */
    public static Bitmap rotateImage(String path, Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        int degrees = getOrientation(path);
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Returns how far the photo at imagePath must be turned clockwise to stand upright: 0, 90, 180
     * or 270 (0 when the file cannot be read). The context is not needed.
     */
    public static int getCameraPhotoOrientation(Context context, String imagePath) {
        return getOrientation(imagePath);
    }

    // The largest power of two that keeps both sides at or above size.
    private static int sampleSize(int width, int height, int size) {
        int sample = 1;
        while (width / (sample * 2) >= size && height / (sample * 2) >= size) {
            sample *= 2;
        }
        return sample;
    }

    private static int getOrientation(String path) {
        if (path == null) {
            return 0;
        }
        try {
            ExifInterface exif = new ExifInterface(path);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }
}
