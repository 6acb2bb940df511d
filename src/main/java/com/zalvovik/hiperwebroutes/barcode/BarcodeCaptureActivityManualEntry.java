package com.zalvovik.hiperwebroutes.barcode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.zalvovik.hiperwebroutes.R;

/**
 * Barcode entry by hand: the user types the code, which goes back to the caller under
 * "BarcodeText" with result code CommonStatusCodes.SUCCESS.
 */
public class BarcodeCaptureActivityManualEntry extends AppCompatActivity {

    private EditText txtBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.barcode_manual_entry);

        txtBarcode = (EditText) findViewById(R.id.txtBarcode);
        Button btnDone = (Button) findViewById(R.id.btnDone);
        btnDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra("BarcodeText", txtBarcode.getText().toString().trim());
                setResult(CommonStatusCodes.SUCCESS, data);
                finish();
            }
        });
    }
}
