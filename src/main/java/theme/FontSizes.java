package theme;

import android.content.Context;

import app.resources.PreferenceStore;

/**
 * Text sizes in sp for the size chosen in TextSize: "textSize" runs from 1 (largest) to 5
 * (smallest), 3 by default. Each step moves every size by 2 sp.
 */
public class FontSizes {
    private final int shift;

    public FontSizes(Context context) {
        shift = (3 - PreferenceStore.getPreferences(context).getInt("textSize", 3)) * 2;
    }

    public int getTiny() { return 12 + shift; }
    public int getSmall() { return 14 + shift; }
    public int getMedium() { return 16 + shift; }
    public int getLarge() { return 18 + shift; }
}
