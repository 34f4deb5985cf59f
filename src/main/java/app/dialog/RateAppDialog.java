/*
 * Asks the user to rate the app, with a Rate button in the layout plus Remind later and Cancel
 * dialog buttons. All state lives in shared preferences: rateAppShown marks a final answer, and
 * rateAppShowPosition is a threshold. The threshold grows by 3 every time the dialog is shown and
 * by 3 more when Remind later is pressed. Rate opens the app's store listing, and Rate and Cancel
 * both set rateAppShown.
 */
package app.dialog;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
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

public class RateAppDialog {

  private Context context;

  public RateAppDialog(Context context) {
    this.context = context;
  }

  public void show() {
    final Resources r = SchoolUtils.getLocalizedResources(context);
    final ThemeColors colors = new ThemeColors(context);
    // One preferences handle is captured here and shared by all the listeners below.
    final SharedPreferences sp = PreferenceStore.getPreferences(context);

    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    // The cast requires context to be an Activity and throws ClassCastException otherwise.
    LayoutInflater inflater = ((Activity) context).getLayoutInflater();
    View dialogView = inflater.inflate(R.layout.dialog_rate_app, null);
    alertDialogBuilder.setView(dialogView);

    LottieAnimationView lottieAnimationView = dialogView.findViewById(R.id.animation_view);
    lottieAnimationView.loop(true);
    lottieAnimationView.setAnimation(R.raw.stars);
    if (SchoolUtils.isAnimationsEnabled(context)) {
      lottieAnimationView.playAnimation();
    } else {
      lottieAnimationView.setImageResource(R.drawable.star);
    }

    TextView textView = dialogView.findViewById(R.id.message);
    textView.setTextSize(SchoolUtils.getFontSize(context, 12));
    textView.setTextColor(colors.getTextColor());

    textView = dialogView.findViewById(R.id.header);
    textView.setTextSize(SchoolUtils.getFontSize(context, 13));
    textView.setTextColor(colors.getTextColor());

    final Button button = dialogView.findViewById(R.id.button);
    button.setTextSize(SchoolUtils.getFontSize(context, 12));
    button.setTextColor(colors.getButtonTextColor());

    RelativeLayout buttonLayout = dialogView.findViewById(R.id.button_layout);
    Drawable buttonBg = buttonLayout.getBackground();
    buttonBg.setColorFilter(colors.getButtonColor(), PorterDuff.Mode.SRC_ATOP);

    alertDialogBuilder.setPositiveButton(r.getString(R.string.remind_later),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // With nothing stored yet, onShow reads the default 5 and writes 8, and this handler
            // then reads 8 and writes 11. One Remind later therefore moves the threshold 6 past
            // its old value.
            int rateAppShowPosition = sp.getInt("rateAppShowPosition", 5);
            sp.edit().putInt("rateAppShowPosition", rateAppShowPosition + 3).apply();
            dialog.cancel();
          }
        }).setNegativeButton(r.getString(R.string.cancel),
        new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int id) {
            // Cancel is treated as a final answer, the same as rating.
            sp.edit().putBoolean("rateAppShown", true).apply();
            dialog.cancel();
          }
        });

    final AlertDialog dialog = alertDialogBuilder.create();

    button.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Uses the running app's own package name, so the store link targets the installed build.
        String packageName = getContext(RateAppDialog.this).getPackageName();
        // Falls back to the web store page when no market app can handle the link
        try {
          getContext(RateAppDialog.this).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
        } catch (ActivityNotFoundException e) {
          getContext(RateAppDialog.this).startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
        }
        // The flag is written only after a store intent starts. If the web fallback also finds no
        // handler, its exception leaves the method before this line.
        sp.edit().putBoolean("rateAppShown", true).apply();
        dialog.cancel();
      }
    });

    dialog.setOnShowListener(new DialogInterface.OnShowListener() {
      @Override
      public void onShow(DialogInterface dialog1) {
        // Counting here means every display advances the threshold by 3, whichever button is
        // chosen afterwards.
        int rateAppShowPosition = sp.getInt("rateAppShowPosition", 5);
        sp.edit().putInt("rateAppShowPosition", rateAppShowPosition + 3).apply();

        Window window = dialog.getWindow();
        Drawable drawable = r.getDrawable(R.drawable.dialog_bg);
        drawable.setColorFilter(colors.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(drawable);

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(colors.getDialogButtonTextColor());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(colors.getDialogButtonTextColor());
      }
    });

    // Tapping outside does not close the dialog; the back key can still cancel it without writing
    // either preference.
    dialog.setCanceledOnTouchOutside(false);

    dialog.show();
  }

  static Context getContext(RateAppDialog rateAppDialog) {
    return rateAppDialog.context;
  }

}
