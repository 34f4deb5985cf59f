package calendar;

public interface CalendarHost {
}
