/*
 * Runs the first-launch introduction as an AppIntro activity with seven slides, each built the
 * same way from localized strings, a raw animation and a background colour. While swiping,
 * onSlideChanged recolours the skip button, next arrow and page indicator so they contrast with
 * the new slide's background. Done and Skip both lead to finishOnboarding, which opens a
 * LanguageDialog. Only when that dialog reports done is the completion flag stored, the Schedule
 * activity started and this activity finished. Back presses are swallowed throughout, so the
 * dialog path is the only way forward.
 */
package com.jalrilio.school.onboarding;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.WindowManager;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDelegate;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.dialog.LanguageDialog;

import com.jalrilio.school.Language;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;
import com.github.appintro.AppIntro;

import app.resources.PreferenceStore;

import theme.ThemeColors;

import onboarding.OnboardingSlideFragment;

public class OnBoarding extends AppIntro {
    /**
     * Preference key that is set to true once the user has confirmed the language dialog after
     * Done or Skip.
     */
    public static String ON_BOARDING_COMPLETED_KEY = "is_on_boarding_completed";
    /**
     * Localized Resources, loaded in onCreate and used for every slide string, the button labels
     * and the LanguageDialog.
     */
    Resources resources;
    String localeTag;

    /**
     * Derives all control colours from the slide's own background resource, so each slide must be
     * an OnboardingSlideFragment or the cast throws; every slide added in onCreate is one.
     */
    private void applySlideColors(Fragment newFragment) {
        int colorRes = ((OnboardingSlideFragment) newFragment).getBackgroundColorRes();
        int bgColor = ContextCompat.getColor(this, colorRes);
        int textColor = SchoolUtils.getContrastColor(bgColor);
        setColorSkipButton(textColor);
        setNextArrowColor(textColor);
        // Keeps only the RGB part of the text colour and prefixes alpha 0x44 for unselected dots:
        // opaque black 0xFF000000 gives "000000" and then #44000000, a faint version of the same
        // colour.
        String rgb = String.format("%06X", 0xFFFFFF & textColor);
        int indicatorInactive = Color.parseColor("#44" + rgb);
        setIndicatorColor(textColor, indicatorInactive);
    }

