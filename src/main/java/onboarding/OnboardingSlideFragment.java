/*
 * Shows one onboarding slide inside an intro pager. It inflates the layout id passed through
 * arguments, then fills in a Lottie animation, a header and a message. The text is coloured to
 * contrast with the slide's background. Once layout is measured, both texts grow by 1.5x if the
 * text container has more than twice the height they need. Texts, animation and sizes must be set
 * before the view is created; only the background colour and text sizes reach a view that already
 * exists. Those values survive recreation through the saved-state bundle, but the enlarged flag
 * does not.
 */
package onboarding;

import android.animation.ValueAnimator;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.airbnb.lottie.LottieAnimationView;
import com.jalrilio.school.SchoolUtils;
import com.jalrilio.school.pro.R;
import com.github.appintro.SlideBackgroundColorHolder;

public class OnboardingSlideFragment extends Fragment implements SlideBackgroundColorHolder {

  /**
   * Read from the "layoutResId" argument in onCreate; it stays 0 unless the fragment was built
   * with newInstance.
   */
  private int layoutRes;
  private LottieAnimationView animationView;
  private TextView headerView;
  private TextView messageView;

  /**
   * Assigned at the end of onCreateView and null before that, so the setters skip view updates
   * until the view exists.
   */
  private View rootView;
  private String headerText;
  private String contentText;

  private int headerSize;
  private int messageSize;

  private int backgroundColorRes = R.color.onBoarding1;
  private int animationRes = R.raw.man;
  /**
   * Set by the layout listener and cleared by setTextSizes. It is not saved, so a recreated
   * fragment starts un-enlarged and measures again.
   */
  private boolean textEnlarged = false;

  public static OnboardingSlideFragment newInstance(int layoutResId) {
    OnboardingSlideFragment fragment = new OnboardingSlideFragment();
    Bundle args = new Bundle();
    args.putInt("layoutResId", layoutResId);
    fragment.setArguments(args);
    return fragment;
  }

  /**
   * requireContext throws if the fragment is not attached, so this only works between attach and
   * detach.
   */
  public int resolveBackgroundColor() {
    return androidx.core.content.ContextCompat.getColor(requireContext(), backgroundColorRes);
  }

  public int getBackgroundColorRes() {
    return backgroundColorRes;
  }

  public void setAnimationRes(int animationRes) {
    this.animationRes = animationRes;
  }

  /**
   * Also recolours a live root view, so the change shows without recreating the view.
   */
  public void setBackgroundColorRes(int backgroundColorRes) {
    this.backgroundColorRes = backgroundColorRes;
    if (rootView != null) {
      rootView.setBackgroundColor(resolveBackgroundColor());
    }
  }

  public void setContentText(String contentText) {
    this.contentText = contentText;
  }

  public void setHeaderText(String headerText) {
    this.headerText = headerText;
  }

  @Override
  public int getDefaultBackgroundColor() {
    return resolveBackgroundColor();
  }

  @Override
  public int getDefaultBackgroundColorRes() {
    return backgroundColorRes;
  }

  /**
   * Sizes are passed to TextView.setTextSize, which reads them as sp. Clearing textEnlarged shows
   * the unscaled sizes, and no later enlargement happens unless the view is rebuilt.
   */
  public void setTextSizes(int headerSize, int messageSize) {
    if (headerView != null) headerView.setTextSize(headerSize);
    if (messageView != null) messageView.setTextSize(messageSize);
    this.headerSize = headerSize;
    this.messageSize = messageSize;
    this.textEnlarged = false;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    if (getArguments() != null && getArguments().containsKey("layoutResId")) {
      layoutRes = getArguments().getInt("layoutResId");
    }
    if (savedInstanceState != null) {
      // Bundle values override anything set before recreation; a missing key reads as 0 or null.
      animationRes = savedInstanceState.getInt("animId");
      backgroundColorRes = savedInstanceState.getInt("bgColor");
      headerText = savedInstanceState.getString("headerText");
      contentText = savedInstanceState.getString("contentText");
      headerSize = savedInstanceState.getInt("headerSize");
      messageSize = savedInstanceState.getInt("messageSize");
    }
  }

  @Override
  public View onCreateView(
      LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(layoutRes, container, false);

    animationView = view.findViewById(R.id.animation_view);
    headerView = view.findViewById(R.id.header_text_view);
    messageView = view.findViewById(R.id.message_text_view);

    animationView.setAnimation(animationRes);
    headerView.setText(headerText);
    messageView.setText(contentText);

    // The header and message both take one colour picked against the resolved background.
    int contrast = SchoolUtils.getContrastColor(resolveBackgroundColor());
    headerView.setTextColor(contrast);
    messageView.setTextColor(contrast);

    // textEnlarged can already be true here when the same fragment instance rebuilds its view, for
    // example when it returns from the back stack.
    if (textEnlarged) {
      headerView.setTextSize(headerSize * 1.5f);
      messageView.setTextSize(messageSize * 1.5f);
    } else {
      headerView.setTextSize(headerSize);
      messageView.setTextSize(messageSize);
    }

    animationView.setImageAssetsFolder("raw/");
    animationView.setRepeatMode(ValueAnimator.RESTART);
    animationView.loop(true);

    // With animations off, only the logo animation is swapped for a static drawable; any other
    // animation is simply not started.
    if (SchoolUtils.isAnimationsEnabled(getContext())) {
      animationView.playAnimation();
    } else {
      if (animationRes == R.raw.logo) {
        animationView.setImageResource(R.drawable.logo);
      }
    }

    rootView = view;


    LinearLayout textContainer = view.findViewById(R.id.text_container);

    // The listener may fire on several layout passes; it removes itself only after one pass with
    // valid measurements.
    textContainer.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver
        .OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        int containerHeight = textContainer.getMeasuredHeight();
        int containerPadding = textContainer.getPaddingTop() + textContainer.getPaddingBottom();
        int availableHeight = containerHeight - containerPadding;

        int headerHeight = headerView.getMeasuredHeight();
        int messageHeight = messageView.getMeasuredHeight();
        int totalTextHeight = headerHeight + messageHeight;

        // While any height is still zero, the listener stays registered and tries again on the
        // next pass.
        if (availableHeight > 0 && headerHeight > 0 && messageHeight > 0) {
          // Example: a container of 620 px with 20 px padding leaves 600; a 100 px header and a
          // 150 px message give 600/250 = 2.4, which is above 2, so sizes of 20 and 14 sp become
          // 30 and 21 sp.
          float ratio = (float) availableHeight / totalTextHeight;

          if (ratio > 2.0f && !textEnlarged) {
            textEnlarged = true;
            headerView.setTextSize(headerSize * 1.5f);
            messageView.setTextSize(messageSize * 1.5f);
          }

          // Удаляем слушателя после первоначальной настройки
          textContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
      }
    });

    // The view gets the colour from backgroundColorRes; a raw colour given earlier through
    // setBackgroundColor is not reapplied.
    view.setBackgroundColor(resolveBackgroundColor());
    return view;
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    super.onSaveInstanceState(outState);
    outState.putInt("animId", animationRes);
    outState.putInt("bgColor", backgroundColorRes);
    outState.putString("headerText", headerText);
    outState.putString("contentText", contentText);
    outState.putInt("headerSize", headerSize);
    outState.putInt("messageSize", messageSize);
  }

  /**
   * Applies a raw colour to the live view only. backgroundColorRes is unchanged, so this colour is
   * neither saved nor restored.
   */
  @Override
  public void setBackgroundColor(int backgroundColor) {
    if (rootView != null) {
      rootView.setBackgroundColor(backgroundColor);
    }
  }
}
