/*
 * Stores homework items in one SQLite table and turns rows back into HomeworkItem lists. Writes
 * build their row with toContentValues; update and delete find a row through rowMatch, filled by
 * rowArgs from an item's day, index and lesson. Every read goes through query, which sorts by
 * index and then by insertion ID.
 */
package data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jalrilio.school.SchoolUtils;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * The homework store: one table "Homework" in the database "Homework". A row is found by its day,
 * index and lesson; the day is the key Homework.dateKey builds ("d.m.yyyy", month from 0).
 */
public class HomeworkRepository extends SQLiteOpenHelper {
    private final String tableName = "Homework";
    private final String columnDate = "Date";
    private final String columnIndex = "Idx";
    private final String columnLesson = "Lesson";
    private final String columnHomework = "Homework";
    private final String columnDone = "Done";
    /**
     * The three placeholders are filled in this order by rowArgs; the index goes in as text, and
     * SQLite applies the column's integer affinity to it, so "3" matches 3.
     */
    private final String rowMatch = columnDate + " = ? AND " + columnIndex + " = ? AND " + columnLesson + " = ?";

    public HomeworkRepository(Context context) {
        // onCreate runs only when no database file exists yet; after that the table is opened as
        // it stands.
        super(context, "Homework", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // ID is never read into an item, but query sorts by it to break ties between equal
        // indexes.
        String query = "CREATE TABLE " +
                "Homework (" +
                "ID INTEGER PRIMARY KEY AUTOINCREMENT, " +
                "Date TEXT, " +
                "Idx INTEGER, " +
                "Lesson TEXT, " +
                "Homework TEXT, " +
                "Done INTEGER)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * This must give the same text as the keys items are saved with, or getByDate and hasHomework
     * match no rows.
     */
    private String dateKey(Calendar calendar) {
        return SchoolUtils.formatDayMonth(calendar) + "." + calendar.get(Calendar.YEAR);
    }

    private ContentValues toContentValues(HomeworkItem item) {
        ContentValues cv = new ContentValues();
        cv.put(columnDate, item.getDate());
        cv.put(columnIndex, item.getIndex());
        cv.put(columnLesson, item.getLesson());
        cv.put(columnHomework, item.getHomework());
        // Done is stored as 1 or 0, and query reads it back as true only for 1.
        cv.put(columnDone, item.isDone() ? 1 : 0);
        return cv;
    }

    private String[] rowArgs(HomeworkItem item) {
        return new String[]{item.getDate(), String.valueOf(item.getIndex()), item.getLesson()};
    }

    private ArrayList<HomeworkItem> query(String selection, String[] args) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The column order here fixes the positions 0 to 4 read in the loop below. Items with the
        // same index come out in the order they were added.
        Cursor c = db.query(tableName, new String[]{columnDate, columnIndex, columnLesson, columnHomework, columnDone},
                selection, args, null, null, columnIndex + ", ID");
        ArrayList<HomeworkItem> result = new ArrayList<>();
        while (c.moveToNext()) {
            result.add(new HomeworkItem(c.getString(0), c.getInt(1), c.getString(2),
                    c.getString(3), c.getInt(4) == 1));
        }
        c.close();
        return result;
    }

    /**
     * The day's items in their order (by index).
     */
    public ArrayList<HomeworkItem> getByDate(Calendar date) {
        return getByDateKey(dateKey(date));
    }

    public ArrayList<HomeworkItem> getByDateKey(String dateKey) {
        return query(columnDate + " = ?", new String[]{dateKey});
    }

    public void add(HomeworkItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        db.insert(tableName, null, toContentValues(item));
    }

    /**
     * The row of oldItem (its day, index and lesson) takes every field of newItem.
     */
    public void update(HomeworkItem oldItem, HomeworkItem newItem) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Rows are found by the old item's keys, so a new index or lesson in newItem moves the
        // row. Every row sharing that day, index and lesson is changed.
        db.update(tableName, toContentValues(newItem), rowMatch, rowArgs(oldItem));
    }

    public void delete(HomeworkItem item) {
        SQLiteDatabase db = this.getWritableDatabase();
        // With indexes 0, 1, 2 on a day, deleting index 1 removes that row, and the next statement
        // makes the item at 2 become 1.
        db.delete(tableName, rowMatch, rowArgs(item));
        // The day's later items move up one place, so the indexes stay 0..n-1.
        db.execSQL("UPDATE " + tableName + " SET " + columnIndex + " = " + columnIndex + " - 1 WHERE "
                + columnDate + " = ? AND " + columnIndex + " > ?", new Object[]{item.getDate(), item.getIndex()});
    }

    /**
     * The first item of the same day with the same lesson, or null when there is none.
     */
    public HomeworkItem findByLesson(HomeworkItem item) {
        // Rows come sorted by index, so the item returned is the one with the lowest index.
        ArrayList<HomeworkItem> items = query(columnDate + " = ? AND " + columnLesson + " = ?",
                new String[]{item.getDate(), item.getLesson()});
        return items.isEmpty() ? null : items.get(0);
    }

    public boolean exists(String date, String lesson) {
        SQLiteDatabase db = this.getReadableDatabase();
        // The count covers every row of that day and lesson, so one match is enough for true.
        return DatabaseUtils.queryNumEntries(db, tableName, columnDate + " = ? AND " + columnLesson + " = ?",
                new String[]{date, lesson}) > 0;
    }

    public boolean hasHomework(Calendar date) {
        SQLiteDatabase db = this.getReadableDatabase();
        return DatabaseUtils.queryNumEntries(db, tableName, columnDate + " = ?",
                new String[]{dateKey(date)}) > 0;
    }
}
