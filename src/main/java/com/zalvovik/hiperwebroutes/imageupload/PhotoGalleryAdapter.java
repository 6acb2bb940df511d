package com.zalvovik.hiperwebroutes.imageupload;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalvovik.hiperwebroutes.utils.ImageLoader;

/**
 * Fills UploadActivity's grid with the job's uploaded images, one square cell per URL, each
 * loaded off the UI thread. A PDF shows a document icon instead.
 */
public class PhotoGalleryAdapter extends BaseAdapter {

    // cell edge in dp, matching the grid's columnWidth
    private static final int CELL_SIZE = 100;

    private final String[] mImageUrls;
    private final int cellPixels;
    private final ImageLoader imageLoader;

    public PhotoGalleryAdapter(Context context, String[] imageUrls) {
        mImageUrls = imageUrls == null ? new String[0] : imageUrls;
        cellPixels = (int) (CELL_SIZE * context.getResources().getDisplayMetrics().density);
        imageLoader = new ImageLoader(context);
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
        String url = mImageUrls[position];
        // a cell is only reused for its own URL, so a late download never lands in another cell
        if (convertView != null && url != null && url.equals(convertView.getTag())) {
            return convertView;
        }
        ImageView imageView = new ImageView(parent.getContext());
        imageView.setLayoutParams(new GridView.LayoutParams(GridView.LayoutParams.MATCH_PARENT, cellPixels));
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setBackgroundColor(Color.rgb(224, 224, 224));
        imageView.setTag(url);
        if (url != null && url.toUpperCase().endsWith("PDF")) {
            imageView.setScaleType(ImageView.ScaleType.CENTER);
            imageView.setImageResource(android.R.drawable.ic_menu_agenda);
        } else if (url != null && !"".equals(url)) {
            imageLoader.DisplayImage(url, imageView, cellPixels);
        }
        return imageView;
    }
}
