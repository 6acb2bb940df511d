/*
 * Uploads one photo taken from a file path. The image is decoded with power-of-two downsampling
 * and passed through ImageProcessor.rotateImage. It is then recompressed as JPEG, Base64-encoded,
 * and posted as a form to the WSUploadForm page. The response text goes to the listener registered
 * with setOnSelectedListener. The result is null when the image cannot be decoded or an
 * IOException occurs.
 */
package com.zalvovik.hiperwebroutes.tasks;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.StrictMode;

import com.zalvovik.hiperwebroutes.utils.Base64;
import com.zalvovik.hiperwebroutes.imageupload.ImageProcessor;
import com.zalvovik.hiperwebroutes.utils.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.HttpResponse;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.entity.UrlEncodedFormEntity;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONObject;

public class UploadPhotoTask extends AsyncTask<String, Void, String> {

    Context context;
    String sFileName;
    String sFinalFileName;
    String sModule;
    String sJobID;

    OnUploadPhotoCompleted1 listener;
    /**
     * This must be called before the task finishes, because onPostExecute calls the listener
     * without checking for null.
     */
    public void setOnSelectedListener( OnUploadPhotoCompleted1 listener ) {
        this.listener = listener;
    }

    public interface OnUploadPhotoCompleted1{
        void OnUploadPhotoCompleted1(String result);
    }


    /**
     * Takes no callback; the listener is attached separately through setOnSelectedListener.
     */
    public UploadPhotoTask(Context mContext, String _sFileName, String sFinalFileName, String sModule, String sJobID) {
        this.context = mContext;
        this.sFileName = _sFileName;
        this.sFinalFileName = sFinalFileName;
        this.sModule = sModule;
        this.sJobID = sJobID;
    }

    @Override
    protected void onPreExecute() {
    }

    protected String doInBackground(String... args) {

        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);

        InputStream inputStream = null;
        String result = null;
        JSONObject jsonObjSend=new JSONObject();

        try{

            SharedPreferences urlSettings = context.getSharedPreferences("membership_data", 0);
            String baseUri = urlSettings.getString("member_url_web_services", null);
            String baseUrl_photo = urlSettings.getString("member_url_photo", "");

            // The photo URL wins unless it is empty or the literal text "null"; a stored "null"
            // falls back to the web-service URL.
            String uploadURL = baseUri;
            if(!"".equals(baseUrl_photo) && !"null".equals(baseUrl_photo)){
                uploadURL = baseUrl_photo;
            }

            SharedPreferences loginSettings = context.getSharedPreferences("login_data", 0);
            String member_key = loginSettings.getString("memberKey", null);
            String userId = loginSettings.getString("userCode", null);
            String userName = loginSettings.getString("userName", null);

            // Uses sJobID as given to the constructor; the defaults applied further down change
            // only the form fields, not this query string.
            String sitURL = "hwServices/WSUploadForm.aspx/?memberkey=" + member_key + "&empcode=" + userId.trim() + "&type=SO&id=" + sJobID + "&filename=" + "image001.jpg";
            uploadURL += sitURL;

            String imgPath = sFileName;
            // Asks for a decode aimed at about 1000 by 800; a null bitmap ends the task with a
            // null result.
            Bitmap bitmap = resizeBitMapImage1(imgPath, 1000, 800);
            if (bitmap == null) {
                return null;
            }

            // Continues with whatever bitmap rotateImage returns for this path.
            bitmap = ImageProcessor.rotateImage(imgPath, bitmap);

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // Recompresses at JPEG quality 90 into memory; the bytes are read out before the
            // stream is closed.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, baos);
            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // The whole JPEG is Base64-encoded into a single form field.
            pairs.add(new BasicNameValuePair("image_data", Base64.encodeBytes(baos.toByteArray())));
            // An empty or null module becomes "CM". Testing "".equals first avoids calling a
            // method on a null string.
            if ("".equals(sModule) || sModule == null){
                sModule = "CM";
            }
            // A null job ID becomes an empty string, so the recid field still carries a value.
            if ("".equals(sJobID) || sJobID == null){
                sJobID = "";
            }
            baos.flush();
            baos.close();
            // The bitmap is freed here; nothing below uses it.
            bitmap.recycle();

            pairs.add(new BasicNameValuePair("FileName", sFinalFileName));
            pairs.add(new BasicNameValuePair("memberkey", member_key));
            pairs.add(new BasicNameValuePair("empcode", userId));
            pairs.add(new BasicNameValuePair("modulecode", sModule));
            pairs.add(new BasicNameValuePair("recid", sJobID));

            DefaultHttpClient httpClient2 = new DefaultHttpClient();
            HttpPost httpPost = new HttpPost(uploadURL);
            // Sends the six pairs form-encoded rather than as JSON.
            UrlEncodedFormEntity ent = new UrlEncodedFormEntity(pairs);
            httpPost.setEntity(ent);
            HttpResponse response = client.execute(httpPost);
            HttpEntity he = response.getEntity();

            if (he != null) {
                inputStream = he.getContent();
                // Result is set only when the response has a body; otherwise it stays null.
                result = RestClient.convertStreamToString(inputStream);
            }

        }catch(IOException e)
        {

        }
        return  result;
    }

    @Override
    protected void onPostExecute(String results) {
        listener.OnUploadPhotoCompleted1(results);
    }

    /**
     * Returns the image decoded at a reduced sample size, or null when decoding yields nothing or
     * throws outside the retry loop.
     */
    public static Bitmap resizeBitMapImage1(String filePath, int targetWidth, int targetHeight) {
        Bitmap bitMapImage = null;
        try {
            // Read only the image bounds first to pick a power-of-two sample size
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filePath, options);
            double sampleSize = 0;
            // Scales by whichever side is further from its target. For a 4000x3000 image, the
            // height is 2200 off and the width 3000 off, so the width decides.
            Boolean scaleByHeight = Math.abs(options.outHeight - targetHeight) >= Math.abs(options.outWidth - targetWidth);
            // Images for which height times width times two is below 1638 keep a sample size of 0.
            if (options.outHeight * options.outWidth * 2 >= 1638) {
                // Integer division: 4000 / 1000 gives 4 in the example above, and 1999 / 1000
                // gives 1.
                sampleSize = scaleByHeight ? options.outHeight / targetHeight : options.outWidth / targetWidth;
                // Rounds down to a power of two: a ratio of 5 gives 4. A ratio of 0, from an image
                // smaller than its target, gives a log of minus infinity and therefore 0, which
                // BitmapFactory treats as 1, meaning full size.
                sampleSize = (int) Math.pow(2d, Math.floor(Math.log(sampleSize)/Math.log(2d)));
            }
            options.inJustDecodeBounds = false;
            options.inTempStorage = new byte[128];
            // If decoding throws an exception, the sample size doubles and decoding is tried
            // again; the loop ends at the first decode that returns.
            while (true) {
                try {
                    options.inSampleSize = (int) sampleSize;
                    bitMapImage = BitmapFactory.decodeFile(filePath, options);
                    break;
                } catch (Exception exception) {
                    sampleSize = sampleSize * 2;
                }
            }
        } catch (Exception exception) {

        }
        return bitMapImage;
    }
}
