/*
 * Offers two reminder pickers: a list of preset lead times shown as radio buttons, and a custom
 * dialog that takes a count and a unit from a spinner. The current reminder decides which preset
 * starts checked and what the custom dialog is prefilled with. Every choice is reported through
 * Callback, and confirming a custom value also replaces the stored reminder. Two flags guard
 * re-entry: selectionSent lets the options dialog report at most one selection, and
 * customDialogShowing keeps a second custom dialog from opening. The context must be an Activity,
 * because both dialogs cast it to get a layout inflater.
 */
package app.calendar2;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import model.EventReminder;

import java.util.ArrayList;
import java.util.Collections;

import theme.ThemeColors;

class ReminderDialogs {

    /**
     * Reminder that seeds both dialogs; null means no reminder is set. onCustomConfirmed replaces
     * it, so a later custom dialog is prefilled with the value last confirmed.
     */
    private EventReminder reminder;
    private Context context;
    private Resources resources;
    private ThemeColors themeColors;
    private Callback callback;

    /**
     * Set when the custom dialog opens and cleared by its cancel or dismiss listener; while set,
     * showCustomDialog returns at once.
     */
    private boolean customDialogShowing = false;
    /**
     * Becomes true after the first onReminderSelected from the options dialog and is never reset,
     * so later taps on this instance send nothing and can no longer open the custom dialog.
     */
    private boolean selectionSent = false;

    /**
     * Receives the outcome. onReminderSelected may get a null reminder if a clicked id matches no
     * case in selectOption.
     */
    interface Callback {
        void onReminderSelected(EventReminder eventReminder);

        void onReminderRemoved();

        void onDialogDismissed();
    }

    ReminderDialogs(Context context, Resources resources, ThemeColors themeColors, Callback callback, EventReminder reminder) {
        this.context = context;
        this.resources = resources;
        this.themeColors = themeColors;
        this.callback = callback;
        this.reminder = reminder;
    }

