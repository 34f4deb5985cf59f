package com.jalrilio.school.schedule;

public class Schedule {
}
