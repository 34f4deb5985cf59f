/*
 * Reuses the duration dialog to ask for a clock time. The constructor swaps in an hour layout
 * before show(), zero input is accepted, and reopen() rebuilds this subclass so the hour layout is
 * kept after a failed check.
 */
package app.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalrilio.school.pro.R;

/**
 * A dialog to enter a precise hour and minute.
 */
public class AskHourDialog extends AskDurationDialog
{
	View contentView2;

	public AskHourDialog(Context context, String message)
	{
		super(context, message);
		// Replaces the layout the parent constructor inflated; the parent's show() then builds the
		// dialog around this view.
		contentView2 = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_hour, null);
		setContentView(contentView2);
	}

	@Override
	public void show()
	{
		super.show();
		// This runs after super.show(), which is where the colors are created.
		TextView dots = contentView2.findViewById(R.id.dots);
		dots.setTextColor(getColors().getTextColor());
	}

	@Override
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

			MessageDialog message = new MessageDialog(getContext(), getResources().getString(R.string.empty_field_error));
			message.setOnCancel(errorAction);
			message.show();

			return false;
		}
		return true;
	}

	@Override
	boolean isZeroInput(EditText hoursET, EditText minutesET)
	{
		// 00:00 is a valid time, so this check never rejects input.
		return false;
	}

	@Override
	void reopen()
	{
		AskHourDialog d = new AskHourDialog(getContext(), getMessage());
		// The confirmed values are copied back through setHour and setMinute, which also clear the
		// stored temporary flag.
		d.setNextAction(() -> { setHour(d.getHour()); setMinute(d.getMinute()); getNextAction().run(); });
		d.setCancelAction(getCancelAction());
		d.setHour(getHour());
		d.setMinute(getMinute());
		d.setMinHour(getMinHour());
		d.setMinMinute(getMinMinute());

		d.show();
	}
}
