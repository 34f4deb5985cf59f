package adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.jalrilio.school.pro.R;

import theme.ThemeColors;

/**
 * Adapter of InitTime's day spinner (Default, then the weekdays): one ghost_text row per day, the
 * chosen day shown in the theme's text colour.
 */
public class DaySpinnerAdapter extends ArrayAdapter<String> {

    private final int textColor;

    public DaySpinnerAdapter(Context context, String[] days) {
        super(context, R.layout.ghost_text, days);
        textColor = new ThemeColors(context).getTextColor();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        view.setTextColor(textColor);
        return view;
    }
}
