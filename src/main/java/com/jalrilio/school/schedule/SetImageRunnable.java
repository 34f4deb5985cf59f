package com.jalrilio.school.schedule;

// Runnable that sets the new icon drawable on the UI thread
class SetImageRunnable implements Runnable {

    final WaitAndRefreshRunnable waitAndRefresh;

    SetImageRunnable(WaitAndRefreshRunnable runnable) {
        waitAndRefresh = runnable;
    }

    /**
     * Must run on the UI thread because it touches the ImageView. The icon key is read now, so the
     * latest key is shown.
     */
    @Override
    public void run() {
        ImageClickListener listener = waitAndRefresh.listener;
        listener.imageView.setImageResource(
            listener.iconResolver.getIconResource(listener.schedule.iconKey));
    }
}
