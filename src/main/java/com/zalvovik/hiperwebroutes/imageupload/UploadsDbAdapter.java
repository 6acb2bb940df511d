package com.zalvovik.hiperwebroutes.imageupload;

import android.database.Cursor;

/**
 * Stand-in for the local table of uploads. UploadActivity declares a field of this type but never
 * creates one (mDbHelper stays null), and its calls only run when mImageURL or mUploadRowId is set,
 * which nothing does. So nothing is stored here: the members exist only so UploadActivity
 * compiles.
 */
public class UploadsDbAdapter {

    /** Stores nothing; returns -1, as SQLite does when no row was inserted. */
    public long createUpload(String url, String filename, String mimetype, byte[] thumbnail, String comment) {
        return -1;
    }

    /** Does nothing. */
    public void updateCommentOnUpload(Long rowId, String comment) {
    }

    /** There are no stored uploads, so there is no row to return. */
    public Cursor fetchUpload(Long rowId) {
        return null;
    }

    /** Nothing is open. */
    public void close() {
    }
}
