/*
 * Persists work orders, inspection definitions (surveys, questions, answer choices), filled-in
 * inspection results, photo records and user-profile rows in one SQLite file, and posts status
 * notifications. Model objects are copied column by column into ContentValues and inserted.
 * Deletes and updates filter on member_id plus a record key, while deleteAllSoWoActive,
 * deleteAllRecords and getInspectionsCount span every member. dropTables removes the same seven
 * tables that createTables builds, so running createTables afterwards gives empty ones. Methods
 * that take a SQLiteDatabase work on the caller's handle, and several of them close it.
 */
package com.zalvovik.hiperwebroutes.db;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.zalvovik.hiperwebroutes.R;
import com.zalvovik.hiperwebroutes.login.LoginActivity;

/**
 * Helper around the local ZalvoVik SQLite file. onCreate builds no tables, so createTables() must
 * run before the work-order, survey, response or image tables are used. Every column except the
 * INTEGER PRIMARY KEY ones is TEXT, so ids and sort orders compare as strings. Most methods open
 * their own handle and close it before returning.
 */
public class DatabaseHandler extends SQLiteOpenHelper {

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "ZalvoVik";

    // Survey Master table name
    private static final String TABLE_SURVEY = "survey_master";

    // Survey Master Table Columns names
    private static final String KEY_SURVEY_ID = "survey_id";
    private static final String KEY_SURVEY_NAME = "survey_name";

    /**
     * The file named by DATABASE_NAME opens lazily, on the first getReadableDatabase or
     * getWritableDatabase call, and a null CursorFactory gives default cursors. Both getters
     * return the same cached connection while it is open, so a close() in any method ends it for
     * all of them until the next getter reopens it.
     */
    public DatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Tables are created on demand through createTables()
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    /**
     * This table is built from addUserProfileRow, not createTables, and dropTables leaves it in
     * place, so profile rows survive a drop-and-create reset.
     */
    private void createUserProfileTable(SQLiteDatabase db) {

        db.execSQL(" CREATE TABLE IF NOT EXISTS user_profile_and_user_default_values "
                + " ( member_id TEXT, " + "employee_id TEXT, " + " record_id TEXT, " + " record_code TEXT, "
                + " table_code TEXT, " + " table_name TEXT )");
    }

    /**
     * Works on the caller's handle and leaves it open. The bound values follow placeholder order
     * (member_id, record_id, employee_id), which differs from the parameter order.
     */
    public void deleteUserProfileRow(SQLiteDatabase db, String member_id, String employee_id, String record_id) {
        db.execSQL("DELETE FROM  user_profile_and_user_default_values WHERE member_id = ? "
                + "AND record_id = ? AND employee_id = ?", new Object[]{member_id, record_id, employee_id});

    }

