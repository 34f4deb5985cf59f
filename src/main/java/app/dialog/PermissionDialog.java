/*
 * Shows a message with a Lottie animation and positive and negative AlertDialog buttons; each
 * button runs its Runnable and then closes the dialog. The two constructors differ only in whether
 * onNegative is given; without it the negative button just closes. An animation resource passed to
 * setAnimation() before show() replaces the view's animation. Playback starts only when
 * SchoolUtils reports animations enabled. The context must be an Activity for the inflater cast.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;
import theme.ThemeColors;

public class PermissionDialog {
    private Runnable onPositive, onNegative;
    private String message, positiveText, negativeText;
    private Context context;
    /**
     * Records whether setAnimation() was called, since animationRes has no value that means unset.
     */
    private boolean hasAnimation = false;
    private int animationRes;

    public PermissionDialog(Context context, String message, String positiveText, String negativeText, Runnable onPositive) {
        this.context = context;
        this.message = message;
        this.onPositive = onPositive;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public PermissionDialog(Context context, String message, String positiveText, String negativeText, Runnable onPositive, Runnable onNegative) {
        this.context = context;
        this.message = message;
        this.onPositive = onPositive;
        this.onNegative = onNegative;
        this.positiveText = positiveText;
        this.negativeText = negativeText;
    }

    public void setAnimation(int res) {
        animationRes = res;
        hasAnimation = true;
    }

    public void show() {
        final ThemeColors theme = new ThemeColors(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        View content = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_permission, null);
        builder.setView(content);

        TextView dialogMessage = content.findViewById(R.id.textView);
        dialogMessage.setTextSize(SchoolUtils.getFontSize(context, 12));
        dialogMessage.setTextColor(theme.getTextColor());
        dialogMessage.setText(message);

        LottieAnimationView animationView = content.findViewById(R.id.animation_view);
        animationView.loop(true);

        // Without a call to setAnimation(), the view keeps whatever the inflated layout gives it.
        if (hasAnimation) {
            animationView.setAnimation(animationRes);
        }

        if (SchoolUtils.isAnimationsEnabled(context)) {
            animationView.playAnimation();
        }

        builder.setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // onPositive runs without a null check, so both constructors need a non-null
                // onPositive. A null one throws when the button is pressed, and the dialog stays
                // open.
                onPositive.run();
                dialogInterface.cancel();
            }
        }).setNegativeButton(negativeText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                // onNegative is null after the five-argument constructor, which is why this guard
                // is needed.
                if (onNegative!= null) {
                    onNegative.run();
                }

                dialogInterface.cancel();
            }
        });

        final AlertDialog dialog = builder.create();

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window dialogWindow = dialog.getWindow();

                // Localized resources are fetched here, at show time, for the dialog background
                // drawable.
                Resources resources = SchoolUtils.getLocalizedResources(context);
                Drawable bckg = resources.getDrawable(R.drawable.dialog_bg);
                bckg.setColorFilter(theme.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                dialogWindow.setBackgroundDrawable(bckg);

                dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getDialogButtonTextColor());
                dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getDialogButtonTextColor());
            }
        });

        // Touches outside are ignored, but the back key still cancels without running either
        // callback.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }
}
