package com.github.appintro;

/**
 * Stand-in for AppIntro's SlideBackgroundColorHolder (com.github.appintro), which no registry
 * serves. A slide that owns its background colour: AppIntro reads the colour from it and, with
 * colour transitions on, hands it the blended colour while the user swipes.
 */
public interface SlideBackgroundColorHolder {

    int getDefaultBackgroundColor();

    int getDefaultBackgroundColorRes();

    void setBackgroundColor(int backgroundColor);
}
