package state;

import android.widget.ImageView;

/**
 * Shows the done state on a homework row: its done overlay is opaque when the item is done and
 * invisible otherwise, as the row is first drawn.
 */
public class DoneStateListener {
    private ImageView doneImage;

    public DoneStateListener(ImageView doneImage) {
        this.doneImage = doneImage;
    }

    public void onDoneChanged(boolean done) {
        doneImage.setAlpha(done ? 1f : 0f);
    }
}
