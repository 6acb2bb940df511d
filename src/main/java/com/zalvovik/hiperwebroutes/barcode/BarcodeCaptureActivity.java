package com.zalvovik.hiperwebroutes.barcode;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;

/**
 * Barcode scanner: takes a picture with the camera app and reads the barcode in it. The code
 * goes back to the caller under "BarcodeText" with result code CommonStatusCodes.SUCCESS.
 */
public class BarcodeCaptureActivity extends AppCompatActivity {

    private static final int RC_TAKE_PICTURE = 1;

    private File pictureFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pictureFile = new File(getExternalFilesDir(Environment.DIRECTORY_PICTURES), "barcode.jpg");
        if (savedInstanceState != null) {
            return;
        }
        Uri pictureUri = FileProvider.getUriForFile(this, "com.zalvovik.hiperwebroutes.fileprovider", pictureFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, pictureUri);
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        try {
            startActivityForResult(intent, RC_TAKE_PICTURE);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, "No camera app found.", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != RC_TAKE_PICTURE) {
            return;
        }
        String code = resultCode == RESULT_OK ? readBarcode(pictureFile) : null;
        if (code == null) {
            if (resultCode == RESULT_OK) {
                Toast.makeText(this, "No barcode found.", Toast.LENGTH_LONG).show();
            }
            setResult(RESULT_CANCELED);
        } else {
            Intent result = new Intent();
            result.putExtra("BarcodeText", code);
            setResult(CommonStatusCodes.SUCCESS, result);
        }
        finish();
    }

    // The text of the first barcode found in the picture, or null.
    private String readBarcode(File file) {
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) {
            return null;
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);
        try {
            return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
        } catch (NotFoundException e) {
            return null;
        }
    }
}
