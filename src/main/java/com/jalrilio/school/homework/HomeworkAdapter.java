/*
 * Backs a list view with a list of HomeworkItem held by reference, so items added, removed or
 * replaced here also change the caller's list. Each edit records the touched positions in
 * changedPositions and calls notifyDataSetChanged; getView clears the entry for the position it
 * draws. getView reads the stored filter mode on each call and returns a zero-sized view for
 * hidden items, so positions still match the list. Taps and long presses on a row go to the
 * HomeworkListener with the item and a DoneStateListener built on the row's done overlay.
 */
package com.jalrilio.school.homework;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import app.reporting.CrashReporter;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import data.CalendarHelper;
import data.HomeworkItem;

import java.util.ArrayList;
import java.util.List;

import theme.ThemeColors;

import state.DoneStateListener;

/**
 * Adapter over a list of HomeworkItem. Every row is inflated fresh; the recycled view is never
 * reused.
 */
public class HomeworkAdapter extends BaseAdapter {
    private ArrayList<HomeworkItem> items;
    private Context context;
    private Resources resources;
    private LayoutInflater inflater;
    /**
     * Positions changed by addItem, removeItem or replaceItem and not yet drawn again; it can hold
     * duplicates.
     */
    ArrayList<Integer> changedPositions = new ArrayList<>();
    private ThemeColors theme;
    /**
     * Passed unchanged to onItemClick.
     */
    private View rootView;
    private HomeworkListener listener;

    HomeworkAdapter(ArrayList<HomeworkItem> items, Context context, Resources resources,
                    ThemeColors theme, HomeworkListener listener,
                    View rootView) {
        this.items = items;
        this.context = context;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.resources = resources;
        this.theme = theme;
        this.listener = listener;
        this.rootView = rootView;
    }

    /**
     * Appends at the end, so the recorded position is the new last index.
     */
    void addItem(HomeworkItem item) {
        items.add(item);
        changedPositions.add(items.size() - 1);
        notifyDataSetChanged();
    }

    /**
     * items.remove drops the first element equal to item. Every remaining position is marked
     * changed, and each item with a higher index moves down one: removing index 1 from items 0, 1,
     * 2 leaves 0 and 1.
     */
    void removeItem(HomeworkItem item) {
        items.remove(item);
        for (int i = 0; i < items.size(); i++) {
            changedPositions.add(i);
            // The day's later items move up one place, as in the store.
            HomeworkItem other = items.get(i);
            if (other.getIndex() > item.getIndex())
                other.setIndex(other.getIndex() - 1);
        }
        notifyDataSetChanged();
    }

