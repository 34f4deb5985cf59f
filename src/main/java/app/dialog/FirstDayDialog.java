/*
 * Asks which weekday starts the week and stores it as a Calendar weekday number under
 * first_day_of_week. The dialog shows the current setting in a text view and in a spinner of
 * localized day names; tapping the content text or the day text opens the spinner. OK saves the
 * chosen day, or Monday if no selection was reported, and runs onDone only in the first case. Both
 * buttons set the askFirstDay flag.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.PreferenceStore;
import theme.ThemeColors;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import java.util.Calendar;

public class FirstDayDialog
{
	private Context context;
	private Runnable onDone;

	public FirstDayDialog(Context context, Runnable onDone)
	{
		this.context = context;
		this.onDone = onDone;
	}

	public void show()
	{
		// Context related stuff
		final Resources resources = SchoolUtils.getLocalizedResources(context);
		ThemeColors colors = new ThemeColors(context);

		// Build the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		// The cast requires an Activity context.
		View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_first_day, null);
		builder.setView(view);

		// Header message; required text styling
		TextView message = view.findViewById(R.id.header);
		message.setText(resources.getString(R.string.first_day_of_week_header));
		message.setTextSize(SchoolUtils.getFontSize(context, 13));
		message.setTextColor(colors.getTextColor());

		// Content message; required text styling
		TextView content = view.findViewById(R.id.content);
		content.setText(resources.getString(R.string.first_day_of_week_content));
		content.setTextSize(SchoolUtils.getFontSize(context, 12));
		content.setTextColor(colors.getTextColor());

		// First day TextView
		final TextView day = view.findViewById(R.id.day);
		// Monday here is a placeholder; it is replaced below by the stored setting.
		day.setText(resources.getString(R.string.Monday));
		day.setTextSize(SchoolUtils.getFontSize(context, 12));
		day.setTextColor(colors.getTextColor());

		// Lottie animation
		final LottieAnimationView mAnimationView = ((LottieAnimationView) view.findViewById(R.id.animation_view));
		// The animation is set to loop but only plays when animations are enabled.
		mAnimationView.loop(true);
		if (SchoolUtils.isAnimationsEnabled(context))
			mAnimationView.playAnimation();

		// Apply the animation setting again after two seconds
		mAnimationView.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				mAnimationView.loop(true);
			}
		}, 2000);

		// Customize spinner
		final Spinner daySpinner = view.findViewById(R.id.spinner);
		daySpinner.getBackground().setColorFilter(colors.getTextColor(), PorterDuff.Mode.SRC_ATOP);

		final String[] dayArray = resources.getStringArray(R.array.days);
		ArrayAdapter spinnerArrayAdapter = new ArrayAdapter(context, R.layout.ghost_text, dayArray);
		spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		daySpinner.setAdapter(spinnerArrayAdapter);

		// Find actual first day
		String actualDay = SchoolUtils.getWeekdayName(PreferenceStore.getPreferences(context).getInt("first_day_of_week", Calendar.MONDAY), context);
		day.setText(actualDay);

		// Set current selection
		for (int i = 0; i < dayArray.length; i++)
			if (actualDay.equals(dayArray[i]))
			{
				daySpinner.setSelection(i);
				break;
			}

		content.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				daySpinner.performClick();
			}
		});

		day.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				daySpinner.performClick();
			}
		});

		// Save selection
		final int[] selection = { -1 };
		daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
		{
			@Override
			public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l)
			{
				// The day label mirrors the spinner item.
				String selectedDay = dayArray[i];
				day.setText(selectedDay);
				selection[0] = i;
			}

			@Override
			public void onNothingSelected(AdapterView<?> adapterView)
			{

			}
		});

		// Dialog buttons
		builder.setPositiveButton(resources.getString(R.string.ok), (dialogInterface, i) -> {

			// The index is mapped back to a weekday number through its label.
			if (selection[0] != -1)
			{
				int result = SchoolUtils.getWeekdayNumber(resources.getStringArray(R.array.days)[selection[0]], context);
				PreferenceStore.getPreferences(context).edit().putInt("first_day_of_week", result).apply();
				if (onDone != null)
					onDone.run();
			}
			else
				PreferenceStore.getPreferences(context).edit().putInt("first_day_of_week", Calendar.MONDAY).apply();

			// Mark this dialog as asked
			saveAskedFlag();

			dialogInterface.cancel();
		}).setNegativeButton(resources.getString(R.string.cancel), (dialogInterface, i) -> {
			// Cancel saves no day but still marks the question as asked.
			saveAskedFlag();
			dialogInterface.cancel();
		});
		AlertDialog dialog = builder.create();

		// Customize the dialog when it shows
		dialog.setOnShowListener(d2 -> {
			final Window dialogWindow = dialog.getWindow();

			Drawable backgroundDrawable = resources.getDrawable(R.drawable.dialog_bg);
			backgroundDrawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
			dialogWindow.setBackgroundDrawable(backgroundDrawable);

			dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(colors.getButtonTextColor());
			dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colors.getButtonTextColor());
		});

		// A touch outside the dialog does not close it.
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void saveAskedFlag()
	{
		PreferenceStore.getPreferences(context).edit().putBoolean("askFirstDay", true).apply();
	}
}
