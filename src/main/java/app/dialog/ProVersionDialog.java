/*
 * Shows a themed upgrade dialog that lists features and has a large custom button whose role
 * depends on the pro flag. When pro is false, the button opens the upgrade promotion and a Cancel
 * dialog button is added. When pro is true, the custom button reads OK and only closes the dialog.
 * Both buttons store proVersionShown=true in shared preferences before closing. setPro must be
 * called before show(), because the flag is read while the view is built.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import app.resources.PreferenceStore;
import theme.ThemeColors;

public class ProVersionDialog {

  private Context context;
  /**
   * Defaults to false, which gives the upgrade variant with the Cancel button.
   */
  private boolean pro = false;

  public ProVersionDialog(Context context) {
    this.context = context;
  }

  public void setPro(boolean pro) {
    this.pro = pro;
  }

  public void show() {
    final Resources r = SchoolUtils.getLocalizedResources(context);
    final ThemeColors colors = new ThemeColors(context);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    // The cast requires context to be an Activity and throws ClassCastException otherwise.
    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.dialog_pro_version, null);
    alertDialogBuilder.setView(dialogView);

    LottieAnimationView lottieAnimationView = (LottieAnimationView) dialogView.findViewById(R.id.animation_view);
    lottieAnimationView.loop(true);
    if (SchoolUtils.isAnimationsEnabled(context)) {
      lottieAnimationView.playAnimation();
    } else {
      // With animations off, a static image replaces the looping animation.
      lottieAnimationView.setImageResource(R.drawable.upgrade);
    }

    TextView textView = (TextView) dialogView.findViewById(R.id.header);
    textView.setTextSize(SchoolUtils.getFontSize(context, 13));
    textView.setTextColor(colors.getTextColor());

    TextView adsText = (TextView) dialogView.findViewById(R.id.ads_text);
    adsText.setTextSize(SchoolUtils.getFontSize(context, 12));
    adsText.setTextColor(colors.getTextColor());

    TextView widgetsText = (TextView) dialogView.findViewById(R.id.widgets_text);
    widgetsText.setTextSize(SchoolUtils.getFontSize(context, 12));
    widgetsText.setTextColor(colors.getTextColor());

    TextView shortcutsText = (TextView) dialogView.findViewById(R.id.shortcuts_text);
    shortcutsText.setTextSize(SchoolUtils.getFontSize(context, 12));
    shortcutsText.setTextColor(colors.getTextColor());

    TextView fastText = (TextView) dialogView.findViewById(R.id.fast_text);
    fastText.setTextSize(SchoolUtils.getFontSize(context, 12));
    fastText.setTextColor(colors.getTextColor());

    final Button button = (Button) dialogView.findViewById(R.id.button);
    button.setTextSize(SchoolUtils.getFontSize(context, 12));
    button.setTextColor(colors.getButtonTextColor());
    // In the non-pro variant the button keeps whatever text the layout defines.
    if (pro) {
      button.setText(r.getString(R.string.ok));
    }

    RelativeLayout buttonLayout = (RelativeLayout) dialogView.findViewById(R.id.button_layout);
    // Tints the button's backing layout with the theme button color; SRC_ATOP keeps the drawable's
    // shape and alpha and replaces its color.
    Drawable buttonBg = buttonLayout.getBackground();
    buttonBg.setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

    // The dialog's own Cancel button is added only in the non-pro variant. It also stores
    // proVersionShown, so dismissing the dialog counts as having seen it.
    if (!pro) {
      alertDialogBuilder.setPositiveButton(r.getString(R.string.cancel),
          new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
              PreferenceStore.getPreferences(context).edit().putBoolean("proVersionShown", true).apply();
              dialog.cancel();
            }
          });
    }

    final AlertDialog dialog = alertDialogBuilder.create();

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        PreferenceStore.getPreferences(context).edit().putBoolean("proVersionShown", true).apply();
        // In pro mode the button only stores the flag and closes the dialog.
        if (!pro) {
          SchoolUtils.showSchoolProAd(context);
        }
        dialog.cancel();
      }
    });

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog1) {
        Window window = dialog.getWindow();
        Drawable drawable = r.getDrawable(R.drawable.dialog_bg);
        drawable.setColorFilter(colors.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(drawable);

        if (!pro) {
          // -1 is DialogInterface.BUTTON_POSITIVE. It is styled only in the non-pro case, because
          // otherwise no positive button was added and getButton would return null.
          dialog.getButton(-1).setTextColor(colors.getDialogButtonTextColor());
        }
      }
    });

    // Tapping outside does not close the dialog. The back key can still cancel it, and that path
    // stores no proVersionShown flag.
    dialog.setCanceledOnTouchOutside(false);

    dialog.show();
  }

}
