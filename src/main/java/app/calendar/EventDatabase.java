/*
 * Stores calendar events in one SQLite table named Events and turns its rows back into
 * CalendarEvent objects. toContentValues flattens an event for insertEvent and updateEvent, with
 * its reminders packed into a JSON string by encodeNotifications. Every query runs SELECT * and
 * hands each cursor row to readEvent, which reads the columns by position and decodes the
 * reminders. Rows whose RepeatParam is 1 are served as single events by querySingleFrom and
 * queryOverlapping, and any other value as recurring by queryRecurringActive. A row whose reminder
 * JSON cannot be parsed is deleted by the query that meets it.
 */
package app.calendar;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import model.CalendarEvent;
import model.EventReminder;

import com.jalrilio.school.SchoolUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class EventDatabase extends SQLiteOpenHelper {

    /**
     * Key of the top-level JSON object that holds the reminder array in the Notifications column;
     * encodeNotifications and decodeNotifications must use the same key.
     */
    private final String dataKey = "data";
    /**
     * These names must spell the columns exactly as the CREATE TABLE statement in onCreate does,
     * because that statement and the query strings write the names out again instead of using
     * these fields.
     */
    private final String idColumn = "ID";
    private final String dateStartColumn = "DateStart";
    private final String dateEndColumn = "DateEnd";
    private final String headerColumn = "Header";
    private final String textColumn = "Text";
    private final String notificationsColumn = "Notifications";
    private final String colorColumn = "Color";
    private final String iconColumn = "Icon";
    private final String repeatFrequencyColumn = "RepeatFrequency";
    private final String repeatParamColumn = "RepeatParam";
    private final String repeatBoundColumn = "RepeatBound";

    EventDatabase(Context context) {
        // The helper opens a database file named Events at schema version 1, and onCreate builds
        // the table the first time that file is created.
        super(context, "Events", null, 1);
    }

    /**
     * No ID is put, so an insert lets SQLite assign the primary key and an update keeps the row's
     * existing ID. A JSONException from encoding the reminders is thrown on to insertEvent or
     * updateEvent.
     */
    private ContentValues toContentValues(CalendarEvent event) throws JSONException {
        // encode notifications as json string
        String eventReminders = encodeNotifications(event.getReminders());

        ContentValues cv = new ContentValues();
        cv.put(dateStartColumn, event.getBeginTime());
        cv.put(dateEndColumn, event.getEndTime());
        // sqlEscapeString wraps the text in single quotes and doubles any quote inside it, so the
        // stored value carries those quotes; readEvent passes it through SchoolUtils.unquoteString
        // when reading it back.
        cv.put(headerColumn, DatabaseUtils.sqlEscapeString(event.getTitle()));
        cv.put(textColumn, DatabaseUtils.sqlEscapeString(event.getNotes()));

        cv.put(notificationsColumn, eventReminders);
        cv.put(colorColumn, event.getColor());
        cv.put(iconColumn, event.getIcon());

        // The repeat rule fills three columns: interval, unit and end time. The queries treat a
        // unit of 1 as a non-repeating event and an end time of 0 as a repetition with no end.
        cv.put(repeatFrequencyColumn, event.getRepeatRule().getInterval());
        cv.put(repeatParamColumn, event.getRepeatRule().getUnit());
        cv.put(repeatBoundColumn, event.getRepeatRule().getEndTime());
        return cv;
    }

    /**
     * Column indexes follow the column order of onCreate, which SELECT * returns: 0 is ID and 10
     * is RepeatBound, so adding or reordering columns means changing these indexes. A
     * JSONException from the reminder column is thrown on to the caller.
     */
    private CalendarEvent readEvent(Cursor c) throws JSONException {
        //Read data
        long id = c.getLong(0);
        long dateStart = c.getLong(1);
        long dateEnd = c.getLong(2);
        String header = SchoolUtils.unquoteString(c.getString(3));
        String text = SchoolUtils.unquoteString(c.getString(4));
        ArrayList<EventReminder> notifications = decodeNotifications(c.getString(5));
        int color = c.getInt(6);
        String icon = c.getString(7);
        int rFrequency = c.getInt(8);
        int rParam = c.getInt(9);
        long rEndDate = c.getLong(10);

        return new CalendarEvent(id, dateStart, dateEnd, header, text, notifications,
                color, icon, rFrequency, rParam, rEndDate);
    }
    /**
     * The stored shape is {"data":[[count,unit],...]}, so a reminder 10 minutes before becomes
     * [10,1]. An empty list gives {"data":[]}.
     */
    private String encodeNotifications(ArrayList<EventReminder> reminders) throws JSONException {
        JSONObject container = new JSONObject();
        JSONArray dataArray = new JSONArray();
        for (EventReminder reminder : reminders) {
            JSONArray elem = new JSONArray();
            elem.put(reminder.getCount());
            elem.put(reminder.getUnit());
            dataArray.put(elem);
        }
        container.put(dataKey, dataArray);
        return container.toString();
    }
    /**
     * The element order must mirror encodeNotifications: index 0 is the count and index 1 the
     * unit.
     */
    private ArrayList<EventReminder> decodeNotifications(String encoded) throws JSONException {
        JSONObject container = new JSONObject(encoded);
        // getJSONArray and getInt throw JSONException when the key is missing or an element has
        // the wrong shape, so such a row counts as unreadable to the callers of readEvent.
        JSONArray dataArray = container.getJSONArray(dataKey);
        ArrayList<EventReminder> reminders = new ArrayList<>();
        for (int i = 0; i < dataArray.length(); i++) {
            JSONArray elem = dataArray.getJSONArray(i);
            int count = elem.getInt(0);
            int unit = elem.getInt(1);
            reminders.add(new EventReminder(count, unit));
        }
        return reminders;
    }

    /**
     * Returns the new row ID. It returns -1 when the reminders cannot be encoded, and also when
     * SQLiteDatabase.insert fails, since insert reports failure with -1 too.
     */
    long insertEvent(CalendarEvent event) {
        SQLiteDatabase db = this.getWritableDatabase();
        long result;
        try {
            result = db.insert("Events", null, toContentValues(event));
        } catch (JSONException e) {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }


    void deleteEvent(CalendarEvent event) {
        long id = event.getId();
        deleteById(id);
    }

    void deleteById(long id) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The numeric ID is compared as a quoted string. SQLite converts it to a number because
        // the ID column has integer affinity, so the match is numeric. Deleting an ID that has no
        // row changes nothing.
        String qString = "DELETE FROM Events WHERE ID= '" + id + "'";
        db.execSQL(qString);
    }

    /**
     * Returns null when no row has the ID, or when that row's reminders cannot be parsed, in which
     * case the row is also deleted. ID is the primary key, so the loop sees at most one row.
     */
    CalendarEvent queryById(long id) {
        SQLiteDatabase db = this.getReadableDatabase();
        //Prepare a query
        String query = "SELECT * FROM Events WHERE ID = '" + id + "'";
        Cursor c = db.rawQuery(query, null);
        //Holds the result
        CalendarEvent resultEvent = null;

        //Read from cursor
        while (c.moveToNext()) {
            try {
                resultEvent = readEvent(c);
            }
            catch (JSONException je) {
                //Delete the unreadable record
                deleteById(c.getInt(0));
            }
        }
        c.close();
        return resultEvent;

    }

    /**
     * ID INTEGER PRIMARY KEY makes ID an alias of SQLite's rowid, which is why inserts that supply
     * no ID still get a unique value.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        //Define data storage structure
        String query = "CREATE TABLE " +
                "Events (" +
                "ID INTEGER PRIMARY KEY, " +
                "DateStart INTEGER, " +
                "DateEnd INTEGER, " +
                "Header TEXT, " +
                "Text TEXT, " +
                "Notifications TEXT, " +
                "Color INTEGER, " +
                "Icon TEXT, " +
                "RepeatFrequency INTEGER, "+
                "RepeatParam INTEGER, " +
                "RepeatBound INTEGER)";
        db.execSQL(query);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Lists single events (RepeatParam 1) whose DateStart is at or after date. An event that began
     * before date is left out even if its DateEnd is later. There is no ORDER BY, so the order is
     * whatever SQLite returns.
     */
    ArrayList querySingleFrom(long date) {
        SQLiteDatabase db = this.getReadableDatabase();
        //Prepare a query
        String query = "SELECT * FROM Events WHERE DateStart >= '" + date + "' AND RepeatParam = '1'";
        Cursor c = db.rawQuery(query, null);
        //Holds the result
        ArrayList result = new ArrayList<>();

        //Read from cursor
        while (c.moveToNext()) {
            try {
                CalendarEvent resultEvent = readEvent(c);
                result.add(resultEvent);
            }
            catch (JSONException je) {
                //Delete the unreadable record
                deleteById(c.getInt(0));
            }
        }
        c.close();
        return result;
    }

    /**
     * Lists repeating events (RepeatParam other than 1) whose RepeatBound is 0, meaning no end, or
     * falls on or after date. Rules whose DateStart is after date are included too.
     */
    ArrayList queryRecurringActive(long date) {
        SQLiteDatabase db = this.getReadableDatabase();
        //Prepare a query
        String query = "SELECT * FROM Events WHERE RepeatParam != '1' AND (RepeatBound = '0' OR RepeatBound >= '" + date + "')";
        Cursor c = db.rawQuery(query, null);
        //Holds the result
        ArrayList result = new ArrayList<>();

        //Read from cursor
        while (c.moveToNext()) {
            try {
                CalendarEvent resultEvent = readEvent(c);
                result.add(resultEvent);
            }
            catch (JSONException je) {
                //Delete the unreadable record
                deleteById(c.getInt(0));
            }
        }
        c.close();
        return result;
    }

    /**
     * Overlap test for single events against a half-open range. With dateStart 100 and dateEnd
     * 200, an event from 150 to 250 matches, one from 200 to 300 fails DateStart < 200, and one
     * from 50 to 100 fails DateEnd > 100.
     */
    ArrayList queryOverlapping(long dateStart, long dateEnd) {
        SQLiteDatabase db = this.getReadableDatabase();
        //Prepare a query
        String query = "SELECT * FROM Events WHERE DateStart < '" + dateEnd + "' AND DateEnd > '" + dateStart + "' AND RepeatParam = '1'";
        Cursor c = db.rawQuery(query, null);
        //Holds the result
        ArrayList result = new ArrayList<>();

        //Read from cursor
        while (c.moveToNext()) {
            try {
                CalendarEvent resultEvent = readEvent(c);
                result.add(resultEvent);
            }
            catch (JSONException je) {
                //Delete the unreadable record
                deleteById(c.getInt(0));
            }
        }
        c.close();
        return result;
    }

    /**
     * Only the ID of oldEvent is used, and all stored columns come from newEvent. Returns false
     * when the notifications cannot be encoded or no row has that ID.
     */
    boolean updateEvent(CalendarEvent oldEvent, CalendarEvent newEvent) {
        boolean result = false;
        try {
            ContentValues values = toContentValues(newEvent);
            SQLiteDatabase db = this.getWritableDatabase();
            // update returns the number of rows it changed, which is 0 when no row has that ID.
            int rowCounter = db.update("Events", values, "ID = '" + oldEvent.getId() + "'", null);
            if (rowCounter > 0) {
                result = true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            result = false;
        }
        return result;
    }
}
