package ui;

import android.content.res.Resources;

import com.jalrilio.school.pro.R;

/**
 * The icons a lesson or an event can have: their names, as stored in lesson_images.txt and the
 * events database, and their drawables. A name it does not know, such as a lesson name with no
 * icon chosen, gets the default icon.
 */
public class IconResolver {
    public static final String DEFAULT_ICON = "book";

    private static final String[] NAMES = {
            "book", "math", "physics", "chemistry", "biology", "geography", "history",
            "literature", "language", "music", "art", "sport", "computer"
    };
    private static final int[] ICONS = {
            R.drawable.icon_book, R.drawable.icon_math, R.drawable.icon_physics,
            R.drawable.icon_chemistry, R.drawable.icon_biology, R.drawable.icon_geography,
            R.drawable.icon_history, R.drawable.icon_literature, R.drawable.icon_language,
            R.drawable.icon_music, R.drawable.icon_art, R.drawable.icon_sport, R.drawable.icon_computer
    };

    public IconResolver(Resources resources) {
    }

    public String[] getIconNames() {
        return NAMES.clone();
    }

    public int getIconResource(String name) {
        for (int i = 0; i < NAMES.length; i++) {
            if (NAMES[i].equals(name)) return ICONS[i];
        }
        return getDefaultIcon();
    }

    public int getDefaultIcon() {
        return R.drawable.icon_book;
    }
}
