/*
 * Picks one of two fixed palettes from a theme name. "dark" selects the dark palette, while any
 * other value, including null or an unknown name, selects the light one, and name is normalised to
 * match. The constructor sets every colour field once. The many getters are aliases that map UI
 * roles onto these few fields, so changing one field recolours every role that reads it.
 */
package theme;

import android.content.Context;

import com.jalrilio.school.pro.R;

import java.util.ArrayList;

import app.resources.PreferenceStore;
import settings.PreferenceKeys;

/**
 * The colours of the app's themes. new ThemeColors(context) gives the theme chosen in
 * ThemesActivity (stored under PreferenceKeys.THEME), light when none is chosen. The int getters
 * return ARGB colours; the hex getters return the bare hex digits, which callers prefix with '#'.
 */
public class ThemeColors {
    /**
     * These strings are both the preference values compared in the constructor and the names
     * getName returns.
     */
    public static final String LIGHT = "light";
    public static final String DARK = "dark";

    private final String name;
    /**
     * A string resource id for the theme's label, not the label text.
     */
    private final int displayName;
    private final boolean dark;
    /**
     * onPrimary is opaque white in both palettes.
     */
    private final int primary, primaryDark, accent, accentDark, onPrimary;
    private final int background, surface, placeholder, text, hint, line, disabled;
    // Buttons: the tint of a button's background, and a text colour readable both on that tint
    // and on a dialog's background (the code uses it for both).
    private final int button, buttonText;

    public ThemeColors(Context context) {
        // Falls back to LIGHT when the preference has no value.
        this(context, PreferenceStore.getPreferences(context).getString(PreferenceKeys.THEME, LIGHT));
    }

    public ThemeColors(Context context, String themeName) {
        // Calling equals on the constant makes a null themeName select the light palette instead
        // of throwing.
        dark = DARK.equals(themeName);
        // For example, "blue" gives the light palette and the name "light", so getName always
        // returns one of the two constants.
        name = dark ? DARK : LIGHT;
        onPrimary = 0xFFFFFFFF;
        if (dark) {
            displayName = R.string.theme_dark;
            primary = 0xFF263238;
            primaryDark = 0xFF000A12;
            accent = 0xFF26A69A;
            accentDark = 0xFF00766C;
            background = 0xFF121212;
            surface = 0xFF1E1E1E;
            placeholder = 0xFF2C2C2C;
            text = 0xFFEEEEEE;
            hint = 0xFF9E9E9E;
            line = 0xFF424242;
            disabled = 0xFF616161;
            // In the dark palette the button tint equals accent, with white text.
            button = 0xFF26A69A;
            buttonText = 0xFFFFFFFF;
        } else {
            displayName = R.string.theme_light;
            primary = 0xFF3F51B5;
            primaryDark = 0xFF303F9F;
            accent = 0xFFE91E63;
            accentDark = 0xFFAD1457;
            background = 0xFFFAFAFA;
            surface = 0xFFFFFFFF;
            placeholder = 0xFFEEEEEE;
            text = 0xFF212121;
            hint = 0xFF757575;
            line = 0xFFBDBDBD;
            disabled = 0xFFBDBDBD;
            // In the light palette the button tint is a lighter indigo with dark indigo text.
            button = 0xFF7986CB;
            buttonText = 0xFF1A237E;
        }
    }

    /** Every theme, in the order ThemesActivity lists them. */
    public static ArrayList<ThemeColors> getAllThemes(Context context) {
        ArrayList<ThemeColors> themes = new ArrayList<>();
        themes.add(new ThemeColors(context, LIGHT));
        themes.add(new ThemeColors(context, DARK));
        return themes;
    }

    private static String hex(int color) {
        // Masking drops the alpha byte and %06X pads to six uppercase digits, so 0xFF3F51B5 gives
        // "3F51B5" and 0xFFFFFFFF gives "FFFFFF".
        return String.format("%06X", color & 0xFFFFFF);
    }

