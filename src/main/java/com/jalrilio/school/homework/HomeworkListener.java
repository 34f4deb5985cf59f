/*
 * Callbacks through which HomeworkAdapter passes taps and long presses on a homework row.
 */
package com.jalrilio.school.homework;

import android.view.View;

import data.HomeworkItem;

import state.DoneStateListener;

interface HomeworkListener {
    void onItemClick(View rootView, HomeworkItem item, DoneStateListener doneStateListener);

    void onItemLongClick(DoneStateListener doneStateListener, HomeworkItem item);
}
