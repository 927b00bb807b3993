/*
 * Static helpers that load an image URL or a drawable resource into an ImageView through Glide,
 * and convert dp to pixels for the current display.
 */
package app.media;

import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;

public class ImageUtils {

    public static void loadImage(Context context, ImageView view, String image) {
        try {
            // Center-crops and skips Glide's disk cache, so each load is fetched or decoded again.
            // Any exception thrown while setting up the request is logged and dropped, and the
            // view keeps what it showed before.
            com.bumptech.glide.Glide.with(context)
                    .load(image)
                    .centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .into(view);
        } catch (Exception e) {
            Log.d("debug", "Display Image Error");
        }
    }

    public static void loadImageResource(Context context, ImageView view, int res) {
        try {
            com.bumptech.glide.Glide.with(context)
                    .load(res)
                    .centerCrop()
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.NONE)
                    .into(view);
        } catch (Exception e) {
            Log.d("debug", "Display Image Error");

        }
    }

    public static int dpToPx(Context context, int dp) {
        // applyDimension multiplies dp by the display density; at density 2.625, 10 dp gives
        // 26.25, which rounds to 26 px.
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dp, context.getResources().getDisplayMetrics()));
    }
}
