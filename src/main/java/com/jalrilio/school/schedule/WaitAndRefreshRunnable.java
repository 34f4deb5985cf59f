package com.jalrilio.school.schedule;

// Runnable that waits on the lock, then refreshes the ImageView on the UI thread
class WaitAndRefreshRunnable implements Runnable {

    final ImageClickListener listener;

    WaitAndRefreshRunnable(ImageClickListener imageClickListener) {
        listener = imageClickListener;
    }

    @Override
    public void run() {
        // wait() must be called while holding the lock's monitor, or it throws
        // IllegalMonitorStateException.
        synchronized (listener.lock) {
            try {
                listener.lock.wait();
            } catch (InterruptedException ignored) {
            }
            // An empty icon key means no icon to show, so the view is left unchanged.
            if (!listener.schedule.iconKey.equals("")) {
                listener.schedule.runOnUiThread(new SetImageRunnable(this));
            }
        }
    }
}
