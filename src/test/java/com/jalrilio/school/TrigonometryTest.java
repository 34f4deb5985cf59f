/*
 * Drives the trigonometry screen by picking a function in its spinner, typing a number and reading
 * the result line. setUp sets a system property so spinner picks select the row for real, and only
 * then builds the activity; tearDown clears the property because it is visible to the whole JVM.
 * Results are exact forms for special angles, six decimals otherwise, and short markers for
 * invalid input.
 */
package com.jalrilio.school;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.jalrilio.school.pro.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import app.resources.PreferenceStore;

@RunWith(RobolectricTestRunner.class)
public class TrigonometryTest {
    /**
     * Spinner positions of the functions used here.
     */
    private static final int SIN = 0, COS = 1, TG = 2, ARCSIN = 4;

    private Trigonometry trigonometry;

    @Before
    public void setUp() {
        // A spinner pick then selects the row for real, as on a device.
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        trigonometry = Robolectric.buildActivity(Trigonometry.class).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    @Test
    public void sinOf30And420Degrees() {
        assertEquals("0.5", result(SIN, "30"));
        // 420° is 360° plus 60°, so the exact value for 60° is shown.
        assertEquals("√3/2", result(SIN, "420"));
        // The picked function is shown in the spinner.
        TextView shown = (TextView) ((Spinner) trigonometry.findViewById(R.id.spinner2)).getSelectedView();
        assertEquals("Sin", shown.getText().toString());
        // The selected item's text must have a visible colour, not one that is fully transparent.
        assertTrue(Color.alpha(shown.getCurrentTextColor()) > 0);
    }

    @Test
    public void exactValuesRepeatEveryTurnAndOthersAreComputed() {
        // Each angle reduces by whole turns: 600 to 240, 480 to 120, 405 to 45 and 570 to 210. Tan
        // at 450, which reduces to 90, has no value and shows "-". Angles without an exact form,
        // such as 10 and 370, give six decimals.
        assertEquals("-√3/2", result(SIN, "600"));
        assertEquals("1", result(COS, "720"));
        assertEquals("-0.5", result(COS, "480"));
        assertEquals("√2/2", result(COS, "405"));
        assertEquals("-", result(TG, "450"));
        assertEquals("1/√3", result(TG, "570"));
        assertEquals("0.173648", result(SIN, "10"));
        assertEquals("0.173648", result(SIN, "370"));
    }

    @Test
    public void radiansAreStoredAndPiCountsAs180() {
        ((Switch) trigonometry.findViewById(R.id.switch_angle)).performClick();
        // The switch stores radians as the string "1".
        assertEquals("1", PreferenceStore.getPreferences(trigonometry).getString("angle_key", null));
        assertEquals("Radians", ((TextView) trigonometry.findViewById(R.id.switch_angle_text)).getText().toString());

        // Both 3.14 and full-precision π count as 180°, giving exact results. Other inputs are
        // computed, and tan near π/4 comes out as "1.0" rather than the exact "1".
        assertEquals("0", result(SIN, "3.14"));
        assertEquals("-1", result(COS, "3.141592653589793"));
        assertEquals("0.039989", result(SIN, "0.04"));
        assertEquals("0.993511", result(SIN, "7.74"));
        assertEquals("0", result(SIN, "3.1415926535897932"));
        assertEquals("1.0", result(TG, "0.7853981"));
        // The arc functions take a ratio and answer in radians.
        assertEquals("0.523599", result(ARCSIN, "0.5"));
    }

    @Test
    public void emptyOrInvalidNumberShowsTheCodesMessage() {
        // "." shows "--", empty input shows nothing, and arcsin out of range shows "-". Arcsin of
        // 0.5 is 30 here because this test stays in degrees.
        assertEquals("--", result(SIN, "."));
        assertEquals("", result(SIN, ""));
        assertEquals("-", result(ARCSIN, "2"));
        assertEquals("30", result(ARCSIN, "0.5"));
        EditText input = trigonometry.findViewById(R.id.editText);
        input.setText("1.5.7");
        // A second decimal point is refused, leaving only the valid leading number.
        assertEquals("1.5", input.getText().toString());
    }

    /** Picks the function, types the number and reads the result line. */
    private String result(int function, String number) {
        ((Spinner) trigonometry.findViewById(R.id.spinner2)).setSelection(function);
        // One second of looper time lets the selection callback run before typing, so the new
        // function is used.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ((EditText) trigonometry.findViewById(R.id.editText)).setText(number);
        // Read straight after setText with no idling, so the result must update on the text change
        // itself.
        return ((TextView) trigonometry.findViewById(R.id.result)).getText().toString();
    }
}