    public String getName() { return name; }
    public int getDisplayName() { return displayName; }
    public boolean isDarkTheme() { return dark; }

    // Toolbar and title
    public int getActionBarColor() { return primary; }
    public int getToolbarColor() { return primary; }
    public int getBarColor() { return primary; }
    public int getPrimaryColor() { return primary; }
    public int getMainColor() { return primary; }
    public int getStatusBarColor() { return primaryDark; }
    public int getPrimaryDarkColor() { return primaryDark; }
    /**
     * Returns onPrimary, which is white, not the accent.
     */
    public int getSecondaryColor() { return onPrimary; }
    public int getActionTextColor() { return onPrimary; }
    /**
     * All six hex getters return onPrimary, so they give "FFFFFF" in both themes.
     */
    public String getTitleColorHex() { return hex(onPrimary); }
    public String getToolbarTextColorHex() { return hex(onPrimary); }
    public String getTitleTextHex() { return hex(onPrimary); }
    public String getTextColorHex() { return hex(onPrimary); }
    public String getHexTextColor() { return hex(onPrimary); }
    public String getHexColor() { return hex(onPrimary); }

    // Screens
    public int getBackgroundColor() { return background; }
    public int getContentBackgroundColor() { return background; }
    public int getTextColor() { return text; }
    public int getEditTextColor() { return text; }
    public int getMessageColor() { return text; }
    public int getHintColor() { return hint; }
    public int getDisabledTextColor() { return disabled; }
    /**
     * The negative button shares the disabled colour.
     */
    public int getNegativeButtonColor() { return disabled; }
    public int getLineColor() { return line; }
    public int getSeparatorColor() { return line; }
    public int getDividerColor() { return line; }
    public int getProgressRimColor() { return line; }
    public int getCardColor() { return surface; }
    public int getEmptyCardColor() { return placeholder; }
    public int getPlaceholderColor() { return placeholder; }
    public int getNavBackgroundColor() { return surface; }
    public int getCalendarBackgroundColor() { return surface; }

    // Accents, buttons and the floating action button
    public int getAccentColor() { return accent; }
    public int getAccentDarkColor() { return accentDark; }
    public int getAccentPressedColor() { return accentDark; }
    public int getHighlightColor() { return accent; }
    public int getProgressColor() { return accent; }
    public int getSwitchThumbColor() { return accent; }
    public int getSliderColor() { return accent; }
    /**
     * The switch track reads primary, while the switch thumb reads accent.
     */
    public int getSwitchColor() { return primary; }
    public int getEditTextLineColor() { return accent; }
    public int getButtonColor() { return button; }
    public int getButtonBackgroundColor() { return button; }
    public int getButtonTextColor() { return buttonText; }
    public int getFabColor() { return primary; }
    public int getFabNormalColor() { return primary; }
    public int getFabPressedColor() { return primaryDark; }
    public int getFabRippleColor() { return primaryDark; }
    public int getFabIconColor() { return onPrimary; }

    // Dialogs
    public int getDialogBackgroundColor() { return surface; }
    /**
     * Both dialog getters return accent.
     */
    public int getDialogButtonColor() { return accent; }
    public int getDialogButtonTextColor() { return accent; }

    // Headers: the drawer header, the widgets' headers and the month view
    public int getHeaderColor() { return primary; }
    public int getHeaderBackgroundColor() { return primary; }
    public int getHeaderTextColor() { return onPrimary; }
    public int getDateTextColor() { return onPrimary; }
    public int getDayTextColor() { return onPrimary; }
    /**
     * The current day uses accent and the selected day uses primary; both use white text.
     */
    public int getCurrentDayBackgroundColor() { return accent; }
    public int getCurrentDayTextColor() { return onPrimary; }
    public int getSelectedDayBackgroundColor() { return primary; }
    public int getSelectedDayTextColor() { return onPrimary; }
}
