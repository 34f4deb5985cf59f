/*
 * Asks the user for an hours-and-minutes duration in an AlertDialog built from an inflated layout,
 * and keeps the values in the hour and minute fields. The constructor inflates the view and may
 * preload a duration stored in preferences. show() fills both fields, attaches clamping watchers
 * and wires the buttons. On Next the typed text is stored, then checked for emptiness, an all-zero
 * value and a lower bound, in that order. Each failure shows a MessageDialog whose cancel calls
 * reopen(), which opens a fresh copy with the same values, limits and actions, and the next action
 * runs only when every check passes.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.resources.PreferenceStore;
import theme.ThemeColors;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

public class AskDurationDialog
{

	private Context context;
	private String message = "";

	private Runnable cancelAction;
	private Runnable nextAction;

	View contentView;

	private ThemeColors colors;

	/**
	 * Current duration. A value of -1 in either field means that field was left empty, and show()
	 * displays it as blank text. The defaults give 0 h 45 min unless loadTempDuration replaces
	 * them.
	 */
	private int hour = 0;
	private int minute = 45;

	private Resources resources;

	/**
	 * Mode tags passed to createWatcher, so one watcher class can clamp hours to 23 and minutes to
	 * 59.
	 */
	private final int hourMode = 1;
	private final int minuteMode = 2;

	/**
	 * Exclusive lower bound checked by validateRange. With both at -1, any non-negative entry
	 * passes.
	 */
	private int minHour = -1;
	private int minMinute = -1;

	/**
	 * The context must be an Activity, because the layout is inflated through the Activity's
	 * inflater and the cast fails otherwise.
	 */
	public AskDurationDialog(Context context, String message)
	{
		this.context = context;
		this.message = message;
		contentView = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_duration, null);
		// This runs after the field defaults, so a stored temporary duration overrides 0 h 45 min;
		// later calls to setHour or setMinute override it again.
		loadTempDuration();
	}

	/**
	 * Confirmation option
	 *
	 * @param nextAction The action to execute if user selects "Next"
	 */
	public void setNextAction(Runnable nextAction)
	{
		this.nextAction = nextAction;
	}

	/**
	 * Cancel button
	 *
	 * @param cancelAction The action to execute if user selects "cancel"
	 */
	public void setCancelAction(Runnable cancelAction)
	{
		this.cancelAction = cancelAction;
	}

	public void show()
	{
		// Resources and colors are created here rather than in the constructor, so validation and
		// reopen rely on show() having run first.
		resources = SchoolUtils.getLocalizedResources(context);
		colors = new ThemeColors(context);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setView(contentView);

		TextView messageView = contentView.findViewById(R.id.message);
		messageView.setTextSize(SchoolUtils.getFontSize(context, 12));
		messageView.setTextColor(colors.getTextColor());
		messageView.setText(message);

		EditText hoursEditText = contentView.findViewById(R.id.hours);
		hoursEditText.getBackground().setColorFilter(colors.getEditTextLineColor(), PorterDuff.Mode.SRC_ATOP);
		hoursEditText.setTextColor(colors.getEditTextColor());
		hoursEditText.setTextSize(SchoolUtils.getFontSize(context, 13));

		if (hour != -1)
			hoursEditText.setText(String.valueOf(hour));
		else
			hoursEditText.setText("");
		// The cursor goes to the end of the prefilled number so that typing appends to it.
		hoursEditText.setSelection(hoursEditText.getText().toString().length());

		EditText minutesEditText = contentView.findViewById(R.id.minutes);
		minutesEditText.getBackground().setColorFilter(colors.getEditTextLineColor(), PorterDuff.Mode.SRC_ATOP);
		minutesEditText.setTextColor(colors.getEditTextColor());
		minutesEditText.setTextSize(SchoolUtils.getFontSize(context, 13));

		if (minute != -1)
			minutesEditText.setText(String.valueOf(minute));
		else
			minutesEditText.setText("");
		minutesEditText.setSelection(minutesEditText.getText().toString().length());

		// The watchers are added after the initial setText, so prefilling neither triggers
		// clamping nor overwrites hour and minute.
		hoursEditText.addTextChangedListener(createWatcher(hourMode, hoursEditText));
		minutesEditText.addTextChangedListener(createWatcher(minuteMode, minutesEditText));

		TextView hoursTextView = contentView.findViewById(R.id.hours_text);
		hoursTextView.setTextColor(colors.getTextColor());
		hoursTextView.setTextSize(SchoolUtils.getFontSize(context, 12));

		TextView minutesTextView = contentView.findViewById(R.id.minutes_text);
		minutesTextView.setTextColor(colors.getTextColor());
		minutesTextView.setTextSize(SchoolUtils.getFontSize(context, 12));

		builder.setPositiveButton(R.string.next, (d, w) -> {
			// The typed values are stored before validation, so reopen() can carry them into the
			// new dialog even when a check fails.
			String hour = hoursEditText.getText().toString();
			String minute = minutesEditText.getText().toString();

			if (hour.length() > 0)
				setHourValue(Integer.valueOf(hour));
			else
				setHourValue(-1);

			if (minute.length() > 0)
				setMinuteValue(Integer.valueOf(minute));
			else
				setMinuteValue(-1);

			// validateNotEmpty must run first because the later checks parse the text and
			// Integer.valueOf throws on an empty string. isZeroInput returns true for bad
			// input, hence the negation. Short-circuiting means at most one error message is
			// shown.
			if (validateNotEmpty(hoursEditText, minutesEditText))
				if (!isZeroInput(hoursEditText, minutesEditText))
					if (validateRange(hoursEditText, minutesEditText))
						if (nextAction != null)
							nextAction.run();

			// The dialog closes whether or not the checks passed; after a failed check, a new
			// instance is opened through the error dialog instead.
			d.cancel();
		}).setNegativeButton(R.string.cancel, (d, w) -> {
			if (cancelAction != null)
				cancelAction.run();
			d.cancel();
		});
		AlertDialog dialog = builder.create();

		// Styling runs on show because the window and its buttons exist only from then on.
		dialog.setOnShowListener(d2 -> {
			Window dialogWindow = dialog.getWindow();
			// The keyboard is raised on the hours field first, then focus moves to the first empty
			// field, if there is one.
			InputFocus.showKeyboard(hoursEditText);

			InputFocus.focusFirstEmptyField(new View[] { hoursEditText, minutesEditText });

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

	/**
	 * Builds a watcher bound to one field, with mode picking the upper limit. Example: typing 7
	 * after 4 in the hours field gives 47, which is replaced by 23 and stored as the hour.
	 */
	private TextWatcher createWatcher(int mode, EditText editText)
	{
		TextWatcher watcher;

		watcher = new TextWatcher()
		{
			@Override
			public void afterTextChanged(Editable editable)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence charSequence, int i, int i2, int i3)
			{
			}

			@Override
			public void onTextChanged(CharSequence charSequence, int i, int i2, int i3)
			{
				String input = charSequence.toString();
				int time = 0;

				// An empty field leaves the stored value unchanged; the Next button is what turns
				// empty text into -1.
				if (input.length() != 0)
				{
					time = Integer.valueOf(input);

					if (mode == hourMode)
					{
						if (time > 23)
						{
							time = 23;
							setClampedText(time);
						}
						setHourValue(time);
					}
					else if (mode == minuteMode)
					{
						if (time > 59)
						{
							time = 59;
							setClampedText(time);
						}
						setMinuteValue(time);
					}
				}
			}

			// The watcher is detached while the text is rewritten, because otherwise setText would
			// call onTextChanged again from inside itself.
			private void setClampedText(int value)
			{
				editText.removeTextChangedListener(this);
				editText.setText(String.valueOf(value));
				editText.addTextChangedListener(this);
				editText.setSelection(editText.getText().toString().length());
			}
		};

		return watcher;
	}

	public int getHour()
	{
		return hour;
	}

	/**
	 * The public setters also clear the stored temporary-duration flag, so later dialogs stop
	 * preloading it. The private setHourValue and setMinuteValue only change the field.
	 */
	public void setHour(int hour)
	{
		this.hour = hour;
		clearTempFlag();
	}

	public int getMinute()
	{
		return minute;
	}

	public void setMinute(int minute)
	{
		this.minute = minute;
		clearTempFlag();
	}


	private void setHourValue(int hour)
	{
		this.hour = hour;
	}

	private void setMinuteValue(int minute)
	{
		this.minute = minute;
	}

	public void setMinHour(int minHour)
	{
		this.minHour = minHour;
	}

	public void setMinMinute(int minMinute)
	{
		this.minMinute = minMinute;
	}

	public int getMinHour()
	{
		return minHour;
	}

	public int getMinMinute()
	{
		return minMinute;
	}

	/**
	 * Passes only when the entry is strictly later than minHour:minMinute. Example with 1 and 30:
	 * 1:30 fails, while 1:31 and 2:00 pass. Both fields must be non-empty, which the earlier check
	 * in the caller ensures.
	 */
	boolean validateRange(EditText hoursET, EditText minutesET)
	{
		int hoursInput = Integer.valueOf(hoursET.getText().toString());
		int minutesInput = Integer.valueOf(minutesET.getText().toString());

		boolean result = hoursInput > minHour || (hoursInput == minHour && minutesInput > minMinute);

		if (!result)
		{
			// Display error message
			Runnable errorAction = new Runnable()
			{
				@Override
				public void run()
				{
					reopen();
				}
			};

			// Closing this message reopens the duration dialog with the values typed so far.
			MessageDialog message = new MessageDialog(getContext(), getResources().getString(R.string.enter_correct_hour));
			message.setOnCancel(errorAction);
			message.show();
		}

		return result;
	}

	/**
	 * Validate whether the edit texts has inputs
	 *
	 * @return If the hours and minutes EditTexts aren't empty, return true
	 */
	boolean validateNotEmpty(EditText hoursET, EditText minutesET)
	{
		if (hoursET.getText().toString().length() == 0 || minutesET.getText().toString().length() == 0)
		{
			// Display error message

			Runnable errorAction = new Runnable()
			{
				@Override
				public void run()
				{
					reopen();
				}
			};

			MessageDialog message = new MessageDialog(context, resources.getString(R.string.empty_field_error));
			message.setOnCancel(errorAction);
			message.show();

			return false;
		}
		return true;
	}

	/**
	 * Validate whether both EditTexts contain 0
	 *
	 * @return If the hours and minutes EditTexts are both 0, return true
	 */
	boolean isZeroInput(EditText hoursET, EditText minutesET)
	{
		// Only 0 h 0 min is rejected; for example, 0 h 5 min passes.
		boolean result = Integer.valueOf(hoursET.getText().toString()) == 0 && Integer.valueOf(minutesET.getText().toString()) == 0;

		if (result)
		{
			// Display error message
			Runnable errorAction = new Runnable()
			{
				@Override
				public void run()
				{
					reopen();
				}
			};

			MessageDialog message = new MessageDialog(context, resources.getString(R.string.zero_input_error));
			message.setOnCancel(errorAction);
			message.show();
		}

		return result;
	}

	/**
	 * Reopen this dialog again<br />
	 * Used when the user enters invalid input
	 */
	void reopen()
	{
		// Builds a separate instance. Its next action copies the confirmed values back into this
		// one before running the original next action, so callers reading getHour and getMinute
		// here see the final result.
		AskDurationDialog duration = new AskDurationDialog(context, message);
		duration.setCancelAction(cancelAction);
		duration.setNextAction(() -> { hour = duration.getHour(); minute = duration.getMinute(); nextAction.run(); });
		// These setters run after construction, so the carried values override any preloaded
		// temporary duration and clear its flag.
		duration.setHour(hour);
		duration.setMinute(minute);
		duration.setMinHour(minHour);
		duration.setMinMinute(minMinute);
		duration.show();
	}

	Context getContext()
	{
		return context;
	}

	Runnable getCancelAction()
	{
		return cancelAction;
	}

	Runnable getNextAction()
	{
		return nextAction;
	}

	Resources getResources()
	{
		return resources;
	}

	String getMessage()
	{
		return message;
	}

	ThemeColors getColors()
	{
		return colors;
	}

	/**
	 * Lets a subclass swap in another layout. It must be called before show(), which reads
	 * contentView.
	 */
	void setContentView(View contentView)
	{
		this.contentView = contentView;
	}

	// Restore a temporarily stored duration from the preferences

	private void loadTempDuration()
	{
		// Hour and minute are replaced only when the tempDurationSet flag is true, falling back to
		// 0 and 40 if a key is missing.
		SharedPreferences prefs = PreferenceStore.getPreferences(context);
		if (prefs.getBoolean("tempDurationSet", false))
		{
			hour = prefs.getInt("tempDurationHour", 0);
			minute = prefs.getInt("tempDurationMinute", 40);
		}
	}

	private void clearTempFlag()
	{
		PreferenceStore.getPreferences(context).edit().putBoolean("tempDurationSet", false).apply();
	}

}
