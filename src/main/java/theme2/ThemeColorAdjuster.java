/*
 * Tints theme colors: a color whose opaque form equals the configured base color is blended toward
 * the primary color by a factor that grows logarithmically with a pixel size, then lightly veiled
 * by the secondary color, while keeping the input's own alpha. The context constructor reads the
 * switch from preferences and the colors through ThemeColors, falling back to off and 0, and takes
 * the screen density.
 */
package theme2;

import android.content.Context;
import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import config.PrefKeys;
import prefs.PrefsHelper;

/**
 * Применяет адаптивный оверлей к базовому цвету активной темы.
 */
public class ThemeColorAdjuster {

    /**
     * 255 * 0.02 = 5.1, which rounds to 5, so the secondary veil is barely visible.
     */
    private static final int BLEND_ALPHA = (int) Math.round(255 * 0.02);

    private final boolean enabled;
    private final int primaryColor;
    private final int secondaryColor;
    private final int baseColor;
    private final float density;

    public ThemeColorAdjuster(Context context) {
        this(
                PrefsHelper.getBoolean(context, PrefKeys.overlayEnabled, false),
                ThemeColors.resolveColorOr(context, PrefKeys.primaryColor, 0),
                ThemeColors.resolveColorOr(context, PrefKeys.secondaryColor, 0),
                ThemeColors.resolveColorOr(context, PrefKeys.baseColor, 0),
                context.getResources().getDisplayMetrics().density
        );
    }

    public ThemeColorAdjuster(boolean enabled, int primaryColor, int secondaryColor, int baseColor, float density) {
        this.enabled = enabled;
        this.primaryColor = primaryColor;
        this.secondaryColor = secondaryColor;
        this.baseColor = baseColor;
        this.density = density;
    }

    private boolean isBaseOpaque(int color) {
        // Alpha is forced to 255 first, so translucent variants of the base color also match.
        return ColorUtils.setAlphaComponent(color, 255) == baseColor;
    }

    /**
     * Возвращает коэффициент адаптивного наложения.
     *
     * @param surface значение в пикселях
     * @return factor от 0 до 1
     */
    public float computeFactor(float surface) {
        // Zero or negative inputs give no tint and avoid dividing by a zero density.
        if (density <= 0f || surface <= 0f) {
            return 0f;
        }
        // Pixels are turned into dp and passed to log1p; for example, density 2 and surface 2 give
        // ln 2 ≈ 0.693, and 0.693 * 4.5 + 2 = 5.12, so the factor is 0.0512. The cap of 1 is
        // reached only for enormous sizes.
        return Math.min(((float) Math.log1p(surface / density) * 4.5f + 2f) / 100f, 1f);
    }

    public int adjustColor(int color, float surface) {
        float factor = computeFactor(surface);
        int ownAlpha = Color.alpha(color);
        int adjusted = ThemeColors.compositeOverScaled(ColorUtils.setAlphaComponent(color, 255),
                primaryColor, factor);
        // Skipped when there is no tint at all or no secondary color is configured.
        if (factor > 0f && secondaryColor != 0) {
            adjusted = ThemeColors.compositeOver(adjusted, ColorUtils.setAlphaComponent(secondaryColor, BLEND_ALPHA));
        }
        return ColorUtils.setAlphaComponent(adjusted, ownAlpha);
    }

    public int adjustColorIfEnabled(int color, float surface) {
        if (!enabled || !isBaseOpaque(color)) {
            return color;
        }
        return adjustColor(color, surface);
    }

    public boolean isEnabled() {
        return enabled;
    }
}
