/*
 * Abstract color theme with accent, primary-dark, primary and text colors, built through
 * ThemeStyleBuilder. newBuilder returns a blank builder. fromContext returns a builder already
 * filled with all four colors resolved from a Context's current theme, which the caller may adjust
 * before build. applyThemeAttributes is generic over any PaletteBuilder, so other palette builders
 * can reuse the same attribute lookup.
 */
package app.theme;

import android.content.Context;
import android.content.res.Resources;

import com.applovin.sdk.R;

public abstract class ThemeStyle implements ColorPalette {
    protected ThemeStyle() {
    }

    public static abstract class ThemeStyleBuilder implements ColorPalette.PaletteBuilder<ThemeStyleBuilder> {
        protected ThemeStyleBuilder() {
        }

        public abstract ThemeStyle build();

        @Override
        public abstract ThemeStyleBuilder setTextColor(int textColor);

        @Override
        public abstract ThemeStyleBuilder setColorAccent(int accentColor);

        @Override
        public abstract ThemeStyleBuilder setColorPrimaryDark(int primaryDarkColor);

        @Override
        public abstract ThemeStyleBuilder setColorPrimary(int primaryColor);

        /**
         * The accent, primary-dark and primary colors come from the imported R.attr and the text
         * color from android.R.attr, each resolved through ThemeUtils.resolveColorAttribute. The
         * same builder is returned for chaining.
         */
        public static <T extends ColorPalette.PaletteBuilder<T>> T applyThemeAttributes(T builder, Context context) {
            Resources.Theme theme = context.getTheme();
            return builder
                    .setColorAccent(ThemeUtils.resolveColorAttribute(theme, R.attr.colorAccent))
                    .setColorPrimaryDark(ThemeUtils.resolveColorAttribute(theme, R.attr.colorPrimaryDark))
                    .setColorPrimary(ThemeUtils.resolveColorAttribute(theme, R.attr.colorPrimary))
                    .setTextColor(ThemeUtils.resolveColorAttribute(theme, android.R.attr.textColor));
        }
    }

    public static ThemeStyleBuilder newBuilder() {
        return new AutoValue_ThemeStyle.Builder();
    }

    public static ThemeStyleBuilder fromContext(Context context) {
        return ThemeStyleBuilder.applyThemeAttributes(newBuilder(), context);
    }

    @Override
    public abstract int getColorAccent();

    @Override
    public abstract int getColorPrimaryDark();

    @Override
    public abstract int getColorPrimary();

    public abstract int getTextColor();
}
