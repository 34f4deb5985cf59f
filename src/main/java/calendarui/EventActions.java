/*
 * Shows a small themed dialog for a tapped calendar event, with its title and begin time. The
 * positive, neutral and negative buttons call onOpen, onDelete and onCancel on the listener.
 * setActionListener must be called before a button is tapped, because the handlers call the
 * listener directly. dismiss needs an earlier show, since that is where the dialog is created.
 */
package calendarui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.customViews.DateTextView;
import com.jalrilio.school.pro.R;

import model.CalendarEvent;
import theme.ThemeColors;

/**
 * The small dialog shown when an event is tapped in the calendar: its title and begin, with the
 * buttons open, delete and cancel, which go to the listener.
 */
public class EventActions {
    /**
     * Each method belongs to one button: positive opens, neutral deletes and negative cancels.
     */
    public interface ActionListener {
        void onOpen();

        void onDelete();

        void onCancel();
    }

    private final Context context;
    private final Resources resources;
    private final ThemeColors theme;
    private ActionListener listener;
    /**
     * Each call to show builds a new dialog, and dismiss and applyTheme act on the latest one.
     */
    private AlertDialog dialog;

    public EventActions(Context context, Resources resources, ThemeColors theme) {
        this.context = context;
        this.resources = resources;
        this.theme = theme;
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void show(CalendarEvent event) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_event_actions, null);
        TextView header = view.findViewById(R.id.header);
        DateTextView begin = view.findViewById(R.id.text);

        header.setText(event.getTitle());
        header.setTextColor(theme.getTextColor());
        header.setTextSize(SchoolUtils.getFontSize(context, 13));
        // DateTextView renders the begin as a medium date followed by the HH:mm time.
        begin.setDate(event.getBeginTime());
        begin.setTextColor(theme.getAccentColor());
        begin.setTextSize(SchoolUtils.getFontSize(context, 11));

        dialog = new AlertDialog.Builder(context)
                .setView(view)
                .setPositiveButton(resources.getString(R.string.open), (d, which) -> listener.onOpen())
                .setNeutralButton(resources.getString(R.string.delete), (d, which) -> listener.onDelete())
                .setNegativeButton(resources.getString(R.string.cancel), (d, which) -> listener.onCancel())
                .create();
        // The theme is applied on show, because getButton returns the buttons only after the
        // dialog is shown.
        dialog.setOnShowListener(d -> applyTheme());
        dialog.show();
    }

    /**
     * This works only after show, because the dialog field is null until then.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    private void applyTheme() {
        Drawable background = resources.getDrawable(R.drawable.dialog_bg);
        // The window takes the theme background colour, and all three buttons take the accent
        // colour.
        background.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        dialog.getWindow().setBackgroundDrawable(background);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(theme.getAccentColor());
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).setTextColor(theme.getAccentColor());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(theme.getAccentColor());
    }
}
