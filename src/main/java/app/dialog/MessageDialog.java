/*
 * Shows a themed alert with one message, an optional looping Lottie animation and an OK button.
 * Callers set the animation resource and cancel callback before show(), which builds, styles and
 * displays the dialog. show() keeps the created AlertDialog in a field so the show listener can
 * reach it. Pressing OK cancels the dialog, and the cancel listener then runs the optional
 * onCancel runnable.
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
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import theme.ThemeColors;

public class MessageDialog {

  private Context context;
  private String message;
  /**
   * Records whether setAnimationRes was called, so setAnimation is only applied when a resource
   * was actually supplied.
   */
  private boolean hasAnimation = false;
  private Runnable onCancel;
  private AlertDialog dialog;
  private int animationRes;

  public MessageDialog(Context context, String message) {
    this.context = context;
    this.message = message;
  }

  public void setAnimationRes(int animationRes) {
    this.animationRes = animationRes;
    this.hasAnimation = true;
  }

  public void setOnCancel(Runnable onCancel) {
    this.onCancel = onCancel;
  }

  public void show() {
    final Resources r = SchoolUtils.getLocalizedResources(context);
    final ThemeColors colors = new ThemeColors(context);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    // The cast requires context to be an Activity; any other Context throws ClassCastException
    // here.
    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.dialog_message, null);
    alertDialogBuilder.setView(dialogView);

    TextView textView = dialogView.findViewById(R.id.message);
    textView.setText(message);
    textView.setTextSize(SchoolUtils.getFontSize(context, 12));
    textView.setTextColor(colors.getTextColor());

    LottieAnimationView lottieAnimationView = dialogView.findViewById(R.id.animation_view);
    lottieAnimationView.loop(true);
    if (hasAnimation) {
      lottieAnimationView.setAnimation(animationRes);
    }
    // Looping is set either way, but playback starts only when animations are enabled; otherwise
    // the animation view stays still.
    if (SchoolUtils.isAnimationsEnabled(context)) {
      lottieAnimationView.playAnimation();
    }

    alertDialogBuilder.setPositiveButton(r.getString(R.string.ok),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // Cancel is used rather than dismiss, so pressing OK also goes through the cancel
            // listener and runs onCancel.
            dialog.cancel();
          }
        });

    dialog = alertDialogBuilder.create();

    // The window background and button color are applied in onShow because the window decor and
    // the positive button are only available once the dialog is shown.
    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog) {
        Window window = getDialog(MessageDialog.this).getWindow();
        Drawable drawable = r.getDrawable(R.drawable.dialog_bg);
        drawable.setColorFilter(colors.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(drawable);

        getDialog(MessageDialog.this).getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colors.getDialogButtonTextColor());
      }
    });

    dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        // onCancel is read when the cancel happens, so a callback set after show() still runs; a
        // null callback is skipped.
        if (MessageDialog.getOnCancel(MessageDialog.this) != null) {
          MessageDialog.getOnCancel(MessageDialog.this).run();
        }
      }
    });

    dialog.show();
  }

  /**
   * Package-level accessors that let the anonymous listeners read this instance's fields.
   */
  static AlertDialog getDialog(MessageDialog messageDialog) {
    return messageDialog.dialog;
  }

  static Runnable getOnCancel(MessageDialog messageDialog) {
    return messageDialog.onCancel;
  }
}
