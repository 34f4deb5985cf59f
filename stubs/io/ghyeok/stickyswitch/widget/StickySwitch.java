package io.ghyeok.stickyswitch.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

/**
 * Stand-in for GwonHyeok's StickySwitch (io.ghyeok.stickyswitch), which no registry serves. A
 * two-sided switch: a rounded track with an icon at each end and a knob under the selected one.
 * A tap moves the knob to the other side; every change of side is told to the listener.
 */
public class StickySwitch extends View {

    public enum Direction {
        LEFT, RIGHT
    }

    public interface OnSelectedChangeListener {
        void onSelectedChange(Direction direction, String text);
    }

    private static final long ANIMATION_MILLIS = 250;

    private final Paint sliderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint switchPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private Drawable leftIcon;
    private Drawable rightIcon;
    private Direction direction = Direction.LEFT;
    /** Where the knob is drawn: 0 at the left end, 1 at the right end. */
    private float knobPosition;
    private ValueAnimator animator;
    private OnSelectedChangeListener listener;

    public StickySwitch(Context context) {
        this(context, null);
    }

    public StickySwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        sliderPaint.setColor(0xFFE0E0E0);
        switchPaint.setColor(0xFF2196F3);
        setClickable(true);
    }

    public void setLeftIcon(int drawableRes) {
        leftIcon = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setRightIcon(int drawableRes) {
        rightIcon = ContextCompat.getDrawable(getContext(), drawableRes);
        invalidate();
    }

    public void setSliderBackgroundColor(int color) {
        sliderPaint.setColor(color);
        invalidate();
    }

    public void setSwitchColor(int color) {
        switchPaint.setColor(color);
        invalidate();
    }

    public void setOnSelectedChangeListener(OnSelectedChangeListener listener) {
        this.listener = listener;
    }

    /** Selects a side, moving the knob there (sliding when animate is set), and tells the listener. */
    public void setDirection(Direction direction, boolean animate) {
        this.direction = direction;
        float target = direction == Direction.LEFT ? 0f : 1f;
        if (animator != null) {
            animator.cancel();
        }
        if (animate) {
            animator = ValueAnimator.ofFloat(knobPosition, target);
            animator.setDuration(ANIMATION_MILLIS);
            animator.addUpdateListener(animation -> {
                knobPosition = (float) animation.getAnimatedValue();
                invalidate();
            });
            animator.start();
        } else {
            knobPosition = target;
            invalidate();
        }
        if (listener != null) {
            // The listener always gets an empty string as the text in this stub, whereas
            // StickySwitch passes the text label of the selected side.
            listener.onSelectedChange(direction, "");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        setDirection(direction == Direction.LEFT ? Direction.RIGHT : Direction.LEFT, true);
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (120 * density), widthMeasureSpec),
                resolveSize((int) (48 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        track.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        canvas.drawRoundRect(track, height / 2, height / 2, sliderPaint);

        // The knob and the icons sit in circles of the track's height at either end.
        float radius = height / 2;
        float leftX = track.left + radius;
        float rightX = track.right - radius;
        float centerY = track.centerY();
        canvas.drawCircle(leftX + (rightX - leftX) * knobPosition, centerY, radius * 0.9f, switchPaint);
        drawIcon(canvas, leftIcon, leftX, centerY, radius * 0.55f);
        drawIcon(canvas, rightIcon, rightX, centerY, radius * 0.55f);
    }

    private static void drawIcon(Canvas canvas, Drawable icon, float centerX, float centerY, float halfSize) {
        if (icon == null) {
            return;
        }
        icon.setBounds((int) (centerX - halfSize), (int) (centerY - halfSize),
                (int) (centerX + halfSize), (int) (centerY + halfSize));
        icon.draw(canvas);
    }
}