    private void finishOnboarding() {
        LanguageDialog languageDialog = new LanguageDialog(this, resources);
        // Completion is recorded only inside this callback, so leaving the dialog any other way
        // does not mark onboarding as done.
        languageDialog.setOnDone(() -> {
            PreferenceStore.getPreferences(this).edit()
                .putBoolean(ON_BOARDING_COMPLETED_KEY, true)
                .apply();
            Intent mainActivity = new Intent(OnBoarding.this, Schedule.class);
            startActivity(mainActivity);
            // Finishing removes the onboarding screen from the back stack, so pressing back in
            // Schedule cannot return here.
            OnBoarding.this.finish();
        });
        languageDialog.show();
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SchoolUtils.applyStoredLocale(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hides the status bar so the slides fill the whole screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Allows vector drawables to be loaded from resources on older platform versions.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);

        // The callback is enabled from the start and does nothing, so it consumes every back press
        // for this activity's lifetime.
        getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
            @Override
            public void handleOnBackPressed() {
                // Back navigation is ignored during onboarding
            }
        });

        SharedPreferences preferences = PreferenceStore.getPreferences(this);
        String deviceLang = Language.deviceLanguageCode();
        // Stores the device language under "locale" before the localized resources and the stored
        // locale tag are read below.
        preferences.edit().putString("locale", deviceLang).apply();

        resources = SchoolUtils.getLocalizedResources(this);
        localeTag = SchoolUtils.getStoredLocale(this);
        ThemeColors colors = new ThemeColors(this);
        SchoolUtils.applyTaskDescription(this, resources, colors);

        // Both sizes are computed once and shared by all seven slides, with 11 as the header's
        // base and 10 as the content's.
        int headerFontSize = SchoolUtils.getFontSize(this, 11);
        int contentFontSize = SchoolUtils.getFontSize(this, 10);

        // Lets AppIntro blend background colours while the user swipes between slides.
        setColorTransitionsEnabled(true);

        // 1
        OnboardingSlideFragment onboard_1 = OnboardingSlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        // Each slide repeats this recipe; addSlide order is the order in which the slides are
        // shown.
        onboard_1.setHeaderText(resources.getString(R.string.onboard_1_title));
        onboard_1.setContentText(resources.getString(R.string.onboard_1_content));
        onboard_1.setTextSizes(headerFontSize, contentFontSize);
        onboard_1.setAnimationRes(R.raw.logo);
        // This resource is what applySlideColors reads back when the slide becomes current.
        onboard_1.setBackgroundColorRes(R.color.onBoarding1);
        addSlide(onboard_1);

        // 2
        OnboardingSlideFragment onboard_2 = OnboardingSlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        onboard_2.setHeaderText(resources.getString(R.string.onboard_2_title));
        onboard_2.setContentText(resources.getString(R.string.onboard_2_content));
        onboard_2.setTextSizes(headerFontSize, contentFontSize);
        onboard_2.setAnimationRes(R.raw.schedule);
        onboard_2.setBackgroundColorRes(R.color.onBoarding2);
        addSlide(onboard_2);

        // 3
        OnboardingSlideFragment onboard_3 = OnboardingSlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        onboard_3.setHeaderText(resources.getString(R.string.onboard_3_title));
        onboard_3.setContentText(resources.getString(R.string.onboard_3_content));
        onboard_3.setTextSizes(headerFontSize, contentFontSize);
        onboard_3.setAnimationRes(R.raw.notebook);
        onboard_3.setBackgroundColorRes(R.color.onBoarding3);
        addSlide(onboard_3);

        // 4
        OnboardingSlideFragment onboard_4 = OnboardingSlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        onboard_4.setHeaderText(resources.getString(R.string.onboard_4_title));
        onboard_4.setContentText(resources.getString(R.string.onboard_4_content));
        onboard_4.setTextSizes(headerFontSize, contentFontSize);
        onboard_4.setAnimationRes(R.raw.clock);
        onboard_4.setBackgroundColorRes(R.color.onBoarding4);
        addSlide(onboard_4);

        // 5
        OnboardingSlideFragment onboard_5 = OnboardingSlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        onboard_5.setHeaderText(resources.getString(R.string.onboard_5_title));
        onboard_5.setContentText(resources.getString(R.string.onboard_5_content));
        onboard_5.setTextSizes(headerFontSize, contentFontSize);
        onboard_5.setAnimationRes(R.raw.man);
        onboard_5.setBackgroundColorRes(R.color.onBoarding5);
        addSlide(onboard_5);

        // 6
        OnboardingSlideFragment onboard_6 = OnboardingSlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        onboard_6.setHeaderText(resources.getString(R.string.onboard_6_title));
        onboard_6.setContentText(resources.getString(R.string.onboard_6_content));
        onboard_6.setTextSizes(headerFontSize, contentFontSize);
        onboard_6.setAnimationRes(R.raw.book);
        onboard_6.setBackgroundColorRes(R.color.onBoarding6);
        addSlide(onboard_6);

        // 7
        OnboardingSlideFragment onboard_7 = OnboardingSlideFragment.newInstance(R.layout.fragment_onboarding_slide);
        onboard_7.setHeaderText(resources.getString(R.string.onboard_7_title));
        onboard_7.setContentText(resources.getString(R.string.onboard_7_content));
        onboard_7.setTextSizes(headerFontSize, contentFontSize);
        onboard_7.setAnimationRes(R.raw.bus);
        onboard_7.setBackgroundColorRes(R.color.onBoarding7);
        addSlide(onboard_7);

        // Options
        setButtonsEnabled(true);
        setSkipButtonEnabled(true);
        // Labels come from the localized resources so they match the slide texts rather than the
        // activity's default locale.
        setSkipText(resources.getString(R.string.skip));
        setDoneText(resources.getString(R.string.onboard_finish));
    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        // Runs after AppIntro's own handling, so Done and Skip end the same way, through the
        // language dialog.
        finishOnboarding();
    }

    @Override
    public void onSkipPressed(Fragment currentFragment) {
        super.onSkipPressed(currentFragment);
        finishOnboarding();
    }

    @Override
    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
        super.onSlideChanged(oldFragment, newFragment);
        // AppIntro may pass a null new fragment, and the colour update would fail on it.
        if (newFragment != null) {
            applySlideColors(newFragment);
        }
    }
}
