package com.jalrilio.school;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.appcompat.widget.Toolbar;

import com.jalrilio.school.pro.R;

import java.io.File;

import navigation.ActivityHelper;

import app.resources.PreferenceStore;

import theme.ThemeColors;

/**
 * Full-screen, zoomable view of the person photo whose file path is kept in preferences.
 */
public class PhotoView extends AppCompatActivity {

	Resources resources;

	ThemeColors themeColors;

	ActivityHelper activityHelper;

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
		setContentView(R.layout.activity_photo_view);

		SchoolUtils.setupBackgroundAnimation(this);
		// The toolbar must be installed before setupActionBar, which styles the action bar this
		// step creates.
		this.setupToolbar();

		SchoolUtils.applyStoredLocale(this);

		this.resources = SchoolUtils.getLocalizedResources(this);

		this.themeColors = new ThemeColors(this);

		this.activityHelper = new ActivityHelper(this);

		this.setupActionBar();

		this.loadPhoto();
	}

	private void setupActionBar() {
		ActionBar supportActionBar = getSupportActionBar();
		RelativeLayout rl = findViewById(R.id.main_layout);
		SchoolUtils.applyTaskDescription(this, this.resources, this.themeColors);
		supportActionBar.setBackgroundDrawable(new ColorDrawable(this.themeColors.getActionBarColor()));
		rl.setBackgroundColor(this.themeColors.getBackgroundColor());
		// Keeps the existing action bar title and only recolors it.
		supportActionBar.setTitle(Html.fromHtml(
				"<font color='#" + this.themeColors.getTitleColorHex() + "'>" + supportActionBar.getTitle() + "</font>"));
		Window window = getWindow();
		// Draw the status bar in the theme color.
		window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		// setStatusBarColor exists only from API 21.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(this.themeColors.getStatusBarColor());
		}
	}

	private void loadPhoto() {
		SharedPreferences prefs = PreferenceStore.getPreferences(this);
		// With no stored path, "null" is used as the file name. The photo is shown only when that
		// file exists; otherwise the view stays empty.
		String personImagePath = prefs.getString("image_person_photo_path", "null");
		File file = new File(personImagePath);
		if (file.exists()) {
			com.github.chrisbanes.photoview.PhotoView photoView = findViewById(R.id.imageView);
			// Doubles whatever maximum zoom the view already has, e.g. 3 becomes 6.
			photoView.setMaximumScale(2 * photoView.getMaximumScale());
			BitmapFactory.Options options = new BitmapFactory.Options();
			// decodeFile returns null for an unreadable or non-image file, which leaves the view
			// blank.
			Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
			// Get the original Display Metrics.
			DisplayMetrics displayMetrics = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
			photoView.setImageBitmap(bitmap);
		}
	}

	// Setup the toolbar.
	private void setupToolbar() {
		// If getActionBarHeight returns 0, the default Up icon stays. Otherwise the back arrow is
		// scaled to a square of that height and turned 180 degrees for RTL locales.
		Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);
		// Get a support ActionBar corresponding to this toolbar.
		ActionBar ab = getSupportActionBar();
		// Enable the Up button.
		ab.setDisplayHomeAsUpEnabled(true);

		// Get the toolbar height.
		int actionBarHeight = SchoolUtils.getActionBarHeight(this);

		// Check that the ActionBar has loaded.
		if (actionBarHeight != 0) {
			// Set the back arrow button.
			Bitmap backArrowButtonBitmap = SchoolUtils.drawableToBitmap(this, R.drawable.back);
			// Check the current language.
			if (SchoolUtils.isRtlLocale(this)) {
				// Rotate back arrow button bitmap.
				backArrowButtonBitmap = SchoolUtils.rotateBitmap(backArrowButtonBitmap, 180.0F);
			}
			// Create a Drawable using the scaled bitmap.
			Drawable backArrow = new BitmapDrawable(getResources(),
					Bitmap.createScaledBitmap(backArrowButtonBitmap, actionBarHeight, actionBarHeight, true));
			// Set the back arrow icon in the toolbar.
			toolbar.setNavigationIcon(backArrow);
		}
	} // End of the setupToolbar method.

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Up does what back does: this screen closes and the one that opened it shows again.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
