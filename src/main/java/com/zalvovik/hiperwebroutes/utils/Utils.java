package com.zalvovik.hiperwebroutes.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.vision.barcode.Barcode;

import com.zalvovik.hiperwebroutes.inspection.InspectionForm;
import com.zalvovik.hiperwebroutes.login.LoginActivity;
import com.zalvovik.hiperwebroutes.login.TruckSelection;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Helpers shared by the screens: connectivity, inspections, sign-out, keyboard, the request app
 * and the photo time stamp.
 */
public class Utils {

    public Utils() {
    }

    public static boolean isOnline(Context mContext) {
        return RestClient.isOnline(mContext);
    }

    /**
     * Opens the PRE or POST inspection of the kept truck, with the extras TruckSelection gives it.
     * With no truck kept, the user picks one first. Callers may pass the application context.
     */
    public void startNewInspection(Context mContext, String action) {
        SharedPreferences pref = mContext.getSharedPreferences("login_data", 0);
        String assetID = pref.getString("truck_asset_id", "");
        String assetCode = pref.getString("truck_asset_code", "");
        String assetDesc = pref.getString("truck_asset_desc", "");

        Intent intent;
        Bundle bundle = new Bundle();
        if ("".equals(assetID)) {
            intent = new Intent(mContext, TruckSelection.class);
            bundle.putString("action", action);
        } else {
            intent = new Intent(mContext, InspectionForm.class);
            bundle.putString("module", "ASSET");
            bundle.putString("action", action);
            bundle.putString("task_id", "");
            bundle.putString("wo_rec_id", "");
            bundle.putString("wo_id", "");
            bundle.putString("asset_id", assetID);
            bundle.putString("asset_code", assetCode);
            bundle.putString("asset_desc", assetDesc);
            bundle.putString("asset_class_id", "");
            bundle.putString("crew_name", assetCode);
        }
        intent.putExtras(bundle);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(intent);
    }

    // Sign out: clears the login and membership data, stops the location service, opens login.
    public void logout(Context mContext) {
        mContext.getSharedPreferences("login_data", 0).edit().clear().commit();
        mContext.getSharedPreferences("membership_data", 0).edit().clear().commit();
        mContext.stopService(new Intent(mContext, UpdateLocation.class));

        Intent intent = new Intent(mContext, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        mContext.startActivity(intent);
    }

    // Puts the code a barcode scanner handed back ("BarcodeText", else the "Barcode"'s raw value, as
    // the ticket form reads it) into the field, as if typed; a scan that read nothing leaves it as it was.
    public static void putBarcodeText(int resultCode, Intent data, EditText field) {
        if (resultCode == CommonStatusCodes.SUCCESS && data != null) {
            String text = data.getStringExtra("BarcodeText");
            Barcode barcode = data.getParcelableExtra("Barcode");
            if ((text == null || text.isEmpty()) && barcode != null) {
                text = barcode.rawValue;
            }
            if (text != null && !text.isEmpty()) {
                field.setText(text);
            }
        }
    }

    /** The comma-separated list without the given code and its separator: "A,B,C" less B is "A,C". */
    public static String removeCode(String list, String code) {
        StringBuilder sb = new StringBuilder();
        for (String part : list.split(",")) {
            if (part.length() > 0 && !part.equals(code)) {
                if (sb.length() > 0) sb.append(",");
                sb.append(part);
            }
        }
        return sb.toString();
    }

    public static void hideKeyboard(Activity activity) {
        if (activity == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    // Opens the crew's request app (another package) with the session and the request's context.
    public void startTrackerApp(Activity activity, String packageName, String className,
                                String memberKey, String userCode, String memberUrlPhoto,
                                String memberUrlWebServices, String module, String extra1,
                                String extra2, String requestType, String conditionRequest,
                                String conditionType, String tripID) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.setClassName(packageName, className);
        intent.putExtra("member_key", memberKey);
        intent.putExtra("user_code", userCode);
        intent.putExtra("member_url_photo", memberUrlPhoto);
        intent.putExtra("member_url_web_services", memberUrlWebServices);
        intent.putExtra("module", module);
        intent.putExtra("extra1", extra1);
        intent.putExtra("extra2", extra2);
        intent.putExtra("request_type", requestType);
        intent.putExtra("condition_request", conditionRequest);
        intent.putExtra("condition_type", conditionType);
        intent.putExtra("trip_id", tripID);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, "The request app is not installed.", Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Stamps the date and time on a copy of the photo and keeps the copy beside the app's pictures
     * (never over filePath, which may be the user's own file). Returns the stamped copy, or null.
     */
    public Bitmap timestampItAndSave(Context mContext, Bitmap bitmap, String filePath, String fileNameNoExt) {
        if (bitmap == null) {
            return null;
        }
        Bitmap stamped = bitmap.copy(Bitmap.Config.ARGB_8888, true);
        String stamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.YELLOW);
        paint.setTextSize(Math.max(12, stamped.getHeight() / 25));
        paint.setShadowLayer(2f, 1f, 1f, Color.BLACK);
        new Canvas(stamped).drawText(stamp, 10, stamped.getHeight() - 10, paint);

        String name = (fileNameNoExt == null || "".equals(fileNameNoExt)) ? "photo" : fileNameNoExt;
        File dir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + "_stamped.jpg"))) {
            stamped.compress(Bitmap.CompressFormat.JPEG, 90, out);
        } catch (IOException e) {
            return null;
        }
        return stamped;
    }
}
