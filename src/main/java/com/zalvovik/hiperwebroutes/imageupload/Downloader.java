package com.zalvovik.hiperwebroutes.imageupload;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Plain HTTP GET downloads for the uploaded files of a job.
 */
public class Downloader {

    private static final String TAG = "Downloader";

    /**
     * Saves the file at fileURL as file on a worker thread (the main thread may not use the
     * network, and waiting for it there would freeze the screen), then runs then on the main
     * thread. On failure the file is left as it was.
     */
    public static void DownloadFile(final String fileURL, final File file, final Runnable then) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    byte[] data = download(fileURL);
                    File parent = file.getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    FileOutputStream out = new FileOutputStream(file);
                    try {
                        out.write(data);
                    } finally {
                        out.close();
                    }
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "Download of " + fileURL + " failed: " + e);
                }
                new Handler(Looper.getMainLooper()).post(then);
            }
        }).start();
    }

    /**
     * Returns the body of a GET on url. Must not run on the UI thread.
     */
    private static byte[] download(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(15000);
        conn.setReadTimeout(30000);
        try {
            if (conn.getResponseCode() >= 400) {
                throw new IOException("HTTP " + conn.getResponseCode() + " for " + url);
            }
            InputStream in = conn.getInputStream();
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } finally {
            conn.disconnect();
        }
    }
}
