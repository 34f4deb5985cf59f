package com.jalrilio.school.notifications;

public class NotificationsBootReceiver {
}
