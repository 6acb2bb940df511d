package com.zalvovik.hiperwebroutes.imageupload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Fills UploadActivity's grid with the job's uploaded images, one square cell per URL. Each image
 * is downloaded off the UI thread; a URL that cannot be loaded leaves a grey cell, and a PDF shows
 * a "PDF" tile instead of being downloaded.
 */
public class PhotoGalleryAdapter extends BaseAdapter {

    // cell edge in dp, matching the grid's columnWidth
    private static final int CELL_SIZE = 100;
    private static final int PLACEHOLDER_COLOR = Color.rgb(224, 224, 224);

    // Decoded images by URL, shared by every grid so a reload does not download them again; it
    // holds up to an eighth of the heap.
    private static final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) Math.min(Integer.MAX_VALUE, Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String url, Bitmap bitmap) {
                    return bitmap.getByteCount();
                }
            };

    private final String[] mImageUrls;
    private final int cellPixels;
    // URLs being downloaded, or that failed, for this grid: getView starts no second download
    // for them.
    private final Set<String> requested = new HashSet<String>();

    /**
     * imageUrls are absolute http URLs. The context may be a base context; cells are built with
     * the grid's own context.
     */
    public PhotoGalleryAdapter(Context context, String[] imageUrls) {
        mImageUrls = imageUrls == null ? new String[0] : imageUrls;
        cellPixels = (int) (CELL_SIZE * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public int getCount() {
        return mImageUrls.length;
    }

    @Override
    public Object getItem(int position) {
        return mImageUrls[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView instanceof ImageView) {
            imageView = (ImageView) convertView;
        } else {
            imageView = new ImageView(parent.getContext());
            imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, cellPixels));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setBackgroundColor(PLACEHOLDER_COLOR);
        }

        String url = mImageUrls[position];
        // The tag names the URL this cell shows now, so a download that ends after the cell was
        // reused does not overwrite it.
        imageView.setTag(url);

        if (url == null || "".equals(url)) {
            imageView.setImageDrawable(null);
        } else if (url.toUpperCase().endsWith("PDF")) {
            imageView.setImageBitmap(pdfTile());
        } else {
            Bitmap cached = cache.get(url);
            if (cached != null) {
                imageView.setImageBitmap(cached);
            } else {
                imageView.setImageDrawable(null);
                if (requested.add(url)) {
                    new LoadImageTask(imageView, url).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            }
        }
        return imageView;
    }

    // A grey tile with "PDF" written on it.
    private Bitmap pdfTile() {
        Bitmap tile = Bitmap.createBitmap(cellPixels, cellPixels, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(tile);
        canvas.drawColor(Color.rgb(97, 97, 97));
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        paint.setTextSize(cellPixels / 4f);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText("PDF", cellPixels / 2f, cellPixels / 2f + cellPixels / 10f, paint);
        return tile;
    }

    /**
     * Downloads and decodes one image. If its cell has since been reused for another URL, the grid
     * is redrawn so whichever cell now shows the URL takes the image from the cache.
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final ImageView imageView;
        private final String url;

        LoadImageTask(ImageView imageView, String url) {
            this.imageView = imageView;
            this.url = url;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            try {
                return ImageProcessor.decodeSampled(Downloader.download(url), cellPixels);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (bitmap == null) {
                return;
            }
            cache.put(url, bitmap);
            requested.remove(url);
            if (url.equals(imageView.getTag())) {
                imageView.setImageBitmap(bitmap);
            } else {
                notifyDataSetChanged();
            }
        }
    }
}
