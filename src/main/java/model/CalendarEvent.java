package model;

public class CalendarEvent {
}
