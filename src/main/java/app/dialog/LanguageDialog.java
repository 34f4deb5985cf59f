/*
 * Shows a language picker in a plain Dialog. A LanguageSelector fills the inflated container, and
 * the done button applies the picked language, runs the optional onDone callback and closes. Texts
 * and the background come from the Resources passed in, and colours from a ThemeColors built once
 * in the constructor. A looping animation plays only when SchoolUtils reports animations enabled.
 * The context must be an Activity for the inflater cast.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;
import app.language.ui.LanguageSelector;
import theme.ThemeColors;

public class LanguageDialog {
    private Context context;
    private ThemeColors theme;
    private Resources res;
    /**
     * Replaced on every show(), so it always refers to the selector of the most recent dialog.
     */
    private LanguageSelector languagePicker;
    private Runnable onDone = null;

    public LanguageDialog(Context context, Resources res) {
        this.context = context;
        this.res = res;
        theme = new ThemeColors(context);
    }

    public void setOnDone(Runnable onDone) {
        this.onDone = onDone;
    }

    public void show() {
        final Dialog dialog = new Dialog(context);
        View content = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_language, null);
        dialog.setContentView(content);
        RelativeLayout languagePickerLayout = content.findViewById(R.id.container);
        languagePicker = new LanguageSelector(context, languagePickerLayout);

        Button next = content.findViewById(R.id.doneButton);

        RelativeLayout buttonLayout = content.findViewById(R.id.button_layout);
        TextView text = content.findViewById(R.id.header);
        text.setTextSize(SchoolUtils.getFontSize(context, 13));
        text.setTextColor(theme.getTextColor());
        text.setText(res.getString(R.string.choose_language));

        LottieAnimationView animationView = content.findViewById(R.id.animation_view);
        // Looping is set up in every case; playAnimation runs only when animations are enabled,
        // otherwise the view stays still.
        animationView.loop(true);
        if (SchoolUtils.isAnimationsEnabled(context)) {
            animationView.playAnimation();
        }

        buttonLayout.getBackground().setColorFilter(theme.getButtonColor(), PorterDuff.Mode.SRC_ATOP);
        next.setTextColor(theme.getButtonTextColor());
        next.setText(res.getString(R.string.done));

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The language is applied before onDone, so onDone runs after the selector has
                // applied the choice.
                languagePicker.applyLanguage();

                if (onDone != null) {
                    onDone.run();
                }

                dialog.cancel();
            }
        });

        // The background drawable is taken from res and tinted with SRC_ATOP to the theme's dialog
        // colour once the window exists.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window dialogWindow = dialog.getWindow();
                Drawable bckg = res.getDrawable(R.drawable.dialog_bg);
                bckg.setColorFilter(theme.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                dialogWindow.setBackgroundDrawable(bckg);
            }
        });

        // Touching outside cannot close it; a back-key cancel skips both applyLanguage and onDone.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
