/*
 * Runs a calendar screen with a navigation drawer, a floating add button, and one calendar
 * fragment in the container: a multi-day week view or a month view, chosen by the inner
 * ViewModeController. Edits flow from an editor fragment opened over the calendar, through an
 * EventChangeListener, back into the activity. The activity writes them to EventRepository, then
 * asks the controller to refresh the visible fragment and to schedule or cancel the event's alarm
 * through AlarmScheduler. The fragmentOpen flag and backCallback change together, so only one
 * editor is open at a time and back closes it. onCreate builds the theme, resources, scheduler and
 * repository before the controller is created and shows its first view; onDestroy closes the
 * repository.
 */
package com.jalrilio.school.events;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.activity.OnBackPressedCallback;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import app.dialog.PermissionDialog;

import com.jalrilio.school.Books;
import com.jalrilio.school.Notes;
import com.jalrilio.school.People;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.Settings;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.Trigonometry;
import com.jalrilio.school.customViews.MyFloatingActionButton;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;
import com.google.android.material.navigation.NavigationView;

import es.dmoral.toasty.Toasty;

import app.calendar.EventRepository;
import app.calendar2.AddEventFragment;
import app.calendar2.CalendarFragment;
import calendarui.EventActions;
import app.calendar2.WeekViewFragment;

import app.resources.PreferenceStore;
import app.scheduling2.AlarmScheduler;
import calendar.CalendarHost;
import calendar.EventChangeListener;
import model.CalendarEvent;
import theme.ThemeColors;
import navigation.ActivityHelper;

import java.util.ArrayList;

