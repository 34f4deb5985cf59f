/*
 * Holds one timetable row: its position id, lesson name, cabinet, the isZero and isEmpty flags and
 * an optional icon. Names and cabinets may hold apostrophes stored as the "//~//" marker, and the
 * getters turn that marker back into apostrophes.
 */
package app.timetable;

public class Lesson {

    private int id;
    private String lesson;
    private String cabinet;
    private boolean isZero;
    private boolean isEmpty;
    private String icon;

    /**
     * Takes the flags as the integer columns read from the database, where only exactly 1 means
     * true.
     */
    public Lesson(int id, String lesson, String cabinet, int zero, int empty, String icon) {
        this.id = id;
        this.lesson = lesson;
        this.cabinet = cabinet;
        this.isZero = zero == 1;
        this.isEmpty = empty == 1;
        this.icon = icon;
    }

    public String getCabinet() {
        return cabinet.replace("//~//", "'");
    }

    public String getIcon() {
        // A missing icon reads as an empty string, so callers never get null here.
        return icon == null ? "" : icon;
    }

    public String getLesson() {
        return lesson.replaceAll("//~//", "'");
    }

    public int getId() {
        return id;
    }

    public boolean isEmpty() {
        return isEmpty;
    }

    public boolean isZero() {
        return isZero;
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Leaves icon null, so getIcon returns an empty string.
     */
    public Lesson(int id, String lesson, String cabinet, boolean isZero, boolean isEmpty) {
        this.id = id;
        this.lesson = lesson;
        this.cabinet = cabinet;
        this.isZero = isZero;
        this.isEmpty = isEmpty;
    }

    public Lesson(int id, String lesson, String cabinet, boolean isZero, boolean isEmpty, String icon) {
        this.id = id;
        this.lesson = lesson;
        this.cabinet = cabinet;
        this.isZero = isZero;
        this.isEmpty = isEmpty;
        this.icon = icon;
    }
}
