package com.selmevia.fakeme.lite.demo;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Message;

import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;

import java.io.Serializable;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

public final class BitmapUtils {
    /**
     * Each builder puts its code in what and its payload in the Bundle. Receivers must read the
     * same keys: "sub_position", "MESSAGE_BODY", "itemList" and "sub_counter_storage".
     */
    public static Message createPositionMessage(int code, int subPos) {
        final Bundle bundle = new Bundle();
        bundle.putInt("sub_position", subPos);
        final Message msg = new Message();
        msg.what = code;
        msg.setData(bundle);
        return msg;
    }

    public static Message createBodyMessage(int code, String data) {
        final Bundle bundle = new Bundle();
        bundle.putString("MESSAGE_BODY", data);
        final Message msg = new Message();
        msg.what = code;
        msg.setData(bundle);
        return msg;
    }

    /**
     * The cast throws ClassCastException unless the list implementation is Serializable, as
     * ArrayList is.
     */
    public static Message createItemListMessage(int code, List<List<VideoItem>> data) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("itemList", (Serializable) data);
        final Message msg = new Message();
        msg.what = code;
        msg.setData(bundle);
        return msg;
    }

    public static Message createItemsMessage(int code, List<VideoItem> data, int pos, List<String> allSubKeys) {
        final Bundle bundle = new Bundle();
        bundle.putSerializable("itemList", (Serializable) data);
        bundle.putSerializable("sub_counter_storage", (Serializable) allSubKeys);
        bundle.putInt("sub_position", pos);

        final Message msg = new Message();
        msg.what = code;
        msg.setData(bundle);
        return msg;
    }

    static DefaultVideoStrategy buildVideoStrategy() {
        return DefaultVideoStrategy.exact(512, 512)
                .bitRate(500000L)
                .frameRate(30)
                .keyFrameInterval(3.0F)
                .build();
    }

    /**
     * The scale always fits a fixed 256-pixel box; targetWidth and targetHeight only size the
     * output and set the centring. Example: a 512x256 bitmap into 256x256 gives scale 0.5, is
     * drawn at 256x128, and has yTranslation 64.
     */
    static Bitmap fitBitmapToSize(Bitmap bitmap, int targetWidth, int targetHeight) {
        //Create the bitmap
        Bitmap outputBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);

        //Calculate the scale
        float originalWidth = bitmap.getWidth();
        float originalHeight = bitmap.getHeight();

        //Scale the original bitmap to fit inside a 256x256 area of the canvas
        Canvas canvas = new Canvas(outputBitmap);
        float scaleX = 256.0f / originalWidth;
        float scaleY = 256.0f / originalHeight;
        float xTranslation = 0.0f;
        float yTranslation = 0.0f;

        if (scaleX < scaleY) {
            //Scale to meet the width
            scaleY = scaleX;
            yTranslation = (targetHeight - originalHeight * scaleY) / 2.0f;
        } else {
            //Scale to meet the height
            scaleX = scaleY;
            xTranslation = (targetWidth - originalWidth * scaleX) / 2.0f;
        }

        //Translate the image to the canvas
        Matrix matrix = new Matrix();
        // preScale applies to points before postTranslate, so the image is scaled first and then
        // shifted by the centring offset.
        matrix.postTranslate(xTranslation, yTranslation);
        matrix.preScale(scaleX, scaleY);

        //Draw the image to the canvas
        Paint paint = new Paint();
        paint.setFilterBitmap(true);
        canvas.drawBitmap(bitmap, matrix, paint);

        //Return the final bitmap
        return outputBitmap;
    }

    /**
     * timestamp is in milliseconds since the epoch. The output uses the default locale and time
     * zone.
     */
    public static String formatDate(long timestamp) {
        DateFormat form = DateFormat.getDateTimeInstance();
        return form.format(new Date(timestamp));
    }
}
