/*
 * Hands an icon pick off to Schedule.updateIcon and, in parallel, starts a thread that waits on
 * the shared lock until a pick is counted, then shows the chosen icon.
 */
package com.jalrilio.school.schedule;

import android.view.View;
import android.widget.ImageView;

import ui.IconResolver;

// Click listener that starts an icon update and refreshes the ImageView afterwards
class ImageClickListener implements View.OnClickListener {

    final Schedule schedule;
    final Object lock;
    final ImageView imageView;
    final IconResolver iconResolver;

    ImageClickListener(Schedule schedule, Object lock, ImageView imageView, IconResolver iconResolver) {
        this.schedule = schedule;
        this.lock = lock;
        this.imageView = imageView;
        this.iconResolver = iconResolver;
    }

    @Override
    public void onClick(View v) {
        // The waiting thread is created before updateIcon runs, so it records the pick count from
        // before any new pick.
        new Thread(new WaitAndRefreshRunnable(this)).start();
        Schedule.updateIcon(schedule, iconResolver, lock);
    }
}