    /**
     * Acts as an upsert keyed on member_id, employee_id and record_id. A second add for member 7,
     * employee 12, record 3 replaces the first row instead of adding a duplicate.
     */
    public void addUserProfileRow(UserProfileItems userProfileItems) {

        SQLiteDatabase db = this.getWritableDatabase();
        // The table must exist before the delete below, which would otherwise raise a
        // no-such-table error; IF NOT EXISTS makes repeat calls do nothing.
        createUserProfileTable(db);
        // First delete the old row
        deleteUserProfileRow(db, userProfileItems.get_member_id(), userProfileItems.get_employee_id(),
                userProfileItems.get_record_id());

        ContentValues values = new ContentValues();
        values.put("member_id", userProfileItems.get_member_id());
        values.put("employee_id", userProfileItems.get_employee_id());
        values.put("record_id", userProfileItems.get_record_id());
        values.put("record_code", userProfileItems.get_record_code());
        values.put("table_code", userProfileItems.get_table_code());
        values.put("table_name", userProfileItems.get_table_name());

        // Inserting Row
        db.insert("user_profile_and_user_default_values", null, values);
        db.close(); // Closing database connection

    }


    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_SURVEY);

        // Create tables again
        onCreate(db);
    }

    /**
     * After this runs, queries on the seven dropped tables raise a no-such-table error and
     * insert() returns -1, until createTables runs again.
     */
    public void dropTables() {

        SQLiteDatabase db = this.getWritableDatabase();

        // Remove all existing tables now
        db.execSQL(" DROP TABLE IF EXISTS so_wo_active  ");
        db.execSQL(" DROP TABLE IF EXISTS survey_master  ");
        db.execSQL(" DROP TABLE IF EXISTS survey_questionnaire_def  ");
        db.execSQL(" DROP TABLE IF EXISTS survey_answer_def  ");
        db.execSQL(" DROP TABLE IF EXISTS survey_results_master  ");
        db.execSQL(" DROP TABLE IF EXISTS images  ");
        db.execSQL(" DROP TABLE IF EXISTS so_wo_active_response  ");

        db.close();

    }

    /**
     * Every statement uses IF NOT EXISTS, so this can run repeatedly. It never alters a table that
     * already exists, so a column added here does not reach a file that already has the table.
     */
    public void createTables() {

        SQLiteDatabase db = this.getWritableDatabase();

        // Create the so_wo_active table that will store sowo data
        db.execSQL(" CREATE TABLE IF NOT EXISTS so_wo_active "
                + " ( member_id TEXT, " + " so_wo_id_PK INTEGER PRIMARY KEY, " + " so_wo_id TEXT, "
                + " so_wo_rec_id TEXT, " + " so_wo_type TEXT, " + " so_wo_status_code TEXT, "
                + " rec_status TEXT, " + " task_id TEXT, " + " task_desc TEXT, " + " asset_premise_id TEXT, "
                + " asset_premise_code TEXT, "
                + " asset_premise_desc TEXT, " + " priority_level TEXT, " + " priority_desc TEXT, "
                + " service_type_code TEXT, " + " problem TEXT, " + " comments TEXT,  "
                + " crew_name TEXT,  " + " latitude TEXT,  " + " longitude TEXT,  " + " request_date TEXT,  " + " due_date TEXT  )");

        // create the survey_master table that will store the inspection data
        db.execSQL(" CREATE TABLE IF NOT EXISTS survey_master " + " ( member_id TEXT, "
                + "survey_id_PK TEXT, " + " survey_code TEXT, " + " survey_description TEXT, "
                + " dept_id TEXT, " + " intro_text TEXT, " + " survey_header TEXT, " + " survey_footer TEXT, "
                + " thank_you TEXT, " + " survey_style TEXT, " + " survey_template TEXT, "
                + " task_id TEXT, " + " asset_class_id TEXT  )");

        // create the survey_questionnaire_def table that will store all the questions
        // for the inspection
        db.execSQL(" CREATE TABLE IF NOT EXISTS survey_questionnaire_def " + " ( member_id TEXT, "
                + " survey_question_id_PK TEXT, " + " survey_question TEXT, "
                + " survey_style TEXT, " + " sort_order TEXT, " + " survey_id_FK TEXT, "
                + " question_type TEXT, " + " comment_field_label TEXT, " + " comment_field_enabled TEXT, "
                + " require_answer_to_question TEXT, " + " q_email_recepients TEXT )");

        // create the survey_answer_def table that will store all the responses for any question
        db.execSQL(" CREATE TABLE IF NOT EXISTS survey_answer_def " + " ( member_id TEXT, "
                + "survey_answer_item_id_PK TEXT, " + " survey_answer_description TEXT, "
                + "survey_answer_response_style TEXT, " + " list_value TEXT, " + " survey_question_id_FK TEXT, "
                + " answer_sort_order TEXT, " + " DefaultValue TEXT )");

        // create the table that will store the response data
        db.execSQL("  CREATE TABLE IF NOT EXISTS survey_results_master "
                + " ( survey_results_master_id INTEGER PRIMARY KEY, "
                + " member_id TEXT, " + " user_code TEXT, "
                + " survey_inspection_id TEXT, " + " asset_id TEXT, " + " wo_rec_id TEXT, "
                + " task_id TEXT, " + " answer_id_array TEXT )");

        // The helpers below each reopen through getWritableDatabase and close again, so the helper
        // ends with no open connection.
        db.close();

        // Now create additional tables
        createSoWoResponseTable();
        createImageTable();

    }

    /**
     * so_wo_active_response_id_PK is an INTEGER PRIMARY KEY, so SQLite numbers the rows itself
     * when addSoWoActiveResponseRow leaves it out.
     */
    public void createSoWoResponseTable() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(" CREATE TABLE IF NOT EXISTS so_wo_active_response " + " ( so_wo_active_response_id_PK INTEGER PRIMARY KEY, "
                + " member_id TEXT, " + " user_code TEXT, " + " so_wo_id TEXT, " + " crew_comments TEXT, " + " rec_status TEXT, "
                + " so_wo_status_code TEXT, " + " module_code TEXT )");

        db.close();

    }

    /**
     * SQLite assigns image_id_PK on insert, and deleteImage later takes that value as its key.
     */
    public void createImageTable() {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL(" CREATE TABLE IF NOT EXISTS images " + " ( image_id_PK INTEGER PRIMARY KEY, "
                + " member_id TEXT, " + " user_code TEXT, " + " module_code TEXT, " + " rec_id TEXT, " + " file_name TEXT, "
                + " file_path TEXT )");

        db.close();

    }

    /**
     * so_wo_id_PK is left for SQLite to assign. Nothing checks for an existing so_wo_id, so adding
     * the same order twice gives two rows, and deleteSoWoActiveRow and updateSoWoActiveRowStatus
     * both match each of them.
     */
    public void addSoWoActiveRow(SoWoActiveMaster so_wo_active) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("member_id", so_wo_active.getMember_id());
        values.put("so_wo_id", so_wo_active.getSo_wo_id());
        values.put("so_wo_rec_id", so_wo_active.getSo_wo_rec_id());
        values.put("so_wo_type", so_wo_active.getSo_wo_type());
        values.put("so_wo_status_code", so_wo_active.getSo_wo_status_code());
        values.put("rec_status", so_wo_active.getRec_status());
        values.put("task_id", so_wo_active.getTask_id());
        values.put("task_desc", so_wo_active.getTask_desc());

        values.put("asset_premise_code", so_wo_active.getAsset_premise_code());
        values.put("asset_premise_desc", so_wo_active.getAsset_premise_desc());
        values.put("priority_level", so_wo_active.getPriority_level());
        values.put("priority_desc", so_wo_active.getPriority_desc());
        values.put("service_type_code", so_wo_active.getService_type_code());

        values.put("problem", so_wo_active.getProblem());
        values.put("crew_name", so_wo_active.getCrew_name());
        // The latitude and longitude columns have TEXT affinity, so SQLite keeps these values as
        // text and readers must parse them back into numbers.
        values.put("latitude", so_wo_active.getLatitude());
        values.put("longitude", so_wo_active.getLongitude());
        values.put("comments", so_wo_active.getComments());
        values.put("request_date", so_wo_active.getRequest_date());
        values.put("due_date", so_wo_active.getDue_date());

        // Inserting Row
        db.insert("so_wo_active", null, values);
        db.close(); // Closing database connection

    }

    /**
     * Copies a SoWoActiveMaster into so_wo_active_response, with getComments filling crew_comments
     * and getSo_wo_type filling module_code. No earlier row is removed first, so repeated calls
     * for one order add more rows.
     */
    public void addSoWoActiveResponseRow(SoWoActiveMaster so_wo_active) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("member_id", so_wo_active.getMember_id());
        values.put("so_wo_id", so_wo_active.getSo_wo_id());
        values.put("user_code", so_wo_active.getUser_code());
        values.put("so_wo_status_code", so_wo_active.getSo_wo_status_code());
        values.put("rec_status", so_wo_active.getRec_status());
        values.put("crew_comments", so_wo_active.getComments());
        values.put("module_code", so_wo_active.getSo_wo_type());

        // Inserting Row
        db.insert("so_wo_active_response", null, values);
        db.close(); // Closing database connection

    }

    /**
     * Removes every response row for that member and order, because the filter has no other key.
     */
    public void deleteSoWoActiveResponseRow(String member_id, String so_wo_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DELETE FROM so_wo_active_response WHERE member_id = ? "
                + "AND so_wo_id = ? ", new Object[]{member_id, so_wo_id});
        db.close(); // Closing database connection

    }

    /**
     * Every matching row gets rec_status 'C', whatever code is passed. A code of "DONE" for member
     * "7" and order "1001" sets so_wo_status_code to DONE on every row for that pair.
     */
    public void updateSoWoActiveRowStatus(String member_id, String so_wo_id, String so_wo_status_code) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("UPDATE so_wo_active SET rec_status = 'C', so_wo_status_code = ? "
                + "WHERE member_id = ? "
                + "AND so_wo_id = ? ", new Object[]{so_wo_status_code, member_id, so_wo_id});
        db.close(); // Closing database connection

    }

    public void deleteSoWoActiveRow(String member_id, String so_wo_id) {

        SQLiteDatabase db = this.getWritableDatabase();

        db.execSQL("DELETE FROM so_wo_active WHERE member_id = ? "
                + "AND so_wo_id = ? ", new Object[]{member_id, so_wo_id});
        db.close(); // Closing database connection

    }

    /**
     * Clears so_wo_active for all members but keeps the table.
     */
    public void deleteAllSoWoActive() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM  so_wo_active  ");
        db.close();
    }

    /**
     * The handle passed in is closed on return, so a caller that goes on to deleteQuestions or
     * deleteResponses needs a fresh one from getWritableDatabase.
     */
    public void deleteInspections(SQLiteDatabase db, String member_id) {

        db.execSQL("DELETE FROM  survey_master WHERE member_id = ?", new Object[]{member_id});
        db.close();
    }

    /**
     * Follows the same handle rule as deleteInspections: the connection passed in is closed on
     * return.
     */
    public void deleteQuestions(SQLiteDatabase db, String member_id) {

        db.execSQL("DELETE FROM  survey_questionnaire_def WHERE member_id = ?", new Object[]{member_id});
        db.close();
    }

    public void deleteResponses(SQLiteDatabase db, String member_id) {

        db.execSQL("DELETE FROM  survey_answer_def WHERE member_id = ?", new Object[]{member_id});
        db.close();
    }

    /**
     * Only the descriptive columns are written. image_id_PK comes from SQLite, and the file at
     * file_path is not touched.
     */
    public void addImageRow(ImageMaster image) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("member_id", image.get_member_id());
        values.put("user_code", image.get_user_code());
        values.put("rec_id", image.get_rec_id());
        values.put("module_code", image.get_module_code());
        values.put("file_name", image.get_file_name());
        values.put("file_path", image.get_file_path());

        // Inserting Row
        db.insert("images", null, values);
        db.close(); // Closing database connection

    }

    /**
     * Ids of 0 or below skip both the delete and the close, so the caller's handle stays open. For
     * id 42 and member "7", the int is joined into the SQL as image_id_PK = 42, while "7" is bound
     * to the placeholder.
     */
    public void deleteImage(SQLiteDatabase db, String member_id, int image_id_PK) {

        if (image_id_PK > 0) {
            db.execSQL("DELETE FROM  images WHERE member_id = ? "
                    + "AND image_id_PK = " + image_id_PK, new Object[]{member_id});
            db.close();
        }
    }

    /**
     * Matches the three values that addInspectionResultsRow stores as member_id,
     * survey_inspection_id and wo_rec_id, removes every row that has them, and then closes the
     * caller's handle.
     */
    public void deleteInspectionResultsRow(SQLiteDatabase db, String member_id,
                                       String survey_id, String wo_rec_id) {

        db.execSQL("DELETE FROM  survey_results_master WHERE member_id = ? "
                + "AND survey_inspection_id = ? "
                + "AND  wo_rec_id =  ? ", new Object[]{member_id, survey_id, wo_rec_id});

        db.close(); // Closing database connection

    }

    /**
     * Empties survey_master for every member on the caller's handle, which stays open.
     */
    public void deleteAllRecords(SQLiteDatabase db, int oldVersion, int newVersion) {

        db.execSQL("DELETE FROM survey_master");

    }

    /**
     * Returns the first column of the first matching row. A NULL cell comes back as null, and
     * String.valueOf turns a null argument into the text "null". The table and column names are
     * joined into the SQL, so they must be real identifiers, and the table needs a member_id
     * column. For example, ("7", "so_wo_active", "so_wo_id", "1001", "crew_name") runs SELECT
     * crew_name FROM so_wo_active WHERE member_id = '7' AND so_wo_id = '1001'.
     */
    public String getValueFromTable(String member_id, String tablename, String query_column, String queryvalue, String returncolumn) {

        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT  " + returncolumn + " FROM " + tablename + " WHERE member_id =  ? "
                + "AND " + query_column + "= ?", new String[]{String.valueOf(member_id), String.valueOf(queryvalue)});

        // This stays "" when no row matches, so a caller cannot tell it from a stored empty
        // string.
        String return_value = "";

        if (cursor != null) {
            if (cursor.moveToFirst()) {
                // Get the value from the table
                return_value = cursor.getString(0);
            }
        }

        db.close();
        cursor.close();

        return return_value;

    }

    /**
     * Counts the survey rows of all members together.
     */
    public int getInspectionsCount() {
        SQLiteDatabase db = this.getReadableDatabase();

        Cursor cursor = db.rawQuery("SELECT  * FROM survey_master", null);
        // Read the count before the cursor is closed
        int count = cursor.getCount();
        db.close();
        cursor.close();

        return count;
    }

    /**
     * Opens its own helper, queries survey_results_master, moves to the first row, and then closes
     * the cursor, the connection and the helper. It returns null on every path.
     */
    public static String checkStoredData(Context context) {

        DatabaseHandler db = new DatabaseHandler(context);

        SQLiteDatabase sqlitedatabase = db.getWritableDatabase();
        String selectQuery = "SELECT  * FROM  survey_results_master ";
        Cursor cursor = sqlitedatabase.rawQuery(selectQuery, null);
        cursor.moveToFirst();

        cursor.close();
        sqlitedatabase.close();
        db.close();
        return null;
    }

    /**
     * Posts a notification whose text depends on action: WORKORDER, INSPECTION and IMAGE each have
     * their own wording, and any other value gets the work-order wording. Tapping the notification
     * opens LoginActivity on top of its parent stack.
     */
    public static void createNotification(Context context, String id, String action) {

        // build notification
        NotificationCompat.Builder builder;
        // equals is called on the constant, so a null action falls through to the else branch
        // instead of throwing.
        if ("WORKORDER".equals(action)) {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("ZalvoVik")
                    .setContentText("Work Order #" + id + " updated in real time.")
                    .setTicker("Work Order #" + id + " Saved Successfully.");
        } else if ("INSPECTION".equals(action)) {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("ZalvoVik")
                    .setContentText("Inspection #" + id + " updated in real time.")
                    .setTicker("Inspection #" + id + " Saved Successfully.");
        } else if ("IMAGE".equals(action)) {
            // This wording leaves id out, but id is still parsed below as the notification id, so
            // it must be numeric here too.
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("ZalvoVik")
                    .setContentText("Photo uploaded in real time.")
                    .setTicker("Photo uploaded Successfully.");
        } else {
            builder = new NotificationCompat.Builder(context)
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setContentTitle("ZalvoVik")
                    .setContentText("Work Order #" + id + " updated in real time.")
                    .setTicker("Work Order #" + id + " Saved Successfully.");
        }

        // prepare intent which is triggered if the
        // notification is selected
        Intent i = new Intent(context,LoginActivity.class);

        TaskStackBuilder stackBuilder = TaskStackBuilder.from(context);
        stackBuilder.addParentStack(LoginActivity.class);
        stackBuilder.addNextIntent(i);
        // Request code 0 with FLAG_UPDATE_CURRENT means every notification posted here shares one
        // PendingIntent, which is updated in place on each call.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        builder.getNotification();

        // id must parse as a decimal int, or NumberFormatException ends the call before anything
        // is shown. "1042" posts notification 1042, and a later call with "1042" replaces it
        // instead of adding a second one.
        int notificationID = Integer.parseInt(id);
        notificationManager.notify(notificationID, builder.getNotification());

    }

    /**
     * SQLite assigns survey_results_master_id. answer_id_array is stored as one string in whatever
     * form the model holds, and repeated saves for the same survey and work order add rows unless
     * deleteInspectionResultsRow runs first.
     */
    public void addInspectionResultsRow(InspectionResultsMaster resultsinspection) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("member_id", resultsinspection.get_member_id());
        values.put("user_code", resultsinspection.get_user_code());
        values.put("survey_inspection_id", resultsinspection.get_survey_inspection_id());
        values.put("asset_id", resultsinspection.get_asset_id());
        values.put("wo_rec_id", resultsinspection.get_wo_rec_id());
        values.put("task_id", resultsinspection.get_task_id());
        values.put("answer_id_array", resultsinspection.get_answer_id_array());

        // Inserting Row
        db.insert("survey_results_master", null, values);
        db.close(); // Closing database connection

    }

    /**
     * survey_id_PK is a plain TEXT column with no key constraint, so adding a survey again makes a
     * duplicate row. deleteInspections removes all of a member's surveys.
     */
    public void addInspectionRow(InspectionMaster inspection) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("member_id", inspection.get_member_id());
        values.put("survey_id_PK", inspection.get_survey_id());
        values.put("survey_code", inspection.get_survey_code());
        values.put("survey_description", inspection.get_survey_name()); // Survey Name
        values.put("dept_id", inspection.get_dept_id());
        values.put("intro_text", inspection.get_intro_text());
        values.put("survey_header", inspection.get_survey_header());
        values.put("survey_footer", inspection.get_survey_footer());
        values.put("thank_you", inspection.get_thank_you());

        values.put("survey_style", inspection.get_survey_style());
        values.put("survey_template", inspection.get_survey_template());
        values.put("task_id", inspection.get_task_id());
        values.put("asset_class_id", inspection.get_asset_class_id());

        // Inserting Row
        db.insert("survey_master", null, values);
        db.close(); // Closing database connection

    }

    /**
     * survey_id_FK ties the question to survey_master.survey_id_PK. Because sort_order is text,
     * any ORDER BY on it puts "10" before "9".
     */
    public void addInspectionQuestionRow(InspectionQuestionMaster question) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("member_id", question.getMemberID());
        values.put("survey_question_id_PK", question.getSurveyQuestionID());
        values.put("survey_question", question.getSurveyQuestionName()); // Question name
        values.put("comment_field_label", question.get_comment_field_label());
        values.put("comment_field_enabled", question.get_comment_field_enabled());
        values.put("q_email_recepients", question.get_q_email_recepients());
        values.put("require_answer_to_question", question.get_require_answer_to_question());
        values.put("sort_order", question.getSurveyQuestionSortOrder());
        values.put("survey_style", question.getSurveyQuestionStyle());
        values.put("question_type", question.getSurveyQuestionType());
        values.put("survey_id_FK", question.get_survey_id());

        // Inserting Row
        db.insert("survey_questionnaire_def", null, values);
        db.close(); // Closing database connection

    }

    /**
     * Rows link to their question through survey_question_id_FK. get_condition_code and
     * get_sort_order are not written; only get_answer_sort_order fills the sort column.
     */
    public void addInspectionResponseRow(InspectionAnswerMaster inspection) {

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put("member_id", inspection.get_member_id());
        values.put("survey_answer_item_id_PK", inspection.getSurveyResponseID());
        values.put("survey_answer_description", inspection.getSurveyResponseName()); // Response name
        values.put("survey_answer_response_style", inspection.get_survey_answer_response_style());
        values.put("list_value", inspection.get_list_value());
        values.put("survey_question_id_FK", inspection.get_survey_question_id());
        values.put("answer_sort_order", inspection.get_answer_sort_order());
        values.put("DefaultValue", inspection.get_default_value());

        // Inserting Row
        db.insert("survey_answer_def", null, values);
        db.close(); // Closing database connection

    }



}
