/*
 * Keeps a local SQLite cache of fixtures. addRows upserts a batch inside one transaction, keyed by
 * fixture_id. getRows reads back only the active rows as FixturesEntry objects, sorted by the
 * stored date and time text. Each method opens the database, does its work and closes it again, so
 * one handler can serve many calls. Failures are printed and swallowed: a failed write rolls back
 * the whole batch, and a failed read returns the rows gathered before the error.
 */
package com.garrotro.dynamoslive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * Caches fixtures in the "fixtures" table, one row per fixture_id.
 */
public class FixturesDbHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade drop and rebuild the table, which discards every cached
     * fixture.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "FIXTURESDB";
    private static final String TABLE_FIXTURES = "fixtures";
    private static final String KEY_FIXTURE_ID = "fixture_id";
    private static final String KEY_HOME_TEAM_NAME = "home_team_name";
    private static final String KEY_MATCH_DATE = "match_date";
    private static final String KEY_HOME_TEAM_ID = "home_team_id";
    private static final String KEY_MATCH_TIME = "match_time";
    private static final String KEY_AWAY_TEAM_NAME = "away_team_name";
    private static final String KEY_AWAY_TEAM_ID = "away_team_id";
    private static final String KEY_SCORE_LINE = "score_line";
    private static final String KEY_VENUE = "venue";
    private static final String KEY_MATCH_DAY = "match_day";
    private static final String KEY_IS_LIVE = "is_live";
    private static final String KEY_FORM_CHARACTER = "form_character";
    private static final String KEY_MATCH_CENTRE_LINK = "match_centre_link";
    private static final String KEY_TICKETS_LINK = "tickets_link";
    private static final String KEY_IS_ACTIVE = "is_active";
    private static final String KEY_LIVE_TEXT = "live_text";

    public FixturesDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // fixture_id is the primary key, so one row exists per fixture. is_active is an INTEGER
        // holding 1 or 0. Every other column is TEXT, including match_date and match_time, so they
        // sort as strings.
        String CREATE_FIXTURES_TABLE = "CREATE TABLE " + TABLE_FIXTURES + "("
                + KEY_FIXTURE_ID + " TEXT PRIMARY KEY,"
                + KEY_HOME_TEAM_NAME + " TEXT," + KEY_MATCH_DATE + " TEXT,"
                + KEY_HOME_TEAM_ID + " TEXT," + KEY_MATCH_TIME + " TEXT,"
                + KEY_AWAY_TEAM_NAME + " TEXT," + KEY_AWAY_TEAM_ID + " TEXT,"
                + KEY_SCORE_LINE + " TEXT," + KEY_VENUE + " TEXT,"
                + KEY_MATCH_DAY + " TEXT," + KEY_IS_LIVE + " TEXT,"
                + KEY_FORM_CHARACTER + " TEXT," + KEY_MATCH_CENTRE_LINK + " TEXT,"
                + KEY_TICKETS_LINK + " TEXT," + KEY_IS_ACTIVE + " INTEGER,"
                + KEY_LIVE_TEXT + " TEXT" + ")";
        db.execSQL(CREATE_FIXTURES_TABLE);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // There is no migration. Stored rows are thrown away and the table comes back empty.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_FIXTURES);
        onCreate(db);
    }

    /**
     * Each entry is first updated by its id and inserted only if no row matched. If the array
     * holds the same id twice, the second update hits the row the first one wrote, so the last
     * entry wins. An empty array commits an empty transaction.
     */
    public void addRows(FixturesEntry[] list) {
        SQLiteDatabase db = getWritableDatabase();
        try {
            // Everything runs in one transaction. If any entry throws, setTransactionSuccessful is
            // skipped and endTransaction rolls back the whole batch, not just that entry.
            db.beginTransaction();
            for (int i = 0; i < list.length; i++) {
                ContentValues values = new ContentValues();
                values.put(KEY_HOME_TEAM_NAME, list[i].getHomeTeamName());
                values.put(KEY_MATCH_DATE, list[i].getMatchDate());
                values.put(KEY_HOME_TEAM_ID, list[i].getHomeTeamId());
                values.put(KEY_MATCH_TIME, list[i].getMatchTime());
                values.put(KEY_AWAY_TEAM_NAME, list[i].getAwayTeamName());
                values.put(KEY_AWAY_TEAM_ID, list[i].getAwayTeamId());
                values.put(KEY_SCORE_LINE, list[i].getScoreLine());
                values.put(KEY_VENUE, list[i].getVenue());
                values.put(KEY_MATCH_DAY, list[i].getMatchDay());
                values.put(KEY_IS_LIVE, list[i].getIslive());
                values.put(KEY_FORM_CHARACTER, list[i].getFormCharacter());
                values.put(KEY_MATCH_CENTRE_LINK, list[i].getMatchCenterLink());
                values.put(KEY_TICKETS_LINK, list[i].getBookTicketsLink());
                // The boolean is stored as 1 or 0. This matches the == 1 test in getRows and the
                // "1" bound in its query.
                values.put(KEY_IS_ACTIVE, list[i].isActive() ? 1 : 0);
                values.put(KEY_LIVE_TEXT, list[i].getLiveText());
                // Upsert: update the stored fixture, or insert it when its id is new.
                int rows = db.update(TABLE_FIXTURES, values, KEY_FIXTURE_ID + " = ?",
                        new String[]{list[i].getFixtureId()});
                // The id is added only for the insert. The update finds the row by that id, so it
                // never needs to rewrite the key.
                if (rows == 0) {
                    values.put(KEY_FIXTURE_ID, list[i].getFixtureId());
                    db.insert(TABLE_FIXTURES, null, values);
                }
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // endTransaction commits only if the transaction was marked successful. Doing it and
            // close in finally releases the database even after an error.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * The active fixtures in match order: by match_date, then match_time.
     */
    public ArrayList<FixturesEntry> getRows() {
        ArrayList<FixturesEntry> fixturesList = new ArrayList<>();
        // The bound "1" is compared against the INTEGER column. SQLite's affinity rules turn it
        // into the number 1, so only rows saved as active match. The sort is string order on the
        // two text columns, so a year-month-day date sorts in time order only when month and day
        // are written with a fixed width.
        String selectQuery = "SELECT * FROM " + TABLE_FIXTURES + " WHERE " + KEY_IS_ACTIVE + " = ? ORDER BY "
                + KEY_MATCH_DATE + ", " + KEY_MATCH_TIME;
        SQLiteDatabase db = getReadableDatabase();
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(selectQuery, new String[]{"1"});
            if (cursor.moveToFirst()) {
                do {
                    // The arguments follow the FixturesEntry constructor, not the column order;
                    // fixture_id goes sixth. They are all Strings, so a swapped pair still
                    // compiles and silently mixes up the fields.
                    fixturesList.add(new FixturesEntry(cursor.getString(cursor.getColumnIndex(KEY_HOME_TEAM_NAME)),
                            cursor.getString(cursor.getColumnIndex(KEY_MATCH_DATE)),
                            cursor.getString(cursor.getColumnIndex(KEY_HOME_TEAM_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_MATCH_TIME)),
                            cursor.getString(cursor.getColumnIndex(KEY_AWAY_TEAM_NAME)),
                            cursor.getString(cursor.getColumnIndex(KEY_FIXTURE_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_AWAY_TEAM_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_SCORE_LINE)),
                            cursor.getString(cursor.getColumnIndex(KEY_VENUE)),
                            cursor.getString(cursor.getColumnIndex(KEY_MATCH_DAY)),
                            cursor.getString(cursor.getColumnIndex(KEY_IS_LIVE)),
                            cursor.getString(cursor.getColumnIndex(KEY_FORM_CHARACTER)),
                            cursor.getString(cursor.getColumnIndex(KEY_MATCH_CENTRE_LINK)),
                            cursor.getString(cursor.getColumnIndex(KEY_TICKETS_LINK)),
                            cursor.getInt(cursor.getColumnIndex(KEY_IS_ACTIVE)) == 1,
                            cursor.getString(cursor.getColumnIndex(KEY_LIVE_TEXT))));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            // Entries built before the failing row are still returned.
            e.printStackTrace();
        } finally {
            if (cursor != null)
                cursor.close();
            // Closing here means every getRows call reopens the database through
            // getReadableDatabase.
            db.close();
        }
        return fixturesList;
    }
}
