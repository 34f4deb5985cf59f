/*
 * Shows a list of BreakEntry objects in a RecyclerView, one inflated row per entry, using
 * localized strings and theme colours that are read once in the constructor. onCreateViewHolder
 * inflates a row. bindBreak has the holder find and style its views, fills the lesson and duration
 * labels, and wires the delete button to the listener. The adapter never removes entries itself;
 * what a delete does is left to the BreakActionListener.
 */
package app.breaks;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import theme.ThemeColors;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import java.util.ArrayList;

public class LongBreakAdapter extends RecyclerView.Adapter {

    private BreakActionListener listener;
    /**
     * The caller's list is stored, not copied, and is cast to BreakEntry per item, so getItemCount
     * and bindBreak always see the caller's current contents.
     */
    private ArrayList breaks;
    private Context context;
	private ThemeColors themeColors;
	private Resources resources;

    public LongBreakAdapter(Context context, ArrayList breaks, BreakActionListener listener) {
        this.breaks = breaks;
        this.listener = listener;
        this.context = context;
		this.resources = SchoolUtils.getLocalizedResources(context);
		this.themeColors = new ThemeColors(context);
    }

    /**
     * An inner class, so initViews can use the adapter's themeColors.
     */
    public class BreakViewHolder extends RecyclerView.ViewHolder {
		
		private boolean init = false;
        public View view;
        TextView afterLessonText;
        TextView durationText;
        ImageButton deleteButton;
		
		private Context context;

        public BreakViewHolder(Context context, View view) {
            super(view);
            this.view = view;
			this.context = context;
        }
		
		/**
		 * The label and button fields stay null until this runs, which is why bindBreak calls it
		 * before touching them.
		 */
		public void initViews() {
			if (!init) {
				afterLessonText = view.findViewById(R.id.after_lesson_text);
        	    afterLessonText.setTextSize(SchoolUtils.getFontSize(context, 12));
				afterLessonText.setTextColor(themeColors.getTextColor());

        	    durationText = view.findViewById(R.id.duration_text);
				durationText.setTextSize(SchoolUtils.getFontSize(context, 12));
				durationText.setTextColor(themeColors.getTextColor());

        	    deleteButton = view.findViewById(R.id.button_delete);
			}
		}
    }

    @Override
    public BreakViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View rowView = inflater.inflate(R.layout.fragment_long_breaks_row, parent, false);
        return new BreakViewHolder(context, rowView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindBreak((BreakViewHolder) holder, position);
    }

    public void bindBreak(BreakViewHolder holder, int position) {
		holder.initViews();
        BreakEntry breakEntry = (BreakEntry) breaks.get(position);
        // For example, lessonAfter 3 gives the after_lesson text, a space, then 3.
        String afterLesson = resources.getString(R.string.after_lesson) + " " + breakEntry.getLessonAfter();
        holder.afterLessonText.setText(afterLesson);

        String duration = resources.getString(R.string.duration) + " ";
		
		int durationHours = breakEntry.getHours();
		int durationMinutes = breakEntry.getMinutes();

        // Hours appear only when non-zero, minutes always: hours 1 and minutes 5 give duration, 1,
        // hrs, 5, min; hours 0 and minutes 30 give just duration, 30, min.
        if (durationHours != 0) { duration += String.valueOf(durationHours) + " " + resources.getString(R.string.hrs) + " "; }
        
		duration += String.valueOf(durationMinutes) + " " + resources.getString(R.string.min);
        holder.durationText.setText(duration);
		

        // A new listener is set on every bind and replaces the one left by the row's earlier
        // entry, so a recycled row deletes the entry it now shows.
        holder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDelete(breakEntry);
            }
        });
    }

    @Override
    public int getItemCount() {
        return breaks.size();
    }
}
