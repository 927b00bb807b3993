/*
 * Immutable implementation of MediaActivityParams with value-based equality, hashing and toString
 * over its four fields. Its Builder keeps the fields in nullable slots so build can tell which
 * were never set. build fills in a default theme when none was given, throws one exception naming
 * every missing required field, and otherwise constructs the instance through the private
 * constructor.
 */
package app.theme;

import java.util.Objects;

final class AutoValue_MediaActivityParams extends MediaActivityParams {
    private final String videoFileUri;
    private final boolean confirmation;
    private final boolean processed;
    private final ThemeStyle themeParams;

    private AutoValue_MediaActivityParams(String videoFileUri, boolean confirmation, boolean processed,
            ThemeStyle themeParams) {
        this.videoFileUri = videoFileUri;
        this.confirmation = confirmation;
        this.processed = processed;
        this.themeParams = themeParams;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Equality accepts any MediaActivityParams and compares through its getters, so it does
        // not depend on the other object's concrete class.
        if (o instanceof MediaActivityParams) {
            MediaActivityParams that = (MediaActivityParams) o;
            return videoFileUri.equals(that.getVideoFileUri())
                    && confirmation == that.isConfirmation()
                    && processed == that.isProcessed()
                    && themeParams.equals(that.getThemeParams());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Each field is folded in by multiplying by 1000003 and XORing its hash. Booleans map to
        // 1231 or 1237, the same values Boolean.hashCode uses. The same four fields as equals are
        // used, keeping the two consistent.
        int h = 1;
        h *= 1000003;
        h ^= videoFileUri.hashCode();
        h *= 1000003;
        h ^= confirmation ? 1231 : 1237;
        h *= 1000003;
        h ^= processed ? 1231 : 1237;
        h *= 1000003;
        h ^= themeParams.hashCode();
        return h;
    }

    @Override
    public ThemeStyle getThemeParams() {
        return themeParams;
    }

    @Override
    public String getVideoFileUri() {
        return videoFileUri;
    }

    @Override
    public boolean isConfirmation() {
        return confirmation;
    }

    @Override
    public boolean isProcessed() {
        return processed;
    }

    @Override
    public String toString() {
        return "MediaActivityParams{videoFileUri=" + videoFileUri + ", confirmation=" + confirmation
                + ", processed=" + processed + ", themeParams=" + themeParams + "}";
    }

    static final class Builder extends MediaActivityParams.MediaActivityParamsBuilder {
        private String videoFileUri;
        /**
         * The flags are boxed so that null can mean never set, which build checks.
         */
        private Boolean confirmation;
        private Boolean processed;
        private ThemeStyle.ThemeStyleBuilder themeParamsBuilder;
        private ThemeStyle themeParams;

        @Override
        public MediaActivityParams build() {
            // A theme builder, when present, takes precedence over a directly set theme. With
            // neither, a ThemeStyle built from newBuilder() with no colors set is used.
            if (themeParamsBuilder != null) {
                themeParams = themeParamsBuilder.build();
            } else if (themeParams == null) {
                themeParams = ThemeStyle.newBuilder().build();
            }
            // Missing names are accumulated so one exception reports them all; for example, both
            // flags unset gives "Missing required properties: confirmation processed".
            // MediaActivityParams.builder() presets both flags, so through that path only
            // videoFileUri can be missing.
            String missing = "";
            if (videoFileUri == null) {
                missing += " videoFileUri";
            }
            if (confirmation == null) {
                missing += " confirmation";
            }
            if (processed == null) {
                missing += " processed";
            }
            if (!missing.isEmpty()) {
                throw new IllegalStateException("Missing required properties:" + missing);
            }
            // Unboxing confirmation and processed here cannot meet null because the checks above
            // threw first.
            return new AutoValue_MediaActivityParams(videoFileUri, confirmation, processed, themeParams);
        }

        @Override
        public MediaActivityParams.MediaActivityParamsBuilder setThemeParams(ThemeStyle themeParams) {
            // Null is rejected at set time, which keeps build's theme fallback from being reached
            // with a null that was set explicitly.
            Objects.requireNonNull(themeParams, "Null themeParams");
            if (themeParamsBuilder != null) {
                throw new IllegalStateException("Cannot set themeParams after calling themeParamsBuilder()");
            }
            this.themeParams = themeParams;
            return this;
        }

        @Override
        public MediaActivityParams.MediaActivityParamsBuilder setVideoFileUri(String videoFileUri) {
            Objects.requireNonNull(videoFileUri, "Null videoFileUri");
            this.videoFileUri = videoFileUri;
            return this;
        }

        @Override
        public MediaActivityParams.MediaActivityParamsBuilder setConfirmation(boolean confirmation) {
            this.confirmation = confirmation;
            return this;
        }

        @Override
        public MediaActivityParams.MediaActivityParamsBuilder setProcessed(boolean processed) {
            this.processed = processed;
            return this;
        }
    }
}
