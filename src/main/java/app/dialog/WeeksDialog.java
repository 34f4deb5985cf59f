/*
 * Asks whether there are one or two weeks and which week is current, using a left/right sticky
 * switch and a flip card. The answer is reported through isRightSelected() and isSwapped() for the
 * onOk callback to read. showWeeksDialog() sets the starting state from totalWeeks, currentWeek
 * and the stored "swapWeeks" preference. After that, the switch listener tracks rightSelected and
 * shows or hides the two-week content, and the swap button toggles swapWeeks together with the
 * card. Pressing OK runs onOk and then stores "askWeeks" as true. The context must be an Activity
 * for the inflater cast.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import eu.davidea.flipview.FlipView;
import io.ghyeok.stickyswitch.widget.StickySwitch;
import app.resources.PreferenceStore;
import theme.ThemeColors;

public class WeeksDialog {

    private Context context;
    private Runnable onOk;
    private String weekMessage;
    /**
     * Set only in the constructor; when true, the swap section is hidden on every call, whatever
     * totalWeeks is.
     */
    private boolean hideSwapLayout;
    /**
     * Both are written by the dialog's listeners and read by the getters, so callers should read
     * them in onOk, after the user has chosen.
     */
    private boolean swapWeeks, rightSelected;

    public WeeksDialog(Context context, boolean hideSwapLayoutWhenOne, String weekMessage) {
        this.context = context;
        this.hideSwapLayout = hideSwapLayoutWhenOne;
        this.weekMessage = weekMessage;
    }

    public boolean isRightSelected() {
        return rightSelected;
    }

    /**
     * The flag is written only from the OK button.
     */
    private void markWeeksAsked() {
        PreferenceStore.getPreferences(context).edit().putBoolean("askWeeks", true).apply();
    }

    public boolean isSwapped() {
        return swapWeeks;
    }

    public void setOnOk(Runnable onOk) {
        this.onOk = onOk;
    }

    /**
     * totalWeeks == 1 starts on the left (one-week) side; any other value starts on the right.
     * swapWeeks starts from the stored preference and is toggled by the swap button, but it is not
     * saved here.
     */
    public void showWeeksDialog(final int totalWeeks, final int currentWeek) {
        final ThemeColors theme = new ThemeColors(context);
        final Resources resources = SchoolUtils.getLocalizedResources(context);
        // Re-read on every call, so a toggle from an earlier run that was never saved is lost.
        swapWeeks = PreferenceStore.getPreferences(context).getBoolean("swapWeeks", false);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View content = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_weeks, null);
        builder.setView(content);

        // Holds the two-week part; both the switch listener and the start-up code below set its
        // visibility.
        final LinearLayout contentLayout = content.findViewById(R.id.content_layout);
        final TextView header = content.findViewById(R.id.header);
        final TextView askWeekMsg = content.findViewById(R.id.content);
        final TextView weekTwoMessage = content.findViewById(R.id.week_two_message);

        final TextView currentWeekTextView = content.findViewById(R.id.current_week_text);
        final TextView currentWeekText2View = content.findViewById(R.id.current_week_text_2);

        final FlipView flipLayout = content.findViewById(R.id.flip_layout);
        final Button swapWeeksButton = content.findViewById(R.id.button_swap_weeks);
        final View layoutSwapWeeks = content.findViewById(R.id.layout_swap_weeks);
        final StickySwitch toggleWeek = content.findViewById(R.id.group);

        // SDK_INT above 20 means API 21 and newer get the one and two drawables; older devices get
        // the _png variants.
        if (android.os.Build.VERSION.SDK_INT > 20) {
            toggleWeek.setLeftIcon(R.drawable.one);
            toggleWeek.setRightIcon(R.drawable.two);
        } else  {
            toggleWeek.setLeftIcon(R.drawable.one_png);
            toggleWeek.setRightIcon(R.drawable.two_png);
        }

        // Appends to the text the layout provides. Each call inflates a new layout, so each suffix
        // is added once per dialog.
        currentWeekTextView.setText(currentWeekTextView.getText().toString() + " 1");
        currentWeekText2View.setText(currentWeekText2View.getText().toString() + " 2");

        toggleWeek.setSliderBackgroundColor(theme.getSliderColor());
        toggleWeek.setSwitchColor(theme.getSwitchColor());

        LottieAnimationView animationView = content.findViewById(R.id.animation_view);
        animationView.loop(true);
        if (SchoolUtils.isAnimationsEnabled(context)) {
            animationView.playAnimation();
        }

        layoutSwapWeeks.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        swapWeeksButton.setOnClickListener(new View.OnClickListener() {
            private void toggleFlipView() {
                flipLayout.flip(!flipLayout.isFlipped());
            }

            @Override
            public void onClick(View view) {
                // Each press flips the flag and the card together; the flag stays in memory for
                // isSwapped().
                swapWeeks = !swapWeeks;

                toggleFlipView();
            }
        });

        header.setTextColor(theme.getTextColor());
        askWeekMsg.setTextColor(theme.getTextColor());
        weekTwoMessage.setTextColor(theme.getTextColor());
        currentWeekTextView.setTextColor(theme.getTextColor());
        currentWeekText2View.setTextColor(theme.getTextColor());
        swapWeeksButton.setTextColor(theme.getButtonTextColor());

        header.setTextSize(SchoolUtils.getFontSize(context, 13));
        askWeekMsg.setTextSize(SchoolUtils.getFontSize(context, 12));
        weekTwoMessage.setTextSize(SchoolUtils.getFontSize(context, 12));
        currentWeekTextView.setTextSize(SchoolUtils.getFontSize(context, 12));
        currentWeekText2View.setTextSize(SchoolUtils.getFontSize(context, 12));
        swapWeeksButton.setTextSize(SchoolUtils.getFontSize(context, 12));

        // hide 'switch week' UI
        LinearLayout swapWeeksLayout = content.findViewById(R.id.swap_weeks_layout);

        if (hideSwapLayout) {
            swapWeeksLayout.setVisibility(View.GONE);
        }

        weekTwoMessage.setText(weekMessage);

        toggleWeek.setOnSelectedChangeListener(new StickySwitch.OnSelectedChangeListener() {
            @Override
            public void onSelectedChange(StickySwitch.Direction direction, String s) {
                // LEFT means one week: the two-week content is hidden and rightSelected is false.
                // RIGHT shows the content and sets it true.
                if (direction == StickySwitch.Direction.LEFT) { // One Week
                    contentLayout.setVisibility(View.GONE);
                    rightSelected = false;
                } else if (direction == StickySwitch.Direction.RIGHT) { // Two Weeks
                    contentLayout.setVisibility(View.VISIBLE);
                    rightSelected = true;
                }
            }
        });

        // contentLayout is also hidden directly for the one-week start. In that mode, the card is
        // pre-flipped only when the stored swap preference is set. In two-week mode it depends on
        // currentWeek == 2 instead.
        if (totalWeeks == 1) {
            toggleWeek.setDirection(StickySwitch.Direction.LEFT, false);
            contentLayout.setVisibility(View.GONE);

            if (swapWeeks) {
                flipLayout.flip(true);
            }
        } else {
            toggleWeek.setDirection(StickySwitch.Direction.RIGHT, false);

            if (currentWeek == 2) {
                flipLayout.flip(true);
            }
        }

        builder.setPositiveButton(resources.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // onOk runs before markWeeksAsked. Closing with the back key runs neither, so
                // nothing is stored.
                if (onOk != null) {
                    onOk.run();
                }

                markWeeksAsked();
                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        // Only the positive button is recoloured, as the builder sets no negative button.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window dialogWindow = dialog.getWindow();

                Drawable bckg = resources.getDrawable(R.drawable.dialog_bg);
                bckg.setColorFilter(theme.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                dialogWindow.setBackgroundDrawable(bckg);

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getDialogButtonTextColor());
            }
        });

        // Touching outside cannot dismiss it, so OK or the back key are the only ways out.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
