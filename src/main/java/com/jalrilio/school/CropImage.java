package com.jalrilio.school;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.canhub.cropper.CropImageActivity;

import s1.p_2;

import theme.ThemeColors;

public class CropImage extends CropImageActivity {

    /**
     * Writes theme colors into the given options object in place; nothing is returned.
     */
    public static void applyThemeToOptions(p_2 cropOptions, ThemeColors theme) {
        cropOptions.x0 = theme.getBackgroundColor(); //background color
        cropOptions.y0 = theme.getBarColor();
        cropOptions.z0 = theme.getMainColor(); //main color
        cropOptions.A0 = theme.getMainColor();
        cropOptions.X = theme.getMainColor(); //main color
    }

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context so the cropper's texts use the chosen locale.
        super.attachBaseContext(SchoolUtils.applyLocale(base));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        androidx.appcompat.app.g_2.I(true);
        Resources resources = SchoolUtils.getLocalizedResources(this);
        ThemeColors theme = new ThemeColors(this);
        SchoolUtils.applyTaskDescription(this, resources, theme);
        // Window.setStatusBarColor exists only from API 21; older devices keep the default status
        // bar.
        if (Build.VERSION.SDK_INT >= 21) {
            Window window = this.getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(theme.getStatusBarColor());
        }
    }
}
