package licenses;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Licenser's dialog builder (package licenses), which no registry serves. show()
 * opens a dialog that lists each library added, with its project page and its licence.
 */
public class LicenseDialogBuilder {
    private final Context context;
    private final int theme;
    private final List<LicenseEntry> entries = new ArrayList<>();
    private String title;
    private String noticesTitle;
    private Integer backgroundColor;

    /** theme is the dialog's theme resource, or 0 for the context's dialog theme. */
    public LicenseDialogBuilder(Context context, int theme) {
        this.context = context;
        this.theme = theme;
    }

    public LicenseDialogBuilder setTitle(String title) {
        this.title = title;
        return this;
    }

    /** The heading over the list of libraries. */
    public LicenseDialogBuilder setNoticesTitle(String noticesTitle) {
        this.noticesTitle = noticesTitle;
        return this;
    }

    public LicenseDialogBuilder setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public LicenseDialogBuilder addLibrary(LicenseEntry entry) {
        entries.add(entry);
        return this;
    }

    public AlertDialog show() {
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (16 * density);
        LinearLayout list = new LinearLayout(context);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setPadding(padding, padding, padding, padding);
        // On a set background the text is black or white, whichever reads better on it.
        Integer textColor = null;
        if (backgroundColor != null) {
            double luminance = 0.299 * Color.red(backgroundColor) + 0.587 * Color.green(backgroundColor)
                    + 0.114 * Color.blue(backgroundColor);
            textColor = luminance > 150 ? Color.BLACK : Color.WHITE;
        }

        if (noticesTitle != null) {
            list.addView(text(noticesTitle, 18, true, textColor));
        }
        for (LicenseEntry entry : entries) {
            TextView name = text(entry.getName(), 16, true, textColor);
            name.setPadding(0, padding, 0, 0);
            list.addView(name);
            list.addView(text(entry.getUrl(), 14, false, textColor));
            list.addView(text(entry.getLicense().getName(), 14, false, textColor));
        }

        ScrollView scroll = new ScrollView(context);
        scroll.addView(list);
        if (backgroundColor != null) {
            scroll.setBackgroundColor(backgroundColor);
        }
        AlertDialog dialog = new AlertDialog.Builder(context, theme)
                .setTitle(title)
                .setView(scroll)
                .setPositiveButton(android.R.string.ok, null)
                .create();
        dialog.show();
        return dialog;
    }

    private TextView text(String value, int sizeSp, boolean bold, Integer color) {
        TextView view = new TextView(context);
        view.setText(value);
        view.setTextSize(sizeSp);
        if (bold) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        }
        if (color != null) {
            view.setTextColor(color);
        }
        return view;
    }
}
