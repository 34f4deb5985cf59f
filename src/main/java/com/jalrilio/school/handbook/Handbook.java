/*
 * Builds a handbook screen of subject tiles that open lessons, with a navigation drawer that leads
 * to the app's other activities. onCreate must run first: it sets the locale, layout, localized
 * resources and theme colours, then applyTheme, then creates the ActivityHelper, and last binds
 * the subject listeners. Tapping a subject's label or its surrounding tile opens HandbookLesson
 * with that subject's English name, except English, which shows an ad through SchoolUtils. Drawer
 * selections are routed by menu id to the open* methods, and each of those launches its activity
 * through the shared navigator.
 */
package com.jalrilio.school.handbook;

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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;

import com.jalrilio.school.Books;
import com.jalrilio.school.Notes;
import com.jalrilio.school.People;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.Settings;
import com.jalrilio.school.TimeToEnd;
import com.jalrilio.school.Trigonometry;
import com.jalrilio.school.events.EventsActivity;
import com.jalrilio.school.homework.Homework;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;
import com.google.android.material.navigation.NavigationView;

import theme.ThemeColors;
import navigation.ActivityHelper;

public class Handbook extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener {

	/**
	 * Localized resources from SchoolUtils; onCreate assigns it before the title and drawer use
	 * it, and it stays null until then.
	 */
	Resources resources;
	/**
	 * Colours read by applyTheme and bindSubjectListeners, so it must be set before either of them
	 * runs.
	 */
	ThemeColors theme;
	/**
	 * Every open* method launches through this field. It is assigned in onCreate after applyTheme,
	 * so no launch may happen before that point.
	 */
	ActivityHelper navigator;

	private void openHomework() {
		Intent intent = new Intent(Handbook.this, Homework.class);
		navigator.launch(intent);
	}
	
	private void openTrigonometry() {
		Intent intent = new Intent(Handbook.this, Trigonometry.class);
		navigator.launch(intent);
	}
	
	/**
	 * Static entry point used by the anonymous click listeners, which pass Handbook.this; it only
	 * forwards to the private openLesson.
	 */
	static void openLessonFrom(Handbook h, String lesson) {
		h.openLesson(lesson);
	}

	private void openLesson(String lesson) {
		Intent intent = new Intent(Handbook.this, HandbookLesson.class);
		// The subject name travels under the extra key "lesson", so the receiving screen must read
		// that same key.
		intent.putExtra("lesson", lesson);
		navigator.launch(intent);
	}

	/**
	 * Needs the support action bar that onCreate sets from the toolbar; without it, actionBar is
	 * null and the first call on it throws.
	 */
	private void applyTheme() {
		ActionBar actionBar = getSupportActionBar();
		RelativeLayout mainLayout = findViewById(R.id.main_layout);

		SchoolUtils.applyTaskDescription(this, resources, theme);
		actionBar.setBackgroundDrawable(new ColorDrawable(theme.getToolbarColor()));
		mainLayout.setBackgroundColor(theme.getBackgroundColor());
		// Wraps whatever title is already set in a font tag of the theme's title colour. onCreate
		// therefore sets the localized title first, or the wrong text would be coloured.
		actionBar.setTitle(Html.fromHtml("<font color='#" + theme.getTitleTextHex() + "'>" + actionBar.getTitle() + "</font>"));
		
		// Window.setStatusBarColor exists only from Lollipop on, and the system-bar-backgrounds
		// flag must be added for the colour to be drawn.
		if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(theme.getStatusBarColor());
		}
		
		LinearLayout math_layout = findViewById(R.id.math_layout);
		// An alpha of 30 out of 255 leaves the tile background about 12% opaque (30 / 255 ≈
		// 0.118). invalidate then asks for a redraw with the new alpha.
		math_layout.getBackground().setAlpha(30);
		math_layout.invalidate();
		
		LinearLayout physics_layout = findViewById(R.id.physics_layout);
		physics_layout.getBackground().setAlpha(30);
		physics_layout.invalidate();
		
