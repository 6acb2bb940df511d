/*
 * Lets a user attach pictures to one record, either a camera photo or one or several gallery
 * images, upload them, and browse the images already stored on the server. onCreate reads the
 * record identity from intent extras and the login and membership values from SharedPreferences,
 * then wires the buttons and starts getImages to fill the grid. Taking or picking a picture sets
 * shared fields (tempFile, fullImagePath, sFinalFileName, sFinalFileNameSendtoServer,
 * imagesEncodedList), and the upload button later reads them. GenerateThumbnailTask decodes the
 * preview off the main thread and enables the upload button only when it succeeds. Each upload
 * runs UploadPhotoTask_c, and its callback starts getImages again so the grid shows the new
 * picture.
 */
package com.zalvovik.hiperwebroutes.imageupload;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.media.ExifInterface;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.util.Linkify;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.tasks.UploadPhotoTask_c;
import com.zalvovik.hiperwebroutes.utils.RestClient;

import cz.msebera.android.httpclient.HttpEntity;
import cz.msebera.android.httpclient.NameValuePair;
import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.client.methods.HttpPost;
import cz.msebera.android.httpclient.entity.StringEntity;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.message.BasicNameValuePair;
import cz.msebera.android.httpclient.params.HttpConnectionParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Almost all state lives in instance fields that the click listeners, activity results and
 * background tasks read and write. The order in which those callbacks fire therefore decides what
 * gets uploaded and under which name.
 */
public class UploadActivity extends AppCompatActivity {

    /**
     * Request codes for startActivityForResult. onActivityResult uses them to tell a camera result
     * from a gallery result.
     */
    private static final int REQUEST_IMAGE_CAPTURE = 1;
    private static final int ACTIVITY_PICK_IMAGE = 2;

    /**
     * Holds the camera output URI made by FileProvider, or the single URI returned by a gallery
     * pick. After a camera request, a null value is treated as a failed capture.
     * onSaveInstanceState writes the capture fields only while this is set.
     */
    private Uri imageUri;
    private boolean mIntentOk;

    /**
     * Set to the photo path when a camera result arrives; galleryAddPic builds its scan target
     * from it.
     */
    String mCurrentPhotoPath;
    /**
     * Set to the picked file's path on a single gallery pick.
     */
    String currentPhotoPath;
    private String mFilePath;
    private String mImageURL;
    private String mMimeType;
    private String mComment;
    /**
     * Row id of the stored upload, or null when no row exists yet. saveState creates a row while
     * this is null and afterwards only updates the comment on that row.
     */
    private Long mUploadRowId;
    private String mUploadDate;
    /**
     * Encoded image bytes for the preview, decoded by populateFields. They come from
     * GenerateThumbnailTask, the saved bundle or the database row.
     */
    private byte[] mThumbnail;

    private TextView mFilePathTextView;
    private TextView mImageURLTextView;
    private TextView mMimeTypeTextView;
    private TextView mUploadDateTextView;
    private NfcAdapter mNfcAdapter;
    private EditText mCommentEditText;
    private Button mGalleryButton;
    private Button mConfirmButton;
    private Button mShareButton;
    private Button mSignatureButton;
    private Button mUploadImageButton;
    private Intent mIntent;
    /**
     * Upload database helper. saveState and fetchFromDb call it, and onDestroy closes it and sets
     * it back to null.
     */
    private UploadsDbAdapter mDbHelper;
    private ProgressBar mProgress;

    private LinearLayout lnUploadedImages;
    private ImageView mThumbnailView;
    private Button mTakePicButton;
    private ImageView imgtask;

    /**
     * Keeps the last exception handed to errorDialogue.
     */
    private Exception ex;
    private TextView mGreeting;
    private TextView mtxtListHeader;

    static final int REQUEST_TAKE_PHOTO = 1;

    private GridView gridview ;
    String imageEncoded;
    /**
     * URIs from the latest multi-select pick. When this is null or empty, the upload button sends
     * the single tempFile instead.
     */
    List<Uri> imagesEncodedList;
    /**
     * Static list of the full image URLs from the last server reply, kept in reply order. Its
     * indexes match grid positions, and it is handed to PhotoGalleryAdapter.
     */
    public static String[] imageIDs;

    /**
     * The file being worked on: an empty file the camera writes into, or the file behind a single
     * gallery pick. That file can be a cache copy made by getRealPathFromURI.
     */
    private File tempFile;
    /**
     * Absolute path of tempFile. It is passed as the Path argument of single uploads.
     */
    private String fullImagePath = null;

    /**
     * Upload name without its extension. It is built from module, record id and time for camera
     * photos, and taken from the file name for single picks.
     */
    String sFinalFileName;
    /**
     * The same name with its extension. UploadPhotoTask_c receives it as the name to store on the
     * server.
     */
    private String sFinalFileNameSendtoServer = "";

    private String woid;
    String sServiceType;
    String sPath;
    /**
     * Record id taken from the extras: "trip_id" for module TRIP, otherwise "wosoid", or the asset
     * code for hpm_asset records. It goes into file names, the title and both server calls.
     */
    private String sJobID;
    private String sModule;
    /**
     * From the "route_detail_id" extra. It is sent as the sub id with every upload and image
     * query.
     */
    private String sSubID;
    /**
     * Base URL used for a listed image whose root_url is empty.
     */
    String sURL;
    String sJobCode;
    String sRecSource;
    private String sAssetCode;

    private ActionBar actionbar;
    /**
     * Login values read in onCreate from the "login_data" preferences. A missing key leaves its
     * field null. Because the fields are static, every instance of the class shares them.
     */
    static String userCode,memberKey,memberID,employeeID,userName,member_url_executive;
    private String lRootUrl2;
    /**
     * One progress dialog shared by uploads and image-list loads. It is created lazily by
     * showProgressDialog.
     */
    private ProgressDialog pDialog;
    Context mContext = this;

    /**
     * errorDialogue picks its title and message resources by these values.
     */
    public enum Error {
        FILE_NOT_FOUND,
        HOST_NOT_FOUND,
        NETWORK,
        BAD_URL,
        BAD_INTENT;
    }

