package com.flask.colorpicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/**
 * Stand-in for QuadFlask's ColorPickerView (com.flask.colorpicker), which no registry serves.
 * Instead of a colour wheel it offers a grid of colour swatches: one column for each of density
 * hues, rows from light to dark, and a last row of greys. A tap selects a swatch; a bar under the
 * grid shows the selected colour.
 */
public class ColorPickerView extends View {

    public enum WHEEL_TYPE {
        FLOWER
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int density = 8;
    private int[][] swatches;
    private int selectedColor = Color.WHITE;

    public ColorPickerView(Context context) {
        super(context);
        makeSwatches();
    }

    public void setDensity(int density) {
        this.density = Math.max(2, density);
        makeSwatches();
        requestLayout();
        invalidate();
    }

    public int getSelectedColor() {
        return selectedColor;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    /** Fills the grid: density columns of hues, density - 1 rows of tones, one row of greys. */
    private void makeSwatches() {
        swatches = new int[density][density];
        for (int column = 0; column < density; column++) {
            float hue = 360f * column / density;
            for (int row = 0; row < density - 1; row++) {
                // Tone runs from pale (low saturation) through the pure hue to dark (low value).
                float tone = (row + 1f) / density;
                float saturation = Math.min(1f, 2f * tone);
                float value = Math.min(1f, 2f * (1f - tone));
                swatches[row][column] = Color.HSVToColor(new float[]{hue, saturation, value});
            }
            int grey = Math.round(255f * (density - 1 - column) / (density - 1));
            swatches[density - 1][column] = Color.rgb(grey, grey, grey);
        }
    }

    private float cellSize() {
        return (float) (getWidth() - getPaddingLeft() - getPaddingRight()) / density;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = resolveSize((int) (280 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        float cell = (float) (width - getPaddingLeft() - getPaddingRight()) / density;
        int height = (int) (cell * (density + 1)) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = cellSize();
        float left = getPaddingLeft();
        float top = getPaddingTop();
        for (int row = 0; row < density; row++) {
            for (int column = 0; column < density; column++) {
                int color = swatches[row][column];
                float cx = left + (column + 0.5f) * cell;
                float cy = top + (row + 0.5f) * cell;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(color);
                canvas.drawCircle(cx, cy, cell * 0.4f, paint);
                // A faint ring, so that a swatch as light as the background still shows.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(1);
                paint.setColor(0x33000000);
                canvas.drawCircle(cx, cy, cell * 0.4f, paint);
                if (color == selectedColor) {
                    paint.setStyle(Paint.Style.STROKE);
                    paint.setStrokeWidth(cell * 0.08f);
                    paint.setColor(contrastOf(color));
                    canvas.drawCircle(cx, cy, cell * 0.25f, paint);
                }
            }
        }
        // The selected colour, which may be one not in the grid (the initial colour).
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(selectedColor);
        float barTop = top + density * cell + cell * 0.2f;
        canvas.drawRoundRect(left + cell * 0.1f, barTop, getWidth() - getPaddingRight() - cell * 0.1f,
                barTop + cell * 0.6f, cell * 0.3f, cell * 0.3f, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float cell = cellSize();
            int column = (int) ((event.getX() - getPaddingLeft()) / cell);
            int row = (int) ((event.getY() - getPaddingTop()) / cell);
            if (cell > 0 && row >= 0 && row < density && column >= 0 && column < density) {
                setSelectedColor(swatches[row][column]);
            }
        }
        return true;
    }

    private static int contrastOf(int color) {
        double luminance = 0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color);
        return luminance > 150 ? Color.BLACK : Color.WHITE;
    }
}
