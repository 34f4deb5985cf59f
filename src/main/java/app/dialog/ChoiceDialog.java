/*
 * Shows a two-button choice: a message and two custom buttons inflated from a layout, coloured by
 * ThemeColors and sized by SchoolUtils font sizes. The caller passes in the texts, may set a
 * Runnable for each button, then calls show(). Each click runs that button's Runnable, if any, and
 * then cancels the dialog. The handlers read the callback fields at click time, so setters called
 * after show() still take effect. The context must be an Activity, because show() casts it to
 * reach the layout inflater.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;
import theme.ThemeColors;

public class ChoiceDialog {
    private Context context;
    private String message, option1Text, option2Text;
    /**
     * Either may stay null; the click handler then only closes the dialog.
     */
    private Runnable onButton1, onButton2;

    public ChoiceDialog(Context context, String message, String option1Text, String option2Text) {
        this.context = context;
        this.message = message;
        this.option1Text = option1Text;
        this.option2Text = option2Text;
    }

    public void setOnButton1(Runnable onButton1) {
        this.onButton1 = onButton1;
    }

    public void setOnButton2(Runnable onButton2) {
        this.onButton2 = onButton2;
    }

    public void show() {
        final Resources resources = SchoolUtils.getLocalizedResources(context);
        final ThemeColors theme = new ThemeColors(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        // Throws ClassCastException if context is not an Activity, for example an application
        // context.
        View content = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_choose_option, null);
        builder.setView(content);

        TextView dialogMessage = content.findViewById(R.id.message);
        dialogMessage.setTextSize(SchoolUtils.getFontSize(context, 12));
        dialogMessage.setTextColor(theme.getTextColor());
        dialogMessage.setText(message);

        final Button button1 = content.findViewById(R.id.button1);
        button1.setTextColor(theme.getButtonTextColor());
        button1.setTextSize(SchoolUtils.getFontSize(context, 12));
        // String.valueOf turns a null label into the text "null" instead of throwing.
        button1.setText(String.valueOf(option1Text));

        final Button button2 = content.findViewById(R.id.button2);
        button2.setTextColor(theme.getButtonTextColor());
        button2.setTextSize(SchoolUtils.getFontSize(context, 12));
        button2.setText(String.valueOf(option2Text));

        final View buttonLayout1 = content.findViewById(R.id.layout1);
        final View buttonLayout2 = content.findViewById(R.id.layout2);

        // SRC_ATOP tints only the drawn pixels of each background, so the button shape stays and
        // only its colour becomes the theme's button colour.
        buttonLayout1.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        buttonLayout2.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

        final AlertDialog dialog = builder.create();

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before cancel(), while the dialog is still on screen; if it
                // throws, cancel() is not reached.
                if (onButton1 != null) {
                    onButton1.run();
                }

                dialog.cancel();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButton2 != null) {
                    onButton2.run();
                }

                dialog.cancel();
            }
        });

        // Styling happens in onShow because the window and the AlertDialog's own buttons are set
        // up by then.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window dialogWindow = dialog.getWindow();
                Drawable bckg = resources.getDrawable(R.drawable.dialog_bg);
                bckg.setColorFilter(theme.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                dialogWindow.setBackgroundDrawable(bckg);

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getDialogButtonTextColor());
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getDialogButtonTextColor());
            }
        });

        // Touching outside no longer closes it, but the back key can still cancel it, and then
        // neither callback runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
