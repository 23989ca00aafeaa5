/*
 * Keeps photo entries in a local SQLite table keyed by entry id, so a list can be rebuilt from
 * stored rows. addRows merges a batch in one transaction, updating rows whose id already exists
 * and inserting the rest, so fetching the same entries again replaces their fields instead of
 * duplicating them. getRows reads all rows back newest first by date, and deleteAllRows and
 * newTable empty the stored set. Each public method opens the database itself; addRows, getRows
 * and newTable close it in a finally block.
 */
package com.garrotro.dynamoslive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class PhotosDbHandler extends SQLiteOpenHelper {
    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "PHOTOSDB";

    //table name
    private static final String TABLE_PHOTOS = "photos";

    // table column names
    private static final String KEY_PHOTOS_ID = "photos_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_LINK = "link";
    private static final String KEY_IMAGE_LINK = "image_link";
    private static final String KEY_DATE = "date";


    public PhotosDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The id is the primary key, so at most one row per entry id can exist; the date is BIGINT
        // so the ORDER BY in getRows sorts numerically.
        String CREATE_PHOTOS_TABLE = "CREATE TABLE " + TABLE_PHOTOS + "("
                + KEY_PHOTOS_ID + " TEXT PRIMARY KEY,"
                + KEY_TITLE + " TEXT,"
                + KEY_LINK + " TEXT,"
                + KEY_IMAGE_LINK + " TEXT,"
                + KEY_DATE + " BIGINT"+")";
        db.execSQL(CREATE_PHOTOS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // A version change discards every stored photo and recreates the empty table.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOS);
        onCreate(db);
    }


    public void newTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHOTOS);
            onCreate(db);
        }
        catch(Exception e){
            e.printStackTrace();
        }
        finally{
            db.close();
        }
    }

    /**
     * Runs on a database the caller already opened; the caller keeps ownership and closes it.
     */
    private void removeRow(String id,SQLiteDatabase db) {
        String selectQuery = "DELETE FROM " + TABLE_PHOTOS + " WHERE " + KEY_PHOTOS_ID + " =?";
        Cursor c = null;
        try {
            c = db.rawQuery(selectQuery, new String[]{id});

            // rawQuery is lazy; getCount forces the statement to run
            c.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(c != null)
                c.close();
        }
    }

    public void addRows(PhotosEntry[] entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            // Updates and inserts are committed together only when setTransactionSuccessful is
            // reached; an exception part way through the loop leaves the whole batch rolled back
            // by endTransaction.
            db.beginTransaction();

            //ADD ALL PHOTOS INTO SQLITE DATABASE
            for(int i=0;i<entry.length;i++) {

                // The id is left out here so the update does not touch the key. Example: with "a"
                // already stored, an entry "a" updates one row and skips the insert, while a new
                // "b" updates nothing, gets its id added, and is inserted.
                ContentValues values = new ContentValues();
                values.put(KEY_DATE,entry[i].getDate());
                values.put(KEY_TITLE,entry[i].getTitle());
                values.put(KEY_LINK, entry[i].getLink());
                values.put(KEY_IMAGE_LINK, entry[i].getImageLink());

                // 1. TRY TO UPDATE AN EXISTING ROW
                int rowsAffected = db.update(TABLE_PHOTOS, values, KEY_PHOTOS_ID + " =?", new String[]{entry[i].getID()});

                // 2. IF NOT THEN ADD ANOTHER ROW
                if (rowsAffected == 0) {

                    values.put(KEY_PHOTOS_ID, entry[i].getID());
                    db.insert(TABLE_PHOTOS, null, values);
                } else {
                    db.update(TABLE_PHOTOS, values, KEY_PHOTOS_ID + "=?", new String[]{entry[i].getID()});
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        }finally{
            db.endTransaction();
            db.close();
        }

    }

    public ArrayList<PhotosEntry> getRows() {
        ArrayList<PhotosEntry> photosList = new ArrayList<>();
        //Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_PHOTOS + " ORDER BY " + KEY_DATE+ " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = null;
        try {
            // An empty table makes moveToFirst false, so the result is an empty list; a failed
            // query returns whatever was collected before the failure.
            cursor = db.rawQuery(selectQuery, null);

            // looping through all rows and adding to list
            if (cursor.moveToFirst()) {
                do {
                    // Columns are looked up by name, so the order returned by SELECT * does not
                    // matter.
                    PhotosEntry entry = new PhotosEntry(cursor.getString(cursor.getColumnIndex(KEY_PHOTOS_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_TITLE)),
                            cursor.getString(cursor.getColumnIndex(KEY_LINK)),
                            cursor.getString(cursor.getColumnIndex(KEY_IMAGE_LINK)),
                            cursor.getLong(cursor.getColumnIndex(KEY_DATE)));
                    // Adding photo entry to list
                    photosList.add(entry);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        // return photos list
        return photosList;
    }

    public void deleteAllRows(){
        SQLiteDatabase db = this.getWritableDatabase();
        try {
            db.delete(TABLE_PHOTOS, null, null);
            db.close();

        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
