/*
 * A ListView that keeps a typed reference to the HomeworkAdapter it was given, so callers get that
 * adapter back without casting getAdapter.
 */
package com.jalrilio.school.customViews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import com.jalrilio.school.homework.HomeworkAdapter;

/**
 * The list of a homework page; it keeps its HomeworkAdapter so the screen can reach it.
 */
public class HomeworkListView extends ListView {
    private HomeworkAdapter homeworkAdapter;

    public HomeworkListView(Context context) {
        super(context);
    }

    public HomeworkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HomeworkListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public HomeworkAdapter getHomeworkAdapter() {
        return homeworkAdapter;
    }

    /**
     * Going through this method keeps the field and the list's adapter the same. A plain
     * setAdapter call would leave getHomeworkAdapter returning the earlier adapter.
     */
    public void setHomeworkAdapter(HomeworkAdapter adapter) {
        homeworkAdapter = adapter;
        setAdapter(adapter);
    }
}
