/*
 * Stores news entries in one SQLite table keyed by the news id string, with the date kept as a
 * long for ordering. addRows writes a batch in one transaction, updating rows whose id exists and
 * inserting the rest, and getRows reads every row back newest first as NewsEntry objects.
 * newTable, deleteAllRows and onUpgrade each leave the table empty. The public methods open their
 * own database handle rather than keeping one open.
 */
package com.garrotro.dynamoslive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class NewsDbHandler extends SQLiteOpenHelper {

    /**
     * Raising this value makes onUpgrade run, which drops the table and recreates it empty, so
     * stored entries are lost.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "NEWSDB";
    private static final String TABLE_NEWS = "news";
    private static final String KEY_NEWS_ID = "news_id";
    private static final String KEY_TITLE = "title";
    private static final String KEY_LINK = "link";
    private static final String KEY_IMAGE_LINK = "image_link";
    private static final String KEY_DATE = "date";
    private static final String KEY_DESCRIPTION = "description";

    public NewsDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    // Create Table
    @Override
    public void onCreate(SQLiteDatabase db) {
        // news_id is TEXT PRIMARY KEY, so there is one row per id; date is BIGINT to hold the long
        // from NewsEntry.getDate and drives the sort in getRows.
        String CREATE_NEWS_TABLE = "CREATE TABLE " + TABLE_NEWS + "("
                + KEY_NEWS_ID + " TEXT PRIMARY KEY,"
                + KEY_TITLE + " TEXT,"
                + KEY_LINK + " TEXT,"
                + KEY_IMAGE_LINK + " TEXT,"
                + KEY_DESCRIPTION + " TEXT,"
                + KEY_DATE + " BIGINT"
                + ")";
       db.execSQL(CREATE_NEWS_TABLE);
    }

    // Update tables
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS );
        onCreate(db);
    }

    /**
     * Drops and recreates the table, leaving it empty with the current schema; errors are only
     * logged.
     */
    public void newTable() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEWS );
            onCreate(db);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.close();
        }
    }

    /**
     * Deletes the row with the given id through the caller's open database; the caller keeps
     * ownership of db and closes it.
     */
    private void removeRow(String row_id, SQLiteDatabase db) {
        String selectQuery = "DELETE FROM " + TABLE_NEWS + " WHERE "
                + KEY_NEWS_ID + " = ?";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{row_id});
            cursor.getCount();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    public void addRows(NewsEntry[] list) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // The whole batch is one transaction: if any write throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back every row of the batch.
            db.beginTransaction();
            for (int i = 0; i < list.length; i++) {
                ContentValues values = new ContentValues();
                values.put(KEY_DATE, list[i].getDate());
                values.put(KEY_TITLE, list[i].getTitle());
                values.put(KEY_LINK, list[i].getLink());
                values.put(KEY_IMAGE_LINK, list[i].getImageLink());
                values.put(KEY_DESCRIPTION, list[i].getDescription());
                // update returns how many rows matched the news_id; 0 means the id is new.
                int rows = db.update(TABLE_NEWS, values, KEY_NEWS_ID
                        + " = ?", new String[]{list[i].getID()});
                if (rows == 0) {
                    // Insert if not present
                    values.put(KEY_NEWS_ID, list[i].getID());
                    db.insert(TABLE_NEWS, null, values);
                } else
                    db.update(TABLE_NEWS, values, KEY_NEWS_ID + " = ?", new String[]{list[i].getID()});
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
            db.close();
        }
    }

    public ArrayList<NewsEntry> getRows() {
        ArrayList<NewsEntry> newsList = new ArrayList<>();
        String selectQuery = "SELECT  * FROM " + TABLE_NEWS +" ORDER BY "
                + KEY_DATE + " DESC";
        // Takes a writable handle even though it only reads; it is closed in finally.
        SQLiteDatabase db = getWritableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, null);
            if (cursor.moveToFirst()) {
                do {
                    // Columns are found by name, so their order in the table does not matter;
                    // NewsEntry takes id, title, link, image link, date and description in that
                    // order.
                    NewsEntry entry = new NewsEntry(cursor.getString(cursor.getColumnIndex(KEY_NEWS_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_TITLE)),
                            cursor.getString(cursor.getColumnIndex(KEY_LINK)),
                            cursor.getString(cursor.getColumnIndex(KEY_IMAGE_LINK)),
                            cursor.getLong(cursor.getColumnIndex(KEY_DATE)),
                            cursor.getString(cursor.getColumnIndex(KEY_DESCRIPTION)));
                    newsList.add(entry);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            db.close();
        }
        // An empty table gives an empty list; a failure partway keeps the rows read before it.
        return newsList;
    }

    public void deleteAllRows() {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // A null where clause deletes every row but keeps the table.
            db.delete(TABLE_NEWS, null, null);
            db.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
