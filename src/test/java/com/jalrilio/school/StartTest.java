/*
 * Runs one second start end to end. It marks the first-run screens as done and stores a lesson in
 * today's lesson database. It then launches the splash screen, advances the main looper until the
 * splash hands over to the timetable, and builds the timetable from the intent the splash started.
 * The timetable's list must then hold that lesson.
 */
package com.jalrilio.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import app.resources.PreferenceStore;
import app.timetable.Lesson;
import app.timetable.WeekManager;

/**
 * Robolectric runs with its native graphics mode rather than shadowed drawing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void splashOpensScheduleWithTodaysLesson() {
        // A second start: the first-run screens and questions are done.
        PreferenceStore.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_on_boarding_completed", true).putLong("birthday_millis", 1L)
                .putBoolean("askFirstDay", true).putBoolean("askWeeks", true).apply();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        WeekManager weeks = new WeekManager(RuntimeEnvironment.getApplication());
        // The lesson goes into the database opened for today, so the timetable shows it whatever
        // weekday the test runs on.
        weeks.openLessonDatabase(1, weeks.getToday())
                .insertLesson(new Lesson(1, "Physics", "204", false, false, "physics"));

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Three seconds of looper time let the splash screen's delayed move to the timetable
        // happen before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(Schedule.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Built from the splash screen's own intent, so any extras it passes reach the timetable.
        Schedule schedule = Robolectric.buildActivity(Schedule.class, next).setup().get();
        LinearLayout list = schedule.findViewById(R.id.scroll_layout);
        // Exactly one row: the lesson inserted above and nothing else.
        assertEquals(1, list.getChildCount());
        TextView name = list.getChildAt(0).findViewById(R.id.lesson_text);
        assertEquals("Physics", name.getText().toString());
    }
}
