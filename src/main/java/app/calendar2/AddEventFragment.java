/*
 * Provides the screen for creating or editing one calendar event, with a working copy of its
 * fields kept in an EventDraft and its widgets cached in EventViews. The draft is built in
 * onViewCreated from the event and anchor time set beforehand, then copied into the widgets once.
 * Each tap opens at most one dialog, guarded by the shared dialogOpen flag, and each dialog result
 * updates the draft and the matching widget together. Reminders live in two lists, the draft's and
 * the adapter's, which NotificationsController and the fragment's add, replace and remove methods
 * change in step by index. Save validates the draft, builds a new CalendarEvent and hands it with
 * the original event to the listener.
 */
package app.calendar2;

import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.dialog.AskIconDialog;
import app.dialog.MessageDialog;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.customViews.DateTextView;
import com.jalrilio.school.customViews.FrequencyTextView;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.pro.R;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import calendar.CalendarUtils;
import calendar.EventChangeListener;

import model.CalendarEvent;
import model.EventReminder;
import model.RepeatRule;

import java.util.ArrayList;
import java.util.Calendar;

import ui.IconResolver;
import theme.ThemeColors;

public class AddEventFragment extends Fragment {

    private ThemeColors theme;
    /**
     * Receives cancel and save; may be null, so every use checks it first.
     */
    private EventChangeListener listener;
    /**
     * The event being edited, or null when creating one. It is never changed here: buildEvent
     * reads its id and onSave receives it next to the new event.
     */
    private CalendarEvent event = null;
    /**
     * Zero means no anchor; any other value supplies the calendar day for a new event's default
     * times.
     */
    private long anchorTime = 0;

    /**
     * Set before any dialog is shown and cleared by that dialog's cancel, dismiss or result
     * callback, so a second tap cannot stack another dialog on top.
     */
    private boolean dialogOpen = false;

    private Resources resources;

    private EventViews views;
    private EventDraft draft;
    private NotificationsController notificationsController;


    private IconResolver icons;


    /**
     * Like the other two setters, this must be called before onViewCreated, because the draft and
     * the click handlers read these fields there.
     */
    public void setListener(EventChangeListener listener) {
        this.listener = listener;
    }

    public void setEvent(CalendarEvent event) {
        this.event = event;
    }

    public void setAnchorTime(long anchorTime) {
        this.anchorTime = anchorTime;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        // The host must be an EventsActivity, or the cast throws. The drawer stays locked while
        // this fragment is attached and is unlocked again in onDetach.
        super.onAttach(context);
        ((EventsActivity) context).setDrawerEnabled(false);
    }

    /**
     * The inflated view is not attached to the container here; the fragment machinery adds it.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_add_event, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // The order below matters: resources must exist before the draft, because the EventDraft
        // constructor reads a string from it, and the views and draft must both exist before the
        // reminder list, colors, sizes, listeners and values are applied.
        super.onViewCreated(view, savedInstanceState);

        Context context = requireContext();

        theme = new ThemeColors(context);
        resources = SchoolUtils.getLocalizedResources(context);
        icons = new IconResolver(resources);

        views = new EventViews(view);
        draft = new EventDraft(event, anchorTime);

        notificationsController = new NotificationsController(
                context,
                views.notificationsRecycler);
        // The adapter copies these reminders into its own list, so from here on every reminder
        // change must be made in both the draft and the controller.
        notificationsController.setup(draft.notifications);

        applyThemeColors();
        applyTextSizes(context);
        setClickListeners(context);
        bindEventToViews();
    }

    @Override
    public void onDestroyView() {
        // Hides the soft keyboard while the focused view still exists, before the view hierarchy
        // is torn down.
        if (getView() != null && getView().findFocus() != null) {
            SchoolUtils.hideKeyboard(requireContext(), getView().findFocus());
        }
        super.onDestroyView();
    }

    /**
     * Reverses the lock taken in onAttach, again assuming the host is an EventsActivity.
     */
    @Override
    public void onDetach() {
        ((EventsActivity) requireActivity()).setDrawerEnabled(true);
        super.onDetach();
    }

    /**
     * Holds a reference to each widget of the layout so lookups by id happen once per view
     * creation.
     */
    private class EventViews {

