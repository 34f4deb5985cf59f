/*
 * Shows every icon name known to IconResolver as a grid of three per row and reports the choice
 * through IconPickListener. show() fills the rows before the dialog appears, and applyIconLayout
 * sizes the icons once the window is shown. Clicking an icon reports its name and closes the
 * dialog, while the cancel button reports onCancel.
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
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import ui.IconResolver;
import theme.ThemeColors;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

public class AskIconDialog
{
	private Context context;
	private IconPickListener callback;
	private ThemeColors colors;

	public AskIconDialog(Context context, IconPickListener callback)
	{
		this.context = context;
		this.callback = callback;
	}

	private LinearLayout createRow()
	{
		LinearLayout ll = new LinearLayout(context);
		ll.setOrientation(LinearLayout.HORIZONTAL);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ll.setLayoutParams(lp);
		return ll;
	}

	private ImageView createIconView()
	{
		ImageView v = new ImageView(context);
		v.setClickable(true);
		v.setFocusable(true);
		v.setBackground(SchoolUtils.getSelectableBackground(context));
		v.setScaleType(ImageView.ScaleType.FIT_CENTER);
		v.setPadding(10, 10, 10, 10);

		return v;
	}

	/**
	 * The listener is told first, then the dialog closes.
	 */
	private void onIconClicked(String name, AlertDialog dialog,
							   View view)
	{
		callback.onIconSelected(name);
		dialog.cancel();
	}

	private void onCancelClicked(DialogInterface dialogInterface, int i)
	{
		callback.onCancel();
		dialogInterface.cancel();
	}

	public void show()
	{
		colors = new ThemeColors(context);
		final Resources r = SchoolUtils.getLocalizedResources(context);
		final IconResolver resolver = new IconResolver(r);

		AlertDialog.Builder builder = new AlertDialog.Builder(context);

		final View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_icon, null);
		builder.setView(view);

		final LinearLayout parentLinearLayout = view.findViewById(R.id.parent);
		// The first row is added before the loop, because each icon goes into the child at index
		// row.
		parentLinearLayout.addView(createRow());

		String[] icons = resolver.getIconNames();

		builder.setNegativeButton(r.getString(R.string.cancel),
				(dialogInterface, i) -> onCancelClicked(dialogInterface, i));

		// The dialog is created before the icons so that each click listener can capture it.
		final AlertDialog dialog = builder.create();

		int row = 0;
		int i = 0;
		for (int index = 0; index < icons.length; index++)
		{
			final String name = icons[index];

			ImageView icon = createIconView();
			int resId = resolver.getIconResource(name);
			icon.setImageResource(resId);
			icon.setOnClickListener(v -> onIconClicked(name, dialog, v));

			LinearLayout lrow = (LinearLayout) parentLinearLayout.getChildAt(row);
			lrow.addView(icon);

			// A new row is started after every third icon. Example: 7 icons give rows of 3, 3 and
			// 1; with 6 icons, the last added row stays empty.
			if (++i == 3)
			{
				row++;
				parentLinearLayout.addView(createRow());
				i = 0;
			}
		}

		// Sizing waits until the dialog is shown, because the window width is known only then.
		dialog.setOnShowListener(d -> applyIconLayout(dialog, r, parentLinearLayout, d));

		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	private void applyIconLayout(AlertDialog dialog, Resources r,
								 LinearLayout parentLinearLayout, DialogInterface d)
	{
		final Window dialogWindow = dialog.getWindow();

		Drawable backgroundDrawable = r.getDrawable(R.drawable.dialog_bg);
		backgroundDrawable.setColorFilter(colors.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
		dialogWindow.setBackgroundDrawable(backgroundDrawable);

		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(colors.getButtonTextColor());

		for (int i = 0; i < parentLinearLayout.getChildCount(); i++)
		{
			LinearLayout row = (LinearLayout) parentLinearLayout.getChildAt(i);
			for (int j = 0; j < row.getChildCount(); j++)
			{
				ImageView iv = (ImageView) row.getChildAt(j);
				LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) iv.getLayoutParams();
				// Each icon is square, a third of the window width less 10 pixels, with a fifth of
				// its size as padding. Example: a width of 900 gives 290 by 290 with 58 padding.
				lp.width = dialogWindow.getDecorView().getWidth() / 3 - 10;
				lp.height = dialogWindow.getDecorView().getWidth() / 3 - 10;
				lp.setMargins(0, 0, 0, 0);
				iv.setLayoutParams(lp);
				iv.setPadding(lp.width / 5, lp.height / 5, lp.width / 5, lp.height / 5);
			}
		}
	}

	/**
	 * An icon press calls onIconSelected with that icon's name; the cancel button calls onCancel.
	 */
	public interface IconPickListener
	{
		void onIconSelected(String name);

		void onCancel();
	}
}
