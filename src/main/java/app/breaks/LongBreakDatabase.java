/*
 * Stores long breaks in one SQLite table with an INTEGER column each for the lesson the break
 * follows, its hours and its minutes. BreakEntry objects go in through toValues and are rebuilt
 * from cursor rows. insertBreak, clearBreaks, deleteBreak and the three readers each open a
 * database and close it before returning, while updateBreak works on whatever handle it is given.
 * The table has no key, so rows are matched by value and duplicate rows can exist.
 */
package app.breaks;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;

public class LongBreakDatabase extends SQLiteOpenHelper {

    private final String lessonAfterColumn = "lessonAfer";
    private final String hoursColumn = "durationHours";
    private final String minutesColumn = "durationMinutes";

    private String actionTag = "DB_ACTION";

    private Context context;


    /**
     * The database is named LongBreaksDatabase at version 1. Any action other than 1 leaves stored
     * rows alone; the callers shown here pass 2.
     */
    public LongBreakDatabase(Context context, int action) {
        super(context, "LongBreaksDatabase", null, 1);
        this.context = context;
        if (action == 1) { // action 1 empties the table
            clearBreaks();
        }
    }

    private ContentValues toValues(BreakEntry breakEntry) {
        ContentValues values = new ContentValues();
        values.put(lessonAfterColumn, breakEntry.getLessonAfter());
        values.put(hoursColumn, breakEntry.getHours());
        values.put(minutesColumn, breakEntry.getMinutes());
        return values;
    }

    private Cursor queryAll(SQLiteDatabase db) {
        return db.rawQuery("SELECT * FROM LongBreaksDatabase",
			   null);
    }

    public boolean insertBreak(BreakEntry breakEntry) {
        SQLiteDatabase db = this.getWritableDatabase();
        // insert reports failure as -1, which turns into false.
        long result = db.insert("LongBreaksDatabase", null, toValues(breakEntry));
        db.close();
        return result != -1;
    }

    public void clearBreaks() {
        SQLiteDatabase db = this.getWritableDatabase();
        db.execSQL("DELETE FROM LongBreaksDatabase");
        db.close();
    }

    public void deleteBreak(BreakEntry breakEntry) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Removes every row with this lesson number, whatever its hours and minutes.
        db.execSQL("DELETE FROM LongBreaksDatabase WHERE lessonAfer = '" + breakEntry.getLessonAfter() + "'");
        db.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Runs the first time the database is opened, which can be the clearBreaks call made from
        // the constructor.
        String query = "CREATE TABLE LongBreaksDatabase (" + lessonAfterColumn + " INTEGER, " + hoursColumn + " INTEGER, " + minutesColumn + " INTEGER)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int i, int i1) {

    }

    public ArrayList getBreaks() {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = queryAll(db);
        ArrayList breaks = new ArrayList<BreakEntry>();
        while (cursor.moveToNext()) {
            // Index 0 is the lesson, 1 the hours and 2 the minutes, matching the CREATE TABLE
            // order that SELECT * returns.
            BreakEntry breakEntry = new BreakEntry(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
            breaks.add(breakEntry);
        }
        cursor.close();
        db.close();
        return breaks;
    }

    public BreakEntry findBreakByLesson(int lesson) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = queryAll(db);
        BreakEntry result = null;
        // Scans every row in Java rather than filtering in SQL; the first row with a matching
        // lesson wins, and null means no row matched.
        while (cursor.moveToNext()) {
            if (cursor.getInt(0) == lesson) {
                result = new BreakEntry(cursor.getInt(0), cursor.getInt(1), cursor.getInt(2));
                break;
            }
        }
        cursor.close();
        db.close();
        return result;
    }

    public boolean hasBreakForLesson(int lesson) {
        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = queryAll(db);
        boolean result = false;
        // The same scan as findBreakByLesson, but it only reports whether a match exists.
        while (cursor.moveToNext()) {
            if (cursor.getInt(0) == lesson) {
                result = true;
                break;
            }
        }
        cursor.close();
        db.close();
        return result;
    }

    public void updateBreak(SQLiteDatabase db, BreakEntry oldBreakEntry, BreakEntry newBreakEntry) {
        ContentValues values = toValues(newBreakEntry);
        // Matches the old entry on all three values, so every identical row is rewritten; with no
        // match, nothing changes and no error is shown.
        String where = lessonAfterColumn + " = '" + oldBreakEntry.getLessonAfter() + "' and " + hoursColumn + " = '" + oldBreakEntry.getHours() + "' and " + minutesColumn + " = '" + oldBreakEntry.getMinutes() + "'";
        try {
            db.update("LongBreaksDatabase", values, where, null);
        } catch (Exception e) {
            Toasty.error(context, "Error", Toast.LENGTH_SHORT, true).show();
        }
    }

    public void replaceBreak(BreakEntry oldBreakEntry, BreakEntry newBreakEntry) {
        // Opens a writable handle and leaves the update itself to updateBreak.
        updateBreak(this.getWritableDatabase(), oldBreakEntry, newBreakEntry);
    }
}
