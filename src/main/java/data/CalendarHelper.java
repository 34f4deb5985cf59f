package data;

public class CalendarHelper {
}
