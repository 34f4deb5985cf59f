/*
 * Activity for the people screen: before its content is built, it applies the stored locale, loads
 * localized resources and theme colors, sets up the navigation drawer and drawer back handling,
 * then colors the action bar, layout, task description and status bar. Two button handlers open
 * PeopleCategory, differing only in the "type" extra they pass. Drawer selections are routed to
 * other screens through ActivityHelper, and the drawer is closed after each one. The stored locale
 * is applied in attachBaseContext, onCreate and onResume.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.handbook.Handbook;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;
import com.google.android.material.navigation.NavigationView;

import navigation.ActivityHelper;

import theme.ThemeColors;

public class People extends AppCompatActivity
		implements NavigationView.OnNavigationItemSelectedListener {
	/**
	 * Localized resources from SchoolUtils, read for the title and the task description; null
	 * until onCreate sets it.
	 */
	Resources resources;

	/**
	 * Created in onCreate before the drawer setup and setupActionBar, both of which read its
	 * colors.
	 */
	ThemeColors themeColors;

	ActivityHelper activityHelper;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
	}

	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		setContentView(R.layout.activity_people);

		SchoolUtils.setupBackgroundAnimation(this);

		// Fetched before the drawer and action bar setup because both receive these resources.
		this.resources = SchoolUtils.getLocalizedResources(this);

		SchoolUtils.applyStoredLocale(this);

		this.themeColors = new ThemeColors(this);
		SchoolUtils.setupNavigationDrawer(this, themeColors, resources, 6);
		SchoolUtils.setupDrawerBackCallback(this, R.id.drawer_layout);

		this.activityHelper = new ActivityHelper(this);

		// Runs last because it needs resources and themeColors to be set.
		setupActionBar();
	}

	private void setupActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		LinearLayout main_layout = findViewById(R.id.main_layout);
		SchoolUtils.applyTaskDescription(this, resources, this.themeColors);
		supportActionBar.setBackgroundDrawable(new ColorDrawable(this.themeColors.getActionBarColor()));
		main_layout.setBackgroundColor(this.themeColors.getBackgroundColor());

		// The '#' is added here, so getTitleColorHex must return bare hex digits for the font tag
		// to parse.
		supportActionBar.setTitle(
				Html.fromHtml(
						"<font color='#" + this.themeColors.getTitleColorHex() + "'>" + resources.getString(R.string.people) + "</font>"));
		Window window = getWindow();
		// Draw the status bar in the theme color.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// setStatusBarColor and this flag exist only from Lollipop on, so older devices keep the
		// default status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.themeColors.getStatusBarColor());
		}
	}

	/**
	 * Public with a single View parameter, the signature that android:onClick binding requires.
	 */
	public void onFriendsPress(View view) {
		Intent intent = new Intent(this, PeopleCategory.class);
		// This "type" string is the only thing that differs from onTeachersPress.
		intent.putExtra("type", "friends");
		startActivity(intent);
	}

	@Override
	public void onResume() {
		// Runs each time the screen returns to the foreground, so the stored locale is applied
		// again.
		super.onResume();

		// Update the locale.
		SchoolUtils.applyStoredLocale(this);
	}

	public void onTeachersPress(View view) {
		Intent intent = new Intent(this, PeopleCategory.class);
		intent.putExtra("type", "teachers");
		startActivity(intent);
	}

	/**
	 * Drawer targets start through activityHelper.launch, while the two category buttons call
	 * startActivity directly.
	 */
	private void openSchedule() {
		Intent intent = new Intent(this, Schedule.class);
		this.activityHelper.launch(intent);
	}

	private void openTimeToEnd() {
		Intent intent = new Intent(this, TimeToEnd.class);
		this.activityHelper.launch(intent);
	}

	private void openTrigonometry() {
		Intent intent = new Intent(this, Trigonometry.class);
		this.activityHelper.launch(intent);
	}

	private void openBooks() {
		Intent intent = new Intent(this, Books.class);
		this.activityHelper.launch(intent);
	}

	private void openHomework() {
		Intent intent = new Intent(this, Homework.class);
		this.activityHelper.launch(intent);
	}

	public void openSettings() {
		Intent intent = new Intent(this, Settings.class);
		this.activityHelper.launch(intent);
	}

	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		int itemId = menuItem.getItemId();
		if (itemId == R.id.Schedule) {
			openSchedule();
		} else if (itemId == R.id.Events) {
			openEvents();
		} else if (itemId == R.id.TimeToEnd) {
			openTimeToEnd();
		} else if (itemId == R.id.Trigonometry) {
			openTrigonometry();
		} else if (itemId == R.id.People) {
			// Already on this screen.
		} else if (itemId == R.id.Homework) {
			openHomework();
		} else if (itemId == R.id.Settings) {
			openSettings();
		} else if (itemId == R.id.Handbook) {
			openHandbook();
		} else if (itemId == R.id.Notes) {
			openNotes();
		} else if (itemId == R.id.Books) {
			openBooks();
		} else if (itemId == R.id.Insta) {
			// This item shows an ad and does not launch a screen.
			SchoolUtils.showInstagramAd(this);
		}
		((DrawerLayout) findViewById(R.id.drawer_layout)).closeDrawer(GravityCompat.START);
		// Returning true marks the item as handled.
		return true;
	}

	public void openEvents() {
		Intent intent = new Intent(this, EventsActivity.class);
		this.activityHelper.launch(intent);

	}

	public void openHandbook() {
		Intent intent = new Intent(this, Handbook.class);
		this.activityHelper.launch(intent);

	}

	public void openNotes() {
		Intent intent = new Intent(this, Notes.class);
		this.activityHelper.launch(intent);
	}

}
