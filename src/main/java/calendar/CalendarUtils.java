package calendar;

public class CalendarUtils {
}
