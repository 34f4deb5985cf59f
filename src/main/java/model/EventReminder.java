package model;

public class EventReminder {
}
