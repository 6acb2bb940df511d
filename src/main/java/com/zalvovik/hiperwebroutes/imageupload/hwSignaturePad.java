package com.zalvovik.hiperwebroutes.imageupload;

import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.tasks.UploadPhotoTask_c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Captures a signature and uploads it as a JPEG attachment of the job, the same way UploadActivity
 * uploads a photo. Extras: "wosoid" (the job or record id) and "module".
 */
public class hwSignaturePad extends AppCompatActivity {

    private SignaturePad mSignaturePad;
    private Button mClearButton;
    private Button mSaveButton;
    private ProgressDialog pDialog;

    private String sJobID;
    private String sModule;
    Context mContext = this;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hw_signature_pad);

        Bundle b = getIntent().getExtras();
        if (b != null) {
            sJobID = b.getString("wosoid");
            sModule = b.getString("module");
        }
        // Same defaults as UploadActivity's file names and upload.
        if ("".equals(sModule) || sModule == null) {
            sModule = "CM";
        }
        if (sJobID == null) {
            sJobID = "";
        }

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle("Signature");
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        mSignaturePad = (SignaturePad) findViewById(R.id.signature_pad);
        mClearButton = (Button) findViewById(R.id.btnClear);
        mSaveButton = (Button) findViewById(R.id.btnSave);

        // Clear and Save only make sense once something is drawn.
        mSignaturePad.setOnSignedListener(new SignaturePad.OnSignedListener() {
            @Override
            public void onStartSigning() {
            }

            @Override
            public void onSigned() {
                mClearButton.setEnabled(true);
                mSaveButton.setEnabled(true);
            }

            @Override
            public void onClear() {
                mClearButton.setEnabled(false);
                mSaveButton.setEnabled(false);
            }
        });

        mClearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mSignaturePad.clear();
            }
        });

        mSaveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadSignature();
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Saves the signature as SIG_<module><id>_<yyyyMMdd_HHmmss>.jpg in the app's pictures folder
     * and uploads it with UploadPhotoTask_c. On success the screen closes with RESULT_OK; on
     * failure it stays open so the user can try again.
     */
    private void uploadSignature() {
        if (mSignaturePad.isEmpty()) {
            Toast.makeText(mContext, "Please sign before saving.", Toast.LENGTH_SHORT).show();
            return;
        }

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        final String sFileName = "SIG_" + sModule + sJobID + "_" + sdf.format(new Date());
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = getFilesDir();
        }
        File file = new File(dir, sFileName + ".jpg");

        try {
            // getSignatureBitmap draws the strokes on white, so the JPEG has no transparency.
            Bitmap signature = mSignaturePad.getSignatureBitmap();
            FileOutputStream out = new FileOutputStream(file);
            try {
                signature.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException | RuntimeException e) {
            Toast.makeText(mContext, "The signature could not be saved. Please try again.", Toast.LENGTH_LONG).show();
            return;
        }

        mSaveButton.setEnabled(false);
        showProgressDialog();
        UploadPhotoTask_c task = new UploadPhotoTask_c(this,
                file, file.getAbsolutePath(),
                sFileName + ".jpg", sModule, sJobID, "",
                sFileName, new UploadPhotoTask_c.GetPhotoUploadDone() {
            @Override
            public void onPhotoUploadDone(String result) {
                dismissProgressDialog();
                // Same success test as UploadActivity: any reply containing "success".
                if (result != null && result.toLowerCase().contains("success")) {
                    Toast.makeText(mContext, "Signature Uploaded Successfully.", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                } else {
                    Toast.makeText(mContext,
                            "This was an error uploading the signature. " +
                                    "Please try again or contact support. Error code: " + result,
                            Toast.LENGTH_LONG).show();
                    mSaveButton.setEnabled(true);
                }
            }
        });
        task.execute();
    }

    private void showProgressDialog() {
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Uploading. Please wait...");
            pDialog.setIndeterminate(true);
            pDialog.setCancelable(false);
        }
        pDialog.show();
    }

    private void dismissProgressDialog() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