    @Override
    public void onBackPressed() {
        // Closes the screen directly. onPause still runs on the way out and calls saveState.
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId())
        {
            // The action-bar up arrow closes the screen the same way the back button does.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Permission requests are asynchronous, so onCreate carries on before the user answers.
        // The answers arrive in onRequestPermissionsResult.
        checkPermissionReadStorage(this,this);
        checkPermissionWriteStorage(this,this);
        Bundle b = getIntent().getExtras();
        if(b != null)
        {
            sServiceType = b.getString("servicetype");
            sJobCode = b.getString("jobcode");
            sRecSource = b.getString("recsource");
            sSubID = b.getString("route_detail_id");
            sModule = b.getString("module");
            // For example, extras with module "TRIP" and trip_id "7" give sJobID "7". Any other
            // module reads its id from "wosoid" instead.
            if("TRIP".equals(sModule))
            {
                sJobID = b.getString("trip_id");
            }
            else
            {
                sJobID = b.getString("wosoid");
            }
            sURL = b.getString("url");
            sAssetCode = b.getString("asset_code");
            // An hpm_asset record with a non-empty asset code is handled by that code. The module
            // is renamed to hpm_asset_code, so the title, file names and image query all use the
            // asset.
            if(("hpm_asset".equals(sModule)) && (!"".equals(sAssetCode)) && sAssetCode != null)
            {
                sJobID = sAssetCode;
                sModule = "hpm_asset_code";
            }
        }

        // Missing preference keys come back as null.
        SharedPreferences pref = getSharedPreferences("login_data",MODE_PRIVATE);
        userCode = pref.getString("userCode",null);
        memberKey = pref.getString("memberKey",null);
        memberID = pref.getString("memberID",null);
        employeeID = pref.getString("employeeID",null);
        userName = pref.getString("userName",null);

        SharedPreferences pref2 = getSharedPreferences("membership_data", MODE_PRIVATE);
        member_url_executive = pref2.getString("member_url_executive",null);

        mComment = "";
        // On recreation, the upload fields come back from the bundle that onSaveInstanceState
        // wrote.
        if (savedInstanceState != null) {
            Log.d("onCreate", "got saved instance state");
            mImageURL = savedInstanceState.getString("mImageURL");
            mFilePath = savedInstanceState.getString("mFilePath");
            mMimeType = savedInstanceState.getString("mMimeType");
            // Bundle.getLong returns 0 when the key is missing, and onSaveInstanceState writes the
            // key only for a non-null row id. Mapping 0 back to null restores the no-row case.
            mUploadRowId = savedInstanceState.getLong("mUploadId");
            if (mUploadRowId == 0L)
                mUploadRowId = null;
            mComment = savedInstanceState.getString("mComment");
            mUploadDate = savedInstanceState.getString("mUploadDate");
            mThumbnail = savedInstanceState.getByteArray("mThumbnail");
        }
        mIntent = getIntent();
        // With no saved row id, the caller may pass one as the "_id" extra.
        if (mUploadRowId == null) {
            Log.d("onCreate", "no mUploadRowId, tring to get it from the intent");
            Bundle extras = mIntent.getExtras();
            mUploadRowId = (extras != null && extras.containsKey("_id")) ? extras.getLong("_id") : null;
        }

        // The layout must be set before initUI and the findViewById calls below.
        setContentView(R.layout.upload_edit);

        // initUI builds the title from sModule and sJobID, so it has to follow the extras block.
        // Module "TRIP" with id "7" gives the title "TRIP: 7".
        initUI();

        mtxtListHeader = (TextView) findViewById(R.id.txtListHeader);
        mThumbnailView = (ImageView) findViewById(R.id.largeThumbnailView);
        mGreeting = (TextView)findViewById(R.id.hello);
        mMimeTypeTextView = (TextView) findViewById(R.id.mimeType);
        mFilePathTextView = (TextView) findViewById(R.id.filePath);
        mUploadDateTextView = (TextView) findViewById(R.id.uploadDate);
        mImageURLTextView = (TextView) findViewById(R.id.imageURL);
        mCommentEditText = (EditText) findViewById(R.id.editComment);
        mGalleryButton = (Button)findViewById(R.id.buttonGallery);
        mShareButton = (Button)findViewById(R.id.buttonShare);
        mConfirmButton = (Button)findViewById(R.id.buttonSave);
        mTakePicButton = (Button) findViewById(R.id.buttonTakePic);
        mUploadImageButton = (Button) findViewById(R.id.buttonUploadImage);
        mSignatureButton = (Button)findViewById(R.id.buttonSignature);

        // guiEmpty and setupGuiElements use the button fields, so every findViewById above must
        // run first.
        guiEmpty();

        setupGuiElements();

        // A known row with any field missing shows the stored thumbnail or the gallery icon and
        // goes to the done state. With no row and no URL, the screen is in upload mode. Otherwise
        // the state came back from the bundle.
        if (mUploadRowId != null &&
                (mThumbnail == null
                        || mFilePath == null
                        || mImageURL == null
                        || mComment == null
                )) {
            Log.d("onCreate", "mUploadRowId is here, fetching fields from the db: " + mUploadRowId);
            populateFields();
            guiDone();
        } else if(mImageURL == null) {
            Log.d("onCreate", "no mUploadRowId and no mImageURL -> uplaod");
            // onRestoreInstanceState runs only after onCreate, so tempFile is still null here.
            // generateThumbnail then returns at once and the upload button stays disabled.
            generateThumbnail(tempFile);
            guiProcessing();
        } else {
            Log.d("onCreate", "recovered from saved instance nothing to do");
            populateFields();
            guiDone();
        }

        //Multiple Images Load start
        gridview = (GridView) findViewById(R.id.gridview);
        mProgress = (ProgressBar)findViewById(R.id.progressBarUpload);
        // The bar starts hidden; uploads show the progress dialog instead.
        mProgress.setVisibility(View.INVISIBLE);

        // Loads the images already stored for this record into the grid, behind the progress
        // dialog.
        new getImages(getBaseContext()).execute();
        //Multiple Images Load ended
    }

    private void initUI() {
        // Asks the system to rebuild the options menu.
        ActivityCompat.invalidateOptionsMenu(this);
        actionbar = getSupportActionBar();
        actionbar.setTitle(sModule+": "+sJobID);
        actionbar.setBackgroundDrawable(new ColorDrawable(0xff4585f0));
        actionbar.setDisplayHomeAsUpEnabled(true);
    }

