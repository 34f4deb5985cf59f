/*
 * Robolectric tests that drive the lesson editor the way a user does: it is opened from Settings,
 * lessons are added, renamed, deleted and restored, and empty or duplicate names are refused. The
 * helpers find rows in the editor's scroll_layout by their text, fill in and confirm dialogs, and
 * idle the main looper so posted work has run before each assertion. Each outcome is checked in
 * three places: on screen, in lessons/en.cfg under the app's files directory, and through the
 * SchoolUtils lookups that other dialogs use.
 */
package com.jalrilio.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.jalrilio.school.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LessonEditorTest {

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The lesson editor as Settings opens it. */
    private static LessonEditor openEditor() {
        // Settings is built and set up, then the parent of its lesson_editor view is clicked,
        // which is the row that holds that view.
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        ((View) settings.findViewById(R.id.lesson_editor).getParent()).performClick();
        // The next started Intent must name LessonEditor, and the editor is built from that same
        // Intent so that any extras Settings puts in it reach the editor.
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(LessonEditor.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(LessonEditor.class, next).setup().get();
    }

    /**
     * Gathers the R.id.text of each child in display order and skips children that have none, so
     * only lesson rows count; the result is compared as an ordered list.
     */
    private static List<String> shownLessons(LessonEditor editor) {
        List<String> names = new ArrayList<>();
        LinearLayout list = editor.findViewById(R.id.scroll_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null) names.add(text.getText().toString());
        }
        return names;
    }

    /**
     * Returns the first row whose text matches the name exactly, or fails the test with an
     * AssertionError.
     */
    private static View row(LessonEditor editor, String name) {
        LinearLayout list = editor.findViewById(R.id.scroll_layout);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.text);
            if (text != null && text.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Throws ClassCastException if the newest dialog is not an androidx AlertDialog.
     */
    private static AlertDialog latest() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Types the name into the open lesson dialog and presses OK. */
    private static void submit(AlertDialog dialog, String name) {
        ((EditText) dialog.findViewById(R.id.input_lesson)).setText(name);
        pressOk(dialog);
    }

    private static void pressOk(AlertDialog dialog) {
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the click so that the dialog's handler and any UI it
        // posts have run before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String[] lessonFile() {
        return SchoolUtils.readLines(new File(app().getFilesDir(), "lessons/en.cfg"));
    }

    private static String dialogText(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.textView)).getText().toString();
    }

    /** Whether every thread that waited for an icon pick has ended, within a second. */
    private static boolean iconWaitsEnd() throws InterruptedException {
        // Polls up to 20 times with 50 ms sleeps, which is about one second. Each pass scans every
        // live thread's stack for a frame whose class name ends with IconWaitTask, and the method
        // returns true on the first pass that finds none.
        for (int i = 0; i < 20; i++) {
            boolean waiting = false;
            for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
                for (StackTraceElement frame : stack) waiting |= frame.getClassName().endsWith("IconWaitTask");
            if (!waiting) return true;
            Thread.sleep(50);
        }
        return false;
    }

    private static String message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.message)).getText().toString();
    }

    @Test
    public void lessonNamesAreAddedWithAnIconRenamedDeletedAndRestored() throws Exception {
        LessonEditor editor = openEditor();
        // The editor first shows the default lesson array in its own order.
        List<String> defaults = Arrays.asList(app().getResources().getStringArray(R.array.lessons));
        assertEquals(defaults, shownLessons(editor));

        // Add with an icon from the picker; a picker closed without a pick leaves no thread waiting.
        editor.findViewById(R.id.fab_add).performClick();
        // The add dialog is kept in a variable because latest() will soon return the icon picker
        // that opens on top of it.
        AlertDialog dialog = latest();
        assertEquals("Add a lesson", dialogText(dialog));
        dialog.findViewById(R.id.image).performClick();
        // The first picker is cancelled without a pick; after idling, no IconWaitTask thread may
        // still be alive.
        latest().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(iconWaitsEnd());
        dialog.findViewById(R.id.image).performClick();
        // The picker's icons sit in the first child of its R.id.parent. The third icon, index 2,
        // is the one the assertions below expect to map to "physics" and icon_physics.
        ViewGroup icons = (ViewGroup) ((ViewGroup) latest().findViewById(R.id.parent)).getChildAt(0);
        icons.getChildAt(2).performClick();
        // The name is typed into the add dialog, not into the picker, which is already closed.
        submit(dialog, "Astronomy");
        assertTrue(Arrays.asList(lessonFile()).contains("Astronomy"));
        // The stored value for the new lesson is the icon key of the chosen icon.
        assertEquals("physics", SchoolUtils.findLessonValue("Astronomy", app()));
        ImageView icon = row(editor, "Astronomy").findViewById(R.id.image);
        assertEquals(R.drawable.icon_physics, shadowOf(icon.getDrawable()).getCreatedFromResId());

        // Rename: the icon goes with the lesson.
        row(editor, "Astronomy").performClick();
        dialog = latest();
        assertEquals("Rename", dialogText(dialog));
        // The rename dialog reuses the same input field and OK handling as the add dialog.
        submit(dialog, "Space");
        assertFalse(shownLessons(editor).contains("Astronomy"));
        assertEquals("physics", SchoolUtils.findLessonValue("Space", app()));

        // Rename of a lesson that has no icon maps the new name to nothing.
        row(editor, "Art").performClick();
        submit(latest(), "Drawing");
        assertTrue(shownLessons(editor).contains("Drawing"));
        // For a lesson that has no icon, the lookup gives back the name itself.
        assertEquals("Drawing", SchoolUtils.findLessonValue("Drawing", app()));

        // Delete after the confirmation.
        row(editor, "Space").findViewById(R.id.delete).performClick();
        // The delete button opens a confirmation, and the lesson is only removed once OK is
        // pressed on it.
        pressOk(latest());
        assertFalse(shownLessons(editor).contains("Space"));
        assertFalse(Arrays.asList(lessonFile()).contains("Space"));
        // After the delete, the lookup falls back to the bare name, so no icon mapping for "Space"
        // remains.
        assertEquals("Space", SchoolUtils.findLessonValue("Space", app()));

        // What the homework and timetable dialogs offer is the edited list.
        List<String> offered = Arrays.asList(SchoolUtils.getSortedLessons(app()));
        assertTrue(offered.contains("Drawing"));
        assertFalse(offered.contains("Art"));

        // Restore from the menu, after the confirmation.
        assertTrue(shadowOf(editor).clickMenuItem(R.id.action_restore));
        pressOk(latest());
        assertEquals(defaults, shownLessons(editor));
        // After the restore, both the screen and the file match the defaults exactly, in order.
        assertEquals(defaults, Arrays.asList(lessonFile()));
    }

    @Test
    public void emptyAndExistingNamesAreRefused() {
        LessonEditor editor = openEditor();

        editor.findViewById(R.id.fab_add).performClick();
        // Submitting an empty name shows a message dialog instead of adding a row.
        submit(latest(), "");
        assertEquals("Please fill in the field.", message(latest()));
        latest().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancelling the message opens the add dialog again.
        submit(latest(), "Maths");
        // "Maths" is one of the defaults, so adding it again is refused.
        assertEquals("This lesson is already in the list.", message(latest()));

        // Neither refused submit changed the file: it still holds 15 lines and "Maths" appears
        // only once.
        assertEquals(15, lessonFile().length);
        assertEquals(1, Arrays.asList(lessonFile()).stream().filter("Maths"::equals).count());
    }
}
