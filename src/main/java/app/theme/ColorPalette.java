/*
 * Serializable view of theme colors, plus a self-typed builder interface whose setters return the
 * concrete builder for chaining.
 */
package app.theme;

import java.io.Serializable;

public interface ColorPalette extends Serializable {
    int getColorAccent();

    int getColorPrimaryDark();

    int getColorPrimary();

    interface PaletteBuilder<T extends PaletteBuilder<T>> {
        T setTextColor(int textColor);

        T setColorAccent(int accentColor);

        T setColorPrimaryDark(int primaryDarkColor);

        T setColorPrimary(int primaryColor);
    }
}
