/*
 * Drives UploadVideoFragment, tagged "dialog_upload", from home's upload button. It covers picking
 * a video, the encoding step with its progress dialog, setting a title and a tag, and the upload
 * button, which only shows a toast. The static fields CreateScreenTest.Media.duration and
 * Transcoding.last steer those shadows. setUp resets them, and the tests set them before each
 * pick. CreateScreenTest.pick returns the file the app will encode into, or null when the video is
 * refused, and encode finishes the transcoding pick started.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.otaliastudios.transcoder.Transcoder;
import com.selmevia.fakeme.lite.R;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Home's share button opens UploadVideoFragment. Decoding is played by
 * CreateScreenTest.Media and the transcoder's outcome by CreateScreenTest.Transcoding.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CreateScreenTest.Media.class, CreateScreenTest.Transcoding.class},
        instrumentedPackages = "com.otaliastudios.transcoder")
public class ShareUploadTest {
    // Both fields are set in setUp; root is the upload fragment's view.
    private MainActivity activity;
    private View root;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // The duration the media shadow reports; the second test shows that 30000 is accepted and
        // 31000 refused, so 10000 passes.
        CreateScreenTest.Media.duration = "10000";
        // Cleared so that a null later proves that no transcoding was started.
        CreateScreenTest.Transcoding.last = null;
        CreateScreenTest.resetHost();
        activity = CreateScreenTest.start(false);
        TestSupport.waitFor(() -> activity.findViewById(R.id.btn_upload) != null);
        activity.findViewById(R.id.btn_upload).performClick();
        // The fragment is looked up by its tag, because it is shown as a dialog.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_upload") != null);
        root = ((UploadVideoFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog_upload"))
                .requireView();
    }

    @Test
    public void pickedVideoIsEncodedThenTitleAndTagAreSetButUploadOnlyToasts() throws Exception {
        // The upload button stays hidden until an encoding has succeeded.
        assertEquals(View.GONE, root.findViewById(R.id.bt_upload).getVisibility());
        File encoded = CreateScreenTest.pick(activity, root.findViewById(R.id.bt_select_video), 201);
        // The encoded output is named recorder-, a number, then _custom.mp4.
        assertTrue(encoded.getName().matches("recorder-\\d+_custom\\.mp4"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Only the bounds of the jpg written next to the mp4 are read; the check is that it is 256
        // pixels tall.
        BitmapFactory.decodeFile(encoded.getPath().replace(".mp4", ".jpg"), bounds);
        assertEquals(256, bounds.outHeight);
        encode(encoded);
        for (int id : new int[]{R.id.bt_upload, R.id.btn_set_title, R.id.btn_set_tag}) {
            assertEquals(View.VISIBLE, root.findViewById(id).getVisibility());
        }

        TextView title = root.findViewById(R.id.btn_set_title);
        // The first click opens the title field, and the second confirms it and changes the label.
        title.performClick();
        ((EditText) root.findViewById(R.id.edit_text_title)).setText("My clip");
        title.performClick();
        assertEquals(activity.getString(R.string.video_title_set), title.getText().toString());
        TextView tag = root.findViewById(R.id.btn_set_tag);
        // The tag button works the same way: open, pick a radio button, then confirm.
        tag.performClick();
        ((RadioGroup) root.findViewById(R.id.radioGroup)).getChildAt(1).performClick();
        tag.performClick();
        assertEquals(activity.getString(R.string.tag_selected), tag.getText().toString());

        root.findViewById(R.id.bt_upload).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Upload is currently disabled."));
        // Upload writes nothing: none of the three query collections gets a document.
        for (String collection : new String[]{"queries", "shared_queries", "shared_org_queries"}) {
            assertTrue(CreateScreenTest.documents(collection).isEmpty());
        }
    }

    @Test
    public void tooLongOrUnreadableVideosAndFailedEncodingsOfferNoUpload() throws Exception {
        View dialogWindow = root.getRootView();
        CreateScreenTest.Media.duration = "31000";
        // 31000 is over the limit; the snackbar names the limit as 30 seconds.
        assertNull(CreateScreenTest.pick(activity, root.findViewById(R.id.bt_select_video), 201));
        CreateScreenTest.snackbar(dialogWindow, activity.getString(R.string.exceeded_video_duration) + "30"
                + activity.getString(R.string.seconds));
        // With no duration reported, the video is refused as unreadable.
        CreateScreenTest.Media.duration = null;
        assertNull(CreateScreenTest.pick(activity, root.findViewById(R.id.bt_select_video), 201));
        CreateScreenTest.snackbar(dialogWindow, activity.getString(R.string.video_length_issue));
        // Neither refused pick started a transcoding.
        assertNull(CreateScreenTest.Transcoding.last);

        // 30000 lies exactly on the limit and is accepted, so a transcoding starts.
        CreateScreenTest.Media.duration = "30000";
        CreateScreenTest.pick(activity, root.findViewById(R.id.bt_select_video), 201);
        // Reporting a failure closes the progress dialog, shows a snackbar and leaves the upload
        // button hidden.
        CreateScreenTest.Transcoding.last.getListener().onTranscodeFailed(new IllegalStateException());
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        CreateScreenTest.snackbar(dialogWindow, "Video Encoding failed.");
        assertEquals(View.GONE, root.findViewById(R.id.bt_upload).getVisibility());
    }

    @Test
    public void uploadNeedsATagAndTheTwoTagGroupsMakeOneChoice() throws Exception {
        encode(CreateScreenTest.pick(activity, root.findViewById(R.id.bt_select_video), 201));
        root.findViewById(R.id.bt_upload).performClick();
        // With no tag chosen, upload only asks for one.
        assertEquals(activity.getString(R.string.select_tag_please), ShadowToast.getTextOfLatestToast());

        RadioGroup first = root.findViewById(R.id.radioGroup);
        RadioGroup second = root.findViewById(R.id.radioGroup_1);
        root.findViewById(R.id.btn_set_tag).performClick();
        first.getChildAt(0).performClick();
        second.getChildAt(2).performClick();
        // Checking a button in the second group clears the first group, so the two groups act as
        // one choice.
        assertEquals(-1, first.getCheckedRadioButtonId());
        assertEquals(second.getChildAt(2).getId(), second.getCheckedRadioButtonId());
        root.findViewById(R.id.btn_set_tag).performClick();
        // The second click on the tag button hides the groups again.
        assertFalse(first.isShown());
        root.findViewById(R.id.bt_upload).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Upload is currently disabled."));
    }

    /** Plays a transcoder that wrote its output and completed. */
    private static void encode(File output) throws Exception {
        // The progress dialog must be up while the transcoding runs.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The output file is written before completion is reported, as a real transcoder would
        // leave it.
        CreateScreenTest.write(output);
        CreateScreenTest.Transcoding.last.getListener().onTranscodeCompleted(Transcoder.SUCCESS_TRANSCODED);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
