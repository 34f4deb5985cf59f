/*
 * A floating action button from the melnykov fab library, with setColor added to tint only the
 * icon.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;

import com.melnykov.fab.FloatingActionButton;

/**
 * The floating action button, whose icon takes the colour given to setColor.
 */
public class MyFloatingActionButton extends FloatingActionButton {
    public MyFloatingActionButton(Context context) {
        super(context);
    }

    public MyFloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyFloatingActionButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * SRC_IN keeps the icon's shape and alpha but replaces its colour, so a white icon given
     * 0xFF000000 is drawn black.
     */
    public void setColor(int color) {
        setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
