/*
 * Runs a trigonometry calculator screen: the user types a non-negative number, picks a function
 * from a dropdown and a degree/radian switch, and showResult rewrites the result view on every
 * edit, selection or switch change. The switch state is kept in shared preferences under
 * anglePrefKey as "1" for radians and "0" for degrees, and showResult rereads that preference on
 * each call instead of asking the widget. For sin, cos, tg and ctg, angles that are exact
 * multiples of the standard angles get symbolic strings such as √3/2, and other angles get a value
 * rounded to six decimals; the inverse functions print DecimalFormat output. The remaining methods
 * set up theming, keyboard show/hide, the navigation drawer and launching other screens through
 * ActivityHelper.
 */
package com.jalrilio.school;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.GravityCompat;
import androidx.core.view.ViewCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;
import com.google.android.material.navigation.NavigationView;

import java.text.DecimalFormat;

import adapters.SpinnerItemAdapter;

import navigation.ActivityHelper;

import app.resources.PreferenceStore;

import theme.ThemeColors;

/**
 * Implements the drawer's item listener itself, so onNavigationItemSelected receives every menu
 * tap made on this screen.
 */
public class Trigonometry extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {


    /**
     * Created in onCreate after the drawer is set up; only the open* helpers use it, and they run
     * from drawer taps once onCreate has finished.
     */
    ActivityHelper navigator;
    /**
     * Locale-adjusted resources from SchoolUtils, used for the unit label, the action bar title
     * and the drawer; must be assigned before setupDrawer and applyTheme run.
     */
    Resources resources;
    /**
     * Preference key whose value is "1" when radians are selected and "0" for degrees; an absent
     * key reads as "0" everywhere, so degrees are the default.
     */
    String anglePrefKey = "angle_key";
    /**
     * Theme palette built in onCreate; setupDrawer, applyTheme and setupSpinner all read it, so it
     * has to exist before any of them is called.
     */
    ThemeColors colorTheme;