    /**
     * Saves nothing until an image URL is known. The first save inserts a row and keeps its id,
     * and later saves only update the comment.
     */
    private void saveState() {
        if (mImageURL != null) {
            Log.d("saveState", "mImageURL: " + mImageURL);
            if (mUploadRowId == null) {
                Log.d("saveState", "stored new upload");
                // The thumbnail task runs in the background, so createUpload on the next line
                // receives whatever mThumbnail held before that task finishes.
                generateThumbnail(tempFile);
                mUploadRowId = mDbHelper.createUpload(mImageURL, mFilePath, mMimeType, mThumbnail, mComment);
            } else {
                Log.d("saveState", "mUploadRowId: " + mUploadRowId);
                mDbHelper.updateCommentOnUpload(mUploadRowId, mComment);
                Log.d("saveState", "update comment");
            }
        } else {
            Log.d("saveState","mImageURL: null, nothing to be done");
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Log.d("persistance","onSaveInstanceState");
        // mDbHelper is null after onDestroy, and saveState would dereference it.
        if (mDbHelper != null) {
            Log.d("persistance","onSaveInstanceState, savestate.");
            saveState();
        }
        // The capture fields are written only while imageUri is set. onRestoreInstanceState reads
        // them back under the same condition, through the presence of the "cameraImageUri" key.
        if(imageUri != null) {
            outState.putString("cameraImageUri", imageUri.toString());
            // The photo's file and the names it is sent under go with it, for the same reason.
            outState.putString("fullImagePath", fullImagePath);
            outState.putString("tempFile", tempFile == null ? null : tempFile.getPath());
            outState.putString("sFinalFileName", sFinalFileName);
            outState.putString("sFinalFileNameSendtoServer", sFinalFileNameSendtoServer);
        }
        if(mImageURL != null) {
            outState.putString("mImageURL", mImageURL);
        }

        outState.putString("mMimeType", mMimeType);
        outState.putString("mFilePath", mFilePath);
        // The row id is left out when null. onCreate reads the missing key as 0 and maps it back
        // to null.
        if (mUploadRowId != null)
            outState.putLong("mUploadId", mUploadRowId);

        outState.putString("mComment", mComment);
        outState.putByteArray("mThumbnail", mThumbnail);
        outState.putString("mUploadDate", mUploadDate);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The system calls this after onCreate. Restoring the capture fields here lets a camera
        // result that arrives after the activity is recreated still find the file and its upload
        // names.
        if(savedInstanceState.containsKey("cameraImageUri")) {
            imageUri = Uri.parse(savedInstanceState.getString("cameraImageUri"));
            fullImagePath = savedInstanceState.getString("fullImagePath");
            String photo = savedInstanceState.getString("tempFile");
            // A null path stays a null file, so generateThumbnail and the upload code see no file
            // rather than a bad one.
            tempFile = photo == null ? null : new File(photo);
            sFinalFileName = savedInstanceState.getString("sFinalFileName");
            sFinalFileNameSendtoServer = savedInstanceState.getString("sFinalFileNameSendtoServer");
        }
    }

    @Override
    protected void onDestroy() {
        // A dialog still showing when its activity is destroyed leaks its window, so it is
        // dismissed before the activity goes.
        dismissProgressDialog();
        super.onDestroy();
        if (mDbHelper != null) {
            // Closing the helper and clearing the field makes the null checks in the save code
            // skip the database from then on.
            mDbHelper.close();
            mDbHelper = null;
        }
    }

    @Override
    protected void onPause() {
        // Saving before super.onPause stores the comment and row while the activity is still
        // whole.
        saveState();
        super.onPause();
    }

    /**
     * Without an exception, the dialog shows a single Ok button. With one, it shows yes and no
     * buttons, and both only close the dialog. Any other Error value falls to the generic title
     * and message.
     */
    protected void errorDialogue(Exception e, Error error) {
        ex = e;
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
        Log.d("errorDialogue", "error: " + error.toString(), e);
        switch (error) {
            case HOST_NOT_FOUND:
                alertDialog.setTitle(R.string.errorTitleHostNotFound);
                alertDialog.setMessage(R.string.errorMessageHostNotFound);
                break;
            case NETWORK:
                alertDialog.setTitle(R.string.errorTitleNetwork);
                alertDialog.setMessage(R.string.errorMessageNetwork);
                break;
            case FILE_NOT_FOUND:
                alertDialog.setTitle(R.string.errorTitleFileNotFound);
                alertDialog.setMessage(R.string.errorMessageFileNotFound);
                break;
            case BAD_URL:
                alertDialog.setTitle(R.string.errorTitleBadURL);
                alertDialog.setMessage(R.string.errorMessageBadURL);
                break;
            case BAD_INTENT:
                alertDialog.setTitle(R.string.errorTitleBadIntent);
                alertDialog.setMessage(R.string.errorMessageBadIntent);
                break;
            default:
                alertDialog.setTitle(R.string.errorTitle);
                alertDialog.setMessage(R.string.errorMessage);
        }
        if (e == null) {
            alertDialog.setNeutralButton("Ok", null);
        } else {
            alertDialog.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                }
            });
            alertDialog.setNegativeButton(android.R.string.no, null);
        }
        alertDialog.show();
    }

    /**
     * Opens a chooser for an ACTION_SEND message addressed to the support address from resources.
     * The subject is the app name followed by the given title.
     */
    private void sendError(String title, String text) {
        Intent mailer = new Intent(Intent.ACTION_SEND);
        mailer.setType("plain/text");
        mailer.putExtra(Intent.EXTRA_EMAIL, new String[] {getString(R.string.support_email)});
        mailer.putExtra(Intent.EXTRA_CC, "support.cc@mail.example");
        mailer.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name)+" "+title);
        mailer.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(mailer, getString(R.string.errorSendAction)));
    }

    /**
     * Copies the stored row into the fields. startManagingCursor ties the cursor to the activity
     * lifecycle. getColumnIndexOrThrow throws when a named column is missing, while the thumbnail
     * column is read through getColumnIndex.
     */
    private void fetchFromDb() {
        if (mUploadRowId != null) {
            Cursor cursor = mDbHelper.fetchUpload(mUploadRowId);
            startManagingCursor(cursor);
            mComment = cursor.getString(cursor.getColumnIndexOrThrow("comment"));
            mImageURL = cursor.getString(cursor.getColumnIndexOrThrow("url"));
            mFilePath = cursor.getString(cursor.getColumnIndexOrThrow("filename"));
            mMimeType = cursor.getString(cursor.getColumnIndexOrThrow("mimetype"));
            mUploadDate = cursor.getString(cursor.getColumnIndexOrThrow("upload_date"));
            mThumbnail = cursor.getBlob(cursor.getColumnIndex("thumbnail"));
        }
    }

    /**
     * Only the preview image is shown here. Without thumbnail bytes, the standard gallery icon
     * stands in.
     */
    private void populateFields() {
        if (mThumbnail != null) {
            mThumbnailView.setImageBitmap(BitmapFactory.decodeByteArray(mThumbnail, 0, mThumbnail.length));
        } else {
            mThumbnailView.setImageResource(android.R.drawable.ic_menu_gallery);
        }
    }

    /**
     * Decoding runs on a background task and the result arrives in its onPostExecute. A null file
     * does nothing, and each call starts its own task whose result replaces the shown thumbnail.
     */
    private void generateThumbnail(File _file) {

        if (_file != null) {
            String _path = _file.getAbsolutePath();
            if (_path == null) {
                return;
            }

            GenerateThumbnailTask _task = new GenerateThumbnailTask();
            _task.execute(_path);
        }
    }

    /**
     * Decodes the file, turns it upright, caps its height and writes it as a JPEG at quality 90
     * before showing it. All of this runs only while fullImagePath is set.
     */
    private void generateThumbnailxx(File _file) {
        if(fullImagePath != null) {
            File mFile1 = new File(fullImagePath, "zalvovik");
            String path = _file.getAbsolutePath();

            try {
                // Rotation comes before resizing, so the 800-pixel height cap applies to the
                // upright image, not the stored one.
                Bitmap thumbnail = createOriginalBitmap(path);
                thumbnail = rotateImage(path, thumbnail);
                thumbnail = resizeBitmap(thumbnail);

                FileOutputStream fOut = null;
                try {
                    fOut = new FileOutputStream(mFile1);
                    thumbnail.compress(Bitmap.CompressFormat.JPEG, 90, fOut);
                } catch (Exception e) {
                } finally {
                    if (fOut != null) {
                        try {
                            fOut.close();
                        } catch (IOException e1) {
                        }
                    }
                }

                // A bitmap is only shown and the upload button only enabled when decoding gave a
                // result.
                if (thumbnail != null) {
                    DisplayMetrics metrics = new DisplayMetrics();

                    getWindowManager().getDefaultDisplay().getMetrics(metrics);

                    int density = (metrics.densityDpi * 100) / 160;

                    mThumbnailView.setImageBitmap(thumbnail);
                    mUploadImageButton.setEnabled(true);
                } else {
                    mUploadImageButton.setEnabled(false);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * From API 21 on the default config is used. Older versions decode to RGB_565 with dithering,
     * two bytes per pixel instead of four, which halves the memory use. decodeFile returns null
     * for a file it cannot decode.
     */
    private Bitmap createOriginalBitmap(final String path) {
        Bitmap thumbnail;
        if (android.os.Build.VERSION.SDK_INT >= 21) {
            thumbnail = BitmapFactory.decodeFile(path);
        } else {
            final BitmapFactory.Options bitmapoptions = new BitmapFactory.Options();
            bitmapoptions.inJustDecodeBounds = false;
            bitmapoptions.inPreferredConfig = Bitmap.Config.RGB_565;
            bitmapoptions.inDither = true;

            thumbnail = BitmapFactory.decodeFile(path,  bitmapoptions);
        }

        return thumbnail;
    }

    /**
     * Reads the EXIF orientation tag, which defaults to normal, and turns the bitmap by 90, 180 or
     * 270 degrees. Every other value, including normal and the mirrored ones, returns the bitmap
     * unchanged. Throws IOException when the EXIF data cannot be read.
     */
    private static Bitmap rotateImage(final String imagePath, Bitmap bitmap) throws IOException {
        final ExifInterface exifInterface = new ExifInterface(imagePath);
        final int rotation =
                exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
        switch (rotation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                bitmap = rotateImageByAngle(bitmap, 90.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                bitmap = rotateImageByAngle(bitmap, 180.0f);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                bitmap = rotateImageByAngle(bitmap, 270.0f);
                break;
        }
        return bitmap;
    }

    /**
     * Builds a new filtered bitmap through a rotation matrix. A quarter turn swaps width and
     * height, so 4000x3000 becomes 3000x4000.
     */
    public static Bitmap rotateImageByAngle(final Bitmap bitmap, final float angle) {
        final Matrix rotationMatrix = new Matrix();
        rotationMatrix.postRotate(angle);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), rotationMatrix, true);
    }

    private static Bitmap resizeBitmap(Bitmap bitmap) {
        final int maxHeight = 800;
        final int inHeight = bitmap.getHeight();
        // only images taller than the maximum height are scaled down
        if (inHeight > maxHeight) {
            final int inWidth = bitmap.getWidth();
            // Width keeps the aspect ratio, with integer division. For example, 3000x4000 gives
            // 3000*800/4000 = 600, and both scale factors are 0.2, so the result is 600x800.
            final int outWidth = (inWidth * maxHeight) / inHeight;

            final Matrix resizeMatrix = new Matrix();
            final float scaleWidth = ((float) outWidth) / inWidth;
            final float scaleHeight = ((float) maxHeight) / inHeight;
            resizeMatrix.postScale(scaleWidth, scaleHeight);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, inWidth, inHeight, resizeMatrix, false);
        }

        return bitmap;
    }

    /**
     * Initial state: picking and signing are allowed, and sharing, saving and uploading are off
     * until an image is ready.
     */
    private void guiEmpty() {
        mGalleryButton.setEnabled(true);
        mSignatureButton.setEnabled(true);
        mShareButton.setEnabled(false);
        mConfirmButton.setEnabled(false);
        mUploadImageButton.setEnabled(false);
    }

    /**
     * Leaves the upload button as it is; GenerateThumbnailTask enables it once a preview exists.
     */
    private void guiProcessing() {
        mGalleryButton.setEnabled(true);
        mSignatureButton.setEnabled(true);
        mShareButton.setEnabled(false);
        mConfirmButton.setEnabled(false);
    }

    /**
     * State after a finished upload: sharing and saving are on, uploading is off, and the URL text
     * becomes clickable links.
     */
    private void guiDone() {
        mGalleryButton.setEnabled(true);
        mShareButton.setEnabled(true);
        mConfirmButton.setEnabled(true);
        mSignatureButton.setEnabled(true);
        mUploadImageButton.setEnabled(false);
        Linkify.addLinks(mImageURLTextView, Linkify.ALL);
    }

    private void setupBeam() {
        // Offers the image URL as an NDEF URI record for NFC push. Nothing is set while the
        // adapter or the URL is missing.
        if (mNfcAdapter != null && mImageURL != null) {
            mNfcAdapter.setNdefPushMessage(
                    new NdefMessage(
                            new NdefRecord[] {
                                    NdefRecord.createUri(mImageURL)
                            }
                    ),
                    this
            );
        }
    }

    /**
     * The listeners read the fields when they are clicked, not when they are set, so a picture
     * taken or picked later is the one sent.
     */
    private void setupGuiElements() {
        if (mCommentEditText == null) {
            Log.d("setupGuiElements", "mCommentEditText == null @setupGuiElements(");
        }

        mUploadImageButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // A non-empty multi-pick list is sent one image at a time. Otherwise the single
                // file and names set by the camera or a single pick are used.
                if(imagesEncodedList != null) {

                    if (imagesEncodedList.size()>0) {

                        for (int i = 0; i < imagesEncodedList.size(); i++) {
                            // upload each selected image
                            Uri uri = imagesEncodedList.get(i);
                            try {
                                String FileName;

                                // A null or empty module defaults to "CM", and a null job id
                                // becomes "". For example, module "CM" and job "42" give
                                // "IMG_CM42_" followed by the yyyyMMdd_HHmmss timestamp and the
                                // image's place in the pick, so images sent in one second keep
                                // names of their own.
                                if ("".equals(sModule) || sModule == null) {
                                    sModule = "CM";
                                }
                                if ("".equals(sJobID) || sJobID == null) {
                                    sJobID = "";
                                }

                                SimpleDateFormat sdfAnchorYearStart = new SimpleDateFormat("yyyyMMdd_HHmmss");
                                sFinalFileName = "IMG_" + sModule + sJobID + "_" + sdfAnchorYearStart.format(new Date()) + "_" + i;

                                // to tell the uploadFile method the correct ending of the filename
                                sFinalFileNameSendtoServer = sFinalFileName + ".jpg";

                                // File.createTempFile adds a generated part between the prefix and
                                // ".jpg" and creates an empty file in the app's pictures folder.
                                // Its path goes in as the Path argument, while the picked file
                                // itself is what gets sent.
                                File blankFile = File.createTempFile(sFinalFileName, ".jpg", getExternalFilesDir(Environment.DIRECTORY_PICTURES));
                                FileName = blankFile.getAbsolutePath();
                                // getRealPathFromURI may copy a provider document into the cache
                                // and return the copy's path.
                                File fullFile = new File(getRealPathFromURI(uri));
                                // Each call builds its own upload task and reads
                                // sFinalFileNameSendtoServer at that moment, so every image goes
                                // with the name set just above it. An IOException skips that image
                                // and the loop carries on.
                                uploadFileBase64(fullFile, FileName, sFinalFileName);
                            } catch(IOException ex) {
                            }
                        }
                        // sent: a later picture is uploaded on its own
                        imagesEncodedList = null;
                    } else {
                        // An empty list, left by a multi-pick that returned nothing, falls back to
                        // the single file.
                        uploadFileBase64(tempFile, fullImagePath, sFinalFileName);
                    }
                } else {
                    uploadFileBase64(tempFile, fullImagePath, sFinalFileName);
                }
            }
        });

        mGalleryButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // With EXTRA_ALLOW_MULTIPLE, one picked image comes back in getData and several
                // come back in getClipData. onActivityResult handles both.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE,true);
                startActivityForResult(intent, ACTIVITY_PICK_IMAGE);
            }
        });

        mShareButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shares the image URL as plain text through a chooser.
                Intent intent = new Intent(Intent.ACTION_SEND);
                intent.setType("text/plain");
                intent.putExtra(Intent.EXTRA_SUBJECT,getString(R.string.share_subject));
                intent.putExtra(Intent.EXTRA_TEXT,mImageURL);
                startActivity(Intent.createChooser(intent,getString(R.string.share_title)));
            }
        });

        mConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Saves before setting RESULT_OK, so the caller sees the row already written.
                saveState();
                setResult(RESULT_OK);
                finish();
            }
        });

        mSignatureButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Opens the signature pad with this record's id and module. The pad is started
                // without waiting for a result.
                Intent i = new Intent(UploadActivity.this, hwSignaturePad.class);

                Bundle b1 = new Bundle();
                b1.putString("wosoid", sJobID);
                b1.putString("module", sModule);

                i.putExtras(b1);

                startActivity(i);

                // Sets this activity's own result for its caller, carrying the signature intent.
                setResult(4,i);

            }
        });

        mTakePicButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both branches request the camera under code 123. onRequestPermissionsResult
                // takes the picture once it is granted; with the permission already held, the
                // picture is taken at once.
                if (ContextCompat.checkSelfPermission(UploadActivity.this,Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

                    // Should we show an explanation?
                    if (ActivityCompat.shouldShowRequestPermissionRationale(UploadActivity.this, Manifest.permission.CAMERA)) {

                        // request the permission again
                        ActivityCompat.requestPermissions(UploadActivity.this, new String[]{Manifest.permission.CAMERA},123);

                    } else {
                        // No explanation needed, we can request the permission.
                        ActivityCompat.requestPermissions(UploadActivity.this, new String[]{Manifest.permission.CAMERA},123);

                    }
                } else {
                    takePicture();
                }
            }
        });

    }

    /**
     * Request codes for the storage permission requests; onRequestPermissionsResult matches the
     * read code by its literal value.
     */
    private int MY_PERMISSIONS_REQUEST_READ_STORAGE = 34;
    private int MY_PERMISSIONS_REQUEST_WRITE_STORAGE = 35;
    /**
     * Asks only when the permission is missing, and both branches send the same request. The
     * answer arrives asynchronously in onRequestPermissionsResult.
     */
    public void checkPermissionReadStorage(Context context, Activity activity) {
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                // request the permission again
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_READ_STORAGE);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_READ_STORAGE);

            }
        }
    }

    /**
     * Same pattern as the read check, for write storage, under request code 35.
     */
    public void checkPermissionWriteStorage(Context context, Activity activity) {
        if (ContextCompat.checkSelfPermission(context,Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                // request the permission again
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_WRITE_STORAGE);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},MY_PERMISSIONS_REQUEST_WRITE_STORAGE);

            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // 34 is the read-storage request. A denial is not asked again: a permission denied for
            // good is refused at once, so asking again would loop. Write-storage results (35) fall
            // through unhandled.
            case 34: { //MY_PERMISSIONS_REQUEST_READ_STORAGE
                return;
            }
            case 123 : { // camera permission request
                // If request is cancelled, the result arrays are empty.
                // A denial is not asked again; the camera button asks when tapped again.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                return;
            }
        }

    }

    /**
     * Same flow as the camera button: request under code 123, or take the picture at once when the
     * permission is already held.
     */
    public void checkCameraPermissions(Context context, Activity activity) {
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {

            // Should we show an explanation?
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.CAMERA)) {

                // request the permission again
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},123);

            } else {
                // No explanation needed, we can request the permission.
                ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.CAMERA},123);

            }
        } else {
            takePicture();
        }
    }

    private void takePicture () {
        //Take a picture
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Goes ahead when some app handles the capture intent or the device reports a camera.
        if (takePictureIntent.resolveActivity(getPackageManager()) != null || getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            // Sets this activity's result for its caller to REQUEST_IMAGE_CAPTURE.
            setResult(REQUEST_IMAGE_CAPTURE);
            try {
                // createTempImageFile also sets sFinalFileName, sFinalFileNameSendtoServer and
                // fullImagePath. On failure it returns null and no camera is started.
                tempFile = createTempImageFile();
            } catch(IOException ex) {
            }
            if (tempFile != null) {
                // The camera app gets a content URI under this app's FileProvider authority rather
                // than a file path.
                imageUri = FileProvider.getUriForFile(this, "com.zalvovik.hiperwebroutes.fileprovider", tempFile);
                List<ResolveInfo> resInfoList = getPackageManager().queryIntentActivities(takePictureIntent,  PackageManager.MATCH_DEFAULT_ONLY);
                // Every app that can handle the capture intent gets read and write access, since
                // the chosen camera writes the photo through this URI.
                for (ResolveInfo resolveInfo : resInfoList) {
                    String packageName = resolveInfo.activityInfo.packageName;
                    grantUriPermission(packageName, imageUri, Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                }
                // With EXTRA_OUTPUT, the full-size photo is written to tempFile, and
                // onActivityResult reads it from there rather than from the result intent.
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);

                // Asks the media scanner to index the photo path; the completion callback does
                // nothing.
                MediaScannerConnection.scanFile(getBaseContext(), new String[] { fullImagePath }, null,
                        new MediaScannerConnection.OnScanCompletedListener() {
                            public void onScanCompleted(String path, Uri uri) {
                            }
                        });
                startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE);
            }
        }
    }

    /**
     * Only checks a permission and never requests one. A missing permission throws a
     * RuntimeException naming it.
     */
    private void grantPermission(String permission) {
        if (ContextCompat.checkSelfPermission(this,permission) == PackageManager.PERMISSION_GRANTED) {
        } else {
            throw new RuntimeException("Failed to grant " + permission);
        }

    }

    // checks that the storage permissions are granted
    private void enableScreenshots() {
        // The write check comes first, so a missing write permission throws before read is
        // checked.
        grantPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        grantPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    //creating the temp file
    private File createTempImageFile() throws IOException {
        // Create an image file name
        File image = null;
        try {
            // An empty or null module defaults to "CM". Module "TRIP" with job "7" gives
            // "IMG_TRIP7_" plus the yyyyMMdd_HHmmss time, with no index, because a capture makes
            // one file.
            if ("".equals(sModule) || sModule == null) {
                sModule = "CM";
            }
            if ("".equals(sJobID) || sJobID == null) {
                sJobID = "";
            }
            SimpleDateFormat sdfAnchorYearStart = new SimpleDateFormat("yyyyMMdd_HHmmss");
            sFinalFileName = "IMG_" + sModule + sJobID + "_" + sdfAnchorYearStart.format(new Date());
            // to tell the uploadFile method the correct ending of the filename
            sFinalFileNameSendtoServer = sFinalFileName + ".jpg";
            File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            // File.createTempFile puts a generated part between the name and ".jpg", so two
            // captures in the same second still get separate files.
            image = File.createTempFile(sFinalFileName, ".jpg", storageDir);

            // remember the full path of the image
            fullImagePath = image.getAbsolutePath();
        } catch(IOException ex) {

        }
        // Returns null when the file could not be created; takePicture checks for that.
        return image;
    }

    private void galleryAddPic() {
        // Broadcasts a media-scan request for the child "zalvovik" of mCurrentPhotoPath.
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(mCurrentPhotoPath,"zalvovik");
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        this.sendBroadcast(mediaScanIntent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any exception thrown while a result is handled ends in the same error toast.
        try {
            switch (requestCode) {
                case REQUEST_IMAGE_CAPTURE:
                    // A non-null imageUri means takePicture prepared an output file. The photo is
                    // then read from tempFile and fullImagePath, which onRestoreInstanceState
                    // brings back after a recreation.
                    if (imageUri != null) {
                        // A null fullImagePath makes new File throw NullPointerException, which
                        // the outer catch turns into the error toast.
                        fullImagePath = new File(fullImagePath).getAbsolutePath();
                        mCurrentPhotoPath = fullImagePath;
                        imagesEncodedList = null;
                        galleryAddPic();

                        // The preview, and with it the upload button, depends on whether the
                        // written file decodes.
                        generateThumbnail(tempFile);
                    } else {
                        Toast.makeText(this, "There is an issue with taking photos on this device. Please contact ExampleCo support.", Toast.LENGTH_LONG).show();
                    }
                    break;
                case ACTIVITY_PICK_IMAGE:
                    if (resultCode == RESULT_OK) {
                        // A single pick arrives in getData; several arrive in getClipData with
                        // getData null.
                        if (data.getData() != null) {
                            mUploadImageButton.setEnabled(true);
                            imagesEncodedList = null;
                            imageUri = data.getData();
                            tempFile = new File(getRealPathFromURI(imageUri));
                            String fileName = tempFile.getName();

                            // The server name keeps the picked file's full name, while the base
                            // name loses only its last extension. For example, "a.b.jpg" is sent
                            // as "a.b.jpg" with base name "a.b".
                            sFinalFileName = fileName;
                            sFinalFileNameSendtoServer = sFinalFileName;
                            // to change "pgh.jpg" to "pgh"
                            sFinalFileName = sFinalFileName.replaceFirst("[.][^.]+$", "");

                            currentPhotoPath = tempFile.getAbsolutePath();
                            // Single uploads send tempFile with this path as Path.
                            fullImagePath = tempFile.getAbsolutePath();

                            generateThumbnail(tempFile);
                        } else {
                            // A multi pick replaces the list; a single pick or a camera picture
                            // empties it, so the upload button sends what was chosen last.
                            imagesEncodedList = new ArrayList<Uri>();
                            if (data.getClipData() != null) {
                                mUploadImageButton.setEnabled(true);
                                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                                ClipData mClipData = data.getClipData();
                                ArrayList<Uri> mArrayUri = new ArrayList<Uri>();
                                // Each item is added to the upload list and gets its own thumbnail
                                // task. The DATA column query leaves imageEncoded holding the last
                                // item's path.
                                for (int i = 0; i < mClipData.getItemCount(); i++) {
                                    ClipData.Item item = mClipData.getItemAt(i);
                                    Uri uri = item.getUri();
                                    imagesEncodedList.add(uri);
                                    // This local tempFile hides the field, so a multi-pick leaves
                                    // the single-image field unchanged.
                                    File tempFile = new File(getRealPathFromURI(uri));
                                    generateThumbnail(tempFile);
                                    mArrayUri.add(uri);
                                    // Get the cursor
                                    Cursor cursor = getContentResolver().query(uri, filePathColumn, null, null, null);
                                    // Move to first row
                                    cursor.moveToFirst();
                                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                                    imageEncoded = cursor.getString(columnIndex);
                                    cursor.close();
                                }
                                Log.v("LOG_TAG", "Selected Images" + mArrayUri.size());
                            }
                        }
                    } else if (resultCode == RESULT_CANCELED) {
                        Toast.makeText(this, getString(R.string.noGalleryToast),
                                Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(this, getString(R.string.noGalleryToast),
                                Toast.LENGTH_LONG).show();

                    }
                    break;
            }
        } catch (Exception e) {
            Toast.makeText(this, "There was an error taking a picture with this device. Please contact ExampleCo support.",
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * With no cursor, the URI's own path is used. Otherwise the MediaStore DATA column of the
     * first row is returned. A pick that has no such path (a document from a provider) is copied
     * under its display name into the cache folder, and the copy's path is returned.
     */
    private String getRealPathFromURI(Uri contentUri) throws IOException {
        Cursor cursor = getContentResolver().query(contentUri, null, null, null, null);
        String path;
        if (cursor == null) {
            path = contentUri.getPath();
        } else {
            try {
                cursor.moveToFirst();
                // A missing DATA column gives index -1 and is treated like a null path, which
                // leads to the copy below.
                int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
                path = index < 0 ? null : cursor.getString(index);
                if (path == null) {
                    int name = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                    // The copy is named after the display name, or after the URI's last path
                    // segment when the provider has no such column. A later pick with the same
                    // name overwrites it.
                    File copy = new File(getCacheDir(), name < 0 ? contentUri.getLastPathSegment() : cursor.getString(name));
                    try (InputStream in = getContentResolver().openInputStream(contentUri);
                         OutputStream out = new FileOutputStream(copy)) {
                        byte[] buffer = new byte[8192];
                        // Copies in 8 KB chunks until read returns -1. try-with-resources closes
                        // both streams even when the copy fails.
                        for (int n; (n = in.read(buffer)) != -1; ) {
                            out.write(buffer, 0, n);
                        }
                    }
                    path = copy.getPath();
                }
            } finally {
                cursor.close();
            }
        }
        return path;
    }

    /**
     * From API 24, a content URI comes from the app's FileProvider, and a file outside its
     * configured paths raises IllegalArgumentException, which becomes a SecurityException. Older
     * versions get a plain file URI.
     */
    private static Uri getUriForFile(Context context, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                context.getPackageName();
                return FileProvider.getUriForFile(context, "com.zalvovik.hiperwebroutes.fileprovider",
                        file);
            } catch (IllegalArgumentException e) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    throw new SecurityException();
                } else {
                    return Uri.fromFile(file);
                }
            }
        } else {
            return Uri.fromFile(file);
        }

    }


    public int uploadFileBase64(File _photoFile, String Path, String finalFileName) {
        // Shows the shared dialog. The callback closes it, and getImages then shows it again until
        // the list is loaded.
        showProgressDialog();

        // The task gets the file, the Path, the server name, the module, record and sub ids, the
        // base name, and a callback for the server reply.
        UploadPhotoTask_c photo = new UploadPhotoTask_c(this,
                _photoFile, Path,
                sFinalFileNameSendtoServer,sModule,sJobID,sSubID,
                finalFileName, new UploadPhotoTask_c.GetPhotoUploadDone() {
            @Override
            public void onPhotoUploadDone(String authToken) {
                // Any reply containing "success" in any letter case counts as success, so "Upload
                // SUCCESS" passes. Any other reply is shown in full as the error code.
                if (authToken.toLowerCase().contains("success")) {
                    Toast.makeText(mContext, "Image Uploaded Successfully.", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(mContext,
                            "This was an error uploading your attachments. " +
                                    "Please try again or contact support. Error code: " + authToken,
                            Toast.LENGTH_LONG).show();
                }
                dismissProgressDialog();
                // Reloads the server list so the grid includes the new image.
                new getImages(UploadActivity.this).execute();
            }
        });
        // call execute to start photo upload service
        photo.execute();

        // Returns the value of Log.i, the number of bytes logged, as soon as the task has started
        // and before the upload ends.
        return Log.i("Offline_Image ", "Status--> Completed");
    }

    public void showPdf() {
        // getExternalFilesDir("zalvovik") is the same folder the grid's PDF download writes
        // Read.pdf into.
        File file = new File(getExternalFilesDir("zalvovik"), "Read.pdf");
        PackageManager packageManager = getPackageManager();
        Intent testIntent = new Intent(Intent.ACTION_VIEW);
        testIntent.setType("application/pdf");

        packageManager.queryIntentActivities(testIntent, PackageManager.MATCH_DEFAULT_ONLY);

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        // The viewer gets a content URI on API 24 and above, and the read flag lets it open the
        // app's file.
        intent.setDataAndType(getUriForFile(mContext, file), "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        startActivity(intent);
    }
    // --------------------------------------------------------------------------------------------
    // Logic for getting images
    // --------------------------------------------------------------------------------------------
    private class getImages extends AsyncTask<String, String, String> {

        /**
         * Stays empty when there is no response entity or the request fails.
         */
        String authResult = "";

        /**
         * A reference to the context in which the task is running
         */
        Context mContext;
        JSONObject json;

        public getImages(Context dashboard) {
            mContext = dashboard;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the request starts.
            showProgressDialog();
        }

        @Override
        protected String doInBackground(String... args) {
            authResult = "";
            SharedPreferences mem_pref = getSharedPreferences("membership_data", MODE_PRIVATE);

            String lRootUrl = mem_pref.getString("member_url_web_services",null);
            String lRootUrl1 = mem_pref.getString("member_url_photo", "");
            // The photo URL wins unless it is empty or the literal text "null". A missing key
            // gives "" and so falls back to the web services URL.
            if(!"".equals(lRootUrl1) && !"null".equals(lRootUrl1)){
                lRootUrl = lRootUrl1;
            }

            SharedPreferences pref = getSharedPreferences("login_data",MODE_PRIVATE);
            String memberKey = pref.getString("memberKey",null);

            List<NameValuePair> nameValuePair = new ArrayList<NameValuePair>();
            nameValuePair.add(new BasicNameValuePair("member_key", memberKey));
            // Repeats the asset substitution from onCreate, also accepting the already-renamed
            // module hpm_asset_code.
            if(("hpm_asset_code".equals(sModule) || "hpm_asset".equals(sModule)) && (!"".equals(sAssetCode) && sAssetCode!=null)){
                sJobID = sAssetCode;
                sModule = "hpm_asset_code";
            }
            nameValuePair.add(new BasicNameValuePair("module", sModule));
            // The record id is sent under both "so_wo_id" and "feature_id".
            nameValuePair.add(new BasicNameValuePair("so_wo_id", sJobID));
            nameValuePair.add(new BasicNameValuePair("feature_id", sJobID));
            nameValuePair.add(new BasicNameValuePair("sub_feature_id", sSubID));
            HttpClient client = new DefaultHttpClient();
            // The 15000 ms limit covers only opening the connection.
            HttpConnectionParams.setConnectionTimeout(client.getParams(), 15000);
            json = new JSONObject();

            try {
                // The stored root is joined directly to the service path, so it must end with its
                // own slash.
                HttpPost post = new HttpPost(lRootUrl + "hwServices/CISService.svc/GetImages");
                for(NameValuePair nvp1 : nameValuePair) {
                    json.put(nvp1.getName(), nvp1.getValue());
                }

                StringEntity se = new StringEntity(json.toString());

                post.setEntity(se);
                post.setHeader("Accept", "application/json");
                post.setHeader("Content-type", "application/json");

                HttpEntity localHttpEntity = client.execute(post).getEntity();
                if (localHttpEntity != null) {
                    authResult = RestClient.convertStreamToString(localHttpEntity.getContent());
                }
            } catch (JSONException | IOException e) { }

            return authResult;
        }

        @Override
        protected void onPostExecute(String returnvalue) {
            super.onPostExecute(returnvalue);
            try {
                // The reply is expected to be a JSON array and is wrapped under "Images". org.json
                // accepts the single quotes. An empty reply gives "{'Images':}", which throws, and
                // the catch below leaves the grid as it was.
                JSONObject jo = new JSONObject("{'Images':" + returnvalue + "}");
                JSONArray arrayList1 = jo.getJSONArray("Images");

                String lImageNo = arrayList1.getJSONObject(0).getString("image_url");

                // When the first entry's image_url is the literal "null", nothing is listed.
                if (!"null".equals(lImageNo) && lImageNo!=null) {
                    imageIDs = new String[arrayList1.length()];
                    if (arrayList1.length() <= 0) {
                        mtxtListHeader.setVisibility(View.VISIBLE);
                        mtxtListHeader.setText("No Images Exist");
                    } else {
                        mtxtListHeader.setVisibility(View.GONE);

                        for (int i = 0; i < arrayList1.length(); i++) {
                            String lRootURL1 = "";
                            lRootUrl2 = "";
                            String lImagePath = arrayList1.getJSONObject(i).getString("image_url");
                            String lRootURL = arrayList1.getJSONObject(i).getString("root_url");
                            // A non-empty root_url R and path P join as R+P with no separator.
                            // With an empty root_url, the URL becomes sURL + "/" + P.
                            if (!"".equals(lRootURL) && lRootURL!=null) {
                                lRootURL1 = lRootURL + lImagePath;
                            } else {
                                lRootURL1 = sURL + "/" + lImagePath;
                            }
                            lRootUrl2 = lRootURL1;
                            imageIDs[i] = lRootUrl2;
                            // Each URL is also stored in login_data under the record id followed
                            // by its index, so record "42" at index 3 uses the key "423". The
                            // click handler reads URLs back by these keys.
                            SharedPreferences.Editor pref2 = getSharedPreferences("login_data", MODE_PRIVATE).edit();
                            pref2.putString(sJobID + Integer.toString(i), lRootUrl2);
                            pref2.commit();
                            // The listener is set again on every pass. All copies are alike and
                            // the last one stays.
                            gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                                    SharedPreferences pref = getSharedPreferences("login_data", MODE_PRIVATE);
                                    // The tapped position rebuilds the key written above. An empty
                                    // value means no URL was stored for that position.
                                    String Path = pref.getString(sJobID + Integer.toString(position), "");
                                    if (!"".equals(Path)) {
                                        // URLs whose last three characters read "PDF" in any case
                                        // are downloaded into Read.pdf and opened by showPdf.
                                        // Everything else opens ImageSingleView.
                                        if ("PDF".equals(Path.substring((Path.length() - 3)).toUpperCase())) {
                                            String root = getExternalFilesDir(null).toString();
                                            File mFile1 = new File(root,"zalvovik");
                                            // mkdir and createNewFile leave an existing folder or
                                            // file in place.
                                            mFile1.mkdir();
                                            File file = new File(mFile1, "Read.pdf");
                                            try {
                                                file.createNewFile();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }
                                            Downloader.DownloadFile(Path, file, new Runnable() {
                                                public void run() {
                                                    showPdf();
                                                }
                                            });
                                        } else {
                                            Intent i = new Intent(getApplicationContext(), ImageSingleView.class);
                                            // passing array index
                                            i.putExtra("id", position);
                                            i.putExtra("image_path", Path);
                                            startActivity(i);
                                        }

                                    }

                                }
                            });
                        }

                        // The adapter shows imageIDs, indexed the same way as the preference keys.
                        PhotoGalleryAdapter localCustomGridView = new PhotoGalleryAdapter(mContext, imageIDs);
                        gridview.setAdapter(localCustomGridView);
                    }
                }

            } catch (JSONException jsonexp) {
            }

            // The dialog closes whether or not the reply parsed.
            dismissProgressDialog();
        }
    }

    /**
     * Makes the preview bytes for one image path in the background and hands them to the screen on
     * the main thread.
     */
    private class GenerateThumbnailTask extends AsyncTask<String, Integer, byte[]> {
        private Error error;
        private Exception ex;

        @Override
        protected void onPreExecute() {};

        @Override
        protected byte[] doInBackground(String... _params) {
            byte[] baos = null;
            try {
                DisplayMetrics metrics = new DisplayMetrics();

                getWindowManager().getDefaultDisplay().getMetrics(metrics);

                // Android's baseline density is 160 dpi, so this is screen density as a percentage
                // of it. For example, 480 dpi gives 300 and 160 dpi gives 100.
                final int density = (metrics.densityDpi * 100) / 160;
                baos = ImageProcessor.thumbnail(_params[0], density);
            } catch (Exception e) {
                // Any failure is printed and the task returns null.
                e.printStackTrace();
            }

            return baos;
        }

        @Override
        protected void onPostExecute(byte[] _result) {
            // Bytes store and show the preview and enable the upload button; a null result
            // disables it.
            if (ex == null && error == null) {
                if (_result != null) {
                    mThumbnail = _result;
                    populateFields();
                    mUploadImageButton.setEnabled(true);
                } else {
                    mUploadImageButton.setEnabled(false);
                }
            } else {
                errorDialogue(ex, error);
            }
        }
    }

    private void showProgressDialog() {
        // Built once and reused. It cannot be cancelled, so it stays until dismissProgressDialog
        // closes it.
        if (pDialog == null) {
            pDialog = new ProgressDialog(this);
            pDialog.setMessage("Loading. Please wait...");
            pDialog.setIndeterminate(false);
            pDialog.setCancelable(false);
        }

        pDialog.show();
    }

    private void dismissProgressDialog() {
        // Only a showing dialog is dismissed, so extra calls from callbacks or onDestroy do
        // nothing.
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }
}