public class EventsActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,
        CalendarHost {

    /**
     * Each static forwarder like this one takes the activity as an argument and calls the matching
     * private instance method, so the anonymous listeners and callbacks below can reach it through
     * an explicit activity reference.
     */
    private static void handleBack(EventsActivity a) {
        a.closeFragment();
    }

    private static void openEventDetailFromCallback(
            EventsActivity a,
            CalendarEvent event
    ) {
        a.openEventDetail(event);
    }

    private static void addEventToViewStatic(EventsActivity a, CalendarEvent event) {
        a.addEventToView(event);
    }

    private static void replaceEventStatic(EventsActivity a, CalendarEvent oldEvent,
                                            CalendarEvent newEvent) {
        a.replaceEvent(oldEvent, newEvent);
    }

    private static void saveViewTypeStatic(EventsActivity a, int viewType) {
        a.saveViewType(viewType);
    }

    private static void confirmDeleteStatic(EventsActivity a, CalendarEvent event) {
        a.confirmDelete(event);
    }

    private static void showNotificationsDialogStatic(EventsActivity a) {
        a.showNotificationsDialog();
    }

    /**
     * Created disabled, so back presses go to the other registered callbacks or the default
     * behaviour. openEditorFragment enables it while an editor fragment is open, and closeFragment
     * disables it again.
     */
    private final OnBackPressedCallback backCallback =
            new OnBackPressedCallback(false) {
                @Override
                public void handleOnBackPressed() {
                    handleBack(EventsActivity.this);
                }
            };
    /**
     * Created in onCreate; every view refresh, selected-time lookup and alarm change goes through
     * this controller.
     */
    ViewModeController viewMode;
    /**
     * True from the commit in openEditorFragment until closeFragment. While it is true, a second
     * editor is refused; while it is false, closeFragment does nothing.
     */
    boolean fragmentOpen;
    ActivityHelper launcher;
    ThemeColors theme;
    Resources resources;
    EventRepository eventManager;
    EventActions eventActions;
    AlarmScheduler notifier;
    /**
     * Passes a null event so the editor starts empty. On save, the new event is stored and shown,
     * and only then is the editor popped.
     */
    private void openNewEventFragment() {
        openEditorFragment(null, new EventChangeListener() {
            @Override
            public void onCancel() {
                handleBack(EventsActivity.this);
            }

            @Override
            public void onSave(
                    CalendarEvent oldEvent,
                    CalendarEvent newEvent
            ) {
                addEventToViewStatic(EventsActivity.this, newEvent);
                handleBack(EventsActivity.this);
            }
        });
    }

    /**
     * Nothing is deleted here; deleteEvent runs only as the positive action of the dialog.
     */
    private void confirmDelete(CalendarEvent event) {
        String msg =
                resources.getString(R.string.delete_event_message);

        String positive =
                resources.getString(R.string.yes);

        String negative =
                resources.getString(R.string.no);

        Runnable action = () -> deleteEvent(event);

        PermissionDialog dialog =
                new PermissionDialog(
                        this,
                        msg,
                        positive,
                        negative,
                        action
                );

        dialog.setAnimation(R.raw.trash);

        dialog.show();
    }
    /**
     * Passes the current view type so the dialog can pre-check the matching button; the chosen
     * type goes through onViewModeChanged to the controller.
     */
    private void showViewModeDialog() {
        new ViewModeDialog(
                this,
                theme,
                resources,
                viewMode.viewType,
                viewType ->
                        onViewModeChanged(viewType)
        ).show();
    }
    /**
     * Returns at once when notifications are already enabled. The prompt therefore appears only
     * when an event with reminders is saved while notifications are off, and its positive button
     * opens the app's system settings.
     */
    private void showNotificationsDialog() {
        if (NotificationManagerCompat.from(this).areNotificationsEnabled())
            return;

        String msg =
                resources.getString(R.string.events_enable_notifications_message);

        String positive =
                resources.getString(R.string.settings);

        String negative =
                resources.getString(R.string.cancel);

        Runnable action = () -> openNotificationSettings();

        PermissionDialog dialog =
                new PermissionDialog(
                        this,
                        msg,
                        positive,
                        negative,
                        action
                );

        dialog.setAnimation(R.raw.man);

        dialog.show();
    }
    /**
     * Pops the entry that openEditorFragment added to the back stack. The fragmentOpen check stops
     * a repeated back press or cancel from popping a second time.
     */
    private void closeFragment() {
        if (!fragmentOpen)
            return;

        getSupportFragmentManager().popBackStack();

        fragmentOpen = false;

        backCallback.setEnabled(false);
    }

    /**
     * A non-null event is required, since its repeat rule is read first. On save, both the old and
     * the new version go to replaceEvent so storage can match the old record.
     */
    private void openEventDetail(CalendarEvent event) {
        CalendarEvent toOpen;

        if (event.getRepeatRule().getUnit() != 1) {
            // Events of any other recurrence type are loaded again from storage by id.
            toOpen =
                    eventManager.getEventById(
                            event.getId()
                    );
        } else {
            toOpen = event;
        }

        openEditorFragment(
                toOpen,
                new EventChangeListener() {
                    @Override
                    public void onCancel() {
                        handleBack(EventsActivity.this);
                    }

                    @Override
                    public void onSave(
                            CalendarEvent oldEvent,
                            CalendarEvent newEvent
                    ) {
                        replaceEventStatic(
                                EventsActivity.this,
                                oldEvent,
                                newEvent
                        );
                        handleBack(EventsActivity.this);
                    }
                }
        );
    }

    /**
     * The default of 4 selects the month view when no type has been saved yet; the key must match
     * the one written by saveViewType.
     */
    private int getLastViewType() {
        SharedPreferences prefs =
                PreferenceStore.getPreferences(this);

        return prefs.getInt(
                "lastEventViewType",
                4
        );
    }
    /**
     * Removes the event from storage first, then refreshes the current view and cancels the
     * event's alarm through removeEventFromView.
     */
    private void deleteEvent(CalendarEvent event) {
        // Remove event from db
        eventManager.remove(event);

        // Delete event from view
        viewMode.removeEventFromView(event);
    }

    private void onViewModeChanged(int viewType) {
        viewMode.setViewMode(viewType);
    }

    private void openNotificationSettings() {
        SchoolUtils.openAppSettings(this);
    }
    private void onAddClicked(View v) {
        openNewEventFragment();
    }

    /**
     * The object returned by add, not the one from the editor, is passed on, so the view and the
     * alarm work with the stored version.
     */
    private void addEventToView(CalendarEvent event) {
        // Save event to db
        CalendarEvent saved =
                eventManager.add(event);

        // Add event to view
        viewMode.addEventToView(saved);
    }

    /**
     * Storage is updated before the view is redrawn and the alarm rescheduled, so a week view
     * reloading from the repository sees the new data.
     */
    private void replaceEvent(
            CalendarEvent oldEvent,
            CalendarEvent newEvent
    ) {
        eventManager.update(oldEvent, newEvent);

        // Replace event on view
        viewMode.updateEventInView(newEvent);
    }
    /**
     * Ignored while an editor is already open. The anchor time comes from the controller: the date
     * picked in the month view, or 0 in any multi-day view.
     */
    private void openEditorFragment(
            CalendarEvent event,
            EventChangeListener listener
    ) {
        if (fragmentOpen)
            return;

        AddEventFragment fragment =
                new AddEventFragment();
        fragment.setListener(listener);
        fragment.setEvent(event);
        // Pass the date selected in the calendar.
        fragment.setAnchorTime(viewMode.getSelectedTime());

        // The flag and the back callback are set before the commit, so a back press right after
        // opening already goes to closeFragment.
        fragmentOpen = true;
        backCallback.setEnabled(true);

        // The fragment is added over the calendar rather than replacing it, and addToBackStack
        // makes the popBackStack in closeFragment remove just this editor.
        getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(
                        R.animator.slide_up,
                        R.animator.slide_down,
                        R.animator.slide_up,
                        R.animator.slide_down
                )
                .add(R.id.fragment_container, fragment)
                .addToBackStack(null)
                .commit();
    }
    /**
     * apply writes the preference asynchronously; getLastViewType reads the same key on the next
     * launch.
     */
    private void saveViewType(int viewType) {
        SharedPreferences prefs =
                PreferenceStore.getPreferences(this);

        prefs.edit()
                .putInt("lastEventViewType", viewType)
                .apply();
    }
    /**
     * Requires the action bar and the root and fab_add views to exist, which holds only after
     * setContentView in onCreate.
     */
    private void applyTheme() {
        View root = findViewById(R.id.root);
        root.setBackgroundColor(theme.getBackgroundColor());

        SchoolUtils.applyTaskDescription(this, resources, theme);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setBackgroundDrawable(new ColorDrawable(theme.getToolbarColor()));
        String title = resources.getString(R.string.title_activity_events);
        // The title is tinted by wrapping it in an HTML font tag built from the theme's hex colour
        // and parsing it with Html.fromHtml.
        actionBar.setTitle(Html.fromHtml("<font color='#"
                + theme.getHexColor() + "'>" + title + "</font>"));

        // Status bar colouring needs API 21 or later, so older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }

        MyFloatingActionButton addButton = findViewById(R.id.fab_add);
        addButton.setBackgroundColor(new ThemeColors(this).getAccentColor());
        addButton.setColorNormal(theme.getAccentColor());
        // Below API 21 there is no ripple, so the dark accent marks the pressed state. From API 21
        // on, pressed uses the normal accent and the dark accent becomes the ripple.
        if (Build.VERSION.SDK_INT < 21) addButton.setColorPressed(theme.getAccentDarkColor());
        else {
            addButton.setColorPressed(theme.getAccentColor());
            addButton.setColorRipple(theme.getAccentDarkColor());
        }
        addButton.setImageResource(R.drawable.add);
        addButton.setColor(theme.getFabColor());
    }
    private void setupFab() {
        MyFloatingActionButton fabAdd =
                findViewById(R.id.fab_add);

        fabAdd.setOnClickListener(
                v -> onAddClicked(v)
        );
    }

    private void openBooks() {
        Intent intent = new Intent(this, Books.class);
        launcher.launch(intent);
    }
    private void openHomework() {
        Intent intent = new Intent(this, Homework.class);
        launcher.launch(intent);
    }
    private void openTrigonometry() {
        Intent intent = new Intent(this, Trigonometry.class);
        launcher.launch(intent);
    }
    /**
     * Reschedules alarms for every stored event through AlarmScheduler, then confirms with a
     * success toast.
     */
    private void updateNotifications() {
        notifier.rescheduleAllEvents();
        Toasty.success(this, resources.getString(R.string.notifications_updated), Toast.LENGTH_SHORT, true).show();
    }

    /**
     * Locks the navigation drawer closed or unlocks it.
     */
    public void setDrawerEnabled(boolean enabled) {
        DrawerLayout drawer =
                findViewById(R.id.drawer_layout);

        drawer.setDrawerLockMode(enabled
                ? DrawerLayout.LOCK_MODE_UNLOCKED
                : DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void openHandbook() {
        Intent intent = new Intent(this, Handbook.class);
        launcher.launch(intent);
    }

    public void openNotes() {
        Intent intent = new Intent(this, Notes.class);
        launcher.launch(intent);
    }

    /**
     * The drawer is closed before the selected screen is launched. The method returns true for
     * every item, including ids that match no branch.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        DrawerLayout drawer =
                findViewById(R.id.drawer_layout);

        drawer.closeDrawer(GravityCompat.START);

        int id = item.getItemId();

        if (id == R.id.Schedule)
            openSchedule();

        else if (id == R.id.TimeToEnd)
            openTimeToEnd();

        else if (id == R.id.People)
            openPeople();

        else if (id == R.id.Trigonometry)
            openTrigonometry();

        else if (id == R.id.Homework)
            openHomework();

        else if (id == R.id.Settings)
            openSettings();

        else if (id == R.id.Handbook)
            openHandbook();

        else if (id == R.id.Notes)
            openNotes();

        else if (id == R.id.Books)
            openBooks();
        else if (id == R.id.Insta) {
            SchoolUtils.showInstagramAd(this);
        }

        return true;
    }

    /**
     * Makes transition to the Schedule activity.
     */
    public void openSchedule() {
        Intent intent = new Intent(this, Schedule.class);
        launcher.launch(intent);
    }

    public void openSettings() {
        Intent intent = new Intent(this, Settings.class);
        launcher.launch(intent);
    }

    /**
     * A new listener is installed on each tap, so the open and delete callbacks always refer to
     * the event just tapped before the action sheet is shown.
     */
    @Override
    public void onEventClick(CalendarEvent event) {
        eventActions.setActionListener(new EventActions.ActionListener() {
            @Override
            public void onOpen() {
                openEventDetailFromCallback(EventsActivity.this, event);
            }

            @Override
            public void onDelete() {
                confirmDeleteStatic(EventsActivity.this, event);
            }

            @Override
            public void onCancel() {
                EventsActivity.this.eventActions.dismiss();
            }
        });
        eventActions.show(event);
    }

    /**
     * Opens the editor on the stored event with this id (a tap in the week view).
     */
    @Override
    public void openEvent(long id) {
        openEventDetail(eventManager.getEventById(id));
    }

    /**
     * Opens People activity.
     */
    public void openPeople() {
        Intent intent = new Intent(this, People.class);
        launcher.launch(intent);
    }
    /**
     * Never returns null. When the repository returns null, an empty list is returned instead, so
     * calendar fragments can iterate without a check.
     */
    @Override
    public ArrayList getEventsBetween(
            long startMillis, long endMillis) {
        ArrayList saved = eventManager
                .getEventsInRange(
                        startMillis, endMillis);
        return saved != null
                ? saved
                : new ArrayList<CalendarEvent>();
    }

    /**
     * Opens TimeToEnd activity.
     */
    public void openTimeToEnd() {
        Intent intent = new Intent(this, TimeToEnd.class);
        launcher.launch(intent);
    }
    /**
     * Wraps the base context with the stored locale, so resources resolved through this activity
     * use that language from the start.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }

    /**
     * Order matters here: theme, resources and the scheduler are needed by applyTheme, the dialogs
     * and the controller. The repository must exist before the first view mode is set, because the
     * calendar fragments read events through getEventsBetween.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        SchoolUtils.applyStoredLocale(this);

        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        theme = new ThemeColors(this);

        resources =
                SchoolUtils.getLocalizedResources(this);

        notifier = new AlarmScheduler(this);

        setContentView(R.layout.activity_events);

        SchoolUtils.setupBackgroundAnimation(this);

        SchoolUtils.setupNavigationDrawer(
                this,
                theme,
                resources,
                2
        );

        SchoolUtils.setupDrawerBackCallback(this, R.id.drawer_layout);

        // The dispatcher tries the most recently added enabled callback first. Adding backCallback
        // after the drawer callback lets an open editor close before the drawer handling runs.
        getOnBackPressedDispatcher().addCallback(this, backCallback);

        launcher = new ActivityHelper(this);

        applyTheme();
        setupFab();

        eventManager = new EventRepository(this);

        eventActions =
                new EventActions(
                        this,
                        resources,
                        theme
                );

        // setup view mode
        int viewType = getLastViewType();
        // A new controller has type 0 and is in its initializing state. The first setViewMode
        // therefore always shows the saved type and does not write it back.
        viewMode = new ViewModeController(this);
        viewMode.setViewMode(viewType);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.events, menu);
        return true;
    }

    /**
     * The repository is closed after the activity is destroyed; no events can be read or written
     * through it afterwards.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        eventManager.close();
    }

    /**
     * Unknown ids go to the superclass so the default menu handling still runs.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_view_mode:
                showViewModeDialog();
                return true;
            case R.id.action_go_to_today:
                viewMode.goToToday();
                return true;
            case R.id.action_update_notifications:
                updateNotifications();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Keeps the current view type and the fragment shown for it. Only the fragment for the current
     * type is guaranteed to exist, which is why every method below branches on viewType before
     * touching monthFragment or weekFragment.
     */
    class ViewModeController {
        /**
         * A new month fragment replaces whatever is in the container; the previous week fragment
         * reference is kept but is no longer shown.
         */
        private void showMonthView() {
            monthFragment = new CalendarFragment();

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.animator.slide_in_right,
                            R.animator.slide_out_right
                    )
                    .replace(
                            R.id.container,
                            monthFragment
                    )
                    .commit();
        }

        /**
         * totalDays is 1, 3 or 7, for the day, three-day and week types in setViewMode.
         */
        private void showMultiDayView(int totalDays) {
            weekFragment = new WeekViewFragment();

            weekFragment.setVisibleDays(totalDays);

            getSupportFragmentManager()
                    .beginTransaction()
                    .setCustomAnimations(
                            R.animator.slide_in_right,
                            R.animator.slide_out_right
                    )
                    .replace(
                            R.id.container,
                            weekFragment
                    )
                    .commit();
        }
        /**
         * 0 matches no view type, so the first setViewMode call with 1 to 4 always builds a
         * fragment.
         */
        private int viewType = 0;
        private boolean initializing;
        private Context context;
        private CalendarFragment monthFragment;
        private WeekViewFragment weekFragment;

        ViewModeController(Context context) {
            super();

            this.context = context;

            initializing = true;
        }

        /**
         * Switches the calendar to the given view type:
         * 1 - one day, 2 - three days, 3 - week, 4 - month.
         * The type is saved on every call except the first one.
         */
        public void setViewMode(int type) {
            // Choosing the type already shown returns here, so the fragment is not rebuilt and the
            // preference is not written. Any other value is stored; one outside 1 to 4 matches no
            // case, so the container keeps its previous fragment.
            if (viewType == type) {
                return;
            }

            viewType = type;

            switch (type) {
                case 1:
                    showMultiDayView(1);
                    break;
                case 2:
                    showMultiDayView(3);
                    break;
                case 3:
                    showMultiDayView(7);
                    break;
                case 4:
                    showMonthView();
                    break;
            }

            // The first call comes from onCreate with the saved type, so it is not saved again.
            // Every later change, for example from 4 to 3, is written through saveViewType.
            if (initializing)
                initializing = false;

            else
                saveViewTypeStatic(
                        EventsActivity.this,
                        viewType
                );
        }

        /**
         * Gets time which user chose on Calendar.
         *
         * @return selected time in month view, 0 in other views
         */
        long getSelectedTime() {
            // Only the month view has a selected date. In the day, three-day and week views, this
            // returns 0.
            long time = 0;

            if (viewType == 4) {
                time = monthFragment.getSelectedDate();
            }

            return time;
        }

        /**
         * Opens Calendar view with current date.
         */
        void goToToday() {
            // The default branch covers type 4 and any other value, and assumes a month fragment
            // exists.
            switch (viewType) {
                case 1:
                case 2:
                case 3:
                    weekFragment.goToToday();
                    break;
                default:
                    monthFragment.goToToday();
                    break;
            }
        }

        /**
         * Adds newly created CalendarEvent to current view.
         *
         * @param event newly created CalendarEvent to add to current view.
         */
        void addEventToView(CalendarEvent event) {
            // The week view is redrawn as a whole and reads events again through getEventsBetween,
            // while the month fragment is handed the single new event. After the view is updated,
            // an event with one or more reminders may trigger the notifications prompt, and its
            // alarm is scheduled in every case.
            switch (viewType) {
                case 1:
                case 2:
                case 3:
                    weekFragment.updateWeekView();
                    break;
                case 4:
                    monthFragment.onEventAdded(event);
                    break;
            }

            if (!event.getReminders().isEmpty()) {
                showNotificationsDialogStatic(EventsActivity.this);
            }

            notifier.scheduleEventAlarm(event);
        }

        /**
         * Replaces an event in the current view by its updated version.
         *
         * @param event Event which has replaced old event
         */
        void updateEventInView(CalendarEvent event) {
            // Here the default branch sends every type other than 1 to 3 to the month fragment.
            // Alarms are rescheduled from the updated event, so changed reminder times take
            // effect.
            switch (viewType) {
                case 1:
                case 2:
                case 3:
                    weekFragment.redrawWeekView();
                    break;
                default:
                    monthFragment.onEventUpdated(event);
                    break;
            }

            if (!event.getReminders().isEmpty()) {
                showNotificationsDialogStatic(EventsActivity.this);
            }

            notifier.scheduleEventAlarm(event);
        }

        /**
         * Deletes event from current view.
         *
         * @param event Event which has been deleted from db
         */
        void removeEventFromView(CalendarEvent event) {
            // The event's alarm is cancelled whatever the view type, including types where neither
            // branch runs.
            switch (viewType) {
                case 1:
                case 2:
                case 3:
                    weekFragment.repaintWeekView();
                    break;
                case 4:
                    monthFragment.onEventDeleted(event);
                    break;
            }

            notifier.cancelEventAlarm(event);
        }
    }
}
