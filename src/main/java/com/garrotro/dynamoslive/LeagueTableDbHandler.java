/*
 * Stores a league table in a local SQLite database and reads it back as LeagueTableEntry objects.
 * Rows are keyed by position, so reloading a table means calling newTable, which drops and
 * recreates it, and then addRows. getRows returns all rows ordered by position, and getRow finds
 * one team. Each method opens the database, does its work and closes it before returning, so no
 * handle is kept between calls.
 */
package com.garrotro.dynamoslive;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

public class LeagueTableDbHandler extends SQLiteOpenHelper {

    /**
     * Raising this number makes SQLiteOpenHelper run onUpgrade, which drops the table with all its
     * rows and recreates it empty.
     */
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "LEAGUETABLEDB";

    // league table name
    private static final String TABLE_LEAGUE_TABLE = "league_table";

    // League Table Columns names
    private static final String KEY_LOST = "lost";
    private static final String KEY_PLAYED = "played";
    private static final String KEY_GOAL_DIFFERENCE = "goal_difference";
    private static final String KEY_TEAM_ID = "team_id";
    private static final String KEY_WON = "won";
    private static final String KEY_DRAWN = "drawn";
    private static final String KEY_TEAM_NAME = "team_name";
    private static final String KEY_POINTS = "points";
    private static final String KEY_POSITION = "position";
    private static final String KEY_DISPLAY_POSITION = "display_position";


    public LeagueTableDbHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }


    @Override
    public void onCreate(SQLiteDatabase db) {
        // Position is the INTEGER PRIMARY KEY, so each position can hold only one team. All
        // statistics other than the two positions are stored as TEXT and come back as strings.
        String CREATE_LEAGUE_TABLE = "CREATE TABLE " + TABLE_LEAGUE_TABLE + "("
                + KEY_POSITION + " INTEGER PRIMARY KEY," + KEY_TEAM_ID + " TEXT,"
                + KEY_TEAM_NAME + " TEXT," + KEY_PLAYED + " TEXT,"
                + KEY_WON + " TEXT," + KEY_DRAWN + " TEXT,"
                + KEY_LOST + " TEXT," + KEY_GOAL_DIFFERENCE + " TEXT,"
                + KEY_DISPLAY_POSITION + " INTEGER,"
                + KEY_POINTS + " TEXT" +  ")";
        db.execSQL(CREATE_LEAGUE_TABLE);

    }

    // Upgrading database
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEAGUE_TABLE);
        // Create tables again
        onCreate(db);
    }

    /**
     * Discards every stored row by dropping and recreating the table. This is needed before
     * addRows reloads a table whose positions are already present.
     */
    public void newTable(){
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_LEAGUE_TABLE);
            // Create tables again
            onCreate(db);
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            db.close();
        }
    }

    /**
     * Inserts all entries in one transaction. db.insert reports a constraint failure by returning
     * -1 rather than throwing, so an entry whose position already exists is skipped while the
     * others are kept. For example, with positions 1 to 20 stored, adding the same 20 positions
     * adds nothing. An exception from any other step leaves the transaction unmarked, and every
     * insert is rolled back.
     */
    public void addRows(LeagueTableEntry[] entry) {
        SQLiteDatabase db = this.getWritableDatabase();
        try{
            db.beginTransaction();
            for(int i=0;i<entry.length;i++) {
                ContentValues values = new ContentValues();
                values.put(KEY_TEAM_NAME, entry[i].getTeamName());
                values.put(KEY_PLAYED, entry[i].getPlayed());
                values.put(KEY_WON, entry[i].getWon());
                values.put(KEY_DRAWN, entry[i].getDrawn());
                values.put(KEY_LOST, entry[i].getLost());
                values.put(KEY_GOAL_DIFFERENCE, entry[i].getGoalDifference());
                values.put(KEY_POINTS, entry[i].getPoints());
                values.put(KEY_POSITION, entry[i].getPosition());
                values.put(KEY_DISPLAY_POSITION, entry[i].getDisplayPosition());
                values.put(KEY_TEAM_ID, entry[i].getTeamId());
                db.insert(TABLE_LEAGUE_TABLE, null, values);
            }
            db.setTransactionSuccessful();
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            // endTransaction must come before close, and it commits only when
            // setTransactionSuccessful was reached.
            db.endTransaction();
            db.close();
        }
    }

    /**
     * Returns an empty list when the table is empty or the query fails; a failure is only printed.
     */
    public ArrayList<LeagueTableEntry> getRows() {
        ArrayList<LeagueTableEntry> leagueList = new ArrayList<LeagueTableEntry>();
        // Select All Query
        String selectQuery = "SELECT  * FROM " + TABLE_LEAGUE_TABLE + " ORDER BY " + KEY_POSITION;
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(selectQuery, null);
            // moveToFirst is false when there are no rows, which skips the do-while so an empty
            // cursor is never read.
            if (cursor.moveToFirst()) {

                do {
                    LeagueTableEntry entry = new LeagueTableEntry(cursor.getString(cursor.getColumnIndex(KEY_LOST)),
                            cursor.getString(cursor.getColumnIndex(KEY_PLAYED)),
                            cursor.getString(cursor.getColumnIndex(KEY_GOAL_DIFFERENCE)),
                            cursor.getString(cursor.getColumnIndex(KEY_TEAM_ID)),
                            cursor.getString(cursor.getColumnIndex(KEY_WON)),
                            cursor.getString(cursor.getColumnIndex(KEY_DRAWN)),
                            cursor.getString(cursor.getColumnIndex(KEY_TEAM_NAME)),
                            cursor.getString(cursor.getColumnIndex(KEY_POINTS)),
                            cursor.getInt(cursor.getColumnIndex(KEY_POSITION)),
                            cursor.getInt(cursor.getColumnIndex(KEY_DISPLAY_POSITION)));
                    leagueList.add(entry);
                } while (cursor.moveToNext());
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
            db.close();
        }
        return leagueList;
    }

    /**
     * Matches team_id with LIKE, so "%" and "_" in teamId act as wildcards and ASCII letters match
     * regardless of case. Only the first matching row is returned, and null when none matches or
     * the query fails.
     */
    public LeagueTableEntry getRow(String teamId){
        String selectQuery = "SELECT * FROM " + TABLE_LEAGUE_TABLE + " WHERE "+ KEY_TEAM_ID + " LIKE ?";
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = null;
        try{
            cursor = db.rawQuery(selectQuery, new String[]{teamId});
            // The finally block still closes the cursor and the database when this return is
            // taken.
            if (cursor.moveToFirst()) {
                return new LeagueTableEntry(cursor.getString(cursor.getColumnIndex(KEY_LOST)),
                        cursor.getString(cursor.getColumnIndex(KEY_PLAYED)),
                        cursor.getString(cursor.getColumnIndex(KEY_GOAL_DIFFERENCE)),
                        cursor.getString(cursor.getColumnIndex(KEY_TEAM_ID)),
                        cursor.getString(cursor.getColumnIndex(KEY_WON)),
                        cursor.getString(cursor.getColumnIndex(KEY_DRAWN)),
                        cursor.getString(cursor.getColumnIndex(KEY_TEAM_NAME)),
                        cursor.getString(cursor.getColumnIndex(KEY_POINTS)),
                        cursor.getInt(cursor.getColumnIndex(KEY_POSITION)),
                        cursor.getInt(cursor.getColumnIndex(KEY_DISPLAY_POSITION)));
            }
        }catch (Exception e){
            e.printStackTrace();
        }finally {
            if(cursor != null)
                cursor.close();
            db.close();
        }
        return null;
    }

}