        // Container
        View root;
        View actionButtons;

        // Action buttons
        TextView cancelButton;
        TextView saveButton;

        // Main content
        EditText headerText;
        EditText notesText;

        // Date and time
        View beginLayout;
        TextView beginText;
        DateTextView beginTime;
        View timeSeparator;
        View endLayout;
        TextView endText;
        DateTextView endTime;

        // Icon
        View iconLayout;
        ImageView iconImage;
        TextView iconText;

        // Color
        View colorLayout;
        ImageView colorImage;
        TextView colorText;

        // Notifications
        RecyclerView notificationsRecycler;
        TextView noNotificationsText;
        TextView notificationsHeader;
        TextView notificationsAdd;

        // Repeat
        View repeatLayout;
        TextView repeatHeader;
        FrequencyTextView repeatContent;

        EventViews(View view) {
            root = view;

            actionButtons = view.findViewById(R.id.action_buttons);

            cancelButton = view.findViewById(R.id.cancel_button);
            saveButton = view.findViewById(R.id.save_button);

            headerText = view.findViewById(R.id.header_text);
            notesText = view.findViewById(R.id.notes_text);

            beginLayout = view.findViewById(R.id.begin_layout);
            beginText = view.findViewById(R.id.begin_text);
            beginTime = view.findViewById(R.id.begin_time);
            timeSeparator = view.findViewById(R.id.time_separator);
            endLayout = view.findViewById(R.id.end_layout);
            endText = view.findViewById(R.id.end_text);
            endTime = view.findViewById(R.id.end_time);

            iconLayout = view.findViewById(R.id.icon_layout);
            iconImage = view.findViewById(R.id.icon_image);
            iconText = view.findViewById(R.id.icon_text);

            colorLayout = view.findViewById(R.id.color_layout);
            colorImage = view.findViewById(R.id.color_image);
            colorText = view.findViewById(R.id.color_text);

            notificationsRecycler = view.findViewById(R.id.notifications_recycler_view);
            noNotificationsText = view.findViewById(R.id.no_notifications_text);
            notificationsHeader = view.findViewById(R.id.notifications_header);
            notificationsAdd = view.findViewById(R.id.notifications_add);

            repeatLayout = view.findViewById(R.id.repeat_layout);
            repeatHeader = view.findViewById(R.id.repeat_header);
            repeatContent = view.findViewById(R.id.repeat_content);
        }
    }

    /**
     * Working copy of the event's editable fields; dialogs change it, and save turns it into a
     * CalendarEvent.
     */
    private class EventDraft {

        String title = "";
        String notes = "";

        /**
         * Field initializers run in declaration order before any constructor body, so beginMillis
         * already holds a value when endMillis is derived from it.
         */
        long beginMillis = CalendarUtils.getDefaultBeginTime();
        long endMillis = CalendarUtils.getDefaultEndTime(beginMillis);

        ArrayList<EventReminder> notifications = new ArrayList<>();
        RepeatRule repeat;
        String iconName;
        int color;

        /**
         * Defaults for a new event: one reminder, the default icon, a fixed color and a repeat
         * rule built from constant arguments.
         */
        EventDraft() {
            notifications.add(new EventReminder(10, 1));
            iconName = IconResolver.DEFAULT_ICON;
            color = Color.parseColor("#ff0000");
            repeat = new RepeatRule(0, 1, 0L);
        }

