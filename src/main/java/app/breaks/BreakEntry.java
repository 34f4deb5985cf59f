/*
 * Holds one long break: the lesson number it follows and its length as separate hours and minutes,
 * fixed at construction and exposed only through getters.
 */
package app.breaks;

class BreakEntry {
    private int lessonAfter;
    private int hours;
    private int minutes;

    public BreakEntry(int lessonAfter, int hours, int minutes) {
        this.lessonAfter = lessonAfter;
        this.hours = hours;
        this.minutes = minutes;
    }

    public int getHours() {
        return hours;
    }

    public int getMinutes() {
        return minutes;
    }

    public int getLessonAfter() {
        return lessonAfter;
    }
}
