package calendarui;

public class EventActions {
}
