package com.jalrilio.school.customViews;

public class MyRadioGroup {
}
