/*
 * Walks the user through a chain of dialogs that set up lesson and break timing, saving each
 * answer to shared preferences before the next dialog opens. After the intro, it asks whether
 * there are zero lessons and asks their start and end only on yes. It then asks the first lesson's
 * start, the lesson count, the lesson and break lengths, and whether there are long breaks,
 * opening the long-break editor on yes. Each next step is started from the previous dialog's
 * callback, so the order is fixed here. The callback hears onSkip from the intro's skip button and
 * onComplete when the long-break question or editor ends; cancelling a middle step notifies
 * nobody.
 */
package app.breaks;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.dialog.AskDurationDialog;
import app.dialog.AskHourDialog;
import app.dialog.ChoiceDialog;
import app.dialog.NumberInputDialog;
import app.resources.PreferenceStore;
import theme.ThemeColors;
import app.timetable.WeekManager;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

public class TimetableSetup {

    private Context context;
    /**
     * Reads back values saved earlier in the wizard, such as the zero-lesson start used as the
     * minimum for the zero-lesson end.
     */
    SettingsReader settings;

    private SetupCallback callback;
    private Resources resources;
    /**
     * Holds both the answers and the default keys that prefill each dialog the next time the
     * wizard runs.
     */
    private SharedPreferences preferences;

    public TimetableSetup(Context context, SetupCallback callback) {
        this.context = context;
        this.callback = callback;
        resources = SchoolUtils.getLocalizedResources(context);
        preferences = PreferenceStore.getPreferences(context);
        settings = new SettingsReader(this.context);
    }

