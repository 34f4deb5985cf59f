/*
 * Shows the long breaks stored in LongBreakDatabase in a RecyclerView inside an AlertDialog, and
 * edits them there. Adding a break chains two dialogs: askLessonAfter picks the lesson the break
 * follows, then askBreakDuration reads the length and writes the break. Deleting comes back from
 * LongBreakAdapter through onDelete. After each change, reloadBreaks refills the shared breaks
 * list from the database and refreshes the adapter and the empty hint. showBreaksDialog must run
 * before any reload, because it creates the adapter and finds emptyText.
 */
package app.breaks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AskDurationDialog;
import app.dialog.NumberInputDialog;
import theme.ThemeColors;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import java.util.ArrayList;

/**
 * Long break editor of the timetable wizard. It lists the long breaks kept in LongBreakDatabase,
 * adds one (after which lesson, then how long) and deletes one. OK runs the positive callback and
 * Cancel the negative one.
 */
public class BreakDialogPresenter implements BreakActionListener {

    private Context context;
    private int lessonsCount;
    /**
     * Either callback may stay null, because the OK and Cancel handlers check it before running
     * it.
     */
    private Runnable positiveCallback;
    private Runnable negativeCallback;

    private Resources resources;
    private LongBreakDatabase database;
    /**
     * This is the adapter's own backing list. reloadBreaks clears and refills this same object
     * instead of replacing it, so the adapter sees the new rows once it is notified.
     */
    private ArrayList breaks = new ArrayList();
    /**
     * Both are set only in showBreaksDialog. reloadBreaks, and with it onDelete and the add flow,
     * needs that call first.
     */
    private LongBreakAdapter adapter;
    private TextView emptyText;

    public BreakDialogPresenter(Context context, int lessonsCount) {
        this.context = context;
        this.lessonsCount = lessonsCount;
        // These localized resources supply the prompt strings and the dialog background drawable.
        resources = SchoolUtils.getLocalizedResources(context);
        // Action 2 keeps the breaks saved by an earlier run, so they can be edited.
        database = new LongBreakDatabase(context, 2);
    }

    public void setPositiveCallback(Runnable positiveCallback) {
        this.positiveCallback = positiveCallback;
    }

    public void setNegativeCallback(Runnable negativeCallback) {
        this.negativeCallback = negativeCallback;
    }

    /**
     * The context must be an Activity, because its layout inflater is obtained by casting.
     */
    public void showBreaksDialog() {

        ThemeColors themeColors = new ThemeColors(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // No parent is passed, because builder.setView places the view inside the dialog.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_long_breaks, null);
        builder.setView(view);

        TextView header = view.findViewById(R.id.breaks_header);
        header.setTextSize(SchoolUtils.getFontSize(context, 12));
        header.setTextColor(themeColors.getTextColor());

        emptyText = view.findViewById(R.id.breaks_empty);
        emptyText.setTextSize(SchoolUtils.getFontSize(context, 12));
        emptyText.setTextColor(themeColors.getHintColor());

        RecyclerView list = view.findViewById(R.id.breaks_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        // The adapter gets this presenter as its listener, so a row's delete button leads to
        // onDelete.
        adapter = new LongBreakAdapter(context, breaks, this);
        list.setAdapter(adapter);
        // This runs after setAdapter and after emptyText is found, since reloadBreaks notifies the
        // adapter and toggles emptyText.
        reloadBreaks();

        Button addButton = view.findViewById(R.id.breaks_add);
        addButton.setTextSize(SchoolUtils.getFontSize(context, 12));
        addButton.setTextColor(themeColors.getButtonTextColor());
        // The colour filter goes on the background of the add button's surrounding layout, not on
        // the button.
        Drawable background = view.findViewById(R.id.breaks_add_layout).getBackground();
        background.setColorFilter(themeColors.getButtonBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askLessonAfter();
            }
        });

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (positiveCallback != null) {
                    positiveCallback.run();
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (negativeCallback != null) {
                    negativeCallback.run();
                }
            }
        });

        final AlertDialog dialog = builder.create();
        // The window and buttons are styled in onShow, because AlertDialog.getButton returns the
        // buttons only once the dialog is shown.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = dialog.getWindow();
                Drawable dialogBg = resources.getDrawable(R.drawable.dialog_bg);
                dialogBg.setColorFilter(themeColors.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(dialogBg);
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(themeColors.getDialogButtonTextColor());
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColors.getNegativeButtonColor());
            }
        });
        // A touch outside does not close the dialog. The back key can still cancel it, and then
        // neither callback runs.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * First step of adding a break: the lesson it follows, from 1 to the lesson count.
     */
    private void askLessonAfter() {
        NumberInputDialog dialog = new NumberInputDialog(context, resources.getString(R.string.long_break_ask_lesson));
        dialog.setOnNext(new Runnable() {
            @Override
            public void run() {
                // getValue is read only when Next is pressed, so the number passed on is the one
                // chosen at that moment.
                askBreakDuration(dialog.getValue());
            }
        });
        // The start value is 1 and the allowed range runs from 1 to lessonsCount. With 6 lessons,
        // for example, the choices are 1 to 6.
        dialog.setValue(1);
        dialog.setMin(1);
        dialog.setMax(lessonsCount);
        dialog.show();
    }

    /**
     * Second step: the length of the break. A break after the same lesson replaces the old one.
     */
    private void askBreakDuration(final int lesson) {
        AskDurationDialog dialog = new AskDurationDialog(context, resources.getString(R.string.long_break_ask_duration));
        dialog.setNextAction(new Runnable() {
            @Override
            public void run() {
                // The hour and minute are read when this dialog's Next runs. For example, lesson 3
                // with 0 h and 20 min gives BreakEntry(3, 0, 20).
                BreakEntry breakEntry = new BreakEntry(lesson, dialog.getHour(), dialog.getMinute());
                // On this path each lesson keeps at most one break: an existing break for the
                // lesson is replaced, otherwise a new one is inserted.
                BreakEntry oldBreakEntry = database.findBreakByLesson(lesson);
                if (oldBreakEntry != null) {
                    database.replaceBreak(oldBreakEntry, breakEntry);
                } else {
                    database.insertBreak(breakEntry);
                }
                // The list is rebuilt from the database rather than patched, so it shows whatever
                // order getBreaks returns.
                reloadBreaks();
            }
        });
        dialog.show();
    }

    @Override
    public void onDelete(BreakEntry breakEntry) {
        // The row goes away only through the reload that follows the delete.
        database.deleteBreak(breakEntry);
        reloadBreaks();
    }

    private void reloadBreaks() {
        breaks.clear();
        breaks.addAll(database.getBreaks());
        adapter.notifyDataSetChanged();
        // The empty hint is visible exactly when the reloaded list holds no breaks.
        emptyText.setVisibility(breaks.size() == 0 ? View.VISIBLE : View.GONE);
    }
}
