package adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.jalrilio.school.pro.R;

/**
 * Adapter of a plain string spinner (the Trigonometry functions): one ghost_text row per item.
 */
public class SpinnerItemAdapter extends ArrayAdapter<String> {

    public SpinnerItemAdapter(Context context, String[] items) {
        super(context, R.layout.ghost_text, items);
    }
}
