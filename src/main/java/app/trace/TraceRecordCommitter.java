/*
 * Writes finished walks as rows of text columns into one SQLite table and reads them back as
 * TraceRecord objects. init() must be called before commitRecord or queryRecords, since both use
 * the database field it fills. release() afterwards closes the helper and clears both fields.
 * Every column, distance and duration included, is stored as TEXT, so values stay exactly as the
 * caller formatted them.
 */
package app.trace;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The local store of walk records (SQLite). init() opens it, release() closes it. Points are kept
 * in the text form LocationUtils.parseLocation reads: "lat,lng,provider,time,speed,bearing",
 * a path being such points joined by ';'.
 */
public class TraceRecordCommitter {

    public static final String DATABASE_NAME = "trace_record.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade instead of onCreate for a database file
     * that already exists.
     */
    public static final int DATABASE_VERSION = 1;
    public static final String TABLE_RECORD = "record";

    /**
     * This auto-incremented row id orders queryRecords descending, so insertion order, not the
     * date column, decides which walk comes first.
     */
    public static final String KEY_ID = "id";
    public static final String KEY_DISTANCE = "distance";
    public static final String KEY_DURATION = "duration";
    public static final String KEY_SPEED = "average_speed";
    public static final String KEY_PATH_LINE = "path_line";
    public static final String KEY_START_POINT = "start_point";
    public static final String KEY_END_POINT = "end_point";
    public static final String KEY_DATE = "date";

    public Context context;
    public RecordDatabaseHelper helper;
    public SQLiteDatabase database;

    public TraceRecordCommitter(Context context) {
        this.context = context;
    }

    public void init() {
        helper = new RecordDatabaseHelper(context);
        database = helper.getWritableDatabase();
    }

    /**
     * Stores one walk and returns its record id, or -1 if it could not be stored.
     */
    public long commitRecord(String distance, String duration, String averageSpeed, String pathLine,
                             String startPoint, String endPoint, String date) {
        // The values are bound through ContentValues, so quotes, commas or semicolons inside the
        // strings need no escaping.
        ContentValues values = new ContentValues();
        values.put(KEY_DISTANCE, distance);
        values.put(KEY_DURATION, duration);
        values.put(KEY_SPEED, averageSpeed);
        values.put(KEY_PATH_LINE, pathLine);
        values.put(KEY_START_POINT, startPoint);
        values.put(KEY_END_POINT, endPoint);
        values.put(KEY_DATE, date);
        // SQLiteDatabase.insert returns the new row id, or -1 on failure instead of throwing.
        return database.insert(TABLE_RECORD, null, values);
    }

    /**
     * All stored walks, newest first.
     */
    public List<TraceRecord> queryRecords() {
        List<TraceRecord> records = new ArrayList<>();
        Cursor cursor = database.query(TABLE_RECORD, null, null, null, null, null, KEY_ID + " DESC");
        try {
            while (cursor.moveToNext()) {
                TraceRecord record = new TraceRecord();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing;
                // the finally block still closes the cursor in that case.
                record.setDistance(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DISTANCE)));
                record.setDuration(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DURATION)));
                // The stored date becomes the record's end time.
                record.setEndTime(cursor.getString(cursor.getColumnIndexOrThrow(KEY_DATE)));
                String pathLine = cursor.getString(cursor.getColumnIndexOrThrow(KEY_PATH_LINE));
                // Only a non-null path is parsed. The start and end points below are passed to
                // parseLocation exactly as read, null included.
                if (pathLine != null) {
                    record.setLocations(LocationUtils.parseLocations(pathLine));
                }
                record.setStartLocation(LocationUtils.parseLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_START_POINT))));
                record.setEndLocation(LocationUtils.parseLocation(cursor.getString(cursor.getColumnIndexOrThrow(KEY_END_POINT))));
                records.add(record);
            }
        } finally {
            cursor.close();
        }
        return records;
    }

    public void release() {
        if (helper != null) {
            helper.close();
        }
        // Both fields are cleared so that a later init() opens a fresh helper. Until then,
        // commitRecord or queryRecords find a null database.
        database = null;
        helper = null;
    }

    /**
     * Creates the table the first time the database file is opened; later opens with the same
     * version reuse it.
     */
    public static class RecordDatabaseHelper extends SQLiteOpenHelper {

        public RecordDatabaseHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // IF NOT EXISTS keeps onCreate from failing when the table is already there.
            db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE_RECORD + " ("
                    + KEY_ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                    + KEY_DISTANCE + " TEXT, "
                    + KEY_DURATION + " TEXT, "
                    + KEY_SPEED + " TEXT, "
                    + KEY_PATH_LINE + " TEXT, "
                    + KEY_START_POINT + " TEXT, "
                    + KEY_END_POINT + " TEXT, "
                    + KEY_DATE + " TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }
}
