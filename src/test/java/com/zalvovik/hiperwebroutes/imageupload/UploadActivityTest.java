package com.zalvovik.hiperwebroutes.imageupload;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.zalvovik.hiperwebroutes.AppTestSupport;
import com.zalvovik.hiperwebroutes.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowContentResolver;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.Function;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadActivityTest extends AppTestSupport {

    /** Opens Upload the way its callers do (extras in pairs) and waits for the grid's first load. */
    private UploadActivity open(String... extras) {
        Intent intent = new Intent(app, UploadActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        UploadActivity upload = Robolectric.buildActivity(UploadActivity.class, intent).setup().get();
        waitFor(() -> server.last("GetImages") != null);
        return idle(upload);
    }

    /** The middle pixel of an image, which the time stamp at its foot leaves alone. */
    private static int middle(Bitmap bitmap) {
        int c = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        return Color.rgb(Color.red(c) / 64 * 64, Color.green(c) / 64 * 64, Color.blue(c) / 64 * 64);
    }

    private JSONObject lastImage() throws Exception {
        JSONArray images = server.table("images");
        return images.getJSONObject(images.length() - 1);
    }

    private Bitmap kept(String url) {
        byte[] image = server.photos.get(url.substring(url.lastIndexOf('/') + 1));
        return BitmapFactory.decodeByteArray(image, 0, image.length);
    }

    /** A photo of one colour in the gallery app, which hands it out as content://gallery/<name> with its file's path. */
    private Uri galleryPhoto(String name, int color) throws Exception {
        File photo = new File(app.getCacheDir(), name);
        writePhoto(new FileOutputStream(photo), color);
        return Uri.parse("content://gallery/" + name);
    }

    /** Another app's provider of images: a query gives one row, whose only column holds value(uri). */
    private static void imageApp(String authority, String column, Function<Uri, String> value) {
        ShadowContentResolver.registerProviderInternal(authority, new ContentProvider() {
            @Override
            public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
                MatrixCursor cursor = new MatrixCursor(new String[]{column});
                cursor.addRow(new Object[]{value.apply(uri)});
                return cursor;
            }

            @Override public boolean onCreate() { return true; }
            @Override public String getType(Uri uri) { return "image/jpeg"; }
            @Override public Uri insert(Uri uri, ContentValues values) { return null; }
            @Override public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
            @Override public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
        });
    }

    @Test
    @Config(qualifiers = "h1200dp")  // the grid shows all five images
    public void aWorkOrderShowsItsImagesAndAPictureTakenUploadsShowsAndOpens() throws Exception {
        cameraAppInstalled();
        imageApp("gallery", MediaStore.Images.Media.DATA, uri -> new File(app.getCacheDir(), uri.getLastPathSegment()).getPath());
        loggedIn("NCDRIVER", "north1");
        UploadActivity upload = open("wosoid", "5001", "module", "WO");
        GridView grid = upload.findViewById(R.id.gridview);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(server.baseUrl() + "photos/wo5001_lid.jpg", grid.getAdapter().getItem(0));

        // two photos picked at once are uploaded; a picture taken next is uploaded alone
        upload.findViewById(R.id.buttonGallery).performClick();
        ClipData picks = ClipData.newRawUri("photos", galleryPhoto("IMG_1.jpg", Color.GREEN));
        picks.addItem(new ClipData.Item(galleryPhoto("IMG_2.jpg", Color.BLUE)));
        Intent picked = new Intent();
        picked.setClipData(picks);
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked);
        upload.findViewById(R.id.buttonUploadImage).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 4);
        JSONArray images = server.table("images");
        assertNotEquals(images.getJSONObject(images.length() - 2).getString("file_name"), images.getJSONObject(images.length() - 1).getString("file_name"));
        upload.findViewById(R.id.buttonTakePic).performClick();
        takePicture(upload, Color.RED);
        waitFor(() -> upload.findViewById(R.id.buttonUploadImage).isEnabled());
        upload.findViewById(R.id.buttonUploadImage).performClick();
        waitFor(() -> grid.getAdapter().getCount() >= 5);
        List<Integer> colors = new ArrayList<>();
        for (int i = 2; i < 4; i++) {
            colors.add(middle(kept((String) grid.getAdapter().getItem(i))));
        }
        assertTrue(colors.toString(), colors.containsAll(List.of(Color.rgb(0, 192, 0), Color.rgb(0, 0, 192))));

        String url = (String) grid.getAdapter().getItem(4);
        assertEquals("WO 5001", lastImage().getString("module") + " " + lastImage().getString("record_id"));
        assertEquals(Color.rgb(192, 0, 0), middle(kept(url)));
        waitFor(() -> {
            View cell = grid.getChildAt(4);
            return cell != null && ((ImageView) cell).getDrawable() instanceof BitmapDrawable;
        });
        assertEquals(Color.rgb(192, 0, 0), middle(((BitmapDrawable) ((ImageView) grid.getChildAt(4)).getDrawable()).getBitmap()));

        grid.performItemClick(grid.getChildAt(4), 4, 4);
        Intent opened = shadowOf(upload).getNextStartedActivity();
        assertEquals(ImageSingleView.class.getName(), opened.getComponent().getClassName());
        assertEquals(url, opened.getStringExtra("image_path"));
        ImageSingleView single = Robolectric.buildActivity(ImageSingleView.class, opened).setup().get();
        ImageView image = single.findViewById(R.id.imgSingleView);
        waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.rgb(192, 0, 0), middle(((BitmapDrawable) image.getDrawable()).getBitmap()));
    }

    @Test
    public void aStopsGalleryPickUploadsUnderTheStopAndASignatureIsKept() throws Exception {
        loggedIn("NCDRIVER", "north1");
        UploadActivity upload = open("route_detail_id", "9002", "trip_id", "10500", "module", "TRIP");
        GridView grid = upload.findViewById(R.id.gridview);
        assertNull(grid.getAdapter());
        int images = server.table("images").length();

        upload.findViewById(R.id.buttonGallery).performClick();
        Intent gallery = shadowOf(upload).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(app.getCacheDir(), "DCIM_0042.jpg");
        writePhoto(new FileOutputStream(picked), Color.BLUE);
        shadowOf(upload).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        waitFor(() -> upload.findViewById(R.id.buttonUploadImage).isEnabled());
        upload.findViewById(R.id.buttonUploadImage).performClick();
        waitFor(() -> grid.getAdapter() != null);

        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(Color.rgb(0, 0, 192), middle(kept((String) grid.getAdapter().getItem(0))));
        assertEquals("9002", server.last("GetImages").get("sub_feature_id"));
        JSONObject image = lastImage();
        assertEquals("TRIP 10500 9002 DCIM_0042.jpg", image.getString("module") + " " + image.getString("record_id")
                + " " + image.getString("sub_id") + " " + image.getString("file_name"));

        // a document from another app's provider, which has no file path, is uploaded under its name
        Uri document = Uri.parse("content://documents/document/image%3A42");
        imageApp("documents", OpenableColumns.DISPLAY_NAME, uri -> "Scan 7.jpg");
        File scan = new File(app.getFilesDir(), "scan7.jpg");
        writePhoto(new FileOutputStream(scan), Color.GREEN);
        shadowOf(app.getContentResolver()).registerInputStream(document, new FileInputStream(scan));
        upload.findViewById(R.id.buttonGallery).performClick();
        shadowOf(upload).receiveResult(shadowOf(upload).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(document));
        waitFor(() -> upload.findViewById(R.id.buttonUploadImage).isEnabled());
        upload.findViewById(R.id.buttonUploadImage).performClick();
        waitFor(() -> grid.getAdapter().getCount() == 2);
        assertEquals("Scan 7.jpg", lastImage().getString("file_name"));
        assertEquals(Color.rgb(0, 192, 0), middle(kept(lastImage().getString("image_url"))));

        // a picture taken while the system recreates Upload behind the camera app is still uploaded
        cameraAppInstalled();
        upload.findViewById(R.id.buttonTakePic).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(upload).getNextStartedActivityForResult();
        writePhoto(app.getContentResolver().openOutputStream(camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)), Color.RED);
        Bundle state = new Bundle();
        upload.onSaveInstanceState(state);
        UploadActivity again = idle(Robolectric.buildActivity(UploadActivity.class, upload.getIntent()).setup(state).get());
        shadowOf(again).callOnActivityResult(camera.requestCode, Activity.RESULT_OK, null);
        waitFor(() -> again.findViewById(R.id.buttonUploadImage).isEnabled());
        again.findViewById(R.id.buttonUploadImage).performClick();
        waitFor(() -> server.data.optJSONArray("images").length() == images + 3);
        assertTrue(lastImage().getString("file_name").startsWith("IMG_TRIP10500_"));
        assertEquals(Color.rgb(192, 0, 0), middle(kept(lastImage().getString("image_url"))));

        upload.findViewById(R.id.buttonSignature).performClick();
        Intent sign = shadowOf(upload).getNextStartedActivity();
        hwSignaturePad pad = Robolectric.buildActivity(hwSignaturePad.class, sign).setup().get();
        View signature = pad.findViewById(R.id.signature_pad);
        long t = SystemClock.uptimeMillis();
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        for (int i = 1; i <= 8; i++) {
            signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * i, MotionEvent.ACTION_MOVE, 20 + 25 * i, 20 + 10 * i, 0));
        }
        signature.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 220, 100, 0));
        pad.findViewById(R.id.btnSave).performClick();
        waitFor(pad::isFinishing);

        JSONObject kept = lastImage();
        assertEquals("TRIP 10500", kept.getString("module") + " " + kept.getString("record_id"));
        assertTrue(kept.getString("file_name").startsWith("SIG_TRIP10500_"));
        Bitmap signed = kept(kept.getString("image_url"));
        assertEquals(signature.getWidth(), signed.getWidth());
        assertEquals(Color.rgb(192, 192, 192), middle(Bitmap.createBitmap(signed, signed.getWidth() - 5, 5, 1, 1)));
        assertEquals(Color.BLACK, middle(Bitmap.createBitmap(signed, 120, 60, 1, 1)));
    }

    @Test
    public void aPdfOpensAsDownloadedAndADeniedPermissionIsNotAskedAgain() throws Exception {
        loggedIn("NCDRIVER", "north1");
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        UploadActivity upload = open("wosoid", "5001", "module", "WO");
        ShadowActivity.PermissionsRequest asked = shadowOf(upload).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        upload.onRequestPermissionsResult(34, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(upload).getLastRequestedPermission());

        upload.findViewById(R.id.buttonTakePic).performClick();
        asked = shadowOf(upload).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, asked.requestedPermissions[0]);
        upload.onRequestPermissionsResult(123, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        assertSame(asked, shadowOf(upload).getLastRequestedPermission());

        // the screen goes on while the PDF downloads, and opens it once it is here
        CountDownLatch held = new CountDownLatch(1);
        server.onPage("/photos/", r -> {
            held.await(20, TimeUnit.SECONDS);
            return new Object[]{"application/pdf", server.photos.get(r.endpoint.substring("/photos/".length()))};
        });
        GridView grid = upload.findViewById(R.id.gridview);
        grid.performItemClick(null, 1, 1);
        assertFalse(Intent.ACTION_VIEW.equals(shadowOf(upload).peekNextStartedActivity().getAction()));
        held.countDown();
        waitFor(() -> Intent.ACTION_VIEW.equals(shadowOf(upload).peekNextStartedActivity().getAction()));
        Intent pdf = shadowOf(upload).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " application/pdf", pdf.getAction() + " " + pdf.getType());
        assertTrue((pdf.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(pdf.getData())) {
            assertArrayEquals(server.photos.get("wo5001_quote.pdf"), in.readAllBytes());
        }
    }
}