        /**
         * A non-null event overrides every field, including the times shifted by the anchor, so
         * the anchor only affects new events.
         */
        EventDraft(CalendarEvent event, long anchorTime) {
            this();

            // Retrieve the date from the anchor time
            if (anchorTime != 0) {
                // start keeps the unmodified begin so the shift can be measured after begin is
                // changed.
                Calendar start = Calendar.getInstance();
                start.setTimeInMillis(beginMillis);
                Calendar anchor = Calendar.getInstance();
                anchor.setTimeInMillis(anchorTime);
                Calendar begin = Calendar.getInstance();
                begin.setTimeInMillis(beginMillis);
                begin.set(Calendar.YEAR, anchor.get(Calendar.YEAR));
                begin.set(Calendar.MONTH, anchor.get(Calendar.MONTH));
                begin.set(Calendar.DAY_OF_MONTH, anchor.get(Calendar.DAY_OF_MONTH));
                beginMillis = begin.getTimeInMillis();
                endMillis += (beginMillis - start.getTimeInMillis());
            }

            if (event == null) {
                return;
            }

            // A title equal to the default placeholder string is left empty so the field shows its
            // hint; buildEvent writes the placeholder back when the title is still empty on save.
            if (!event.getTitle().equals(resources.getString(R.string.my_event))) {
                title = event.getTitle();
            }
            notes = event.getNotes();
            beginMillis = event.getBeginTime();
            endMillis = event.getEndTime();
            // A new list is used so that adding or removing reminders in the draft does not change
            // the list the original event returned.
            notifications = new ArrayList<>(event.getReminders());
            iconName = event.getIcon();
            color = event.getColor();
            repeat = event.getRepeatRule();
        }
    }

    /**
     * Icon and color each have two tap targets, the image and its row, and both open the same
     * picker.
     */
    private void setClickListeners(Context context) {
        views.cancelButton.setOnClickListener(this::onCancelClick);
        views.saveButton.setOnClickListener(v -> onSaveClick(context, v));
        views.beginLayout.setOnClickListener(this::onBeginLayoutClick);
        views.endLayout.setOnClickListener(this::onEndLayoutClick);
        views.notificationsAdd.setOnClickListener(v -> onNotificationsAddClick(context, v));
        views.noNotificationsText.setOnClickListener(v -> onNoNotificationsClick(context, v));
        views.iconImage.setOnClickListener(v -> onIconClick(context, v));
        views.iconLayout.setOnClickListener(v -> onIconTextClick(context, v));
        views.colorImage.setOnClickListener(v -> onColorClick(context, v));
        views.colorLayout.setOnClickListener(v -> onColorLayoutClick(context, v));
        views.repeatLayout.setOnClickListener(v -> onRepeatClick(context, v));
    }

    /**
     * Binds the reminder list to the RecyclerView and keeps the "no notifications" text visible
     * only while that list is empty.
     */
    private class NotificationsController {

        private Context context;
        private RecyclerView recycler;
        private NotificationAdapter adapter;

        NotificationsController(@NonNull Context context, @NonNull RecyclerView recyclerView) {
            this.context = context;
            this.recycler = recyclerView;
        }

        /**
         * setup must run before the add, replace or remove methods, since it creates the adapter
         * they use. A null list simply starts the adapter empty.
         */
        void setup(@Nullable ArrayList<EventReminder> notifications) {
            recycler.setLayoutManager(new LinearLayoutManager(context));
            adapter = new NotificationAdapter();
            if (notifications != null) {
                adapter.addItems(notifications);
            }
            // The listener is set before the adapter is attached, so any row shown can already
            // report clicks.
            adapter.setListener(this::onNotificationClicked);
            recycler.setAdapter(adapter);
            // Nested scrolling is turned off so the list scrolls with the rest of the page rather
            // than on its own.
            recycler.setNestedScrollingEnabled(false);
            updateEmptyView();
        }

        void addNotification(@NonNull EventReminder notification) {
            adapter.addItem(notification);
            updateEmptyView();
        }

        /**
         * The position is an index into the adapter's list, which matches the draft's list because
         * both are changed together.
         */
        void replaceNotification(int position, @Nullable EventReminder notification) {
            adapter.updateItem(notification, position);
            updateEmptyView();
        }

        void removeNotification(int position) {
            adapter.removeItem(position);
            updateEmptyView();
        }

