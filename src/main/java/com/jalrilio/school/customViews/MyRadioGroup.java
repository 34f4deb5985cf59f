/*
 * A RadioGroup with no behaviour of its own, built in code or inflated from layout XML.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * The radio group of the repeat dialog.
 */
public class MyRadioGroup extends RadioGroup {
    public MyRadioGroup(Context context) {
        super(context);
    }

    public MyRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
