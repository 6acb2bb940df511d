/*
 * Uploads a photo without blocking the UI thread, with an extra stamping step. doInBackground
 * first decodes the file at reduced size with resizeBitMapImage1, then rotates it with
 * ImageProcessor.rotateImage and passes it through Utils.timestampItAndSave. It then posts it as a
 * Base64 JPEG in a URL-encoded form with member key, employee code, module, record id and subid.
 * Server URL and credentials are read from the "membership_data" and "login_data" shared
 * preferences. The callback receives the response body, a numbered error message when a bitmap
 * step yields null, or an empty string when no entity is returned or an IOException is thrown.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.zalvovik.hiperwebroutes.imageupload.ImageProcessor;
import com.zalvovik.hiperwebroutes.utils.Base64;
import com.zalvovik.hiperwebroutes.utils.RestClient;
import com.zalvovik.hiperwebroutes.utils.Utils;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//
// Uploads a timestamped photo together with a sub id.
//
public class UploadPhotoTask_c extends AsyncTask<String, Void, String> {
    /**
     * Optional listener: when null, onPostExecute skips notification.
     */
    private GetPhotoUploadDone mFragmentCallback;

    String sFileName;
    String sFinalFileName;
    String sModule;
    String sJobID;
    String subid;
    /**
     * Passed unchanged to Utils.timestampItAndSave along with the file path.
     */
    String filenamewithoutext;

    Context context;
    File file;

    public UploadPhotoTask_c(Context mContext2, File file, String ssFileName, String sfinalfilename, String module, String id, String subid, String filenamewithoutext, GetPhotoUploadDone tFragmentCallback) {
        context = mContext2;
        sFileName = ssFileName;
        sFinalFileName = sfinalfilename;
        sModule = module;
        sJobID = id;
        mFragmentCallback = tFragmentCallback;
        this.file = file;
        this.subid = subid;
        this.filenamewithoutext=filenamewithoutext;
    }

    /**
     * Chooses a power-of-two sample size from the side whose size differs more from its target.
     * Example: a 3000 by 2000 image (width by height) against 1000 by 800: width is off by 2000
     * and height by 1200, so width is used. 3000 / 1000 = 3, rounded down to 2, decodes to 1500 by
     * 1000. Returns null if BitmapFactory cannot decode the file or an exception escapes the loop.
     */
    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight){
        Bitmap bitMapImage = null;
        try{
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Only reads the dimensions into outWidth and outHeight; no pixels are allocated.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            double sampleSize = 0;
            Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);
            if(options.outHeight * options.outWidth * 2 >= 1638){
                // Integer division: a side under its target gives 0, and a side under twice its
                // target gives 1. BitmapFactory treats any inSampleSize below 1 as 1, so neither
                // subsamples.
                sampleSize = (scaleByHeight) ? options.outHeight / targetHeight : options.outWidth / targetWidth;
                // Floors to a power of two using log base 2, for example 5 becomes 4 and 16 stays
                // 16.
                sampleSize = (int)Math.pow(2d, Math.floor(Math.log(sampleSize)/Math.log(2d)));
            }

            // Switches back to a full decode for the second pass.
            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[128];
            // retry with a doubled sample size until decoding succeeds
            while (true) {
                try {
                    options.inSampleSize = (int)sampleSize;
                    bitMapImage = BitmapFactory.decodeFile(filePath, options);
                    break;
                } catch (Exception ex) {
                    sampleSize = sampleSize * 2;
                }
            }

        } catch (Exception ex) {

        }

        return  bitMapImage;
    }

    @Override
    protected void onPreExecute() {
    }



    @Override
    protected String doInBackground(String... arg0) {
        // Starts empty rather than null, so the callback gets "" when no response body is read.
        String result = "";

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000); // Timeout Limit

        JSONObject json = new JSONObject();
        try {
            SharedPreferences shared_preferences = context.getSharedPreferences("membership_data", context.MODE_PRIVATE);
            String webserviceUrl = shared_preferences.getString("member_url_web_services", null);
            String photoUrl = shared_preferences.getString("member_url_photo", "");
            // The fallback also covers a stored literal "null" string, not only an empty value.
            if("".equals(photoUrl) || "null".equals(photoUrl)) {
                photoUrl = webserviceUrl;
            }

            SharedPreferences sharedpreferences = context.getSharedPreferences("login_data", context.MODE_PRIVATE);
            String sharedMemberKey = sharedpreferences.getString("memberKey", null);
            String sharedEmpCode = sharedpreferences.getString("userCode", null);
            String sharedUserName = sharedpreferences.getString("userName", null);
            String sCalledFrom = "SO";

            // photoUrl must end with a slash because the path is concatenated directly. sJobID
            // enters the query string before the defaulting below is applied.
            String url = photoUrl + "hwServices/WSUploadForm.aspx/?memberkey=" + sharedMemberKey + "&empcode=" + sharedEmpCode.trim() + "&type=" + sCalledFrom + "&id=" + sJobID + "&filename=image001.jpg";

            File imgFile = file;
            String filePath = imgFile.getAbsolutePath();

            Bitmap resizedBitmap = resizeBitMapImage1(filePath,1000, 800);
            Bitmap myBitmap    = ImageProcessor.rotateImage(filePath, resizedBitmap);
            // The null check comes after rotateImage, so an undecodable file surfaces here as
            // error 01.
            if(myBitmap == null){
                return "Image failed to upload. Please try again. Error 01.";
            }
            Utils utils = new Utils();
            // From here on, the bitmap that gets uploaded is the one returned by
            // timestampItAndSave.
            myBitmap = utils.timestampItAndSave(context, myBitmap, filePath,filenamewithoutext);
            if(myBitmap == null){
                return "Image failed to upload. Please try again. Error 02.";
            }

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // JPEG at quality 90; these bytes become the image_data field.
            myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, bos);

            StrictMode.ThreadPolicy gfgPolicy =
                    new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(gfgPolicy);

            List nameValuePairs = new ArrayList();
            nameValuePairs.add(new BasicNameValuePair("image_data", Base64.encodeBytes(bos.toByteArray())));

            // "".equals(null) is false, so a null sModule still reaches the null test and is set
            // to "CM".
            if("".equals(sModule) || sModule == null){
                sModule = "CM";
            }
            if("".equals(sJobID) || sJobID == null){
                sJobID = "";
            }

            // turn off buffers stream
            bos.flush();
            bos.close();
            // Safe to free only after compress and Base64 encoding, since both read the pixels.
            myBitmap.recycle();

            nameValuePairs.add(new BasicNameValuePair("FileName", sFinalFileName));

            nameValuePairs.add(new BasicNameValuePair("memberkey", sharedMemberKey));
            nameValuePairs.add(new BasicNameValuePair("empcode", sharedEmpCode));
            nameValuePairs.add(new BasicNameValuePair("modulecode", sModule));
            nameValuePairs.add(new BasicNameValuePair("recid", sJobID));
            // The only form field not also sent by the task without subid.
            nameValuePairs.add(new BasicNameValuePair("subid", subid));

            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

            HttpResponse httpResponse = client.execute(httpPost);
            HttpEntity httpEntity = httpResponse.getEntity();
            if (httpEntity != null) {
                InputStream args = httpEntity.getContent();
                result = RestClient.convertStreamToString(args);
            }
        } catch (IOException e1){

        } finally {
            // Executes on success and on any exception, releasing the client's connections.
            client.getConnectionManager().shutdown();
        }

        return result;
    }



    @Override
    protected void onPostExecute(String result) {
        // Runs on the UI thread with the value doInBackground returned.
        if (mFragmentCallback != null){
            mFragmentCallback.onPhotoUploadDone(result);
        }
    }

    public interface GetPhotoUploadDone {
        public void onPhotoUploadDone(String result);
    }
}