        /**
         * Called after every change, so the empty hint, which is itself tappable to add a
         * reminder, appears only when no rows remain.
         */
        private void updateEmptyView() {
            views.noNotificationsText.setVisibility(
                    adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
        }

        /**
         * Row taps go through the same dialogOpen guard as the other pickers, then open the
         * options dialog for that reminder.
         */
        private void onNotificationClicked(int position, @Nullable EventReminder notification) {
            if (dialogOpen) {
                return;
            }
            dialogOpen = true;
            showNotificationDialog(context, position, notification);
        }

        private class NotificationAdapter extends RecyclerView.Adapter<NotificationAdapter.NotificationViewHolder> {

            /**
             * The adapter's own copy of the reminders; it is filled by addItems and kept in step
             * with the draft's list.
             */
            private ArrayList<EventReminder> notifications = new ArrayList<>();
            private NotificationListener listener;

            class NotificationViewHolder extends RecyclerView.ViewHolder {

                View root;
                TextView text;

                NotificationViewHolder(@NonNull View itemView) {
                    super(itemView);
                    root = itemView.findViewById(R.id.root);
                    text = itemView.findViewById(R.id.text);
                }
            }

            void addItem(EventReminder notification) {
                notifications.add(notification);
                notifyItemInserted(notifications.size() - 1);
            }

            void updateItem(EventReminder notification, int position) {
                notifications.set(position, notification);
                notifyItemChanged(position);
            }

            /**
             * After the removal, the rows from this position on are rebound, so each click
             * listener captures its new index. For example, removing index 1 of three rows rebinds
             * the row that moves from 2 to 1.
             */
            void removeItem(int position) {
                notifications.remove(position);
                notifyItemRemoved(position);
                notifyItemRangeChanged(position, notifications.size());
            }

            void addItems(ArrayList<EventReminder> collection) {
                notifications.addAll(collection);
                notifyDataSetChanged();
            }

            void setListener(NotificationListener listener) {
                this.listener = listener;
            }

            @NonNull
            @Override
            public NotificationViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_notification_view, parent, false);
                return new NotificationViewHolder(view);
            }

            @Override
            public void onBindViewHolder(@NonNull NotificationViewHolder holder, int position) {
                bindNotification(holder, position);
            }

            /**
             * Text size and color come from the theme on every bind. The click listener captures
             * the position at bind time, which is why removals rebind the rows that follow.
             */
            public void bindNotification(@NonNull NotificationViewHolder holder, int position) {
                holder.text.setText(CalendarUtils.describeReminder(resources, notifications.get(position)));

                holder.text.setTextSize(SchoolUtils.getFontSize(context, 10));
                holder.text.setTextColor(theme.getTextColor());

                holder.root.setOnClickListener(v -> onItemClick(position, v));
            }

            @Override
            public int getItemCount() {
                return notifications.size();
            }