    void replaceItem(HomeworkItem oldItem, HomeworkItem newItem) {
        // indexOf matches by equals; if oldItem is not found, a description of how the two items
        // differ is logged and the list stays unchanged.
        int old_pos = items.indexOf(oldItem);
        if (old_pos < 0) {
            CrashReporter.logCrash(this.context, new HomeworkChangeException(oldItem, newItem, items.isEmpty()));
            return;
        }

        items.set(old_pos, newItem);
        changedPositions.add(old_pos);
        notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    /**
     * The item's own index is its row id, so ids shift after removeItem.
     */
    public long getItemId(int position) {
        return this.items.get(position).getIndex();
    }

    public View getView(int position, View receivedView, ViewGroup parentView) {
        HomeworkItem item;
        // Integer.valueOf selects remove(Object), deleting the value rather than the element at
        // that index; the loop removes every duplicate.
        while (changedPositions.contains(position)) {
            changedPositions.remove(Integer.valueOf(position));
        }

        // Read on every call, so a changed filter shows on the next redraw.
        int filterMode = CalendarHelper.getFilterMode(context);

        item = items.get(position);

        // 1 shows every item, 2 only done ones, 3 only pending ones
        if ((filterMode == 2 &&
                item.isDone()
        ) || (filterMode == 3 &&
                !item.isDone()
        ) || (filterMode == 1)
        ) {
            View inflatedView = inflater.inflate(R.layout.fragment_homework_row, parentView, false);
            ImageView imageView = inflatedView.findViewById(R.id.icon);
            LinearLayout textLayout = inflatedView.findViewById(R.id.textLayout);
            TextView lessonTitle = inflatedView.findViewById(R.id.lesson);
            TextView taskTitle = inflatedView.findViewById(R.id.homework);
            ImageView arrowView = inflatedView.findViewById(R.id.arrow);

            View line1 = inflatedView.findViewById(R.id.line1);
            View line2 = inflatedView.findViewById(R.id.line2);

            line1.setBackgroundColor(theme.getLineColor());
            line2.setBackgroundColor(theme.getLineColor());

            if (SchoolUtils.isRtlLocale(context)) {
                arrowView.setRotation(180);
            }

            imageView.setImageResource(SchoolUtils.getLessonIcon(item.getLesson(), context));

            lessonTitle.setText(item.getLesson());

            taskTitle.setText(item.getHomework());

            // Photo placeholder
            if (item.getHomework().replace(" ", "").equals("")) {
                taskTitle.setText(resources.getString(R.string.photo));
            }

            lessonTitle.setTextColor(theme.getTextColor());
            taskTitle.setTextColor(theme.getTextColor());

            lessonTitle.setTextSize(SchoolUtils.getFontSize(context, 10));
            taskTitle.setTextSize(SchoolUtils.getFontSize(context, 10));

            ImageView doneImage = inflatedView.findViewById(R.id.doneImage);
            // The overlay is tinted with the text colour; for pending items it is made fully
            // transparent rather than removed, so it keeps its space in the row.
            Drawable drawable = VectorDrawableCompat.create(resources, R.drawable.done_overlay, context.getTheme());
            doneImage.setBackground(drawable);
            doneImage.getBackground().setColorFilter(theme.getTextColor(),
                    PorterDuff.Mode.SRC_ATOP);

            final DoneStateListener doneStateListener = new DoneStateListener(
                    doneImage);

            if (!item.isDone()) {
                doneImage.setAlpha(0f);
            }

            inflatedView.setOnLongClickListener(new View.OnLongClickListener() {
                // Returning true consumes the long press, so the click listener does not also run.
                public boolean onLongClick(View v) {
                    listener.onItemLongClick(doneStateListener, item);
                    return true;
                }
            });

            inflatedView.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    listener.onItemClick(rootView, item, doneStateListener);
                }
            });

            return inflatedView;
        }
        else {
            // A filtered-out item still fills its position, drawn as an empty 0 by 0 view.
            View dummyView = new View(context);
            dummyView.setLayoutParams(new ViewGroup.LayoutParams(0, 0));

            return dummyView;
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * Carries a short list of the fields that differ between the two items, for the crash log when
     * replaceItem cannot find the old one.
     */
    private static class HomeworkChangeException extends IllegalStateException {
        public HomeworkChangeException(HomeworkItem oldItem, HomeworkItem newItem, boolean isEmpty) {
            super(describeChanges(oldItem, newItem, isEmpty));
        }

        /**
         * Checks run in order: an empty list is reported before null items, then the fields are
         * compared. For example, a changed date and homework text give "Date, HW", and identical
         * fields give an empty string.
         */
        private static String describeChanges(HomeworkItem oldItem, HomeworkItem newItem, boolean isEmpty) {
            if (isEmpty) {
                return "Empty";
            }

            if (oldItem == null && newItem == null) {
                return "Both are null";
            }

            if (oldItem == null) {
                return "Old is null";
            }

            if (newItem == null) {
                return "New is null";
            }

            List<String> changes = new ArrayList<>();

            if (!oldItem.getDate().equals(newItem.getDate())) {
                changes.add("Date");
            }

            if (oldItem.getIndex() != newItem.getIndex()) {
                changes.add("Pos");
            }

            if (!oldItem.getLesson().equals(newItem.getLesson())) {
                changes.add("Lesson");
            }

            if (!oldItem.getHomework().equals(newItem.getHomework())) {
                changes.add("HW");
            }

            if (oldItem.isDone() != newItem.isDone()) {
                changes.add("Done");
            }

            return String.join(", ", changes);
        }
    }
}
