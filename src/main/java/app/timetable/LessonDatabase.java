/*
 * Stores the lessons of one timetable day in a SQLite table whose name is also the database file
 * name, with one helper per week and day. Each row carries a position ID, the lesson name and
 * cabinet (apostrophes stored as the "//~//" marker), two 0/1 flags and an icon. Inserts, deletes
 * and edits write rows through ContentValues and then refresh the schedule widget. IDs are kept
 * consecutive, starting at 0 when the first row is a zero lesson and at 1 otherwise. getLesson and
 * isFirstZero go by the row order of a plain SELECT.
 */
package app.timetable;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;
import android.widget.Toast;

import es.dmoral.toasty.Toasty;

import com.jalrilio.school.SchoolUtils;

import java.util.ArrayList;

public class LessonDatabase extends SQLiteOpenHelper {
    private String tableName;
    private final String columnId = "ID";
    private final String columnLesson = "lesson";
    private final String columnCabinet = "cabinet";
    private final String columnIsZero = "isZero";
    private final String columnIsEmpty = "isEmpty";
    private final String columnIcon = "icon";

    /**
     * Old name of the isZero column, read only when upgrading from version 1.
     */
    private final String columnIsWindow = "isWindow";

    private String tag = "DB_ACTION";
    private Context context;

    /**
     * Every read goes through this unordered SELECT, and callers read columns by index 0 to 5 in
     * the order onCreate declares them.
     */
    private Cursor queryAll(SQLiteDatabase db) {
        String query = "SELECT * FROM " + tableName;
        return db.rawQuery(query, null);
    }

    /**
     * Flags become 1 or 0 and apostrophes become the marker, so the stored row has the same form
     * that updateRecord searches for. insertLesson overwrites the ID put here.
     */
    private ContentValues toContentValues(Lesson lesson) {
        Integer zero = lesson.isZero() ? 1 : 0;
        Integer empty = lesson.isEmpty() ? 1 : 0;
        ContentValues contentValues = new ContentValues();
        contentValues.put(columnId, lesson.getId());
        contentValues.put(columnLesson, lesson.getLesson().replaceAll("'", "//~//"));
        Log.d(tag, "addData: Adding " + lesson.getLesson() + " to " + tableName);
        contentValues.put(columnCabinet, lesson.getCabinet().replaceAll("'", "//~//"));
        Log.d(tag, "addData: Adding " + lesson.getCabinet() + " to " + tableName);
        contentValues.put(columnIsZero, zero);
        contentValues.put(columnIsEmpty, empty);
        contentValues.put(columnIcon, lesson.getIcon());
        return contentValues;
    }

    /**
     * Finds the old row by matching all five non-icon columns, encoded the way toContentValues
     * stores them, so an old lesson whose fields differ from the stored row matches nothing.
     * Errors show an error toast instead of propagating, and the widget is refreshed either way.
     */
    private void updateRecord(SQLiteDatabase db, Lesson oldLesson, Lesson newLesson) {
        ContentValues contentValues = toContentValues(newLesson);
        Integer intZero = oldLesson.isZero() ? 1 : 0;
        Integer intEmpty = oldLesson.isEmpty() ? 1 : 0;
        try {
            db.update(tableName, contentValues, columnId + " = '" + oldLesson.getId() + "' and " + columnLesson + " = '" + oldLesson.getLesson().replaceAll("'", "//~//") + "' and " + columnCabinet + " = '" + oldLesson.getCabinet().replaceAll("'", "//~//") + "' and " + columnIsZero + " = '" + intZero + "' and " + columnIsEmpty + " = '" + intEmpty + "'", null);
        } catch (Exception e) {
            Toasty.error(context, "Error", Toast.LENGTH_SHORT, true).show();
        }

        SchoolUtils.updateScheduleWidget(context);
    }

    /**
     * Database version 4: opening an older file runs onUpgrade, which applies each step after the
     * file's version.
     */
    public LessonDatabase(Context context, String tableName) {
        super(context, tableName, null, 4);
        this.context = context;
        this.tableName = tableName;
    }