    /**
     * Shows only the intro; nothing is saved until the user skips or answers the dialogs that
     * follow.
     */
    public void showSetupDialog() {

        ThemeColors themeColors = new ThemeColors(context);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Because of this cast, the context given to the constructor must be an Activity, or a
        // ClassCastException is thrown.
        View view = ((Activity) context).getLayoutInflater().inflate(R.layout.dialog_ask_set_timetable, null);

        builder.setView(view);

        LottieAnimationView animationView = view.findViewById(R.id.animation_view);
        animationView.loop(true);
        // The animation is set to loop but only starts when SchoolUtils.isAnimationsEnabled
        // returns true.
        if (SchoolUtils.isAnimationsEnabled(context)) {
            animationView.playAnimation();
        }
        TextView message = view.findViewById(R.id.message);
        message.setTextSize(SchoolUtils.getFontSize(context, 12));
        message.setTextColor(themeColors.getTextColor());
        Button button = view.findViewById(R.id.button);
        button.setTextSize(SchoolUtils.getFontSize(context, 12));
        button.setTextColor(themeColors.getButtonTextColor());

        // SRC_ATOP keeps the drawable's shape and paints it in the theme's button colour.
        Drawable background = ((RelativeLayout) view.findViewById(R.id.button_layout)).getBackground();
        background.setColorFilter(themeColors.getButtonBackgroundColor(), PorterDuff.Mode.SRC_ATOP);

        // Skipping writes the same completion flag that finishing writes, then reports onSkip.
        builder.setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                markTimeManagerCompleted();
                dialog.cancel();
                callback.onSkip();
            }
        });

        // Created before the start button's listener is set, so that listener can cancel this
        // dialog.
        final AlertDialog dialog = builder.create();

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                askHasZeroLessons();
                dialog.cancel();
            }
        });
        // The window background and negative button colour are set only once the dialog is
        // showing, because the window and its buttons are ready only then.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                Window window = dialog.getWindow();
                Drawable dialogBg = resources.getDrawable(R.drawable.dialog_bg);
				 dialogBg.setColorFilter(themeColors.getDialogBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
                window.setBackgroundDrawable(dialogBg);
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).setTextColor(themeColors.getNegativeButtonColor());
            }
        });
        // Touching outside does not dismiss the intro, so the user leaves it through skip or
        // start.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Button 1 is no and button 2 is yes; no skips the zero-lesson times and goes straight to the
     * first lesson's start.
     */
    private void askHasZeroLessons() {

        String title = resources.getString(R.string.init_time_has_zero_lesson);
        String button1 = resources.getString(R.string.no);
        String button2 = resources.getString(R.string.yes);

        ChoiceDialog dialog = new ChoiceDialog(context, title, button1, button2);
        Runnable negative_callback = new Runnable() {

            @Override
            public void run() {
                // Saved before the next dialog because askLessonCount and the zero-lesson getters
                // used by askZeroLessonEnd read this flag through settings.
                saveHasZeroLessons(false);
                askFirstLessonStart();
            }
        };
        Runnable positive_callback = new Runnable() {

            @Override
            public void run() {
                saveHasZeroLessons(true);
                askZeroLessonStart();
            }
        };
        dialog.setOnButton1(negative_callback);
        dialog.setOnButton2(positive_callback);
        dialog.show();
    }

    /**
     * The last question of the wizard: no finishes setup at once, while yes opens the long-break
     * editor and leaves finishing to it.
     */
    private void askLongBreaks() {

        String title = resources.getString(R.string.init_time_manager_ask_long_breaks);
        String button1 = resources.getString(R.string.no);
        String button2 = resources.getString(R.string.yes);

        ChoiceDialog dialog = new ChoiceDialog(context, title, button1, button2);
        Runnable negative_callback = new Runnable() {

            @Override
            public void run() {
                // saveLongBreaks also records that the question was asked.
                saveLongBreaks(false);
                markTimeManagerCompleted();
                callback.onComplete();
            }
        };
        Runnable positive_callback = new Runnable() {

            @Override
            public void run() {
                saveLongBreaks(true);
                showLongBreaksEditor();
            }
        };
        dialog.setOnButton1(negative_callback);
        dialog.setOnButton2(positive_callback);
        dialog.show();
    }

    /**
     * Reached after the zero-lesson end, or directly when there are no zero lessons.
     */
    private void askFirstLessonStart() {

        String title = resources.getString(R.string.init_time_first_lesson_beginning);
        AskHourDialog dialog = new AskHourDialog(context, title);
        Runnable next = new Runnable() {

            @Override
            public void run() {
                int hour = dialog.getHour();
                int minute = dialog.getMinute();
                saveFirstLessonStart(hour, minute);
                askLessonCount();
            }
        };
        Runnable cancel = new Runnable() {

            @Override
            public void run() {
                // Answers saved in earlier steps stay; only this step and the ones after it are
                // lost.
                markTimeManagerCompleted();
            }
        };
        dialog.setNextAction(next);
        dialog.setCancelAction(cancel);

        // Prefilled with the last saved start, or 8:30 the first time, which matches
        // SettingsReader's defaults.
        int hours = preferences.getInt("defaultFirstLessonStartHour", 8);
        int minutes = preferences.getInt("defaultFirstLessonStartMinute", 30);
        dialog.setHour(hours);
        dialog.setMinute(minutes);
        dialog.show();
    }

    private void askZeroLessonStart() {

        String title = resources.getString(R.string.init_time_zero_lesson_beginning);
        AskHourDialog dialog = new AskHourDialog(context, title);
        Runnable next = new Runnable() {

            @Override
            public void run() {
                int hour = dialog.getHour();
                int minute = dialog.getMinute();
                saveZeroLessonStart(hour, minute);
                askZeroLessonEnd();
            }
        };
        Runnable cancel = new Runnable() {

            @Override
            public void run() {
                markTimeManagerCompleted();
            }
        };
        dialog.setNextAction(next);
        dialog.setCancelAction(cancel);

        // Prefilled with the last saved zero-lesson start, or 7:45 the first time.
        int hours = preferences.getInt("defaultZeroLessonStartHour", 7);
        int minutes = preferences.getInt("defaultZeroLessonStartMinute", 45);
        dialog.setHour(hours);
        dialog.setMinute(minutes);
        dialog.show();
    }

    private void askZeroLessonEnd() {

        String title = resources.getString(R.string.init_time_zero_lesson_end);
        AskHourDialog dialog = new AskHourDialog(context, title);
        Runnable next = new Runnable() {

            @Override
            public void run() {
                int hour = dialog.getHour();
                int minute = dialog.getMinute();
                saveZeroLessonEnd(hour, minute);
                askFirstLessonStart();
            }
        };
        Runnable cancel = new Runnable() {

            @Override
            public void run() {
                markTimeManagerCompleted();
            }
        };
        dialog.setNextAction(next);
        dialog.setCancelAction(cancel);

        // Prefilled with the last saved end, or 8:20 the first time.
        int hours = preferences.getInt("defaultZeroLessonEndHour", 8);
        int minutes = preferences.getInt("defaultZeroLessonEndMinute", 20);
        dialog.setHour(hours);
        dialog.setMinute(minutes);
        // The minimum is the start saved in the previous step; settings returns it rather than 0
        // only because hasZeroLessons was saved as true before this dialog was reached.
        dialog.setMinHour(settings.getZeroLessonStartHour());
        dialog.setMinMinute(settings.getZeroLessonStartMinute());
        dialog.show();
    }

    private void askLessonCount() {

        String title = resources.getString(R.string.init_time_manager_ask_count);
        if (settings.hasZeroLessons()) title += " " + resources.getString(R.string.init_time_manager_ask_count_zero);
        NumberInputDialog dialog = new NumberInputDialog(context, title);
        Runnable next = new Runnable() {

            @Override
            public void run() {
                int value = dialog.getValue();
                saveLessonsCount(value);
                askLessonDuration();
            }
        };
        Runnable cancel = new Runnable() {

            @Override
            public void run() {
                markTimeManagerCompleted();
            }
        };
        dialog.setOnNext(next);
        dialog.setOnCancel(cancel);
        // The default count is the largest getMaxLessons value over weeks 1 to getTotalWeeks, or 7
        // if that is 0. Counts of 6 and 8 give 8 with a maximum of 9, and a count of 11 gives a
        // maximum of 11, so the default always lies between 1 and the maximum.
        WeekManager weekManager = new WeekManager(context);
        int totalWeeks = weekManager.getTotalWeeks();
        int maxCount = 0;
        for (int i = 1; i <= totalWeeks; i++) {
            int count = weekManager.getMaxLessons(i);
            if (count > maxCount) maxCount = count;
        }
        if (maxCount == 0) maxCount = 7;
        dialog.setValue(maxCount);
        int maxDialogValue = Math.max(9, maxCount);
        dialog.setMax(maxDialogValue);
        dialog.setMin(1);
        dialog.show();
    }

    private void askLessonDuration() {

        String title = resources.getString(R.string.init_time_manager_ask_lesson_duration);
        AskDurationDialog dialog = new AskDurationDialog(context, title);
        Runnable next = new Runnable() {

            @Override
            public void run() {
                int hour = dialog.getHour();
                int minute = dialog.getMinute();
                saveLessonDuration(hour, minute);
                askBreakDuration();
            }
        };
        Runnable cancel = new Runnable() {

            @Override
            public void run() {
                markTimeManagerCompleted();
            }
        };
        dialog.setNextAction(next);
        dialog.setCancelAction(cancel);

        // Prefilled with the last saved lesson length, or 0 h 45 min the first time, which matches
        // SettingsReader's defaults.
        int hours = preferences.getInt("defaultLessonDurationHour", 0);
        int minutes = preferences.getInt("defaultLessonDurationMinute", 45);
        dialog.setHour(hours);
        dialog.setMinute(minutes);
        dialog.show();
    }

    private void askBreakDuration() {

        String title = resources.getString(R.string.init_time_manager_ask_break_duration);
        AskDurationDialog dialog = new AskDurationDialog(context, title);
        Runnable next = new Runnable() {

            @Override
            public void run() {
                int hour = dialog.getHour();
                int minute = dialog.getMinute();
                saveBreakDuration(hour, minute);
                askLongBreaks();
            }
        };
        Runnable cancel = new Runnable() {

            @Override
            public void run() {
                markTimeManagerCompleted();
            }
        };
        dialog.setNextAction(next);
        dialog.setCancelAction(cancel);

        // Prefilled with the last saved break length, or 0 h 20 min the first time, which matches
        // SettingsReader's defaults.
        int hours = preferences.getInt("defaultBreakDurationHour", 0);
        int minutes = preferences.getInt("defaultBreakDurationMinute",20);
        dialog.setHour(hours);
        dialog.setMinute(minutes);
        dialog.show();
    }
    
    private void showLongBreaksEditor() {

        // The editor is given the lesson count saved earlier in the wizard.
        BreakDialogPresenter presenter = new BreakDialogPresenter(context, new SettingsReader(context).getLessonsCount());
        Runnable positive = new Runnable() {

            @Override
            public void run() {
                markAskedLongBreaks();
                markTimeManagerCompleted();
                callback.onComplete();
            }
        };
        Runnable negative = new Runnable() {

            @Override
            public void run() {
                // Declining the editor deletes every stored long break but leaves hasLongBreaks
                // true from the previous step, so SettingsReader.getLongBreaks then finds no rows
                // and returns an empty list.
                LongBreakDatabase longBreaksDatabase = new LongBreakDatabase(context, 2);
                longBreaksDatabase.clearBreaks();
                markAskedLongBreaks();
                markTimeManagerCompleted();
                callback.onComplete();
            }
        };
        presenter.setPositiveCallback(positive);
        presenter.setNegativeCallback(negative);
        presenter.showBreaksDialog();
    }

    /**
     * Like the zero-lesson and duration saves, this writes the value, a set flag and the default
     * copy that prefills the dialog next time.
     */
    private void saveFirstLessonStart(int hours, int minutes) {
        preferences
			   .edit()
			   .putInt("firstLessonStartHour", hours)
			   .putInt("firstLessonStartMinute", minutes)
			   .putBoolean("firstLessonStartSet", true)
			   .putInt("defaultFirstLessonStartHour", hours)
			   .putInt("defaultFirstLessonStartMinute", minutes)
			   .apply();
    }

    private void saveZeroLessonStart(int hours, int minutes) {
        preferences
			   .edit()
			   .putInt("zeroLessonHour", hours)
			   .putInt("zeroLessonMinute", minutes)
			   .putBoolean("zeroLessonStartSet", true)
			   .putInt("defaultZeroLessonStartHour", hours)
			   .putInt("defaultZeroLessonStartMinute", minutes)
			   .apply();
    }

    private void saveZeroLessonEnd(int hours, int minutes) {
        preferences.edit()
			   .putInt("zeroLessonEndHour", hours)
			   .putInt("zeroLessonEndMinute", minutes)
			   .putBoolean("zeroLessonEndSet", true)
			   .putInt("defaultZeroLessonEndHour", hours)
			   .putInt("defaultZeroLessonEndMinute", minutes)
			   .apply();
    }

    /**
     * Unlike the time saves, this keeps no default copy; askLessonCount works out its starting
     * value from the timetable instead.
     */
    private void saveLessonsCount(int count) {
        preferences.edit()
			   .putInt("LessonsCount", count)
			   .putBoolean("LessonsCountSet", true)
			   .apply();
    }

    private void saveLessonDuration(int hours, int minutes) {
        preferences.edit()
			   .putInt("lessonsDurationHours", hours)
			   .putInt("lessonsDurationMinutes", minutes)
			   .putInt("defaultLessonDurationHour", hours)
			   .putInt("defaultLessonDurationMinute", minutes)
			   .putBoolean("lessonsDurationSet", true)
			   .apply();
    }

    private void saveBreakDuration(int hours, int minutes) {
        preferences.edit()
			   .putInt("breaksDurationHours", hours)
			   .putInt("breaksDurationMinutes", minutes)
			   .putInt("defaultBreakDurationHour", hours)
			   .putInt("defaultBreakDurationMinute", minutes)
			   .putBoolean("breaksDurationSet", true)
			   .apply();
    }

    /**
     * Answering the long-break question either way sets askedLongBreaks.
     */
    private void saveLongBreaks(boolean isSet) {
        preferences.edit()
			   .putBoolean("hasLongBreaks", isSet)
			   .putBoolean("askedLongBreaks", true)
			   .apply();
    }

    private void saveHasZeroLessons(boolean isSet) {
        preferences.edit()
			   .putBoolean("hasZeroLessons", isSet)
			   .putBoolean("zeroLessonsAsked", true)
			   .apply();	
    }

    /**
     * Set on every way out of the wizard (skip, any cancel and both finishes), so on its own it
     * does not show which answers were saved.
     */
    private void markTimeManagerCompleted() {
        preferences.edit().putBoolean("initTimeManagerCompleted", true).apply();
    }

    private void markAskedLongBreaks() {
        preferences.edit().putBoolean("askedLongBreaks", true).apply();
    }
}
