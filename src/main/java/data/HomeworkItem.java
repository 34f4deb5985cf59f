package data;

import java.util.Objects;

/**
 * One homework task of a day: the day's key (as Homework.dateKey builds it, e.g. "5.2.2024" for
 * 5 March 2024, the month counted from 0), its place in the day, the lesson, the task text and
 * whether it is done.
 */
public class HomeworkItem {
    private String date;
    private int index;
    private String lesson;
    private String homework;
    private boolean done;

    public HomeworkItem(String date, int index, String lesson, String homework, boolean done) {
        this.date = date;
        this.index = index;
        this.lesson = lesson;
        this.homework = homework;
        this.done = done;
    }

    public String getDate() {
        return date;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getLesson() {
        return lesson;
    }

    public String getHomework() {
        return homework;
    }

    public void setHomework(String homework) {
        this.homework = homework;
    }

    public boolean isDone() {
        return done;
    }

    public void setDone(boolean done) {
        this.done = done;
    }

    /**
     * Two items are equal when all five fields are, so a copy read back from the store matches the
     * item shown in the list.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof HomeworkItem)) return false;
        HomeworkItem other = (HomeworkItem) o;
        return index == other.index && done == other.done
                && Objects.equals(date, other.date)
                && Objects.equals(lesson, other.lesson)
                && Objects.equals(homework, other.homework);
    }

    @Override
    public int hashCode() {
        return Objects.hash(date, index, lesson, homework, done);
    }
}
