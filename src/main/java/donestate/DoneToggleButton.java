package donestate;

import android.widget.ImageButton;

import com.jalrilio.school.pro.R;

/**
 * The done button of the homework details dialog: the done mark, full when the item is done and
 * faint when it is not, fading between the two when animated.
 */
public class DoneToggleButton {
    private ImageButton button;

    public DoneToggleButton(ImageButton button) {
        this.button = button;
        button.setImageResource(R.drawable.done);
    }

    public void setDone(boolean done, boolean animate) {
        float alpha = done ? 1f : 0.3f;
        if (animate)
            button.animate().alpha(alpha).setDuration(200);
        else
            button.setAlpha(alpha);
    }
}
