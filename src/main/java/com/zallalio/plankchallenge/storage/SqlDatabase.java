/*
 * Records completed challenge levels in a private SQLite database and reads them back as per-level
 * counts and as a JSON summary. Each method opens its own database handle, runs its statement, and
 * closes the statement or cursor and then the database in finally, so no connection lives between
 * calls. Insert and read methods first run CREATE TABLE IF NOT EXISTS, so they work on a fresh
 * install; the delete method skips that step, and on a missing table its exception is just
 * printed. Errors are caught and printed, never rethrown, so callers get 0 or an empty array
 * instead.
 */
package com.zallalio.plankchallenge.storage;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import org.json.JSONArray;
import org.json.JSONObject;

public class SqlDatabase {

    private static final String DATABASE_NAME = "PLANK_CHALLENGE";
    private static final String CHALLENGE_COMPLETED_TABLE = "CHALLENGE_COMPLETED";
    /**
     * completed_date defaults to the current UTC timestamp, but saveChallengeCompleted always
     * supplies local time explicitly.
     */
    private static final String CREATE_CHALLENGE_COMPLETED_TABLE =
            " CREATE TABLE IF NOT EXISTS "+CHALLENGE_COMPLETED_TABLE+" (id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "challenge_type INTEGER, level INTEGER, completed_date DATETIME DEFAULT CURRENT_TIMESTAMP);";

    /**
     * Opens or creates the file in MODE_PRIVATE and returns a new handle that the caller is
     * responsible for closing.
     */
    public static SQLiteDatabase openDatabase(Context context) {
        return context.openOrCreateDatabase(DATABASE_NAME, Context.MODE_PRIVATE, null);
    }

    public static void saveChallengeCompleted(Context context, int challengeType, int level) {
        SQLiteDatabase database = openDatabase(context);
        SQLiteStatement statement = null;
        try {
            database.execSQL(CREATE_CHALLENGE_COMPLETED_TABLE);
            // datetime('now', 'localtime') stores the device's local wall-clock time as text, for
            // example "2000-01-01 08:00:00" style, rather than UTC.
            statement = database.compileStatement("INSERT INTO "+CHALLENGE_COMPLETED_TABLE+ " (challenge_type, level, completed_date) VALUES (?, ?, datetime('now', 'localtime'))");
            // The ints are bound as text; the INTEGER column affinity turns numeric text back into
            // integers, so later comparisons against String.valueOf(...) still match.
            statement.bindString(1, String.valueOf(challengeType));
            statement.bindString(2, String.valueOf(level));
            statement.executeInsert();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(statement != null){
                statement.close();
            }
            if(database.isOpen()){
                database.close();
            }
        }
    }

    /**
     * Counts the rows saved for one challenge_type and level pair, which is how many times that
     * level was recorded; three saves of (1, 2) give 3. The result stays 0 when there are no rows
     * or the query fails.
     */
    public static int getDayCount(Context context, int challengeType, int level) {
        SQLiteDatabase database = openDatabase(context);
        Cursor cursor = null;
        int result = 0;

        try{
            database.execSQL(CREATE_CHALLENGE_COMPLETED_TABLE);
            cursor = database.rawQuery("SELECT COUNT(id) as total FROM "+CHALLENGE_COMPLETED_TABLE+" WHERE challenge_type = ? AND level = ?",
                    new String[] { String.valueOf(challengeType), String.valueOf(level) });
            if (cursor.moveToFirst()) {
                result = cursor.getInt(cursor.getColumnIndex("total"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }  finally {
            if(cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            if(database.isOpen()){
                database.close();
            }
        }

        return result;
    }

    public static JSONArray queryAllAchievement(Context context) {
        SQLiteDatabase database = openDatabase(context);
        Cursor cursor = null;
        JSONArray result = new JSONArray();
        try {
            database.execSQL(CREATE_CHALLENGE_COMPLETED_TABLE);
            // GROUP BY yields one row per distinct type and level pair; with SELECT *, SQLite
            // takes the other columns from one row of each group, so the DESC order follows that
            // row's completed_date.
            cursor = database.rawQuery("SELECT * FROM "+CHALLENGE_COMPLETED_TABLE+" GROUP BY challenge_type, level ORDER BY completed_date DESC", new String[0]);

            if (cursor.moveToFirst()) {
                do {
                    JSONObject jObject = new JSONObject();
                    int challengeType = cursor.getInt(cursor.getColumnIndex("challenge_type"));
                    int level = cursor.getInt(cursor.getColumnIndex("level"));
                    jObject.put("challengeType", challengeType);
                    jObject.put("level", level);
                    // Each group triggers a separate getDayCount call that opens, queries and
                    // closes its own handle. Rows (1,1), (1,1), (2,3) produce entries
                    // {1,1,dayCount 2} and {2,3,dayCount 1}.
                    jObject.put("dayCount", getDayCount(context, challengeType, level));
                    result.put(jObject);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(cursor != null && !cursor.isClosed()){
                cursor.close();
            }
            if(database.isOpen()){
                database.close();
            }
        }

        return result;
    }

    /**
     * Removes every row for the pair, so getDayCount then returns 0 and queryAllAchievement no
     * longer lists it.
     */
    public static void deleteChallengeCompletedByType(Context context, int challengeType, int level) {
        SQLiteDatabase database = openDatabase(context);
        SQLiteStatement statement = null;
        try {
            statement = database.compileStatement("DELETE FROM "+CHALLENGE_COMPLETED_TABLE+" WHERE challenge_type = ? AND level = ?");
            statement.bindString(1, String.valueOf(challengeType));
            statement.bindString(2, String.valueOf(level));
            statement.executeUpdateDelete();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if(statement != null){
                statement.close();
            }
            if(database.isOpen()){
                database.close();
            }
        }
    }
}