    public boolean insertLesson(Lesson lesson) {
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues contentValues = toContentValues(lesson);
        // New rows go at the end: with 3 rows numbered from 1, a normal lesson gets ID 4, but if
        // the first row is a zero lesson (IDs 0, 1, 2) it gets 3. A zero lesson added to an empty
        // table gets 0.
        int id = (lesson.isZero() || isFirstZero()) ? countLessons() : countLessons() + 1;
        contentValues.put(columnId, id);

        long result = db.insert(tableName, null, contentValues);
        SchoolUtils.updateScheduleWidget(context);
        // insert returns -1 on failure, so false means no row was added.
        return result != -1;
    }

    public void deleteLesson(Lesson lesson) {
        SQLiteDatabase db = this.getWritableDatabase();
        String id = String.valueOf(lesson.getId());
        // Deletes by ID alone, so every row sharing that ID is removed.
        String query = "DELETE FROM " + tableName + " WHERE " +
                columnId + " = '" + id + "'";
        Log.d(tag, "deleteName: Deleting " + lesson.getLesson() + " from database.");
        Log.d(tag, "deleteName: query: " + query);
        db.execSQL(query);
        int i = 0;
        // Renumbering restarts at 0 if a zero lesson still leads the table, otherwise at 1.
        if (!isFirstZero()) {
            i = 1;
        }
        ArrayList lessons = getAllLessons();
        // renumber the remaining lessons consecutively
        for (int index = 0; index < lessons.size(); index++) {
            ContentValues contentValues = new ContentValues();
            Lesson lesson1 = (Lesson) lessons.get(index);

            contentValues.put(columnId, i);
            contentValues.put(columnLesson, lesson1.getLesson().replaceAll("'", "//~//"));
            contentValues.put(columnCabinet, lesson1.getCabinet().replaceAll("'", "//~//"));
            contentValues.put(columnIsZero, lesson1.isZero());
            contentValues.put(columnIsEmpty, lesson1.isEmpty());
            contentValues.put(columnIcon, lesson1.getIcon());
            // Each row is matched by its old ID and given the next number, so IDs 1, 3, 4 left
            // after deleting 2 become 1, 2, 3.
            db.update(tableName, contentValues, columnId + " = " + String.valueOf(lesson1.getId()), null);
            i++;
        }

        SchoolUtils.updateScheduleWidget(context);
    }

    /**
     * Opening the database here creates or upgrades the file first if needed.
     */
    public ArrayList getAllLessons() {
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor data = queryAll(db);
        ArrayList lessons = new ArrayList();
        while (data.moveToNext()) {
            lessons.add(new Lesson(
                    data.getInt(0), data.getString(1),
                    data.getString(2), data.getInt(3), data.getInt(4), data.getString(5)));
        }
        data.close();
        return lessons;
    }

