/*
 * Lets the user choose how the homework list is filtered and saves the choice as a number under
 * filterHM: 1 for no filter, 2 for done, 3 for undone. show() reads the stored value to preselect
 * a radio button and styles the controls with theme colors. On OK it writes the value back and
 * runs confirmAction, while Cancel closes the dialog without saving or running it.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.core.widget.CompoundButtonCompat;

import app.resources.PreferenceStore;
import theme.ThemeColors;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

public class HomeworkFilterDialog
{
	private Context context;
	private Runnable confirmAction;

	public HomeworkFilterDialog(Context context, Runnable confirmAction)
	{
		this.context = context;
		this.confirmAction = confirmAction;
	}

	public void show()
	{
		// Context related stuff
		final Resources resources = SchoolUtils.getLocalizedResources(context);
		ThemeColors colors = new ThemeColors(context);

		// Build the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_homework_ask_filter, null);
		builder.setView(view);

		final SharedPreferences preferences = PreferenceStore.getPreferences(context);
		// The default of 1 preselects no filter when nothing has been stored yet.
		int filter = preferences.getInt("filterHM", 1);

		// Lottie animation
		LottieAnimationView mAnimationView = view.findViewById(R.id.animation_view);
		mAnimationView.loop(true);
		if (SchoolUtils.isAnimationsEnabled(context))
			mAnimationView.playAnimation();

		// Header message; required text styling
		TextView message = view.findViewById(R.id.header);
		message.setTextSize(SchoolUtils.getFontSize(context, 11));
		message.setTextColor(colors.getTextColor());

		// Possible choices
		final AppCompatRadioButton none = view.findViewById(R.id.button_no_filter);
		final AppCompatRadioButton undone = view.findViewById(R.id.button_undone);
		final AppCompatRadioButton done = view.findViewById(R.id.button_done);

		none.setTextColor(colors.getTextColor());
		none.setTextSize(SchoolUtils.getFontSize(context, 12));
		CompoundButtonCompat.setButtonTintList(none, ColorStateList.valueOf(colors.getTextColor()));

		undone.setTextColor(colors.getTextColor());
		undone.setTextSize(SchoolUtils.getFontSize(context, 12));
		CompoundButtonCompat.setButtonTintList(undone, ColorStateList.valueOf(colors.getTextColor()));

		done.setTextColor(colors.getTextColor());
		done.setTextSize(SchoolUtils.getFontSize(context, 12));
		CompoundButtonCompat.setButtonTintList(done, ColorStateList.valueOf(colors.getTextColor()));

		// Any other stored value leaves every button unchecked, and OK then saves 1 unless the
		// user picks one.
		switch (filter)
		{
			case 1:
				none.setChecked(true);
				break;
			case 2:
				done.setChecked(true);
				break;
			case 3:
				undone.setChecked(true);
				break;
		}

		// Dialog buttons
		builder.setPositiveButton(resources.getString(R.string.ok), (dialogInterface, i) -> {
			// Undone is tested before done, and with no button checked the result stays 1.
			// Example: choosing done saves 2.
			int result = 1;
			if (undone.isChecked())
				result = 3;
			else if (done.isChecked())
				result = 2;

			// apply() updates the in-memory preferences at once and writes to disk later, so
			// confirmAction already sees the new value.
			preferences.edit().putInt("filterHM", result).apply();

			confirmAction.run();
			dialogInterface.cancel();
		}).setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
			dialogInterface.cancel();
		});
		AlertDialog dialog = builder.create();

		// Customize the dialog when it shows
		dialog.setOnShowListener(d2 -> {
			final Window dialogWindow = dialog.getWindow();
			ThemeColors newColors = new ThemeColors(context);

			Drawable backgroundDrawable = resources.getDrawable(R.drawable.dialog_bg);
			backgroundDrawable.setColorFilter(newColors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
			dialogWindow.setBackgroundDrawable(backgroundDrawable);

			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(newColors.getButtonTextColor());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(newColors.getButtonTextColor());
		});

		dialog.show();
	}
}
