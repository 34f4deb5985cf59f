package com.jalrilio.school.schedule;

// Runnable that waits on the lock, then refreshes the ImageView on the UI thread
class WaitAndRefreshRunnable implements Runnable {

    final ImageClickListener listener;
    // The picks counted when the image was tapped, before the grid opened.
    final int picks;

    WaitAndRefreshRunnable(ImageClickListener imageClickListener) {
        listener = imageClickListener;
        picks = imageClickListener.schedule.iconPicks;
    }

    @Override
    public void run() {
        // wait() must be called while holding the lock's monitor, or it throws
        // IllegalMonitorStateException.
        synchronized (listener.lock) {
            try {
                // A pick made before this thread got here is not waited for again.
                while (listener.schedule.iconPicks == picks) {
                    listener.lock.wait();
                }
            } catch (InterruptedException ignored) {
            }
            // An empty icon key means no icon to show, so the view is left unchanged.
            if (!listener.schedule.iconKey.equals("")) {
                listener.schedule.runOnUiThread(new SetImageRunnable(this));
            }
        }
    }
}
