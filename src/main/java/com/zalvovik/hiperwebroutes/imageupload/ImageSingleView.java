package com.zalvovik.hiperwebroutes.imageupload;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvovik.hiperwebroutes.R;

import java.io.IOException;

/**
 * Shows one uploaded image full screen. Extras: "id" (its position in the grid) and
 * "image_path" (its URL).
 */
public class ImageSingleView extends AppCompatActivity {

    private ImageView mImageView;
    private ProgressBar mProgress;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_single_view);

        int position = getIntent().getIntExtra("id", 0);
        String imagePath = getIntent().getStringExtra("image_path");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Image " + (position + 1));
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mImageView = (ImageView) findViewById(R.id.imgSingleView);
        mProgress = (ProgressBar) findViewById(R.id.progressSingleView);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        new LoadImageTask(imagePath, Math.max(metrics.widthPixels, metrics.heightPixels)).execute();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Downloads the image off the UI thread. A missing or bad URL gives a toast and an empty
     * screen.
     */
    private class LoadImageTask extends AsyncTask<Void, Void, Bitmap> {
        private final String url;
        private final int maxSize;

        LoadImageTask(String url, int maxSize) {
            this.url = url;
            this.maxSize = maxSize;
        }

        @Override
        protected Bitmap doInBackground(Void... params) {
            if (url == null || "".equals(url)) {
                return null;
            }
            try {
                return ImageProcessor.decodeSampled(Downloader.download(url), maxSize);
            } catch (IOException | RuntimeException e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (isFinishing()) {
                return;
            }
            mProgress.setVisibility(View.GONE);
            if (bitmap != null) {
                mImageView.setImageBitmap(bitmap);
            } else {
                Toast.makeText(ImageSingleView.this, "The image could not be loaded.", Toast.LENGTH_LONG).show();
            }
        }
    }
}
