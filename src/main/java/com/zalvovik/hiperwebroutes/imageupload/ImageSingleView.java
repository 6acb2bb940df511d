package com.zalvovik.hiperwebroutes.imageupload;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.utils.ImageLoader;

/**
 * Shows one uploaded image full screen. Extras: "id" (its position in the grid) and
 * "image_path" (its URL).
 */
public class ImageSingleView extends AppCompatActivity {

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

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        new ImageLoader(this).DisplayImage(imagePath, (ImageView) findViewById(R.id.imgSingleView),
                Math.max(metrics.widthPixels, metrics.heightPixels));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