            /**
             * Relies on setListener having been called; setup sets it before the adapter is
             * attached.
             */
            private void onItemClick(int position, @NonNull View view) {
                listener.onNotificationAction(position, notifications.get(position));
            }
        }
    }

    private void onCancelClick(@NonNull View view) {
        if (listener != null) {
            listener.onCancel();
        }
    }

    /**
     * The keyboard is closed before validation, so it does not cover an error dialog that may
     * follow.
     */
    private void onSaveClick(@NonNull Context context, @NonNull View view) {
        View mainView = getView();
        if (mainView != null) {
            View focused = mainView.findFocus();
            if (focused != null) {
                SchoolUtils.hideKeyboard(mainView.getContext(), focused);
            }
        }

        // validateEvent returns 1 when valid, 2 for a repeat bound error and 3 for a frequency
        // error; only 1 builds and saves the event, and the other two show a message and keep the
        // screen open.
        switch (validateEvent()) {
            case 1: {
                CalendarEvent newEvent = buildEvent();
                if (listener != null) {
                    // The original event, null when creating, goes along with the new one so the
                    // listener can tell an edit from a create.
                    listener.onSave(event, newEvent);
                }
                break;
            }
            case 2: {
                String message = resources.getString(R.string.bound_error);
                MessageDialog messageDialog = new MessageDialog(context, message);
                messageDialog.show();
                break;
            }
            case 3: {
                String message = resources.getString(R.string.frequency_error);
                MessageDialog messageDialog = new MessageDialog(context, message);
                messageDialog.show();
                break;
            }
        }
    }

    /**
     * Reads title and notes from the text fields at save time; every other field already lives in
     * the draft, updated as each dialog completed.
     */
    private CalendarEvent buildEvent() {
        draft.title = views.headerText.getText().toString();
        draft.notes = views.notesText.getText().toString();

        // An empty title is replaced by the default placeholder, which is the same string the
        // draft constructor clears when loading an event.
        if (draft.title.length() == 0) {
            draft.title = resources.getString(R.string.my_event);
        }

        // A new event gets id -1; an edit keeps the original event's id.
        long id = event != null ? event.getId() : -1L;
        return new CalendarEvent(
                id,
                draft.beginMillis,
                draft.endMillis,
                draft.title,
                draft.notes,
                draft.notifications,
                draft.color,
                draft.iconName,
                draft.repeat);
    }

    private void onBeginLayoutClick(@NonNull View view) {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        // Mode 1 marks the begin time; it travels through the date picker and time picker to
        // applyDateRange.
        showDatePicker(draft.beginMillis, 1);
    }

    private void onEndLayoutClick(@NonNull View view) {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        // Mode 2 marks the end time.
        showDatePicker(draft.endMillis, 2);
    }

    private void onNotificationsAddClick(@NonNull Context context, @NonNull View view) {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        // Passing the current count as the position and a null reminder tells the dialog callbacks
        // that this is an addition, not an edit.
        showNotificationDialog(context, draft.notifications.size(), null);
    }

    private void onNoNotificationsClick(@NonNull Context context, @NonNull View view) {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        showNotificationDialog(context, draft.notifications.size(), null);
    }

    private void onIconClick(@NonNull Context context, @NonNull View view) {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        showIconPicker(context);
    }

    private void onIconTextClick(@NonNull Context context, @NonNull View view) {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        showIconPicker(context);
    }

    private void onColorClick(@NonNull Context context, @NonNull View view) {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        showColorPicker(context, draft.color);
    }

    private void onColorLayoutClick(@NonNull Context context, @NonNull View view) {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        showColorPicker(context, draft.color);
    }

    private void onRepeatClick(@NonNull Context context, @NonNull View view) {
        if (dialogOpen) {
            return;
        }
        dialogOpen = true;
        showRepeatDialog(context, draft.repeat);
    }

    /**
     * The same Calendar is given to the date callback and then to the time picker, so the chosen
     * date carries into the time step and the final value combines both.
     */
    private void showDatePicker(long time, int mode) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance((view, year, monthOfYear, dayOfMonth) ->
                onDateSet(calendar, mode, view, year, monthOfYear, dayOfMonth),
                calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        // The picker follows the app's dark theme; otherwise it keeps its own default look.
        if (theme.isDarkTheme()) {
            datePickerDialog.setThemeDark(true);
        }
        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_1);
        datePickerDialog.setOnCancelListener(this::onDateDialogCancel);
        datePickerDialog.setOnDismissListener(this::onDateDialogDismiss);
        datePickerDialog.show(requireActivity().getSupportFragmentManager(), "Datepickerdialog");
    }

    private void showTimePicker(long time, int mode) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        TimePickerDialog timePickerDialog = TimePickerDialog.newInstance((view, hourOfDay, minute, second) ->
                onTimeSet(calendar, mode, view, hourOfDay, minute, second),
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE),
                true);
        if (theme.isDarkTheme()) {
            timePickerDialog.setThemeDark(true);
        }
        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_1);
        timePickerDialog.setOnCancelListener(this::onTimeDialogCancel);
        timePickerDialog.setOnDismissListener(this::onTimeDialogDismiss);
        timePickerDialog.show(requireActivity().getSupportFragmentManager(), "Timepickerdialog");
    }

    /**
     * Picking a date does not change the draft yet; it opens the time picker for the same mode,
     * and only the time result is applied.
     */
    private void onDateSet(Calendar calendar, int mode, DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, monthOfYear);
        calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
        showTimePicker(calendar.getTimeInMillis(), mode);
    }

    /**
     * Only hour and minute are set; seconds and milliseconds keep whatever the starting time held.
     */
    private void onTimeSet(Calendar calendar, int mode, TimePickerDialog view, int hourOfDay, int minute, int second) {
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        applyDateRange(mode, calendar.getTimeInMillis());
    }

    private void onDateDialogCancel(@NonNull DialogInterface dialog) {
        dialogOpen = false;
    }

    private void onDateDialogDismiss(@NonNull DialogInterface dialog) {
        dialogOpen = false;
    }

    private void onTimeDialogCancel(@NonNull DialogInterface dialog) {
        dialogOpen = false;
    }

    private void onTimeDialogDismiss(@NonNull DialogInterface dialog) {
        dialogOpen = false;
    }

    /**
     * The position and original reminder are captured by the callbacks, so a selection either
     * adds, replaces or removes the right row. A null reminder means an addition.
     */
    private void showNotificationDialog(
            @NonNull Context context,
            int position,
            @Nullable EventReminder notification
    ) {
        ReminderDialogs reminderDialogs = new ReminderDialogs(
                context,
                resources,
                theme,
                new ReminderDialogs.Callback() {

                    @Override
                    public void onDialogDismissed() {
                        dialogOpen = false;
                    }

                    @Override
                    public void onReminderSelected(EventReminder newNotification) {
                        saveNotificationChange(position, notification, newNotification);
                    }

                    @Override
                    public void onReminderRemoved() {
                        removeNotification(position, notification);
                    }
                },
                notification);
        reminderDialogs.showOptionsDialog();
    }

    /**
     * When the chosen value already appears in the draft's list, an edited reminder is removed
     * instead of replaced and a new one is not added. Otherwise a null old reminder adds the
     * value, and a non-null one replaces the entry at the position.
     */
    private void saveNotificationChange(
            int position,
            @Nullable EventReminder oldNotification,
            @NonNull EventReminder newNotification
    ) {
        boolean alreadyExists = CalendarUtils.containsReminder(
                draft.notifications,
                newNotification);
        if (alreadyExists) {
            if (oldNotification != null) {
                removeNotification(position, oldNotification);
            }
            return;
        }

        if (oldNotification == null) {
            addNotification(newNotification);
        } else {
            replaceNotification(position, newNotification);
        }
    }

    /**
     * Picking an icon clears dialogOpen through applyIcon; cancelling clears it directly.
     */
    private void showIconPicker(@NonNull Context context) {
        new AskIconDialog(context, new AskIconDialog.IconPickListener() {
            @Override
            public void onIconSelected(String iconName) {
                applyIcon(iconName);
            }

            @Override
            public void onCancel() {
                dialogOpen = false;
            }
        }).show();
    }

    /**
     * Opens a flower-style color wheel with no sliders, starting from the current draft color.
     */
    private void showColorPicker(@NonNull Context context, int color) {
        AlertDialog dialog = ColorPickerDialogBuilder.with(context, R.style.ColorPickerDialogTheme)
                .setTitle("")
                .initialColor(color)
                .wheelType(ColorPickerView.WHEEL_TYPE.FLOWER)
                .noSliders()
                .density(8)
                .setPositiveButton(resources.getString(R.string.ok), this::onColorSelected)
                .setNegativeButton(resources.getString(R.string.cancel), AddEventFragment::onColorNegativeClick)
                .build();
        dialog.setOnCancelListener(this::onColorCancel);
        dialog.setOnDismissListener(this::onColorDismiss);
        dialog.setOnShowListener(dialogInterface -> onColorDialogShow(dialog, dialogInterface));
        dialog.show();
    }

    /**
     * Cancelling the dialog after applying the color makes onColorCancel clear dialogOpen.
     */
    private void onColorSelected(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
        applyColor(selectedColor);
        dialogInterface.cancel();
    }

    /**
     * The negative button only needs to close the dialog; the dismiss listener then clears
     * dialogOpen.
     */
    private static void onColorNegativeClick(DialogInterface dialog, int id) {
        // Do nothing
    }

    private void onColorCancel(@NonNull DialogInterface dialog) {
        dialogOpen = false;
    }

    private void onColorDismiss(@NonNull DialogInterface dialogInterface) {
        dialogOpen = false;
    }

    /**
     * Each time the dialog is shown, its window background becomes the dialog drawable tinted with
     * the theme background color.
     */
    private void onColorDialogShow(AlertDialog dialog, DialogInterface dialogInterface) {
        Window window = dialog.getWindow();
        Drawable drawable = resources.getDrawable(R.drawable.dialog_bg);
        drawable.setColorFilter(theme.getBackgroundColor(), PorterDuff.Mode.SRC_ATOP);
        window.setBackgroundDrawable(drawable);
    }

    /**
     * Frequency is checked before the repeat bound, so when both fail, the frequency error is
     * reported.
     */
    private int validateEvent() {
        if (!CalendarUtils.isFrequencyValid(draft.repeat, draft.beginMillis, draft.endMillis)) {
            return 3;
        }
        // Compares the repeat rule's own end time with the event's end time.
        if (!CalendarUtils.isBoundValid(draft.repeat.getEndTime(), draft.endMillis)) {
            return 2;
        }
        return 1;
    }

    /**
     * Updates the draft and the swatch together so a save picks up the new color.
     */
    private void applyColor(int color) {
        draft.color = color;
        views.colorImage.setColorFilter(color);
    }

    /**
     * Also clears dialogOpen, because the icon dialog reports a selection without a separate
     * dismiss callback here.
     */
    private void applyIcon(String iconName) {
        draft.iconName = iconName;
        views.iconImage.setImageResource(icons.getIconResource(draft.iconName));
        dialogOpen = false;
    }

    /**
     * Accent color marks the tappable values (times, add button, repeat text); hint color is used
     * for placeholders and the empty reminder message.
     */
    private void applyThemeColors() {
        views.root.setBackgroundColor(theme.getBackgroundColor());
        views.actionButtons.setBackgroundColor(theme.getActionBarColor());

        views.cancelButton.setTextColor(theme.getActionTextColor());
        views.saveButton.setTextColor(theme.getActionTextColor());

        views.headerText.setTextColor(theme.getTextColor());
        views.headerText.setHintTextColor(theme.getHintColor());

        views.notesText.setTextColor(theme.getTextColor());
        views.notesText.setHintTextColor(theme.getHintColor());

        views.beginText.setTextColor(theme.getTextColor());
        views.beginTime.setTextColor(theme.getAccentColor());
        views.endText.setTextColor(theme.getTextColor());
        views.endTime.setTextColor(theme.getAccentColor());

        views.iconText.setTextColor(theme.getTextColor());

        views.colorText.setTextColor(theme.getTextColor());

        views.noNotificationsText.setTextColor(theme.getHintColor());
        views.notificationsHeader.setTextColor(theme.getTextColor());
        views.notificationsAdd.setTextColor(theme.getAccentColor());

        views.repeatHeader.setTextColor(theme.getTextColor());
        views.repeatContent.setTextColor(theme.getAccentColor());
    }

    /**
     * Headers, labels and buttons pass 11 to getFontSize, while notes and value texts pass 10.
     */
    private void applyTextSizes(@NonNull Context context) {
        views.headerText.setTextSize(SchoolUtils.getFontSize(context, 11));
        views.cancelButton.setTextSize(SchoolUtils.getFontSize(context, 11));
        views.saveButton.setTextSize(SchoolUtils.getFontSize(context, 11));
        views.notesText.setTextSize(SchoolUtils.getFontSize(context, 10));

        views.beginText.setTextSize(SchoolUtils.getFontSize(context, 11));
        views.beginTime.setTextSize(SchoolUtils.getFontSize(context, 10));
        views.endText.setTextSize(SchoolUtils.getFontSize(context, 11));
        views.endTime.setTextSize(SchoolUtils.getFontSize(context, 10));

        views.iconText.setTextSize(SchoolUtils.getFontSize(context, 11));

        views.colorText.setTextSize(SchoolUtils.getFontSize(context, 11));

        views.noNotificationsText.setTextSize(SchoolUtils.getFontSize(context, 10));
        views.notificationsHeader.setTextSize(SchoolUtils.getFontSize(context, 11));
        views.notificationsAdd.setTextSize(SchoolUtils.getFontSize(context, 11));

        views.repeatHeader.setTextSize(SchoolUtils.getFontSize(context, 11));
        views.repeatContent.setTextSize(SchoolUtils.getFontSize(context, 10));
    }

    /**
     * Runs once after the draft is built; later edits update widgets through the apply methods
     * instead.
     */
    private void bindEventToViews() {
        views.headerText.setText(draft.title);
        views.notesText.setText(draft.notes);

        views.beginTime.setDate(draft.beginMillis);
        views.endTime.setDate(draft.endMillis);

        views.iconImage.setImageResource(icons.getIconResource(draft.iconName));
        views.colorImage.setColorFilter(draft.color);

        views.repeatContent.setData(draft.repeat);
    }

    /**
     * Moving one end past the other drags the other end along, keeping the previous length;
     * otherwise only the chosen end moves. For example, with 09:00 to 10:00 (one hour), a new
     * begin of 11:00 gives an end of 12:00, while a new begin of 09:30 leaves the end at 10:00. A
     * new end of 08:00 moves the begin to 07:00.
     */
    private void applyDateRange(int mode, long millis) {
        long startDate = draft.beginMillis;
        long endDate = draft.endMillis;
        long distance = endDate - startDate;
        switch (mode) {
            case 1:
                // The comparison is strict, so a begin equal to the end leaves the end unchanged.
                if (millis > endDate) {
                    endDate = millis + distance;
                }
                startDate = millis;
                break;
            case 2:
                if (millis < startDate) {
                    startDate = millis - distance;
                }
                endDate = millis;
                break;
        }
        // Any mode other than 1 or 2 writes the old values back unchanged.
        draft.beginMillis = startDate;
        draft.endMillis = endDate;

        views.beginTime.setDate(startDate);
        views.endTime.setDate(endDate);
    }

    /**
     * The draft list and the adapter list are both appended to, so their indices stay aligned.
     */
    private void addNotification(@NonNull EventReminder notification) {
        draft.notifications.add(notification);
        notificationsController.addNotification(notification);
    }

    private void replaceNotification(
            int position,
            @NonNull EventReminder newNotification
    ) {
        draft.notifications.set(position, newNotification);
        notificationsController.replaceNotification(position, newNotification);
    }

    /**
     * A null reminder means the dialog was opened to add one, so there is no row to remove.
     */
    private void removeNotification(
            int position,
            @Nullable EventReminder notification
    ) {
        if (notification != null) {
            draft.notifications.remove(position);
            notificationsController.removeNotification(position);
        }
    }

    /**
     * The draft's end time is passed so the dialog can work with the event's current end.
     */
    private void showRepeatDialog(
            @NonNull Context context,
            @NonNull RepeatRule repeatRule
    ) {
        RepeatDialogHelper repeatDialogHelper = new RepeatDialogHelper(
                context,
                resources,
                theme,
                repeatRule,
                draft.endMillis,

                new RepeatDialogHelper.RepeatCallback() {
                    @Override
                    public void onCancelled() {
                        dialogOpen = false;
                    }

                    @Override
                    public void onRepeatChanged(RepeatRule repeatRule) {
                        applyRepeat(context, repeatRule);
                    }
                });
        repeatDialogHelper.showRepeatDialog();
    }

    /**
     * The proposed rule is checked against the current begin and end times and is stored only if
     * both checks pass. Otherwise the draft keeps its previous rule.
     */
    private void applyRepeat(
            @NonNull Context context,
            RepeatRule repeatRule
    ) {
        boolean frequencyError = !CalendarUtils.isFrequencyValid(repeatRule, draft.beginMillis, draft.endMillis);
        boolean boundError = !CalendarUtils.isBoundValid(repeatRule.getEndTime(), draft.endMillis);

        if (!frequencyError && !boundError) {
            draft.repeat = repeatRule;
            views.repeatContent.setData(repeatRule);
            return;
        }

        String error;
        if (frequencyError) {
            error = resources.getString(R.string.frequency_error);
        } else if (boundError) {
            error = resources.getString(R.string.bound_error);
        } else {
            error = "";
        }

        // Reopen the repeat dialog once the error message is closed
        Runnable onClose = () -> reopenRepeatDialog(context, repeatRule);

        // The rejected rule is passed back when the message is cancelled, so the user can correct
        // it rather than start over.
        MessageDialog messageDialog = new MessageDialog(context, error);
        messageDialog.setOnCancel(onClose);
        messageDialog.show();
    }

    private void reopenRepeatDialog(
            @NonNull Context context,
            RepeatRule repeatRule
    ) {
        showRepeatDialog(context, repeatRule);
    }

    /**
     * Callback from the adapter for a row tap, giving the row's index and its reminder.
     */
    private interface NotificationListener {
        void onNotificationAction(int position, EventReminder notification);
    }
}
