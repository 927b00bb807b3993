/*
 * Static helpers for themed colors: resolving a theme attribute to its raw color value and tinting
 * a drawable with a color.
 */
package app.theme;

import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

public final class ThemeUtils {
    public static int resolveColorAttribute(Resources.Theme theme, int attr) {
        TypedValue value = new TypedValue();
        // resolveRefs true follows attribute references to the final value. If the attribute is
        // absent, value.data keeps its default of 0.
        theme.resolveAttribute(attr, value, true);
        return value.data;
    }

    public static Drawable tintDrawable(Drawable drawable, int tint) {
        // mutate gives this drawable its own state, so the color filter does not reach other
        // drawables loaded from the same resource.
        drawable.mutate();
        drawable.setColorFilter(tint, PorterDuff.Mode.SRC_ATOP);
        return drawable;
    }
}
