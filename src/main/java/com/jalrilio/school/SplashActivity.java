/*
 * Start-up screen. If animations are enabled, it plays part of a Lottie animation over the theme
 * background and opens Schedule when that animation ends. Otherwise it opens Schedule at once.
 * Either way, the shared runnable finishes this activity after starting Schedule, and onPause and
 * onResume pause and resume the animation.
 */
package com.jalrilio.school;

import android.animation.Animator;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.app.AppCompatDelegate;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.pro.R;
import com.jalrilio.school.schedule.Schedule;

import theme.ThemeColors;

public class SplashActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
        boolean animationsEnabled = SchoolUtils.isAnimationsEnabled(this);

        // Shared by both paths. finish() removes the splash from the back stack, so pressing back
        // on Schedule does not return here.
        final Runnable startSchedule = new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(SplashActivity.this, Schedule.class);
                startActivity(i);
                finish();
            }
        };

        // Применение цвета в диспетчере задач:
        SchoolUtils.applyTaskDescription(this, SchoolUtils.getLocalizedResources(this), new ThemeColors(this));

        // Only this branch inflates the splash layout.
        if(animationsEnabled) {  // Анимация будет проигрываться
            setContentView(R.layout.content_splash_screen_anim);

            // Установка цвета фона макета
            RelativeLayout mainLayout = findViewById(R.id.main_layout);
            mainLayout.setBackgroundColor(new ThemeColors(this).getBackgroundColor());

            // Установка стартовой анимации
            final LottieAnimationView animationView = findViewById(R.id.animation_view);
            animationView.enableMergePathsForKitKatAndAbove(true);
            // Speed 1.5 with max progress 0.5 plays only the first half, at 1.5 times normal
            // speed. A 3 s composition therefore reaches its end, and opens Schedule, after 1 s.
            animationView.setSpeed(1.5f);    // скорость анимации
            animationView.setMaxProgress(0.5f);

            if (SchoolUtils.isAnimationsEnabled(this)) {
                animationView.playAnimation();
                // Only onAnimationEnd acts. A cancelled animation does not open Schedule.
                animationView.addAnimatorListener( new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        startSchedule.run();
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                } );
            }
        }
        else {   // Нужно полностью пропустить сплеш-экран и перейти на расписание
            // Animations are off, so Schedule opens at once and no layout is inflated here.
            startSchedule.run();
        }
    }

    @Override
    protected void onPause() {
        // Pauses the animation while the screen is hidden and resumes it when the screen returns,
        // so the end callback fires only while the screen is visible.
        LottieAnimationView animationView = findViewById(R.id.animation_view);
        animationView.pauseAnimation();
        super.onPause();
    }

    @Override
    protected void onResume() {
        LottieAnimationView animationView = findViewById(R.id.animation_view);
        animationView.resumeAnimation();
        super.onResume();
    }
}
