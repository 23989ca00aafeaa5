/*
 * Keeps a local SQLite cache of video entries. addRows upserts a batch by videos_id in one
 * transaction. getRows returns every row, newest first, by the stored date number. deleteAllRows
 * empties the table. Each method opens and closes the database itself. Failures are printed and
 * not rethrown, so callers learn of a failed write only from the data they read later.
 */
package com.garrotro.dynamoslive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Caches video entries in the "videos" table, one row per videos_id.
 */
public class VideosDbHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop and rebuild the table, which discards every cached
     * video.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "VIDEOSDB";
    private static final String TABLE_VIDEOS = "videos";
    private static final String KEY_VIDEOS_ID = "videos_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_LINK = "link";
    private static final String KEY_IMAGE_LINK = "image_link";
    private static final String KEY_DATE = "date";
    private static final String KEY_DESCRIPTION = "description";

    public VideosDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // date is a BIGINT, which SQLite stores with integer affinity, so ORDER BY date sorts
        // numerically rather than as text.
        String CREATE_VIDEOS_TABLE = "CREATE TABLE " + TABLE_VIDEOS + "("
                + KEY_VIDEOS_ID + " TEXT PRIMARY KEY,"
                + KEY_TITLE + " TEXT,"
                + KEY_LINK + " TEXT,"
                + KEY_IMAGE_LINK + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + KEY_DATE + " BIGINT"
                + ")";
        db.execSQL(CREATE_VIDEOS_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration. Stored rows are discarded and the table starts empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_VIDEOS);
        onCreate(db);
    }

    /**
     * Each entry is updated by its id and inserted only when no row matched. If the array holds
     * the same id twice, the last entry wins. Any exception rolls back the whole batch.
     */
    public void addRows(VideosEntry[] list) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.beginTransaction();
            for (int i = 0; i < list.length; i++) {
                ContentValues values = new ContentValues();
                values.put(KEY_DATE, list[i].getDate());
                values.put(KEY_TITLE, list[i].getTitle());
                values.put(KEY_LINK, list[i].getLink());
                values.put(KEY_IMAGE_LINK, list[i].getImageLink());
                values.put(KEY_DESCRIPTION, list[i].getDescription());
                // Upsert: update the stored video, or insert it when its id is new.
                int rows = db.update(TABLE_VIDEOS, values, KEY_VIDEOS_ID + " = ?", new String[]{list[i].getID()});
                if (rows == 0) {
                    // The key is added only for the insert; the update already matched the row by
                    // it.
                    values.put(KEY_VIDEOS_ID, list[i].getID());
                    db.insert(TABLE_VIDEOS, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits only after setTransactionSuccessful. Running it and close in
            // finally releases the database even when a row fails.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Newest first. An empty table or a failed read gives an empty list.
     */
    public ArrayList<VideosEntry> getRows() {
        ArrayList<VideosEntry> videosList = new ArrayList<>();
        // Newest first by the numeric date. Rows with equal dates come back in no fixed order.
        String selectQuery = "SELECT  * FROM " + TABLE_VIDEOS + " ORDER BY " + KEY_DATE + " DESC";
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Arguments follow the VideosEntry constructor order: id, title, link, image
                    // link, date, description.
                    videosList.add(new VideosEntry(cursor.getString(cursor.getColumnIndex(KEY_VIDEOS_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_TITLE)),
                            cursor.getString(cursor.getColumnIndex(KEY_LINK)),
                            cursor.getString(cursor.getColumnIndex(KEY_IMAGE_LINK)),
                            cursor.getLong(cursor.getColumnIndex(KEY_DATE)),
                            cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Entries read before the failure are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        return videosList;
    }

    /**
     * Removes every row but keeps the table, so addRows can refill it without onCreate running
     * again.
     */
    public void deleteAllRows() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // A null where clause makes delete apply to all rows.
            db.delete(TABLE_VIDEOS, null, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
