/*
 * Extends the CanHub cropper activity so it runs in the stored locale and takes the app's theme
 * colors. applyThemeToOptions copies theme colors into a CropImageOptions object. onCreate colors
 * the task description and, on Lollipop and later, the status bar after the cropper's own setup in
 * super.onCreate.
 */
package com.jalrilio.school;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.canhub.cropper.CropImageActivity;

import com.canhub.cropper.CropImageOptions;

import theme.ThemeColors;

public class CropImage extends CropImageActivity {

    /**
     * Sets the background and toolbar colors and uses the main color for the title, back button
     * and menu icons; other options keep their current values.
     */
    public static void applyThemeToOptions(CropImageOptions cropOptions, ThemeColors theme) {
        cropOptions.activityBackgroundColor = theme.getBackgroundColor(); //background color
        cropOptions.toolbarColor = theme.getBarColor();
        cropOptions.toolbarTitleColor = theme.getMainColor(); //main color
        cropOptions.toolbarBackButtonColor = theme.getMainColor();
        cropOptions.activityMenuIconColor = theme.getMainColor(); //main color
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(SchoolUtils.applyStoredLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        Resources resources = SchoolUtils.getLocalizedResources(this);
        ThemeColors theme = new ThemeColors(this);
        SchoolUtils.applyTaskDescription(this, resources, theme);
        // Setting the status bar color needs Lollipop or later, and the draw flag lets the window
        // paint the bar background.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }
}
