/*
 * Describes a video to show: its URI as a string, confirmation and processed flags, and a color
 * theme, all serializable so the object can be passed between components. Instances come from
 * builder(), which presets both flags to false, so only the video URI must be supplied before
 * build. builderWithTheme also fills the theme from a Context's theme attributes, and a later
 * setThemeParams call replaces it.
 */
package app.theme;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.Serializable;

public abstract class MediaActivityParams implements Serializable {

    public abstract static class MediaActivityParamsBuilder {

        protected MediaActivityParamsBuilder() {
        }

        public abstract MediaActivityParams build();

        public abstract MediaActivityParamsBuilder setConfirmation(boolean confirmation);

        public abstract MediaActivityParamsBuilder setProcessed(boolean processed);

        public abstract MediaActivityParamsBuilder setThemeParams(ThemeStyle themeParams);

        /**
         * The Uri and File overloads both funnel into the String setter, the File one via
         * Uri.fromFile, which yields a file-scheme URI.
         */
        public MediaActivityParamsBuilder setVideoFileUri(Uri videoFileUri) {
            return setVideoFileUri(videoFileUri.toString());
        }

        public MediaActivityParamsBuilder setVideoFile(File videoFile) {
            return setVideoFileUri(Uri.fromFile(videoFile));
        }

        public abstract MediaActivityParamsBuilder setVideoFileUri(String videoFileUri);

    }

    public static MediaActivityParamsBuilder builder() {
        return new AutoValue_MediaActivityParams.Builder()
                .setConfirmation(false)
                .setProcessed(false);
    }

    /**
     * The theme is resolved from the Context at this point, so colors reflect the Context's theme
     * when this is called, not when build runs.
     */
    public static MediaActivityParamsBuilder builderWithTheme(Context context) {
        final MediaActivityParamsBuilder builder = builder();
        builder.setThemeParams(ThemeStyle.fromContext(context).build());
        return builder;
    }

    protected MediaActivityParams() {
    }

    public abstract ThemeStyle getThemeParams();

    public abstract String getVideoFileUri();

    public abstract boolean isConfirmation();

    public abstract boolean isProcessed();
}
