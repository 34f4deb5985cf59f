/*
 * These Robolectric tests walk the handbook screens: the tile screen, a lesson's topic list, a
 * topic's formula list and a formula page. Each test builds the next activity from the intent the
 * previous one started, through open(), which first checks that the intent names the expected
 * class. Screen contents are compared as a single string of visible texts joined with "|".
 * ShadowAssetDirs changes how asset folders are listed so the screens see a folder's direct
 * entries. setUp runs AsyncTasks inline and turns on real spinner selection, and tearDown clears
 * that property again.
 */
package com.jalrilio.school.handbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.github.chrisbanes.photoview.PhotoView;
import com.jalrilio.school.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowArscAssetManager14;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import app.resources.PreferenceStore;

/**
 * ShadowAssetDirs replaces AssetManager's listing for SDK 34 and up in every test of this class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HandbookTest.ShadowAssetDirs.class)
public class HandbookTest {

    /**
     * Robolectric lists every file below an asset folder ("Algebra/header.txt"), where Android
     * lists the folder's own entries ("Algebra", "header.txt"), which is what the handbook reads.
     */
    @Implements(value = AssetManager.class, minSdk = 34)
    public static class ShadowAssetDirs extends ShadowArscAssetManager14 {
        /**
         * Keeps only the part of each name before the first "/". The TreeSet then drops duplicates
         * and sorts by String order. For example, "Algebra/header.txt", "Algebra/x.txt" and
         * "Geometry/y.txt" give ["Algebra", "Geometry"], while a name without a slash is kept as
         * it is.
         */
        @Implementation
        protected static String[] nativeList(long ptr, String path) throws IOException {
            TreeSet<String> names = new TreeSet<>();
            for (String name : ShadowArscAssetManager14.nativeList(ptr, path)) {
                names.add(name.split("/")[0]);
            }
            return names.toArray(new String[0]);
        }
    }

    /**
     * Runs before each test, so the executor and the property are in place before any activity is
     * built.
     */
    @Before
    public void setUp() {
        // HandbookLesson builds its search index in an AsyncTask; run it in place.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A spinner pick then reports the picked row's view, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // Cleared so that tests run after this class get the default spinner behaviour.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void tilesOpenTheirLessonsAndEnglishShowsThePrompt() {
        // The controller is kept for the recreate at the end.
        ActivityController<Handbook> controller = Robolectric.buildActivity(Handbook.class).setup();
        Handbook handbook = controller.get();
        int[] tiles = {R.id.math_layout, R.id.physics, R.id.geography_layout, R.id.chemistry};
        String[] lessons = {"Maths", "Physics", "Geography", "Chemistry"};
        // getNextStartedActivity takes started intents one at a time, so each pass reads the
        // intent from its own tile's click.
        for (int i = 0; i < tiles.length; i++) {
            handbook.findViewById(tiles[i]).performClick();
            Intent next = shadowOf(handbook).getNextStartedActivity();
            assertEquals(HandbookLesson.class.getName(), next.getComponent().getClassName());
            assertEquals(lessons[i], next.getStringExtra("lesson"));
        }

        handbook.findViewById(R.id.english_layout).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The English tile shows a dialog fragment tagged "AdDialog" and starts no activity.
        assertNotNull(handbook.getSupportFragmentManager().findFragmentByTag("AdDialog"));
        assertNull(shadowOf(handbook).getNextStartedActivity());

        // Recreated, as on a rotation, the prompt has no action left to run and closes.
        handbook = controller.recreate().get();
        // After recreation and an idle, the restored prompt must be gone.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(handbook.getSupportFragmentManager().findFragmentByTag("AdDialog"));
    }

    @Test
    public void browsingFromEachTileReachesAFormula() {
        // Each row holds the lesson, its topic list, the topic to tap, that topic's formulas, the
        // formula to tap and the page texts. Chemistry's page text is "" because it shows an
        // image.
        String[][] expected = {
                {"Maths", "Algebra|Geometry", "Geometry",
                        "Area of a circle|Pythagorean theorem", "Pythagorean theorem",
                        "Pythagorean theorem|$$c^2 = a^2 + b^2$$"},
                {"Physics", "Mechanics", "Mechanics",
                        "Kinetic energy|Newton's second law", "Kinetic energy",
                        "Kinetic energy|$$E_k = \\frac{mv^2}{2}$$"},
                {"Geography", "Countries of the world", "Countries of the world",
                        "Japan|Ukraine", "Ukraine",
                        "Ukraine|Eastern Europe|Kyiv|Ukrainian|Parliamentary-presidential republic"
                                + "|603 628 km2|48 457 102 (2001)"},
                {"Chemistry", "Tables", "Tables",
                        "Periodic table of the elements|Reactivity series of metals|Solubility table",
                        "Reactivity series of metals", ""}};
        // Declared outside the loop so that the last page, Chemistry's, can be checked after it.
        HandbookLessonTopicFormula page = null;
        for (String[] lesson : expected) {
            // A fresh tile screen is built for each lesson.
            Handbook handbook = Robolectric.buildActivity(Handbook.class).setup().get();
            handbook.findViewById(tileOf(lesson[0])).performClick();

            HandbookLesson topics = open(HandbookLesson.class, shadowOf(handbook).getNextStartedActivity());
            assertEquals(lesson[1], texts(topics.findViewById(R.id.main_layout)));
            tap(topics, lesson[2]);
            // Tapping a topic saves the lesson under handbook_last_lesson.
            assertEquals(lesson[0], prefs().getString("handbook_last_lesson", null));

            HandbookLessonTopic formulas = open(HandbookLessonTopic.class, shadowOf(topics).getNextStartedActivity());
            assertEquals(lesson[3], texts(formulas.findViewById(R.id.scrollLayout)));
            tap(formulas, lesson[4]);

            page = open(HandbookLessonTopicFormula.class,
                    shadowOf(formulas).getNextStartedActivity());
            assertEquals(lesson[5], texts(page.findViewById(R.id.main_layout)));
        }
        // The Chemistry page shows its table as a zoomable image.
        PhotoView table = page.findViewById(R.id.scalableImage);
        assertEquals(View.VISIBLE, table.getVisibility());
        assertEquals(R.drawable.reactivity_series, shadowOf(table.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void searchOpensAFormulaOfEachLesson() throws IOException {
        String[][] searches = {
                {"Maths", "Pythagorean theorem", "Pythagorean theorem|$$c^2 = a^2 + b^2$$"},
                {"Physics", "Newton's second law", "Newton's second law|$$\\vec{F} = m\\vec{a}$$"},
                {"Geography", "Japan", "Japan|East Asia|Tokyo|Japanese|Parliamentary constitutional monarchy"
                        + "|377 975 km2|126 146 099 (2020)"},
                {"Chemistry", "Solubility table", ""}};
        for (String[] search : searches) {
            // The lesson screen is opened directly from an intent with only the lesson extra set.
            HandbookLesson lesson = open(HandbookLesson.class, intent(HandbookLesson.class, search[0], null, null));
            AlertDialog dialog = openSearch(lesson);
            TextView input = dialog.findViewById(R.id.input_language);
            Button open = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
            // The first four letters of the name leave Open disabled; only the full name enables
            // it.
            input.setText(search[1].substring(0, 4));
            assertFalse(open.isEnabled());
            input.setText(search[1]);
            assertTrue(open.isEnabled());
            open.performClick();
            shadowOf(Looper.getMainLooper()).idle();

            Intent next = shadowOf(lesson).getNextStartedActivity();
            // A search result carries the topic "no_topic" in place of a real topic.
            assertEquals("no_topic", next.getStringExtra("topic"));
            HandbookLessonTopicFormula page = open(HandbookLessonTopicFormula.class, next);
            assertEquals(search[2], texts(page.findViewById(R.id.main_layout)));
        }
        // The lesson's index is kept in files/Handbook.
        File names = new File(RuntimeEnvironment.getApplication().getFilesDir(), "Handbook/Maths_names.cfg");
        assertEquals(Arrays.asList("Difference of squares", "Quadratic formula", "Area of a circle",
                "Pythagorean theorem"), Files.readAllLines(names.toPath()));

        // The topic screen searches its own formulas.
        HandbookLessonTopic topic = open(HandbookLessonTopic.class,
                intent(HandbookLessonTopic.class, "Maths", "Algebra", null));
        AlertDialog dialog = openSearch(topic);
        ((TextView) dialog.findViewById(R.id.input_language)).setText("Quadratic formula");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        HandbookLessonTopicFormula page = open(HandbookLessonTopicFormula.class,
                shadowOf(topic).getNextStartedActivity());
        assertEquals("Quadratic formula|$$x_{1,2} = \\frac{-b \\pm \\sqrt{D}}{2a},\\quad D = b^2 - 4ac$$",
                texts(page.findViewById(R.id.main_layout)));
    }

    @Test
    public void searchSpinnersShowTheirPickAndOpenTheFirstEntryToo() {
        HandbookLesson lesson = open(HandbookLesson.class, intent(HandbookLesson.class, "Maths", null, null));
        Spinner spinner = openSearch(lesson).findViewById(R.id.spinner);
        // Before any pick, the spinner shows "Choose" in a colour that is not fully transparent.
        TextView shown = (TextView) spinner.getSelectedView();
        assertEquals("Choose", shown.getText().toString());
        assertTrue(Color.alpha(shown.getCurrentTextColor()) > 0);
        // Position 1 is the first entry after "Choose", and picking it opens that formula at once.
        // The lesson search passes the path below the lesson folder.
        pick(spinner, 1);
        assertEquals("Maths/Algebra/difference_of_squares.txt",
                shadowOf(lesson).getNextStartedActivity().getStringExtra("formula"));

        HandbookLessonTopic topic = open(HandbookLessonTopic.class,
                intent(HandbookLessonTopic.class, "Maths", "Geometry", null));
        spinner = openSearch(topic).findViewById(R.id.spinner);
        pick(spinner, 1);
        Intent next = shadowOf(topic).getNextStartedActivity();
        assertEquals("Geometry", next.getStringExtra("topic"));
        // The topic search passes its topic and the bare file name instead.
        assertEquals("circle_area.txt", next.getStringExtra("formula"));
    }

    @Test
    public void pagesShowRowTextsAndGoBackThroughTopicAndLesson() {
        HandbookLessonTopicFormula page = open(HandbookLessonTopicFormula.class,
                intent(HandbookLessonTopicFormula.class, "Geography", "Countries", "ukraine.txt"));
        // Tapping a row of a country page shows that row's text in a message dialog.
        tap(page, "Kyiv");
        AlertDialog message = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Kyiv", ((TextView) message.findViewById(R.id.message)).getText().toString());

        // Up finishes the page and starts its topic screen.
        shadowOf(page).clickMenuItem(android.R.id.home);
        assertTrue(page.isFinishing());
        HandbookLessonTopic topic = open(HandbookLessonTopic.class, shadowOf(page).getNextStartedActivity());
        assertEquals("Japan|Ukraine", texts(topic.findViewById(R.id.scrollLayout)));
        // Back from the topic starts its lesson, and back from the lesson starts the tile screen.
        topic.getOnBackPressedDispatcher().onBackPressed();
        HandbookLesson lesson = open(HandbookLesson.class, shadowOf(topic).getNextStartedActivity());
        assertEquals("Geography", lesson.getIntent().getStringExtra("lesson"));
        lesson.getOnBackPressedDispatcher().onBackPressed();
        assertEquals(Handbook.class.getName(),
                shadowOf(lesson).getNextStartedActivity().getComponent().getClassName());

        // A page opened by search has no topic: back leads to its lesson.
        page = open(HandbookLessonTopicFormula.class, intent(HandbookLessonTopicFormula.class,
                "Physics", "no_topic", "Physics/Mechanics/kinetic_energy.txt"));
        // A page with the topic "no_topic" goes back to its lesson, which here lists Physics' one
        // topic.
        page.getOnBackPressedDispatcher().onBackPressed();
        lesson = open(HandbookLesson.class, shadowOf(page).getNextStartedActivity());
        assertEquals("Mechanics", texts(lesson.findViewById(R.id.main_layout)));
    }

    @Test
    public void withoutExtrasTheDefaultLessonOpensInTheChosenLanguage() {
        // The chosen language is read from the preference store before the screen is built.
        prefs().edit().putString("locale", "uk").apply();
        // Without extras, the lesson screen opens Maths with its title and topics in Ukrainian.
        HandbookLesson lesson = Robolectric.buildActivity(HandbookLesson.class).setup().get();
        assertEquals("Математика", lesson.getSupportActionBar().getTitle().toString());
        assertEquals("Алгебра|Геометрія", texts(lesson.findViewById(R.id.main_layout)));
        tap(lesson, "Геометрія");
        HandbookLessonTopic topic = open(HandbookLessonTopic.class, shadowOf(lesson).getNextStartedActivity());
        assertEquals("Площа круга|Теорема Піфагора", texts(topic.findViewById(R.id.scrollLayout)));
    }

    private static int tileOf(String lesson) {
        // Any name other than the first three maps to the Chemistry tile.
        return lesson.equals("Maths") ? R.id.math_layout : lesson.equals("Physics") ? R.id.physics_layout
                : lesson.equals("Geography") ? R.id.geography_layout : R.id.chemistry_layout;
    }

    private static Intent intent(Class<?> type, String lesson, String topic, String formula) {
        // All three extras are always put; a null one is stored as null and reads back as null.
        return new Intent(RuntimeEnvironment.getApplication(), type).putExtra("lesson", lesson)
                .putExtra("topic", topic).putExtra("formula", formula);
    }

    private static AlertDialog openSearch(Activity activity) {
        // The search dialog opens from the menu, and the idle lets it show before it is fetched.
        shadowOf(activity).clickMenuItem(R.id.action_search);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A pick from the spinner's list: the selection, then the frame that lays it out. */
    private static void pick(Spinner spinner, int position) {
        spinner.setSelection(position);
        // One second of idling lets the selection callback run after the spinner lays out its
        // frame.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static SharedPreferences prefs() {
        return PreferenceStore.getPreferences(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails here if the previous screen started a different activity than the one expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Lets posted work such as list building finish before the caller reads the views.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** The visible texts under root, in order, joined with "|". */
    private static String texts(View root) {
        // With no visible text this returns "".
        List<String> found = new ArrayList<>();
        collect(root, found);
        return String.join("|", found);
    }

    private static void collect(View view, List<String> found) {
        // An invisible view hides all its children too, unlike the text helper in the events
        // tests.
        if (view.getVisibility() != View.VISIBLE) return;
        // Empty TextViews are skipped, so empty labels add no separators.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    /** Taps the row showing text, as a finger would: the nearest view that takes the click. */
    private static void tap(Activity activity, String text) {
        // Walks up from the matching TextView to the nearest parent that has a click listener, as
        // a tap on the row would.
        View view = find(activity.getWindow().getDecorView(), text);
        while (!view.hasOnClickListeners()) view = (View) view.getParent();
        view.performClick();
    }

    /**
     * Depth-first search for a TextView whose whole text equals `text`; it returns the first match
     * or null.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
