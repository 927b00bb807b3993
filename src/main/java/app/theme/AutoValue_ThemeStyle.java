/*
 * Concrete ThemeStyle holding four int colors. Because the constructor is private, instances come
 * only from the nested Builder. equals, hashCode and toString all read the same four fields in the
 * same order.
 */
package app.theme;

/**
 * Immutable value in which equality and hash cover all four colors.
 */
final class AutoValue_ThemeStyle extends ThemeStyle {
    private final int colorAccent;
    private final int colorPrimaryDark;
    private final int colorPrimary;
    private final int textColor;

    private AutoValue_ThemeStyle(int colorAccent, int colorPrimaryDark, int colorPrimary, int textColor) {
        this.colorAccent = colorAccent;
        this.colorPrimaryDark = colorPrimaryDark;
        this.colorPrimary = colorPrimary;
        this.textColor = textColor;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any ThemeStyle through its getters, not only this class.
        if (o instanceof ThemeStyle) {
            ThemeStyle that = (ThemeStyle) o;
            // Since this accepts other ThemeStyle implementations, those must hash the same four
            // values the same way for equal objects to keep equal hashes.
            return colorAccent == that.getColorAccent()
                    && colorPrimaryDark == that.getColorPrimaryDark()
                    && colorPrimary == that.getColorPrimary()
                    && textColor == that.getTextColor();
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Same scheme as AutoValue_MediaActivityParams: multiply by 1000003, then XOR in each
        // field in turn.
        int h = 1;
        // Order matters, because each field is multiplied a different number of times: with
        // colorAccent 1 the first XOR turns 1000003 into 1000002, and int overflow on the later
        // multiplies wraps silently.
        h *= 1000003;
        h ^= colorAccent;
        h *= 1000003;
        h ^= colorPrimaryDark;
        h *= 1000003;
        h ^= colorPrimary;
        h *= 1000003;
        h ^= textColor;
        return h;
    }

    @Override
    public int getColorAccent() {
        return colorAccent;
    }

    @Override
    public int getColorPrimaryDark() {
        return colorPrimaryDark;
    }

    @Override
    public int getColorPrimary() {
        return colorPrimary;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public String toString() {
        // Colors print as signed decimal ints, so an opaque color such as 0xFF000000 appears as
        // -16777216.
        return "ThemeStyle{colorAccent=" + colorAccent + ", colorPrimaryDark=" + colorPrimaryDark
                + ", colorPrimary=" + colorPrimary + ", textColor=" + textColor + "}";
    }

    /**
     * Mutable builder whose setters return this for chaining. build can be called repeatedly, and
     * each call copies the current values into a new immutable instance.
     */
    static final class Builder extends ThemeStyle.ThemeStyleBuilder {
        /**
         * Colors not set stay 0, as for an attribute the theme does not resolve, so build always
         * succeeds.
         */
        private int colorAccent;
        private int colorPrimaryDark;
        private int colorPrimary;
        private int textColor;

        @Override
        public ThemeStyle build() {
            return new AutoValue_ThemeStyle(colorAccent, colorPrimaryDark, colorPrimary, textColor);
        }

        @Override
        public ThemeStyle.ThemeStyleBuilder setTextColor(int textColor) {
            this.textColor = textColor;
            return this;
        }

        @Override
        public ThemeStyle.ThemeStyleBuilder setColorAccent(int accentColor) {
            this.colorAccent = accentColor;
            return this;
        }

        @Override
        public ThemeStyle.ThemeStyleBuilder setColorPrimaryDark(int primaryDarkColor) {
            this.colorPrimaryDark = primaryDarkColor;
            return this;
        }

        @Override
        public ThemeStyle.ThemeStyleBuilder setColorPrimary(int primaryColor) {
            this.colorPrimary = primaryColor;
            return this;
        }
    }
}
