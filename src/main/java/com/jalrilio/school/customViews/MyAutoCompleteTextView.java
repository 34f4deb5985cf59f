/*
 * An AppCompat text field with drop-down suggestions that adds no behaviour of its own. Its three
 * constructors pass straight through, so it can be built in code or inflated from layout XML.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The app's text field with suggestions, used for lesson and formula names.
 */
public class MyAutoCompleteTextView extends AppCompatAutoCompleteTextView {
    public MyAutoCompleteTextView(Context context) {
        super(context);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
