/*
 * run prepares the output folder and calls follow twice. Between the two calls it changes the
 * stored preferences and the notification permission, so the second walk meets a returning user.
 * follow builds each screen and drains the main looper, then reports the screen and any showing
 * dialog through printTexts and save. It then builds whatever activity that screen started, and
 * stops after ten screens or when none was started.
 */
package com.jalrilio.school;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import app.resources.PreferenceStore;

/**
 * The README's run command (mvn -q test -Dtest=AppRun; the normal test run leaves it out): starts
 * SplashActivity the way a phone would, lets time pass so animations end, follows each screen it
 * opens, prints what each screen shows and saves a picture of it in target/run/. It starts twice:
 * as a new user, then as one who has answered the first start's screens and questions.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppRun {
    @Test
    public void run() throws Exception {
        // mkdirs also creates missing parents and does nothing if the folder exists; pictures with
        // the same name are overwritten.
        new File("target/run").mkdirs();
        System.out.println("== First start");
        follow("first");
        // A second start, once the first one's screens and questions are answered.
        PreferenceStore.getPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("is_on_boarding_completed", true).putLong("birthday_millis", 1L)
                .putBoolean("askFirstDay", true).putBoolean("askWeeks", true).apply();
        // With POST_NOTIFICATIONS granted, any check for it on the second start finds it granted,
        // unlike on the first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        System.out.println("== Second start");
        follow("second");
    }

    private void follow(String start) throws Exception {
        Activity activity = Robolectric.buildActivity(SplashActivity.class).setup().get();
        for (int screen = 1; screen <= 10; screen++) {
            // Running the main looper five seconds ahead fires delayed messages, so splash delays
            // and animations are done before the screen is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            // The latest dialog may be left over from an earlier screen, so it is reported only
            // while it is still showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            boolean dialogShown = dialog != null && dialog.isShowing();
            System.out.println("-- Screen " + screen + ": " + activity.getClass().getSimpleName()
                    + ", title \"" + activity.getTitle() + "\"");
            printTexts(activity.getWindow().getDecorView());
            save(activity.getWindow().getDecorView(), start + "-" + screen + "-" + activity.getClass().getSimpleName());
            if (dialogShown) {
                System.out.println("  dialog:");
                printTexts(dialog.getWindow().getDecorView());
                save(dialog.getWindow().getDecorView(), start + "-" + screen + "-" + activity.getClass().getSimpleName() + "-dialog");
            }
            // getNextStartedActivity removes the intent it returns, so each start is followed
            // once; an intent with no component ends the walk.
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null || next.getComponent() == null) break;
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            System.out.println("  opens " + type.getSimpleName());
            // The next screen is built from the started intent so that its extras reach it.
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
    }

    private static void printTexts(View view) {
        // A hidden view skips its whole subtree, so text inside a gone layout is never printed.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  | " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) printTexts(group.getChildAt(i));
        }
    }

    private static void save(View view, String name) throws Exception {
        // A view that has not been laid out has zero size, which createBitmap rejects, so no
        // picture is taken.
        if (view.getWidth() == 0 || view.getHeight() == 0) return;
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        File file = new File("target/run", name + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("  picture: " + file);
    }
}
