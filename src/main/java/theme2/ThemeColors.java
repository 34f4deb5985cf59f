/*
 * Static helpers that resolve theme colour attributes, through PrefsHelper, into colour ints or
 * ColorStateLists, and that blend colours. Each lookup gets a TypedValue; a nonzero resourceId is
 * resolved through ContextCompat, and otherwise the raw data is taken as the colour. The "Or"
 * variants fall back to a given colour, while resolveColorOrNull and resolveColorStateList return
 * null when the attribute does not resolve.
 */
package theme2;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;

import androidx.core.graphics.ColorUtils;

import attrs.PrefsHelper;

public abstract class ThemeColors {
  /**
   * Scales the existing alpha instead of replacing it, with integer division. For example, base
   * alpha 128 with alpha 128 gives 16384/255 = 64.
   */
  public static int applyAlpha(int baseColor, int alpha) {
    int currentAlpha = Color.alpha(baseColor);
    int safeAlpha = (alpha * currentAlpha) / 255;
    return ColorUtils.setAlphaComponent(baseColor, safeAlpha);
  }

  public static int resolveColorOr(Context context, int themeAttrResId, int fallbackColor) {
    Integer resolvedColor = resolveColorOrNull(context, themeAttrResId);
    return resolvedColor != null ? resolvedColor : fallbackColor;
  }

  /**
   * Resolves the attribute through PrefsHelper.resolveAttributeOrError, passing
   * errorMessageComponent on; the resulting TypedValue is converted to a colour.
   */
  public static int resolveColorAttr(Context context, int themeAttrResId, String errorMessageComponent) {
    TypedValue typedValue = PrefsHelper.resolveAttributeOrError(context, themeAttrResId, errorMessageComponent);
    return resolveTypedValueColor(context, typedValue);
  }

  public static int resolveViewColor(View view, int themeAttrResId) {
    TypedValue typedValue = PrefsHelper.resolveViewAttribute(view, themeAttrResId);
    return resolveTypedValueColor(view.getContext(), typedValue);
  }

  /**
   * Uses the view's context through the nullable path, so an unresolved attribute yields
   * fallbackColor.
   */
  public static int resolveViewColorOr(View view, int themeAttrResId, int fallbackColor) {
    return resolveColorOr(view.getContext(), themeAttrResId, fallbackColor);
  }

  public static Integer resolveColorOrNull(Context context, int themeAttrResId) {
    TypedValue typedValue = PrefsHelper.resolveAttribute(context, themeAttrResId);
    if (typedValue == null) {
      return null;
    }
    return resolveTypedValueColor(context, typedValue);
  }

  public static ColorStateList resolveColorStateListOr(Context context, int themeAttrResId,
      ColorStateList fallbackColors) {
    TypedValue typedValue = PrefsHelper.resolveAttribute(context, themeAttrResId);
    ColorStateList resolvedColorStateList =
        typedValue != null ? resolveTypedValueColorStateList(context, typedValue) : null;
    return resolvedColorStateList != null ? resolvedColorStateList : fallbackColors;
  }

  public static ColorStateList resolveColorStateList(Context context, int themeAttrResId) {
    TypedValue typedValue = PrefsHelper.resolveAttribute(context, themeAttrResId);
    if (typedValue == null) {
      return null;
    }
    // A resourceId takes priority. A zero data value then counts as unresolved and gives null,
    // whereas resolveColorStateListOr would wrap that 0.
    if (typedValue.resourceId != 0) {
      return androidx.core.content.ContextCompat.getColorStateList(context, typedValue.resourceId);
    }
    if (typedValue.data != 0) {
      return ColorStateList.valueOf(typedValue.data);
    }
    return null;
  }

  public static boolean isLightColor(int color) {
    // Only the exact value 0 is excluded, so 0x00FFFFFF still counts by luminance; a luminance
    // above 0.5 means light.
    return color != Color.TRANSPARENT && ColorUtils.calculateLuminance(color) > 0.5d;
  }

  public static int compositeOver(int backgroundColor, int overlayColor) {
    // ColorUtils.compositeColors takes the foreground first, so the arguments are swapped to keep
    // this method in background-then-overlay order.
    return ColorUtils.compositeColors(overlayColor, backgroundColor);
  }

  public static int compositeOverScaled(int backgroundColor, int overlayColor, float overlayAlpha) {
    // overlayAlpha scales the overlay's own alpha; for example, 0.5 with alpha 255 rounds 127.5 to
    // 128.
    int scaledAlpha = Math.round((overlayAlpha * Color.alpha(overlayColor)));
    return compositeOver(backgroundColor, ColorUtils.setAlphaComponent(overlayColor, scaledAlpha));
  }

  public static int blendViewColors(View view, int backgroundColorThemeAttrResId,
      int overlayColorThemeAttrResId,
      float overlayAlpha) {
    int backgroundColor = resolveViewColor(view, backgroundColorThemeAttrResId);
    int overlayColor = resolveViewColor(view, overlayColorThemeAttrResId);
    return compositeOverScaled(backgroundColor, overlayColor, overlayAlpha);
  }

  private static int resolveTypedValueColor(Context context, TypedValue typedValue) {
    if (typedValue.resourceId != 0) {
      return androidx.core.content.ContextCompat.getColor(context, typedValue.resourceId);
    }
    // With no resource id, data is taken directly as an ARGB colour.
    return typedValue.data;
  }

  private static ColorStateList resolveTypedValueColorStateList(Context context,
      TypedValue typedValue) {
    if (typedValue.resourceId != 0) {
      return androidx.core.content.ContextCompat.getColorStateList(context, typedValue.resourceId);
    }
    return ColorStateList.valueOf(typedValue.data);
  }
}
