package ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.jalrilio.school.SchoolUtils;

import theme.ThemeColors;

/**
 * A one-time tip shown beside a view: below it by default, above it with Gravity.TOP. A tap on the
 * tip closes it; a tap outside closes it too unless it is not cancelable.
 */
public class TipPopup {
    private final Context context;
    private final String text;
    private final View anchor;
    private int gravity = Gravity.BOTTOM;
    private boolean cancelable = true;

    public TipPopup(Context context, String text, View anchor) {
        this.context = context;
        this.text = text;
        this.anchor = anchor;
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }

    public void show() {
        ThemeColors theme = new ThemeColors(context);
        TextView view = new TextView(context);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        view.setPadding(padding, padding, padding, padding);
        view.setText(text);
        view.setTextColor(theme.getButtonTextColor());
        view.setTextSize(SchoolUtils.getFontSize(context, 12));

        final PopupWindow popup = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        popup.setBackgroundDrawable(new ColorDrawable(theme.getButtonColor()));
        popup.setOutsideTouchable(cancelable);
        view.setOnClickListener(v -> popup.dismiss());
        // The anchor may not be attached to its window yet when a screen starts.
        anchor.post(() -> {
            if (anchor.getWindowToken() == null) return;
            if (gravity == Gravity.TOP) {
                view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
                popup.showAsDropDown(anchor, 0, -anchor.getHeight() - view.getMeasuredHeight());
            } else {
                popup.showAsDropDown(anchor);
            }
        });
    }
}
