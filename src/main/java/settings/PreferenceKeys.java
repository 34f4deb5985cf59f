package settings;

/**
 * Preference keys shared by more than one place, all kept in PreferenceStore's file.
 */
public abstract class PreferenceKeys {
    /** The name of the chosen ThemeColors theme. */
    public static final String THEME = "theme";
    /** Set once the one-time tips have been shown. */
    public static final String INIT_TIME_TOOLTIPS = "initTimeTooltipsShown";
    public static final String timeToEndTooltipShown = "timeToEndTooltipShown";
    public static final String doneTipShown = "homeworkDoneTipShown";
    public static final String addFileTipShown = "bookAddFileTipShown";
    public static final String PHOTO_TIP_SHOWN = "peoplePhotoTipShown";
    /** Set when a book's linked file could not be opened, so Books tells the user once. */
    public static final String bookPathRemoved = "bookPathRemoved";
}
