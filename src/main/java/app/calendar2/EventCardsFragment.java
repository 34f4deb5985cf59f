/*
 * Shows one day's events as a scrollable column of cards under a date header, and passes a tapped
 * card's event to the hosting CalendarHost. The creator hands the event list to newInstance. It
 * must call setDate and setMaxHeight before the view is created, since onCreateView and
 * onViewCreated read them. onViewCreated then adds one card per event through addCard, which
 * appends the card and lets bindCard fill it by its position in the container.
 */
package app.calendar2;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import calendar.CalendarHost;

import calendar.CalendarUtils;

import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;

import model.CalendarEvent;

import java.util.ArrayList;

import ui.IconResolver;
import theme.ThemeColors;

public class EventCardsFragment extends Fragment {
	private CalendarHost host;
	private ThemeColors settings;
	private Resources resources;
	private IconResolver iconResolver;

	/**
	 * Expected to hold CalendarEvent objects. Card i in the container is matched to element i
	 * purely by position, so the list must not change while the cards are shown.
	 */
	private ArrayList events = new ArrayList();
	private LinearLayout container;
	private long date;

	private int selectedIndex = 0;
	private int maxHeight;

	static EventCardsFragment newInstance(ArrayList events) {
		EventCardsFragment fragment = new EventCardsFragment();
		fragment.events = events;

		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_event_cards_container, container, false);
		// The cards get the height left below the calendar and scroll within it.
		view.getLayoutParams().height = maxHeight;

		return view;
	}

	@Override
	public void onAttach(Context context) {
		// The hosting context must implement CalendarHost, or this cast throws ClassCastException
		// during attach.
		host = (CalendarHost) context;
		super.onAttach(context);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Context context = requireContext();
		resources = SchoolUtils.getLocalizedResources(context);
		settings = new ThemeColors(context);
		iconResolver = new IconResolver(resources);

		container = view.findViewById(R.id.container);

		TextView headerView = view.findViewById(R.id.header);

		headerView.setText(CalendarUtils.formatHeaderDate(context, resources, date));
		headerView.setTextSize(SchoolUtils.getFontSize(context, 11));
		headerView.setTextColor(settings.getAccentColor());

		// Cards are added in list order, so each card's child index in the container equals its
		// event index, which bindCard and the click lambdas rely on.
		for (int i = 0; i < events.size(); ++i) {
			addCard(i);
		}
	}

	private void bindCard(int index) {
		View child = container.getChildAt(index);
		CalendarEvent event = (CalendarEvent) events.get(index);

		int iconRes = iconResolver.getIconResource(event.getIcon());
		ImageView icon = child.findViewById(R.id.icon);
		icon.setImageResource(iconRes);

		TextView header = child.findViewById(R.id.header_text);
		header.setText(event.getTitle());

		ImageView notificationsIndicator = child.findViewById(R.id.notification_indicator);
		ImageView repeatIndicator = child.findViewById(R.id.repeating_indicator);

		if (event.getReminders().size() == 0) {
			notificationsIndicator.setVisibility(View.GONE);
		} else {
			notificationsIndicator.setVisibility(View.VISIBLE);
		}

		// RepeatDialogHelper builds a non-repeating rule as interval 0 with unit 1, so either
		// value hides the repeat icon. For example, unit 5 with interval 2 shows it.
		if (event.getRepeatRule().getUnit() == 1 ||
				event.getRepeatRule().getInterval() == 0) {

			repeatIndicator.setVisibility(View.GONE);
		} else repeatIndicator.setVisibility(View.VISIBLE);
	}

	private void addCard(int index) {
		Context context = requireContext();
		View child = getLayoutInflater().inflate(R.layout.fragment_event_card, null);

		TextView header = child.findViewById(R.id.header_text);
		header.setTextSize(SchoolUtils.getFontSize(context, 10));
		header.setTextColor(settings.getTextColor());

		// The lambda captures the index, so a tap looks up whatever event sits at that position in
		// events when the tap happens.
		child.findViewById(R.id.click_layout).setOnClickListener((View view) ->
				onCardClicked(index, view));

		container.addView(child);

		// The first card hides its separator, so separators appear only between cards.
		if (index == 0) {
			child.findViewById(R.id.separator).setVisibility(View.GONE);
		}

		// This runs after addView because bindCard finds the card through
		// container.getChildAt(index).
		bindCard(index);
	}

	private void onCardClicked(int index, View view) {
		CalendarEvent event = (CalendarEvent) events.get(index);
		host.onEventClick(event);
	}

	public void setDate(long date) {
		this.date = date;
	}

	void setMaxHeight(int maxHeight) {
		this.maxHeight = maxHeight;
	}

	void setSelectedIndex(int index) {
		selectedIndex = index;
	}
}