		LinearLayout geography_layout = findViewById(R.id.geography_layout);
		geography_layout.getBackground().setAlpha(30);
		geography_layout.invalidate();
		
		LinearLayout chemistry_layout = findViewById(R.id.chemistry_layout);
		chemistry_layout.getBackground().setAlpha(30);
		chemistry_layout.invalidate();
		
		LinearLayout english_layout = findViewById(R.id.english_layout);
		english_layout.getBackground().setAlpha(30);
		english_layout.invalidate();
	}
	
	/**
	 * Each subject has a label and an enclosing layout, and both get the same action, so a tap
	 * anywhere on the tile behaves the same.
	 */
	private void bindSubjectListeners() {
		TextView geography = findViewById(R.id.geography);
		geography.setTextColor(theme.getTextColor());
		// Size is 1.5 times SchoolUtils' font size with 10 as the second argument; for example, a
		// returned 10 gives a text size of 15.
		geography.setTextSize(1.5f * SchoolUtils.getFontSize(Handbook.this, 10));
		geography.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The name is fetched for the "en" locale, so the lesson extra is the same English
				// name whatever the interface language is.
				openLessonFrom(Handbook.this,
						SchoolUtils.getLocalizedString(Handbook.this,
								"en", R.string.geography));
			}
		});
		
		LinearLayout geography_layout = findViewById(R.id.geography_layout);
		geography_layout.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLessonFrom(Handbook.this,
						SchoolUtils.getLocalizedString(Handbook.this,
								"en", R.string.geography));
			}
		});
		
		TextView math = findViewById(R.id.math);
		math.setTextColor(theme.getTextColor());
		math.setTextSize(1.5f * SchoolUtils.getFontSize(Handbook.this, 10));
		math.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLessonFrom(Handbook.this,
						SchoolUtils.getLocalizedString(Handbook.this, "en", R.string.math));
			}
		});
		
		LinearLayout math_layout = findViewById(R.id.math_layout);
		math_layout.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLessonFrom(Handbook.this,
						SchoolUtils.getLocalizedString(Handbook.this,
								"en", R.string.math));
			}
		});
		
		TextView physics = findViewById(R.id.physics);
		physics.setTextColor(theme.getTextColor());
		physics.setTextSize(1.5f * SchoolUtils.getFontSize(Handbook.this, 10));
		physics.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLessonFrom(Handbook.this,
						SchoolUtils.getLocalizedString(
								Handbook.this, "en", R.string.physics));
			}
		});
		
		LinearLayout physics_layout = findViewById(R.id.physics_layout);
		physics_layout.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLessonFrom(Handbook.this,
						SchoolUtils.getLocalizedString(Handbook.this,
								"en", R.string.physics));
			}
		});
		
		TextView chemistry = findViewById(R.id.chemistry);
		chemistry.setTextColor(theme.getTextColor());
		chemistry.setTextSize(1.5f * SchoolUtils.getFontSize(Handbook.this, 10));
		chemistry.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLessonFrom(Handbook.this,
						SchoolUtils.getLocalizedString(Handbook.this, "en", R.string.chemistry));
			}
		});
		
		LinearLayout chemistry_layout = findViewById(R.id.chemistry_layout);
		chemistry_layout.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLessonFrom(Handbook.this,
						SchoolUtils.getLocalizedString(Handbook.this,
								"en", R.string.chemistry));
			}
		});
		
		TextView english = findViewById(R.id.english);
		english.setTextColor(theme.getTextColor());
		english.setTextSize(1.5f * SchoolUtils.getFontSize(Handbook.this, 10));
		english.setOnClickListener(new TextView.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Unlike the other subjects, English opens no lesson; both its label and its tile
				// show an ad instead.
				SchoolUtils.showEnglishAssistantAd(Handbook.this);
			}
		});
		
		LinearLayout english_layout = findViewById(R.id.english_layout);
		english_layout.setOnClickListener(new LinearLayout.OnClickListener() {
			@Override
			public void onClick(View v) {
				SchoolUtils.showEnglishAssistantAd(Handbook.this);
			}
		});
	}

	private void openBooks() {
		Intent intent = new Intent(Handbook.this, Books.class);
		navigator.launch(intent);
	}

	public void openNotes() {
		Intent intent = new Intent(Handbook.this, Notes.class);
		navigator.launch(intent);
	}

	public void openSchedule() {
		Intent intent = new Intent(Handbook.this, Schedule.class);
		navigator.launch(intent);
	}

	public void openSettings() {
		Intent intent = new Intent(Handbook.this, Settings.class);
		navigator.launch(intent);
	}

	public void openPeople() {
		Intent intent = new Intent(Handbook.this, People.class);
		navigator.launch(intent);
	}

	public void openTimeToEnd() {
		Intent intent = new Intent(Handbook.this, TimeToEnd.class);
		navigator.launch(intent);
	}

	/**
	 * The if/else chain matches at most one menu id. An id that matches none launches nothing, but
	 * the drawer is still closed and true is returned, which marks the item as handled.
	 */
	@Override
	public boolean onNavigationItemSelected(MenuItem menuItem) {
		int id = menuItem.getItemId();

		if (id == R.id.Schedule) {
			openSchedule();
		}

		else if (id == R.id.Events) {
			openEvents();
		}

		else if (id == R.id.TimeToEnd) {
			openTimeToEnd();
		}

		else if (id == R.id.People) {
			openPeople();
		}

		else if (id == R.id.Trigonometry) {
			openTrigonometry();
		}

		else if (id == R.id.Homework) {
			openHomework();
		}

		else if (id == R.id.Settings) {
			openSettings();
		}
		
		else if (id == R.id.Notes) {
			openNotes();
		}
		
		else if (id == R.id.Books) {
			openBooks();
		}
		
		else if (id == R.id.Insta) {
			// This item shows an ad through SchoolUtils rather than launching an activity through
			// the navigator.
			SchoolUtils.showInstagramAd(Handbook.this);
		}
		
		// Runs after every branch, so the drawer closes whichever item was picked.
		DrawerLayout drawer = findViewById(R.id.drawer_layout);
		drawer.closeDrawer(GravityCompat.START);

		return true;
	}

	public void openEvents() {
		Intent intent = new Intent(Handbook.this, EventsActivity.class);
		navigator.launch(intent);
	}

	@Override
	protected void attachBaseContext(Context base) {
		// Wraps the base context with the stored locale before the activity attaches, so resources
		// resolved from then on follow that locale.
		super.attachBaseContext(SchoolUtils.applyStoredLocale(base));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Turned on before setContentView so vector drawables referenced by the inflated layout
		// can load.
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

		SchoolUtils.applyStoredLocale(this);
		setContentView(R.layout.activity_handbook);
		SchoolUtils.setupBackgroundAnimation(this);

		// Both must be ready before the drawer setup, the title and applyTheme below, all of which
		// read them.
		resources = SchoolUtils.getLocalizedResources(this);
		theme = new ThemeColors(this);

		Toolbar toolbar = findViewById(R.id.toolbar);
		// Makes the toolbar the support action bar, which both the title call below and applyTheme
		// depend on.
		setSupportActionBar(toolbar);
		SchoolUtils.setupNavigationDrawer(this, theme, resources, 4);
		// Registers back handling tied to the drawer layout id used in onNavigationItemSelected.
		SchoolUtils.setupDrawerBackCallback(this, R.id.drawer_layout);

		ActionBar ab = getSupportActionBar();
		// Set before applyTheme because applyTheme colours the existing title text.
		ab.setTitle(resources.getString(R.string.handbook));
		applyTheme();
		
		// Created before the subject listeners are bound, so a tap on a tile always finds a
		// navigator to launch with.
		navigator = new ActivityHelper(this);
		
		bindSubjectListeners();
	}

}
