/*
 * Runs the face-selection flow of MainActivity under Robolectric: importing a picture, cropping it
 * with uCrop, seeing it listed and deleting it, then choosing a bundled face that opens the upload
 * screen. The test drives real clicks and feeds activity results through the activity shadow. It
 * runs uCrop's own activity in process and reads the cropped file from disk with ImageIO. The
 * steps depend on each other, since the deletion uses the file that the crop wrote. A Matrix
 * shadow is installed for the whole class so that uCrop's views keep their transforms.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.selmevia.fakeme.lite.R;
import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;
import com.yalantis.ucrop.view.GestureCropImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLegacyMatrix;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = FaceImageTest.SelfSetMatrix.class)
public class FaceImageTest {
    /** The host's legacy Matrix loses its values on set(itself), which uCrop's views call after every move. */
    @Implements(Matrix.class)
    public static class SelfSetMatrix extends ShadowLegacyMatrix {
        /**
         * The Matrix this shadow belongs to, which set() compares its source against.
         */
        @RealObject
        private Matrix self;

        @Implementation
        @Override
        protected void set(Matrix src) {
            // A copy onto itself is skipped so the values stay as they are; any other source is
            // copied as usual.
            if (src != self) {
                super.set(src);
            }
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Import and crop a face, find it listed again, delete it, then pick a bundled face. */
    @Test
    public void importCropDeleteAndSelectOpensUpload() throws Exception {
        TestSupport.seedSettings(false, "Funny");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Switches off the connection check, then waits for a stored user_id, so startup work is
        // finished before the list is opened.
        activity.getSharedPreferences("preferences", 0).edit().putBoolean("disable_connection_check", true).commit();
        TestSupport.waitFor(() -> activity.getSharedPreferences("preferences", 0).contains("user_id"));

        ImageSelectFragment fragment = open(activity);
        RecyclerView list = fragment.requireView().findViewById(R.id.recyclerView);
        // Two bundled faces and no custom face yet.
        assertEquals(2, list.getAdapter().getItemCount());

        // Import: the picker hands an image over, and uCrop's screen crops it square into the named file.
        fragment.requireView().findViewById(R.id.btn_choose_image).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The picker was started for a result; it is answered with a file URI to a small PNG.
        Intent picker = shadow.getNextStartedActivityForResult().intent;
        File picked = png(new File(activity.getCacheDir(), "picked.png"));
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Draining the main looper lets the picker result be handled, which starts uCrop.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.IntentForResult started = shadow.getNextStartedActivityForResult();
        // Only the low 16 bits are compared, because a request started from a fragment carries
        // extra bits above them.
        assertEquals(UCrop.REQUEST_CROP, started.requestCode & 0xffff);
        // Nothing is added to the list until the crop result comes back.
        assertEquals(2, list.getAdapter().getItemCount());
        Intent crop = started.intent;
        // The output path is read from the crop intent, so the test can check the file without
        // knowing how its name is built.
        File cropped = new File(((Uri) crop.getParcelableExtra(UCrop.EXTRA_OUTPUT_URI)).getPath());
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop).setup().get();
        GestureCropImageView image = cropScreen.findViewById(R.id.image_view_crop);
        // The crop menu only acts once the image is loaded and laid out, so both are polled for.
        TestSupport.waitFor(() -> image.getDrawable() != null && !image.isLayoutRequested());
        shadowOf(cropScreen).clickMenuItem(R.id.menu_crop);
        TestSupport.waitFor(cropScreen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(cropScreen).getResultCode());
        BufferedImage square = ImageIO.read(cropped);
        // The crop comes out square, with sides of at most 512 pixels.
        assertEquals(square.getWidth(), square.getHeight());
        assertTrue(square.getWidth() > 0 && square.getWidth() <= 512);
        // Handing uCrop's result back adds the custom face as a third item.
        shadow.receiveResult(crop, shadowOf(cropScreen).getResultCode(), shadowOf(cropScreen).getResultIntent());
        assertEquals(3, list.getAdapter().getItemCount());
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // Declining the consent dialog does not remove the imported face, as the next visit still
        // lists three items.
        consent.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        assertTrue(cropped.getName().matches("recorder-\\d+-custom\\.jpg"));

        // On the next visit the custom face is listed from disk; its delete button removes it.
        activity.onBackPressed();
        // Leaving and opening the list again rebuilds it from disk.
        fragment = open(activity);
        list = fragment.requireView().findViewById(R.id.recyclerView);
        assertEquals(3, list.getAdapter().getItemCount());
        // Position 2 is the custom face, after the two bundled ones.
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.btn_delete_image).performClick();
        assertEquals(2, list.getAdapter().getItemCount());
        // Deleting the face also removes its file.
        assertFalse(cropped.exists());

        // Selecting a bundled face asks for consent; OK opens the upload screen with that face.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // The message is matched by prefix, so only the agreement wording at its start is fixed.
        assertTrue(((TextView) consent.findViewById(android.R.id.message)).getText().toString().startsWith(activity.getString(R.string.agree_tos_no_premium)));
        consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // OK replaces the content with UploadFragment and stores the chosen face in the activity.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof UploadFragment);
        assertEquals("face_1", activity.getSelectedImage().definition);
    }

    /**
     * Reports a successful result with request code 200 and no data, which MainActivity answers by
     * showing ImageSelectFragment. The helper waits for that fragment in android.R.id.content and
     * returns it.
     */
    private static ImageSelectFragment open(MainActivity activity) throws InterruptedException {
        activity.onActivityResult(200, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ImageSelectFragment);
        return (ImageSelectFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Writes an 8 x 8 ARGB bitmap as PNG at quality 100 into the given file and returns the file.
     */
    private static File png(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