    /**
     * Builds the preset list, checks the button that matches the current reminder, styles the
     * buttons from the theme and wires each click to selectOption.
     */
    void showOptionsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_edit_notification, null);
        builder.setView(dialogView);

        TextView header = dialogView.findViewById(R.id.header);
        AppCompatRadioButton noNotificationButton = dialogView.findViewById(R.id.button_no);
        AppCompatRadioButton inTimeButton = dialogView.findViewById(R.id.button_in_time);
        AppCompatRadioButton minutes5Button = dialogView.findViewById(R.id.button_5_minutes);
        AppCompatRadioButton minutes10Button = dialogView.findViewById(R.id.button_10_minutes);
        AppCompatRadioButton minutes15Button = dialogView.findViewById(R.id.button_15_minutes);
        AppCompatRadioButton minutes30Button = dialogView.findViewById(R.id.button_30_minutes);
        AppCompatRadioButton hours1Button = dialogView.findViewById(R.id.button_1_hour);
        AppCompatRadioButton hours2Button = dialogView.findViewById(R.id.button_2_hours);
        AppCompatRadioButton day1Button = dialogView.findViewById(R.id.button_1_day);
        AppCompatRadioButton week1Button = dialogView.findViewById(R.id.button_1_week);
        AppCompatRadioButton month1Button = dialogView.findViewById(R.id.button_1_month);
        AppCompatRadioButton customButton = dialogView.findViewById(R.id.button_custom);

        // A null reminder shows as the "no notification" choice.
        if (reminder == null) {
            noNotificationButton.setChecked(true);
        } else {
            // Units: 0 in time, 1 minutes, 2 hours, 3 days, 4 weeks, 5 months
            switch (reminder.getUnit()) {
                case 0:
                    inTimeButton.setChecked(true);
                    break;

                case 1:
                    // Only the exact preset counts get their own button; any other count falls
                    // back to the custom button. For example, 20 minutes checks custom.
                    if (reminder.getCount() == 5) {
                        minutes5Button.setChecked(true);
                    } else if (reminder.getCount() == 10) {
                        minutes10Button.setChecked(true);
                    } else if (reminder.getCount() == 15) {
                        minutes15Button.setChecked(true);
                    } else if (reminder.getCount() == 30) {
                        minutes30Button.setChecked(true);
                    } else {
                        customButton.setChecked(true);
                    }
                    break;

                case 2:
                    if (reminder.getCount() == 1) {
                        hours1Button.setChecked(true);
                    } else if (reminder.getCount() == 2) {
                        hours2Button.setChecked(true);
                    } else {
                        customButton.setChecked(true);
                    }
                    break;

                case 3:
                    if (reminder.getCount() == 1) {
                        day1Button.setChecked(true);
                    } else {
                        customButton.setChecked(true);
                    }
                    break;

                case 4:
                    if (reminder.getCount() == 1) {
                        week1Button.setChecked(true);
                    } else {
                        customButton.setChecked(true);
                    }
                    break;

                case 5:
                    if (reminder.getCount() == 1) {
                        month1Button.setChecked(true);
                    } else {
                        customButton.setChecked(true);
                    }
                    break;

                // A unit outside 0 to 5 also shows as custom.
                default:
                    customButton.setChecked(true);
                    break;
            }
        }

        // Styling and disabling in selectOption both use this list, so a new button must be added
        // here as well as to the layout.
        ArrayList<AppCompatRadioButton> buttons  = new ArrayList<>();
        Collections.addAll(buttons, noNotificationButton, inTimeButton, minutes5Button, minutes10Button, minutes15Button,
                minutes30Button, hours1Button, hours2Button, day1Button, week1Button, month1Button, customButton);

        for (AppCompatRadioButton button : buttons) {
            button.setTextSize(SchoolUtils.getFontSize(context, 12));
            button.setTextColor(themeColors.getTextColor());
            androidx.core.widget.CompoundButtonCompat.setButtonTintList(button, ColorStateList.valueOf(themeColors.getTextColor()));
        }

        header.setTextColor(themeColors.getTextColor());
        header.setTextSize(SchoolUtils.getFontSize(context, 13));

        // The dialog is created before the listeners are attached so that the click lambdas can
        // capture it and cancel it.
        final AlertDialog alertDialog = builder.create();

        for (AppCompatRadioButton button : buttons) {
            button.setOnClickListener(v ->
                    onOptionClicked(buttons, alertDialog, v));
        }

        // Both dismissal and cancellation end in onDialogDismissed.
        alertDialog.setOnDismissListener(dialog ->
                onOptionDismissed(dialog));

        alertDialog.setOnCancelListener(dialog ->
                onOptionCancelled(dialog));

        // The window background is set on show, once the dialog's window is in place.
        alertDialog.setOnShowListener(dialog ->
                applyDialogBackground(alertDialog, dialog));

        alertDialog.show();
    }

    private void onOptionClicked(ArrayList<AppCompatRadioButton> buttonList, AlertDialog alertDialog, View view) {
        selectOption(view.getId(), buttonList, alertDialog);
    }

    private void onOptionDismissed(DialogInterface dialog) {
        callback.onDialogDismissed();
    }

    private void onOptionCancelled(DialogInterface dialog) {
        callback.onDialogDismissed();
    }

    /**
     * Tints the shared dialog background with the theme background colour using SRC_ATOP, so the
     * drawable's shape is kept and only its colour changes.
     */
    private void applyDialogBackground(AlertDialog alertDialog, DialogInterface dialog) {
        Window dialogWindow = alertDialog.getWindow();
        Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
        drawable.setColorFilter(themeColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        dialogWindow.setBackgroundDrawable(drawable);
    }

    /**
     * Maps the tapped button id to a reminder as (count, unit) and reports it. For example, "1
     * hour" becomes EventReminder(1, 2). Every button is made unclickable first, so further taps
     * are ignored while the dialog waits to close.
     */
    private void selectOption(int buttonId, ArrayList<AppCompatRadioButton> buttonList, AlertDialog alertDialog) {
        boolean customDialogOpened = false;
        EventReminder eventReminder = null;
        for (AppCompatRadioButton button : buttonList) {
            button.setClickable(false);
        }

        switch (buttonId) {
            // Removal is reported and the dialog closes after a delay. The early return skips
            // onReminderSelected and leaves selectionSent unchanged.
            case R.id.button_no:
                callback.onReminderRemoved();
                new Handler().postDelayed(alertDialog::cancel, 400);
                return;

            case R.id.button_in_time:
                eventReminder = new EventReminder(0, 0);
                break;

            case R.id.button_5_minutes:
                eventReminder = new EventReminder(5, 1);
                break;

            case R.id.button_10_minutes:
                eventReminder = new EventReminder(10, 1);
                break;

            case R.id.button_15_minutes:
                eventReminder = new EventReminder(15, 1);
                break;

            case R.id.button_30_minutes:
                eventReminder = new EventReminder(30, 1);
                break;

            case R.id.button_1_hour:
                eventReminder = new EventReminder(1, 2);
                break;

            case R.id.button_2_hours:
                eventReminder = new EventReminder(2, 2);
                break;

            case R.id.button_1_day:
                eventReminder = new EventReminder(1, 3);
                break;

            case R.id.button_1_week:
                eventReminder = new EventReminder(1, 4);
                break;

            case R.id.button_1_month:
                eventReminder = new EventReminder(1, 5);
                break;

            // Custom opens the second dialog only if no selection has been sent yet. It reports
            // nothing here; the report comes from onCustomConfirmed.
            case R.id.button_custom:
                if (!selectionSent) {
                    showCustomDialog();
                    customDialogOpened = true;
                }
                break;

            default:
                break;
        }

        // Only the first non-custom selection is passed on. An unknown id reaches this point with
        // eventReminder still null.
        if (!customDialogOpened && !selectionSent) {
            callback.onReminderSelected(eventReminder);
            selectionSent = true;
        }

        // Close at once when the custom dialog was opened, otherwise after a short delay
        if (customDialogOpened) {
            alertDialog.cancel();
        } else {
            // The 400 ms delay leaves the new check mark visible briefly before the dialog closes.
            new Handler().postDelayed(alertDialog::cancel, 400);
        }
    }

    /**
     * Builds the count-and-unit dialog. The guard flag is set before anything is built, and only
     * the custom dialog's cancel or dismiss listener clears it.
     */
    private void showCustomDialog() {
        if (customDialogShowing) {
            return;
        }

        customDialogShowing = true;

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        View dialogView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_edit_notification_custom, null);
        builder.setView(dialogView);

        TextView header = dialogView.findViewById(R.id.header);
        EditText editText = dialogView.findViewById(R.id.input);
        TextView textEnd = dialogView.findViewById(R.id.text);
        Spinner spinner = dialogView.findViewById(R.id.param_spinner);

        header.setTextSize(SchoolUtils.getFontSize(context, 13));
        editText.setTextSize(SchoolUtils.getFontSize(context, 12));
        textEnd.setTextSize(SchoolUtils.getFontSize(context, 12));

        header.setTextColor(themeColors.getTextColor());
        editText.setTextColor(themeColors.getTextColor());
        textEnd.setTextColor(themeColors.getTextColor());

        String minutesText = resources.getString(R.string.minutes_before);
        String hoursText = resources.getString(R.string.hours_before);
        String daysText = resources.getString(R.string.days_before);
        String weeksText = resources.getString(R.string.weeks_before);
        String monthsText = resources.getString(R.string.months_before);
        // The array order fixes the mapping between spinner position and unit: position p stands
        // for unit p + 1, from minutes at 0 to months at 4.
        String[] unitTexts = {minutesText, hoursText, daysText, weeksText, monthsText};

        // The getView override styles only the closed spinner's text; the dropdown rows keep the
        // default dropdown layout.
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, unitTexts) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView v = (TextView) super.getView(position, convertView, parent);
                v.setTextSize(SchoolUtils.getFontSize(context, 12));
                v.setTextColor(themeColors.getTextColor());
                return v;
            }
        };
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);
        spinner.setSelection(0);

        // Prefills from the current reminder. For example, a reminder of 3 weeks (count 3, unit 4)
        // selects position 3 and puts "3" in the field. Unit 0 leaves the spinner on minutes and
        // shows count 0.
        if (reminder != null) {
            if (reminder.getUnit() == 1) {
                spinner.setSelection(0);
            } else if (reminder.getUnit() == 2) {
                spinner.setSelection(1);
            } else if (reminder.getUnit() == 3) {
                spinner.setSelection(2);
            } else if (reminder.getUnit() == 4) {
                spinner.setSelection(3);
            } else if (reminder.getUnit() == 5) {
                spinner.setSelection(4);
            }
            editText.setText(String.valueOf(reminder.getCount()));
        }

        // Puts the cursor after any prefilled digits.
        editText.setSelection(editText.getText().toString().length());

        builder.setNegativeButton(resources.getString(R.string.cancel), ReminderDialogs::cancelDialog)
                .setPositiveButton(resources.getString(R.string.ok), (dialog, which) ->
                        onCustomConfirmed(spinner, editText, dialog, which));

        final AlertDialog dialog = builder.create();
        // Asks for the soft keyboard to appear when the dialog shows, so the count can be typed at
        // once.
        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);

        editText.addTextChangedListener(new TextWatcher() {
            // Is false only during the setText("99") call, so that the nested change event is not
            // processed again.
            boolean processChanges = true;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (processChanges) {
                    String text = s.toString();
                    // An empty field disables OK and dims it to half opacity, so confirming always
                    // has text to parse.
                    if (text.length() == 0) {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
                    } else {
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(true);
                        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(1f);
                        // Values above 99 are replaced with 99. The flag is cleared first, so the
                        // nested call from setText is the one that is skipped.
                        if (Integer.parseInt(text) > 99) {
                            processChanges = false;
                            editText.setText("99");
                        }
                    }
                } else processChanges = true;
            }

            public void afterTextChanged(Editable s) {
            }
        });

        // Only the buttons or the back key can close this dialog, not a touch outside it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(dialogInterface -> onCustomCancelled(dialogInterface));
        dialog.setOnDismissListener(dialogInterface -> onCustomDismissed(dialogInterface));

        dialog.setOnShowListener(dialogInterface -> styleCustomDialog(dialog, dialogInterface));
        // AlertDialog buttons are only available from getButton once the dialog has been shown, so
        // the initial OK state is set after show.
        dialog.show();
        // With no count prefilled, OK waits for one, as after the field is emptied.
        if (editText.getText().length() == 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setEnabled(false);
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setAlpha(0.5f);
        }
    }

    /**
     * Turns spinner position p into unit p + 1 and reads the typed count. A count of 0 forces unit
     * 0, meaning in time; for example, position 1 with "0" gives EventReminder(0, 0). The result
     * is stored as the current reminder and reported. selectionSent is not touched here.
     */
    private void onCustomConfirmed(Spinner spinner, EditText editText, DialogInterface dialog, int which) {
        int units = 0;
        if (spinner.getSelectedItemPosition() == 0) {
            units = 1;
        } else if (spinner.getSelectedItemPosition() == 1) {
            units = 2;
        } else if (spinner.getSelectedItemPosition() == 2) {
            units = 3;
        } else if (spinner.getSelectedItemPosition() == 3) {
            units = 4;
        } else if (spinner.getSelectedItemPosition() == 4) {
            units = 5;
        }

        int count = Integer.parseInt(editText.getText().toString());

        if (count == 0) {
            units = 0;
        }

        reminder = new EventReminder(count, units);

        callback.onReminderSelected(reminder);
        dialog.cancel();
    }

    /**
     * Static handler for the negative button. It cancels the dialog, which runs onCustomCancelled.
     */
    private static void cancelDialog(DialogInterface d, int p) {
        d.cancel();
    }

    /**
     * Clearing the flag here and on dismiss lets the custom dialog open again, whichever way it
     * closed.
     */
    private void onCustomCancelled(DialogInterface dialogInterface) {
        customDialogShowing = false;
    }

    private void onCustomDismissed(DialogInterface dialogInterface) {
        customDialogShowing = false;
    }

    /**
     * Same background tint as the options dialog, plus the accent colour on OK and Cancel; this
     * runs on show, once the buttons exist.
     */
    private void styleCustomDialog(AlertDialog dialog, DialogInterface dialogInterface) {
        Window dialogWindow = dialog.getWindow();
        Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
        drawable.setColorFilter(themeColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        dialogWindow.setBackgroundDrawable(drawable);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(themeColors.getAccentColor());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(themeColors.getAccentColor());
    }
}