    /**
     * Wires the input field so every edit recomputes the result; onCreate calls it after
     * setupSpinner, because showResult reads the spinner's selected item.
     */
    private void setupEditText() {
        // setup edit text with input

        final EditText editText = findViewById(R.id.editText);
        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                // Returning true for Done marks that action as consumed, so TextView skips its own
                // handling of it; every other action returns false and keeps the default
                // behaviour.
                return actionId == EditorInfo.IME_ACTION_DONE;
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // if text contains more than one point, cut text before the second point and set it to EditText
                int countOfDots = 0;
                for (int i = 0; i < s.length(); i++) {
                    if (s.charAt(i) == '.') {
                        countOfDots++;
                        if (countOfDots == 2) {
                            // setText fires this watcher again with the shortened text, and that
                            // nested call updates the result; the break stops scanning the old
                            // sequence. Example: typing "1.2." leaves "1.2".
                            editText.setText(s.subSequence(0, i));
                            break;
                        }
                    }
                }

                // An empty field blanks the result, rather than showing the "--" placeholder that
                // isValidInput would set for empty input.
                if (editText.getText().toString().equals(""))
                    ((TextView) findViewById(R.id.result)).setText("");
                else
                    showResult(editText.getText().toString());
            }
        });
    }

    private void setupFocusListener() {
        // show keyboard automatically
        final EditText editText = findViewById(R.id.editText);
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus requests the soft keyboard; losing focus hides it through the
                // token of the window's root view.
                if (hasFocus) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
                    }
                } else {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {

                        imm.hideSoftInputFromWindow(getWindow().getDecorView().getRootView().getWindowToken(),
                                InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }
        });
    }

    private void setupDrawer() {
        // Receives the theme and the localized resources, so it depends on onCreate having
        // assigned both fields before this call.
        SchoolUtils.setupNavigationDrawer(this, colorTheme, resources, 8);
        SchoolUtils.setupDrawerBackCallback(this, R.id.drawer_layout);

        // Fetched once here and captured by the listener's open handler below.
        final InputMethodManager inputMethodManager = (InputMethodManager)
                getSystemService(Context.INPUT_METHOD_SERVICE);

        ((DrawerLayout) findViewById(R.id.drawer_layout)).addDrawerListener(new DrawerLayout.SimpleDrawerListener() {

            @Override
            public void onDrawerOpened(View drawerView) {
                // Hides the keyboard for whichever view holds focus when the drawer finishes
                // opening, so the keyboard does not stay up over the drawer.
                View view = getCurrentFocus();
                if (view != null) {
                    inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
                }
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                final EditText editText = findViewById(R.id.editText);
                final InputMethodManager inputMethodManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                // Closing the drawer asks for the keyboard on the input field again, as an
                // implicit request.
                inputMethodManager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);

            }
        });
    }

    private void setupSpinner() {
        // setup dropdown list with items: sin, cos, tg, ctg, arcsin, arccos, arctg, arcctg

        Spinner spin = findViewById(R.id.spinner2);
        Drawable drawable = spin.getBackground();
        // Tints the dropdown background with the theme's text color; SRC_ATOP keeps the drawable's
        // own shape and alpha.
        drawable.setColorFilter(colorTheme.getTextColor(), PorterDuff.Mode.SRC_ATOP);
        // These entries become the strings showResult matches against its case labels, so they
        // must read Sin, Cos, Tg, Ctg, Arcsin, Arccos, Arctg and Arcctg exactly; any other
        // spelling keeps code -1 and falls to the generic branch.
        String[] functions = getResources().getStringArray(R.array.functions);
        ArrayAdapter customAdapter = new SpinnerItemAdapter(this, functions);
        customAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spin.setAdapter(customAdapter);
        spin.setSelection(0);

        spin.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                final EditText editText = findViewById(R.id.editText);
                String string = editText.getText().toString();
                // Changing the function recomputes from the current text; while the field is
                // empty, a selection changes nothing.
                if (!string.equals(""))
                    showResult(string);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setupAngleSwitch() {
        // setup radian/degree switch

        Switch switchAngle = findViewById(R.id.switch_angle);
        final TextView switchText = findViewById(R.id.switch_angle_text);

        final SharedPreferences prefs = PreferenceStore.getPreferences(this);

        // Restores the saved unit before the listener is attached, so this setChecked neither
        // writes the preference nor recomputes the result.
        if (prefs.getString(anglePrefKey, "0").equals("1")) {
            switchAngle.setChecked(true);
            switchText.setText(resources.getString(R.string.radians));
        }

        switchAngle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                String isRadians;
                if (isChecked) {
                    switchText.setText(resources.getString(R.string.radians));
                    isRadians = "1";
                } else {
                    switchText.setText(resources.getString(R.string.degrees));
                    isRadians = "0";
                }
                // apply() updates the in-memory preferences at once and writes to disk later, so
                // the showResult call below already reads the new unit.
                prefs.edit().putString(anglePrefKey, isRadians).apply();
                String expression = ((EditText) findViewById(R.id.editText)).getText().toString();
                if (!expression.equals(""))
                    showResult(expression);
            }
        });

    }

    private void setupTextSizes() {
        TextView result = findViewById(R.id.result);
        // Sizes the result, the unit label and the input field through SchoolUtils.getFontSize;
        // the result is passed 11 and the other two 10.
        result.setTextSize(SchoolUtils.getFontSize(this, 11));

        TextView trigSubtitle = findViewById(R.id.switch_angle_text);

        trigSubtitle.setTextSize(SchoolUtils.getFontSize(this, 10));

        EditText editTextView = findViewById(R.id.editText);
        editTextView.setTextSize(SchoolUtils.getFontSize(this, 10));
    }

    private void showPlaceholder() {
        // "--" marks input that cannot be evaluated, which is distinct from the "-" that
        // showResult writes for an undefined function value.
        final TextView resView = findViewById(R.id.result);
        resView.setText("--");
    }

    /**
     * Each open* helper hands an explicit intent for a single screen to ActivityHelper.launch;
     * onNavigationItemSelected decides which helper runs.
     */
    private void openBooks() {
        Intent intent = new Intent(this, Books.class);
        navigator.launch(intent);
    }

    private void openHomework() {
        Intent intent = new Intent(this, Homework.class);
        navigator.launch(intent);
    }

    private void openSchedule() {
        Intent intent = new Intent(this, Schedule.class);
        navigator.launch(intent);
    }

    private void openPeople() {
        Intent intent = new Intent(this, People.class);
        navigator.launch(intent);
    }

    private void openTimeToEnd() {
        Intent intent = new Intent(this, TimeToEnd.class);
        navigator.launch(intent);
    }

    /**
     * Gate for showResult: it returns false and shows "--" for an empty string, a lone dot or any
     * negative number, so negative input never reaches the function switch. Example: "-30" shows
     * "--", while "0.5" returns true.
     */
    private boolean isValidInput(String value) {
        if (value.equals("") || value.equals(".")) {
            showPlaceholder();
            return false;
        }

        // Any other text is parsed with Double.valueOf, which throws NumberFormatException for a
        // string it cannot read as a number.
        if (Double.valueOf(value) < 0) {
            showPlaceholder();
            return false;
        }

        return true;
    }

    /**
     * Static so the touch listeners attached in setupUI can call it with this activity; it hides
     * the keyboard through the root view's window token and does nothing when the service is
     * unavailable.
     */
    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(activity.getWindow().getDecorView().getRootView().getWindowToken(), 0);
        }
    }

    public static double round6(double value) {
        // round value with 6 digits after comma

        int places = 6;

        // The factor is 1,000,000, so scaling, rounding and dividing back keeps six decimals:
        // 0.17364817766693033 becomes 173648.17766693033, rounds to 173648 and returns 0.173648.
        long factor = (long) Math.pow(10, places);
        value = value * factor;
        // Math.round saturates at the long limits, so inputs whose magnitude exceeds about 9.2e12
        // come back as roughly ±9.2e12.
        long tmp = Math.round(value);

        return (double) tmp / factor;
    }

    private void makeCirclesSquare() {
        final ImageView circles = findViewById(R.id.circles);
        circles.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    public void onGlobalLayout() {
                        int width = circles.getMeasuredWidth();
                        // Measured width is 0 until the first layout pass, so the listener stays
                        // registered until it sees a real width.
                        if (width > 0) {
                            // Height is set equal to the measured width, making the image square.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                            circles.setLayoutParams(params);
                            // Removing the listener keeps it from running again on the layout pass
                            // that the new params cause.
                            circles.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    }
                });
    }

    private void applyTheme() {
        ActionBar mActionBar = getSupportActionBar();
        RelativeLayout mainLayout = findViewById(R.id.main_layout);

        SchoolUtils.applyTaskDescription(this, resources, colorTheme);

        mActionBar.setBackgroundDrawable(new ColorDrawable(colorTheme.getActionBarColor()));
        mainLayout.setBackgroundColor(colorTheme.getBackgroundColor());
        String title = resources.getString(R.string.title_activity_trigonometry);
        // The title is wrapped in an HTML font tag so the action bar shows it in the theme's title
        // color; getTitleColorHex supplies the digits after '#'.
        String text = "<font color='#" + colorTheme.getTitleColorHex() + "'>" + title + "</font>";
        mActionBar.setTitle(Html.fromHtml(text));

        TextView result = findViewById(R.id.result);
        result.setTextColor(colorTheme.getTextColor());

        TextView trigSubtitle = findViewById(R.id.switch_angle_text);
        trigSubtitle.setTextColor(colorTheme.getTextColor());

        AppCompatEditText editTextView = findViewById(R.id.editText);
        editTextView.setTextColor(colorTheme.getTextColor());

        SchoolUtils.tintEditTextWithTheme(editTextView, colorTheme);

        // Applies the text color as the tint of the field's background drawable.
        ViewCompat.setBackgroundTintList(editTextView, ColorStateList.valueOf(colorTheme.getTextColor()));

        // Two states, unchecked (negated attribute) and checked; both arrays below map them to the
        // same color, so the thumb and track look alike in either position.
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };

        int[] thumbColors = new int[]{
                colorTheme.getSwitchThumbColor(),
                colorTheme.getSwitchThumbColor()
        };

        // The track uses the text color at half alpha.
        int[] trackColors = new int[]{
                SchoolUtils.withAlpha(colorTheme.getTextColor(), 0.5f),
                SchoolUtils.withAlpha(colorTheme.getTextColor(), 0.5f)
        };

        Switch switchAngle = findViewById(R.id.switch_angle);

        // wrap returns a drawable that accepts tint lists on older API levels as well.
        DrawableCompat.setTintList(
                DrawableCompat.wrap(switchAngle.getThumbDrawable()),
                new ColorStateList(states, thumbColors));
        DrawableCompat.setTintList(
                DrawableCompat.wrap(switchAngle.getTrackDrawable()),
                new ColorStateList(states, trackColors));

        ImageView circlesImage = findViewById(R.id.circles);
        // Draws the circles image in the theme's text color.
        circlesImage.setColorFilter(colorTheme.getTextColor());

        int currentApiVersion = Build.VERSION.SDK_INT;

        Window window = getWindow();
        // Translucent status is cleared and FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS added because
        // setStatusBarColor only takes effect with that flag set and translucency off.
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // finally change the color for API 21+
        if (currentApiVersion >= Build.VERSION_CODES.LOLLIPOP) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            window.setStatusBarColor(colorTheme.getStatusBarColor());
        }
    }

    public void openEvents() {
        Intent intent = new Intent(this, EventsActivity.class);
        navigator.launch(intent);
    }

    public void openHandbook() {
        Intent intent = new Intent(this, Handbook.class);
        navigator.launch(intent);
    }

    public void openNotes() {
        Intent intent = new Intent(this, Notes.class);
        navigator.launch(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(this, Settings.class);
        navigator.launch(intent);
    }

    /**
     * Dispatches a drawer tap to the matching open* helper; the Trigonometry item does nothing
     * since this screen is already showing, and the Insta item calls a SchoolUtils helper instead
     * of launching an activity.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.Schedule) {
            openSchedule();
        } else
        if (id == R.id.Events) {
            openEvents();
        } else
        if (id == R.id.TimeToEnd) {
            openTimeToEnd();
        } else
        if (id == R.id.People) {
            openPeople();
        } else
        if (id == R.id.Trigonometry) {

        } else
        if (id == R.id.Homework) {
            openHomework();
        } else
        if (id == R.id.Settings) {
            openSettings();
        } else
        if(id == R.id.Handbook) {
            openHandbook();
        }
        else
        if(id == R.id.Notes) {
            openNotes();
        }
        else if (id == R.id.Books) {
            openBooks();
        }
        else if (id == R.id.Insta) {
            SchoolUtils.showInstagramAd(this);
        }

        // Every tap, including an id that matches nothing, closes the drawer; returning true shows
        // the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(GravityCompat.START);
        return true;
    }

    /**
     * Builds the result text from the raw input and the selected function: validates, converts
     * radians to degrees for the direct functions, maps the name to a code, then evaluates an
     * inverse function or looks the angle up in the table of standard angles. The text watcher,
     * the spinner and the switch listener all call it.
     */
    public void showResult(String value) {

        Spinner spin = findViewById(R.id.spinner2);
        final String function = spin.getSelectedItem().toString();

        TextView resultView = findViewById(R.id.result);

        // The unit comes from preferences, not from the switch widget, so the switch listener must
        // store it before calling in here.
        final SharedPreferences prefs = PreferenceStore.getPreferences(this);

        if (!isValidInput(value))
            return;

        // For the inverse functions this variable holds the ratio whose angle is wanted, not an
        // angle.
        double angle = Double.valueOf(value);

        // Radians become degrees only for the direct functions, because the lookup table below
        // works in degrees; the inverse functions take a plain number. Example: 1 radian becomes
        // 57.29577951308232.
        if (prefs.getString(anglePrefKey, "0").equals("1") && !function.contains("Arc")) {
            angle = angle * 180 / Math.PI;
            // input that repeats the digits of pi is treated as exactly 180 degrees
            if (value.length() > 3 && value.length() <= String.valueOf(Math.PI).length()) {
                // The bounds allow 4 to 17 characters, the length of "3.141592653589793". Example:
                // "3.14" matches every character and becomes 180, so sin shows "0"; without this
                // it would be about 179.9087 and reach the computed path. "3.1" is too short and
                // stays about 177.617 degrees.
                boolean matchesPi = true;
                for (int i = 0; i < value.length(); i++) {
                    if (value.charAt(i) != String.valueOf(Math.PI).charAt(i)) {
                        matchesPi = false;
                        break;
                    }
                }
                if (matchesPi)
                    angle = 180;
            }
        }

        // Codes 0 to 3 are the direct functions and 4 to 7 the inverse ones; an unknown name keeps
        // -1 and goes to default along with 0 to 3.
        int fun = -1;

        switch (function) {
            case "Sin":
                fun = 0;
                break;
            case "Cos":
                fun = 1;
                break;
            case "Tg":
                fun = 2;
                break;
            case "Ctg":
                fun = 3;
                break;
            case "Arcsin":
                fun = 4;
                break;
            case "Arccos":
                fun = 5;
                break;
            case "Arctg":
                fun = 6;
                break;
            case "Arcctg":
                fun = 7;
                break;
        }

        switch (fun) {
            // Arcsin needs a ratio in [-1, 1] and shows "-" outside it; since negatives were
            // rejected earlier, only values above 1 reach that branch. In degree mode 0.5 gives
            // 30.000000000000004, printed as "30".
            case 4:
                if (angle > 1 || angle < -1) {
                    resultView.setText("-");
                    break;
                } else {
                    if (prefs.getString(anglePrefKey, "0").equals("0")) {
                        // The pattern ##0.###### keeps at least one integer digit and at most six
                        // decimals, dropping trailing zeros.
                        DecimalFormat df = new DecimalFormat("##0.######");
                        double result = Math.asin(angle);
                        result = Math.toDegrees(result);
                        resultView.setText(df.format(result));
                        break;
                    }

                    // Radian mode prints Math.asin unchanged, e.g. 1 gives 1.5707963267948966,
                    // shown as "1.570796".
                    DecimalFormat df = new DecimalFormat("##0.######");
                    double result = Math.asin(angle);
                    resultView.setText(df.format(result));
                    break;
                }
            // Same range rule and unit split as arcsin; 0.5 gives "60" in degree mode and
            // "1.047198" in radian mode.
            case 5:
                if (angle > 1 || angle < -1) {
                    resultView.setText("-");
                    break;
                }

                else {
                    if (prefs.getString(anglePrefKey, "0").equals("0")) {
                        DecimalFormat df = new DecimalFormat("##0.######");
                        double result = Math.acos(angle);
                        result = Math.toDegrees(result);
                        resultView.setText(df.format(result));
                        break;
                    }

                    DecimalFormat df = new DecimalFormat("##0.######");
                    double result = Math.acos(angle);
                    resultView.setText(df.format(result));
                    break;
                }
            // No range check, since atan accepts any number; 1 gives "45" in degree mode and
            // "0.785398" in radians.
            case 6: {
                if (prefs.getString(anglePrefKey, "0").equals("0")) {
                    DecimalFormat df = new DecimalFormat("##0.######");
                    double result = Math.atan(angle);
                    result = Math.toDegrees(result);
                    resultView.setText(df.format(result));
                    break;
                }

                DecimalFormat df = new DecimalFormat("##0.######");
                double result = Math.atan(angle);
                resultView.setText(df.format(result));
                break;
            }
            // Computed as atan(1 / x), and 0 shows "-" rather than dividing by zero; e.g. 2 gives
            // atan(0.5), shown as "26.565051" in degree mode.
            case 7:
                if (angle == 0) {
                    resultView.setText("-");
                    break;
                } else {
                    double result = Math.atan(1 / angle);

                    if (prefs.getString(anglePrefKey, "0").equals("0")) {
                        DecimalFormat df = new DecimalFormat("##0.######");
                        result = Math.toDegrees(result);
                        resultView.setText(df.format(result));
                        break;
                    }
                    DecimalFormat df = new DecimalFormat("##0.######");
                    resultView.setText(df.format(result));
                    break;
                }
            // The direct functions land here. The checks run from the largest divisor down, and
            // the first one that divides the angle ends the branch, so 90 is answered by the 90
            // block rather than by 45 or 30. Because % works on doubles, only an exact multiple
            // matches; anything else falls through to the computed values at the end. The angle is
            // first brought into one turn, so 420 is answered by the 60 block.
            default:
                // The angle is non-negative here, so % leaves a value in [0, 360); 720 becomes 0
                // and is answered by the full-turn block.
                angle = angle % 360;
                // Full turn: ctg is undefined and shows "-".
                if (angle % 360 == 0) {
                    switch (function) {
                        case "Sin":
                        case "Tg":
                            resultView.setText("0");
                            break;
                        case "Cos":
                            resultView.setText("1");
                            break;
                        case "Ctg":
                            resultView.setText("-");
                            break;
                    }
                    break;
                }

                // With the angle below 360 and not 0, only 330 itself passes this test, and the
                // same holds for every divisor above 180 in this chain.
                if (angle % 330 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("-0.5");
                            break;
                        case "Cos":
                            resultView.setText("√3/2");
                            break;
                        case "Tg":
                            resultView.setText("-1/√3");
                            break;
                        case "Ctg":
                            resultView.setText("-√3");
                            break;
                    }
                    break;
                }

                if (angle % 315 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("-√2/2");
                            break;
                        case "Cos":
                            resultView.setText("√2/2");
                            break;
                        case "Tg":
                        case "Ctg":
                            resultView.setText("-1");
                            break;
                    }
                    break;
                }

                if (angle % 300 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("-√3/2");
                            break;
                        case "Cos":
                            resultView.setText("0.5");
                            break;
                        case "Tg":
                            resultView.setText("-√3");
                            break;
                        case "Ctg":
                            resultView.setText("-1/√3");
                            break;
                    }
                    break;
                }

                // At 270, tg is undefined and shows "-".
                if (angle % 270 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("-1");
                            break;
                        case "Cos":
                            resultView.setText("0");
                            break;
                        case "Tg":
                            resultView.setText("-");
                            break;
                        case "Ctg":
                            resultView.setText("0");
                            break;
                    }
                    break;
                }

                if (angle % 240 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("-√3/2");
                            break;
                        case "Cos":
                            resultView.setText("-0.5");
                            break;
                        case "Tg":
                            resultView.setText("√3");
                            break;
                        case "Ctg":
                            resultView.setText("1/√3");
                            break;
                    }
                    break;
                }

                if (angle % 225 == 0) {
                    switch (function) {
                        case "Sin":
                        case "Cos":
                            resultView.setText("-√2/2");
                            break;
                        case "Tg":
                        case "Ctg":
                            resultView.setText("1");
                            break;
                    }
                    break;
                }

                if (angle % 210 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("-0.5");
                            break;
                        case "Cos":
                            resultView.setText("-√3/2");
                            break;
                        case "Tg":
                            resultView.setText("1/√3");
                            break;
                        case "Ctg":
                            resultView.setText("√3");
                            break;
                    }
                    break;
                }

                // 180 is the first divisor that two reduced angles can match, but 360 was already
                // reduced to 0, so only 180 itself reaches this block.
                if (angle % 180 == 0) {
                    switch (function) {
                        case "Sin":
                        case "Tg":
                            resultView.setText("0");
                            break;
                        case "Cos":
                            resultView.setText("-1");
                            break;
                        case "Ctg":
                            resultView.setText("-");
                            break;
                    }
                    break;
                }

                if (angle % 150 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("0.5");
                            break;
                        case "Cos":
                            resultView.setText("-√3/2");
                            break;
                        case "Tg":
                            resultView.setText("-√3/3");
                            break;
                        case "Ctg":
                            resultView.setText("-√3");
                            break;
                    }
                    break;
                }

                if (angle % 135 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("√2/2");
                            break;
                        case "Cos":
                            resultView.setText("-√2/2");
                            break;
                        case "Tg":
                        case "Ctg":
                            resultView.setText("-1");
                            break;
                    }
                    break;
                }

                if (angle % 120 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("√3/2");
                            break;
                        case "Cos":
                            resultView.setText("-0.5");
                            break;
                        case "Tg":
                            resultView.setText("-√3");
                            break;
                        case "Ctg":
                            resultView.setText("-1/√3");
                            break;
                    }
                    break;
                }

                // At 90, tg is undefined and shows "-".
                if (angle % 90 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("1");
                            break;
                        case "Cos":
                            resultView.setText("0");
                            break;
                        case "Tg":
                            resultView.setText("-");
                            break;
                        case "Ctg":
                            resultView.setText("0");
                            break;
                    }
                    break;
                }

                if (angle % 60 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("√3/2");
                            break;
                        case "Cos":
                            resultView.setText("0.5");
                            break;
                        case "Tg":
                            resultView.setText("√3");
                            break;
                        case "Ctg":
                            resultView.setText("1/√3");
                            break;
                    }
                    break;
                }

                if (angle % 45 == 0) {
                    switch (function) {
                        case "Sin":
                        case "Cos":
                            resultView.setText("√2/2");
                            break;
                        case "Tg":
                        case "Ctg":
                            resultView.setText("1");
                            break;
                    }
                    break;
                }

                // 30 is the smallest divisor, so any whole-degree angle that is not a multiple of
                // 30 or 45, such as 10, goes on to the computed values.
                if (angle % 30 == 0) {
                    switch (function) {
                        case "Sin":
                            resultView.setText("0.5");
                            break;
                        case "Cos":
                            resultView.setText("√3/2");
                            break;
                        case "Tg":
                            resultView.setText("√3/3");
                            break;
                        case "Ctg":
                            resultView.setText("√3");
                            break;
                    }
                    break;
                }

                if (angle == 0) {
                    switch (function) {
                        case "Sin":
                        case "Tg":
                            resultView.setText("0");
                            break;
                        case "Cos":
                            resultView.setText("1");
                            break;
                        case "Ctg":
                            resultView.setText("-");
                            break;
                    }
                    break;
                }

                // the angle is in degrees here
                switch (function) {
                    // Remaining angles are computed in double precision and rounded by round6; sin
                    // of 10 degrees is 0.17364817766693033, shown as "0.173648", and 1 radian
                    // gives "0.841471". Results under 0.001 print in E notation: 0.05 degrees
                    // gives "8.73E-4".
                    case "Sin":
                        resultView.setText(String.valueOf(round6(Math.sin(Math.toRadians(angle)))));
                        break;
                    case "Cos":
                        resultView.setText(String.valueOf(round6(Math.cos(Math.toRadians(angle)))));
                        break;
                    case "Tg":
                        resultView.setText(String.valueOf(round6(Math.tan(Math.toRadians(angle)))));
                        break;
                    case "Ctg":
                        // ctg is taken as 1 / tan of the same angle.
                        resultView.setText(String.valueOf(round6(1 / Math.tan(Math.toRadians(angle)))));
                        break;
                    default:
                        // Reached only by a name that none of the cases match; it prints "0.0".
                        resultView.setText(String.valueOf(0.0));
                        break;
                }
                break;
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the stored locale before the activity uses it, so its
        // resources resolve in that locale.
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Order matters below: the layout must be set before any findViewById, resources and
        // colorTheme before the drawer, theme and spinner setup, and the spinner before
        // setupEditText, whose watcher reads it.
        super.onCreate(savedInstanceState);

        // Lets vector drawables be loaded from resources on older API levels.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        setContentView(R.layout.activity_trigonometry);

        SchoolUtils.setupBackgroundAnimation(this);

        resources = SchoolUtils.getLocalizedResources(this);
        SchoolUtils.applyStoredLocale(this);

        colorTheme = new ThemeColors(this);

        setupDrawer();

        applyTheme();

        setupTextSizes();

        setupSpinner();

        setupAngleSwitch();

        navigator = new ActivityHelper(this);

        setupFocusListener();

        setupEditText();


        // Covers the whole layout tree, so touching anything except the input field hides the
        // keyboard.
        setupUI(findViewById(R.id.main_layout));

        makeCirclesSquare();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the stored locale each time the screen comes back to the foreground.
        SchoolUtils.applyStoredLocale(this);
    }

    /**
     * Walks the view tree depth first from the given root, giving every view except an
     * AppCompatEditText a touch listener that hides the keyboard; the input field is excluded so
     * tapping it keeps the keyboard up. Any touch listener set earlier on those views is replaced.
     */
    public void setupUI(View view) {

        // Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof AppCompatEditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideKeyboard(Trigonometry.this);
                    // Returning false leaves the touch unconsumed, so buttons, the spinner and the
                    // switch still respond to it.
                    return false;
                }
            });
        }

        // If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }


}