    /**
     * Takes a 1-based position in read order, not an ID: getLesson(1) is the first row. A position
     * past the end gives null.
     */
    public Lesson getLesson(int i) {
        ArrayList arrayList = getAllLessons();
        if (i > arrayList.size()) {
            return null;
        }
        return (Lesson) arrayList.get(i - 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The column order here is the order getAllLessons and onUpgrade read by index.
        String query = "CREATE TABLE " + tableName + " (" + columnId + " INTEGER, " + columnLesson + " TEXT, " + columnCabinet + " TEXT, " + columnIsZero + " INTEGER, " + columnIsEmpty + " INTEGER, " + columnIcon + " TEXT)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int old_version, int new_version) {

        // Version 1 tables named the zero flag isWindow, so the table is rebuilt and that column
        // is copied into isZero. A version 1 file then runs all three steps in turn.
        if (old_version < 2) {
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_orig");
            db.execSQL("CREATE TABLE " + tableName + " (" + columnId + " INTEGER, " + columnLesson + " TEXT, " + columnCabinet + " TEXT, " + columnIsZero + " INTEGER, " + columnIsEmpty + " INTEGER)");
            db.execSQL("INSERT INTO " + tableName + "(" + columnId + ", " + columnLesson + ", " + columnCabinet + ", " + columnIsZero + ", " + columnIsEmpty + ") " + "SELECT " + columnId + ", " + columnLesson + ", " + columnCabinet + ", " + columnIsWindow + ", " + columnIsEmpty + " FROM " + tableName + "_orig");
            db.execSQL("DROP TABLE " + tableName + "_orig");
        }

        // Rebuilds the table to add the icon column, and copied rows get a null icon.
        if (old_version < 3) {
            db.execSQL("ALTER TABLE " + tableName + " RENAME TO " + tableName + "_orig");
            db.execSQL("CREATE TABLE " + tableName + " (" + columnId + " INTEGER, " + columnLesson + " TEXT, " + columnCabinet + " TEXT, " + columnIsZero + " INTEGER, " + columnIsEmpty + " INTEGER, " + columnIcon + " TEXT)");
            db.execSQL("INSERT INTO " + tableName + "(" + columnId + ", " + columnLesson + ", " + columnCabinet + ", " + columnIsZero + ", " + columnIsEmpty + ") " + "SELECT " + columnId + ", " + columnLesson + ", " + columnCabinet + ", " + columnIsZero + ", " + columnIsEmpty + " FROM " + tableName + "_orig");
            db.execSQL("DROP TABLE " + tableName + "_orig");
        }

        if (old_version < 4) {
            // remove "'" from lesson names and cabinets for correct query
            Cursor data = queryAll(db);

            while (data.moveToNext()) {
                // Reading through Lesson turns any marker back into an apostrophe, and the write
                // below encodes every apostrophe, so stored names end up holding only the marker.
                // A null icon is written back as an empty string.
                final Lesson oldLesson = new Lesson(
                        data.getInt(0), data.getString(1),
                        data.getString(2), data.getInt(3),
                        data.getInt(4), data.getString(5));

                ContentValues contentValues = new ContentValues();

                Integer zero = 0, empty = 0;

                if (oldLesson.isZero()) {
                    zero = 1;
                }

                if (oldLesson.isEmpty()) {
                    empty = 1;
                }

                contentValues.put(columnId, oldLesson.getId());
                contentValues.put(columnLesson, oldLesson.getLesson().replaceAll("'", "//~//"));
                contentValues.put(columnCabinet, oldLesson.getCabinet().replaceAll("'", "//~//"));
                contentValues.put(columnIsZero, zero);
                contentValues.put(columnIsEmpty, empty);
                contentValues.put(columnIcon, oldLesson.getIcon());

                // Bound arguments let raw apostrophes in the old values match without breaking the
                // SQL text.
                String whereClause = columnId + " = ? " +
                        "and " + columnLesson + " = ? " +
                        "and " + columnCabinet + " = ? " +
                        "and " + columnIsZero + " = ? " +
                        "and " + columnIsEmpty + " = ? ";
                String[] whereArgs = new String[]{
                        String.valueOf(oldLesson.getId()),
                        oldLesson.getLesson(),
                        oldLesson.getCabinet(),
                        String.valueOf(zero),
                        String.valueOf(empty)
                };

                db.update(tableName, contentValues, whereClause, whereArgs);
            }
            data.close();
        }
    }

    /**
     * Row count taken straight from the table, used by insertLesson to pick IDs.
     */
    public int countLessons() {
        SQLiteDatabase db = this.getReadableDatabase();
        return (int) DatabaseUtils.queryNumEntries(db, tableName);
    }

    /**
     * True when the first row in read order is a zero lesson, and false for an empty table.
     */
    public boolean isFirstZero() {
        if (getAllLessons().size() > 0) {
            return getLesson(1).isZero();
        } else {
            return false;
        }
    }

    /**
     * Both lessons must hold values as stored, because the old one is located by its fields and
     * not by its ID alone.
     */
    public void updateLesson(Lesson lesson, Lesson newLesson) {
        SQLiteDatabase db = this.getWritableDatabase();
        updateRecord(db, lesson, newLesson);
    }

}
