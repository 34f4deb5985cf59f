package model;

public class ReminderEvent {
}
