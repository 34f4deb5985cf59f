package eu.davidea.flipview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Stand-in for davideas' FlipView (eu.davidea.flipview); its only served build is Java 21
 * bytecode, which this build's Java 17 cannot load. A FrameLayout whose first child is the front
 * and second child the rear; flip turns the card over to show one side or the other.
 */
public class FlipView extends FrameLayout {
    private static final long HALF_FLIP_MILLIS = 150;
    private boolean flipped;

    public FlipView(Context context) {
        this(context, null);
    }

    public FlipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        showSide();
    }

    public boolean isFlipped() {
        return flipped;
    }

    /** Shows the rear when showRear is true, the front when it is false. */
    public void flip(boolean showRear) {
        if (showRear == flipped) {
            return;
        }
        flipped = showRear;
        animate().cancel();
        if (!isLaidOut()) {
            // Nothing is on screen yet, so there is nothing to turn.
            setRotationY(0);
            showSide();
            return;
        }
        // Turns the card edge-on, swaps the sides and turns it back.
        animate().rotationY(90).setDuration(HALF_FLIP_MILLIS).withEndAction(() -> {
            showSide();
            setRotationY(-90);
            animate().rotationY(0).setDuration(HALF_FLIP_MILLIS);
        });
    }

    private void showSide() {
        if (getChildCount() < 2) {
            return;
        }
        getChildAt(0).setVisibility(flipped ? View.INVISIBLE : View.VISIBLE);
        getChildAt(1).setVisibility(flipped ? View.VISIBLE : View.INVISIBLE);
    }
}
