/*
 * Asks for a whole number in an AlertDialog with a text field and plus and minus buttons. The
 * result is kept in the value field, which callers read through getValue() inside their callbacks.
 * min and max use -1 for "no limit". A range watcher clamps typed text into the bounds, and the
 * plus and minus buttons refuse steps past a bound with a warning toast. Next parses the field and
 * runs onNext only when it is not empty; otherwise it shows an error that reopens the dialog.
 * show() must run before any listener fires, because it sets the resources and theme fields they
 * use.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import es.dmoral.toasty.Toasty;
import theme.ThemeColors;

public class NumberInputDialog {
    /**
     * Starts at 5; -1 in this field makes show() leave the text field empty.
     */
    private int value = 5;
    /**
     * -1 means no bound on that side, so -1 itself cannot serve as a real limit.
     */
    private int min, max;
    private Context context;
    private String message;
    private ThemeColors theme;
    private Resources resources;
    private Runnable onNext;
    private Runnable onCancel;

    public NumberInputDialog(Context context, String message) {
        this.context = context;
        this.message = message;
        min = max = -1;
    }

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setOnCancel(Runnable onCancel) {
        this.onCancel = onCancel;
    }

    public void setOnNext(Runnable onNext) {
        this.onNext = onNext;
    }

    /**
     * Returns false when the field is empty. In that case it shows an error message, and closing
     * that message shows this dialog again with the same callbacks, value and bounds, so the
     * callbacks read the new answer through getValue().
     */
    private boolean checkNotEmpty(final EditText editText) {
        if (editText.getText().toString().length() == 0) {
            // reopens this dialog with the same settings once the error message is closed
            Runnable retry = new Runnable() {
                @Override
                public void run() {
                    // The setters write this instance's own fields back to themselves, so show()
                    // reuses the current callbacks and bounds. value is -1 here, set by the Next
                    // handler, so the reopened field starts empty.
                    NumberInputDialog numberInputDialog = NumberInputDialog.this;
                    numberInputDialog.setOnNext(onNext);
                    numberInputDialog.setOnCancel(onCancel);

                    numberInputDialog.setValue(value);
                    numberInputDialog.setMin(min);
                    numberInputDialog.setMax(max);

                    numberInputDialog.show();
                }
            };

            // resources is the field filled in by show(), so this works only after show() has run.
            MessageDialog messageDialog = new MessageDialog(context, resources.getString(R.string.empty_field_error));
            messageDialog.setOnCancel(retry);
            messageDialog.show();

            return false;
        }

        return true;
    }

    private TextWatcher createRangeWatcher(final EditText editText) {
        return new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            // The watcher removes itself before setText, so the rewrite does not call
            // onTextChanged again and recurse. It then re-adds itself and moves the cursor to the
            // end.
            private void updateText(int newValue) {
                editText.removeTextChangedListener(this);
                editText.setText(String.valueOf(newValue));
                editText.addTextChangedListener(this);
                editText.setSelection(editText.getText().toString().length());
            }

            @Override
            public void onTextChanged(CharSequence text, int start, int before, int count) {
                String valS = text.toString();

                if (valS.length() != 0) {
                    int val;
                    try {
                        val = Integer.valueOf(valS);
                    } catch (NumberFormatException e) {
                        // More digits than an int holds: above any max.
                        val = Integer.MAX_VALUE;
                    }

                    // Example with min 1 and max 10: typing "25" gives 25 > 10, so the text
                    // becomes "10" and value 10. Typing "0" gives 0 < 1, so the text becomes "1".
                    // The min check comes first, so at most one bound applies per change.
                    if (min != -1 && val < min) {  // too small
                        val = min;
                        updateText(val);
                    } else { // too big
                        if (max != -1 && val > max) {
                            val = max;
                            updateText(val);
                        }
                    }

                    value = val;
                } else {
                    // A cleared field reads as 0 while editing; the Next handler turns an empty
                    // field into -1 instead.
                    value = 0;
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        };
    }

    public void show() {
        resources = SchoolUtils.getLocalizedResources(context);
        theme = new ThemeColors(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View content = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_number, null);
        builder.setView(content);

        TextView dialogMessage = content.findViewById(R.id.message);
        dialogMessage.setTextSize(SchoolUtils.getFontSize(context, 12));
        dialogMessage.setTextColor(theme.getTextColor());
        dialogMessage.setText(message);

        final EditText editText = content.findViewById(R.id.number);
        editText.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        editText.setTextColor(theme.getButtonTextColor());
        editText.setTextSize(SchoolUtils.getFontSize(context, 13));

        editText.setText(value != -1 ? String.valueOf(value) : "");
        // The watcher is added after the initial setText, so the starting value itself is not
        // clamped.
        editText.addTextChangedListener(createRangeWatcher(editText));
        editText.setSelection(editText.getText().toString().length());

        final ImageButton plusButton = content.findViewById(R.id.button_plus);
        final ImageButton minusButton = content.findViewById(R.id.button_minus);

        final View plusButtonLayout = content.findViewById(R.id.layout_plus);
        final View minusButtonLayout = content.findViewById(R.id.layout_minus);

        plusButton.setColorFilter(theme.getButtonTextColor());
        minusButton.setColorFilter(theme.getButtonTextColor());

        plusButtonLayout.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        minusButtonLayout.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Example with max 10: value 9 steps to 10, but at 10 the next step would be 11 >
                // 10, so the toast shows the max instead. setText passes the new text through the
                // range watcher, which sets value again from it.
                if (max == -1 || (value + 1) <= max) {
                    value++;
                    editText.setText(String.valueOf(value));
                } else {
                    Toasty.warning(context, resources.getString(R.string.reached_max_number) + " " + String.valueOf(max),
                            Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same check against min: with min 1 and value 1 the step is refused and the toast
                // shows the min.
                if (min == -1 || (value - 1) >= min) {
                    value--;
                    editText.setText(String.valueOf(value));
                } else {
                    Toasty.warning(context, resources.getString(R.string.reached_min_number) + " " + String.valueOf(min),
                            Toast.LENGTH_SHORT, true).show();
                }
            }
        });

        builder.setPositiveButton(R.string.next, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // The text in the field at the moment of the click decides the result, not the
                // value field. Empty text becomes -1 so that checkNotEmpty can report it.
                String valS = editText.getText().toString();

                if (valS.length() > 0) {
                    value = Integer.valueOf(valS);
                } else {
                    value = -1;
                }

                if (checkNotEmpty(editText)) {
                    if (onNext != null) {
                        onNext.run();
                    }
                }

                // Runs whether or not the check passed, so on empty input this dialog closes while
                // the error message is shown.
                dialogInterface.cancel();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (onCancel != null) {
                    onCancel.run();
                }

                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window dialogWindow = dialog.getWindow();

                // The keyboard is requested for the number field once the dialog is on screen.
                InputFocus.showKeyboard(editText);

                Drawable bckg = resources.getDrawable(R.drawable.dialog_bg);
                bckg.setColorFilter(theme.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                dialogWindow.setBackgroundDrawable(bckg);

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getDialogButtonTextColor());
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getDialogButtonTextColor());
            }
        });

        // The back key can still cancel the dialog, and then onCancel does not run, since only the
        // negative button's handler calls it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
