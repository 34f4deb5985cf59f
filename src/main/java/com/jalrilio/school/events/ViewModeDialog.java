/*
 * Shows a themed AlertDialog with four radio buttons for the calendar view type, pre-checks the
 * type passed in, and reports the picked type, 1 to 4, through ViewModeListener. show() builds and
 * stores the dialog that onClick later closes, so show must run before any click. After a click,
 * the listener is called at once and the dialog is cancelled 400 ms later.
 */
package com.jalrilio.school.events;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import java.util.ArrayList;
import java.util.Collections;

import theme.ThemeColors;

@SuppressWarnings("ConstantConditions")
class ViewModeDialog implements View.OnClickListener {
    interface ViewModeListener {
        void onViewModeSelected(int viewType);
    }

    private Context context;
    private ThemeColors theme;
    private Resources resources;
    private ViewModeListener listener;
    private AlertDialog dialog;

    /**
     * The type shown when the dialog opens. A value outside 1 to 4 leaves every button unchecked.
     */
    private int viewMode;

    ViewModeDialog(Context context, ThemeColors theme, Resources resources,
                   int viewMode, ViewModeListener listener) {
        this.context = context;
        this.theme = theme;
        this.resources = resources;
        this.viewMode = viewMode;
        this.listener = listener;
    }

    @SuppressLint("InflateParams")
    public void show() {
        // The context must be an Activity, because its layout inflater is used to build the dialog
        // body.
        final Activity activity = (Activity) context;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        final View dialogLayout = activity.getLayoutInflater().inflate(R.layout.dialog_choose_event_view_mode,
                null);
        builder.setView(dialogLayout);

        final TextView header = dialogLayout.findViewById(R.id.header);

        final LottieAnimationView lottie = dialogLayout.findViewById(R.id.animation_view);
        final AppCompatRadioButton b_day = dialogLayout.findViewById(R.id.button_day);
        final AppCompatRadioButton b_3_days = dialogLayout.findViewById(R.id.button_3_days);
        final AppCompatRadioButton b_week = dialogLayout.findViewById(R.id.button_week);
        final AppCompatRadioButton b_month = dialogLayout.findViewById(R.id.button_month);

        ArrayList<AppCompatRadioButton> buttons = new ArrayList<>();
        Collections.addAll(buttons, b_day, b_3_days, b_week, b_month);
        // Each button gets the same font size, text colour and tint, and sends its click to this
        // object's onClick.
        for (AppCompatRadioButton button : buttons) {
            button.setTextSize(SchoolUtils.getFontSize(context, 12));
            button.setTextColor(theme.getTextColor());
            button.setOnClickListener(this);
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(button,
                    ColorStateList.valueOf(theme.getTextColor()));
        }
        header.setTextSize(SchoolUtils.getFontSize(context, 13));
        header.setTextColor(theme.getTextColor());

        // Looping is always turned on, but the animation plays only when animations are enabled in
        // the app.
        lottie.loop(true);
        if (SchoolUtils.isAnimationsEnabled(context)) {
            lottie.playAnimation();
        }

        switch (viewMode) {
            case 1:
                b_day.setChecked(true);
                break;
            case 2:
                b_3_days.setChecked(true);
                break;
            case 3:
                b_week.setChecked(true);
                break;
            case 4:
                b_month.setChecked(true);
                break;
        }

        dialog = builder.create();
        // The themed background is set once the dialog is showing, so its window exists; the
        // colour filter paints the shared dialog shape in the theme's background colour.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialog) {
                Window window = ViewModeDialog.this.dialog.getWindow();
                Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
                drawable.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(drawable);
            }
        });

        dialog.show();
    }

    @Override
    public void onClick(View view) {
        // The numbers sent here, 1 day, 2 three days, 3 week and 4 month, must match the cases in
        // ViewModeController.setViewMode. Clicks from any other view send nothing but still close
        // the dialog.
        switch (view.getId()) {
            case R.id.button_day:
                listener.onViewModeSelected(1);
                break;
            case R.id.button_3_days:
                listener.onViewModeSelected(2);
                break;
            case R.id.button_week:
                listener.onViewModeSelected(3);
                break;
            case R.id.button_month:
                listener.onViewModeSelected(4);
                break;
        }

        // Close the dialog after a short delay.
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                dismissDialog();
            }
        }, 400);
    }

    private void dismissDialog() {
        dialog.cancel();
    }
}
