/*
 * Robolectric tests of the path from upload to processed download. setUp drives the whole UI flow
 * once per test: it selects a local video, presses Next in MediaActivity, returns that result to
 * MainActivity by hand, picks the first face, and confirms. It then waits for the single queries
 * document and for the added_to_server status. Each test then writes the server's side (the
 * processed object and the summary document) and waits for the repository and the create screen's
 * list to react. The order of steps in setUp matters, because each wait depends on the screen that
 * the step before it opened.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.LocalVideoAdapter;
import app.media.VideoFile;

import com.google.firebase.firestore.FirebaseFirestore;
import com.selmevia.fakeme.lite.R;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * A local video opened from the create screen goes through the player's Next and the face
 * choice to UploadFragment, which uploads it and waits for the summary; PostRepository downloads the
 * processed result and hands it to the create screen's LocalVideoAdapter. The test plays the server:
 * it writes processed/<user>/<name>.mp4 and responses/<user>/<video>/summary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UploadProcessTest.ShadowAnyVideo.class)
public class ProcessedDownloadTest {
    /**
     * Bytes of the processed result; the downloaded file must hold exactly these.
     */
    private static final byte[] RESULT = {1, 2, 3, 4};

    private MainActivity activity;
    /**
     * The video_id written by the upload. It names both the responses/<user>/<video> collection
     * and the processed object.
     */
    private String video;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        CreateScreenTest.resetHost();
        activity = CreateScreenTest.start(false);
        CreateScreenTest.prefs(activity).edit().putBoolean("disable_connection_check", true).commit();
        // Gives the create screen one local video, which selectFirst then opens.
        CreateScreenTest.pair(activity, "recorder-3");
        CreateScreenTest.openCreate(activity);
        CreateScreenTest.selectFirst(activity);
        // Selecting the video started MediaActivity for a result. The test builds that activity
        // from the recorded intent.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        MediaActivity player = Robolectric.buildActivity(MediaActivity.class, started.intent).setup().get();
        Toolbar toolbar = player.findViewById(R.id.toolbar);
        TestSupport.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_next) != null);
        toolbar.getMenu().performIdentifierAction(R.id.menu_next, 0);
        // Robolectric does not hand the player's result back on its own, so it is passed to
        // MainActivity by hand.
        shadowOf(activity).receiveResult(started.intent, shadowOf(player).getResultCode(), shadowOf(player).getResultIntent());
        TestSupport.waitFor(() -> screen() instanceof ImageSelectFragment);
        RecyclerView faces = screen().requireView().findViewById(R.id.recyclerView);
        // Tapping the first face raises a confirmation dialog; pressing its positive button starts
        // the upload.
        faces.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        CreateScreenTest.press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Both must hold: UploadFragment is shown, and exactly one queries document exists.
        TestSupport.waitFor(() -> screen() instanceof UploadFragment && CreateScreenTest.documents("queries").size() == 1);
        video = (String) CreateScreenTest.documents("queries").get(0).get("video_id");
        // UploadFragment's first 500 ms poll listens for the queue status.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        TestSupport.waitFor(() -> activity.getString(R.string.added_to_server).equals(PostRepository.getInstance(activity).getStatusDetail()));
    }

    @Test
    public void processedVideoIsListedOnTheCreateScreen() throws Exception {
        // Stripping .mp4 gives the stem of the expected names, for example "recorder-3" becomes
        // recorder-3_processed.mp4 and recorder-3_processed.jpg.
        String name = video.replace(".mp4", "");
        TestSupport.putObject("processed/" + CreateScreenTest.user() + "/" + video, RESULT);
        summary("true");

        RecyclerView list = CreateScreenTest.localList(activity);
        // The list grows from 1 to 2, and the processed video is expected at index 0, ahead of the
        // original.
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        VideoFile processed = ((LocalVideoAdapter) list.getAdapter()).items.get(0);
        assertEquals(name + "_processed.mp4", processed.getVideoFile().getName());
        assertEquals(activity.getExternalFilesDir(null), processed.getVideoFile().getParentFile());
        assertArrayEquals(RESULT, Files.readAllBytes(processed.getVideoFile().toPath()));
        assertEquals(name + "_processed.jpg", processed.getThumbnailFile().getName());
        assertTrue(processed.getThumbnailFile().length() > 0);
        assertEquals("Downloaded.", PostRepository.getInstance(activity).getStatusDetail());
    }

    @Test
    public void failedResultsAreNotListedAndARetryTakesAFreshName() throws Exception {
        PostRepository repository = PostRepository.getInstance(activity);
        RecyclerView list = CreateScreenTest.localList(activity);
        // processed "false" is reported as a status that mentions the codec, and nothing is
        // downloaded.
        summary("false");
        TestSupport.waitFor(() -> repository.getStatusDetail().contains("codec"));

        // processed "true" with no stored object fails the download with a "not able to retrieve"
        // status.
        summary("true");
        TestSupport.waitFor(() -> repository.getStatusDetail().contains("not able to retrieve"));
        File failed = new File(activity.getExternalFilesDir(null), video.replace(".mp4", "_processed.mp4"));
        // The failed target is empty or missing, and it is not added to the list.
        assertEquals(0, failed.length());
        assertEquals(1, list.getAdapter().getItemCount());

        // Once the object exists, a fresh summary retries. The new file must have a name other
        // than the failed one that still fits recorder-N_processed.mp4.
        TestSupport.putObject("processed/" + CreateScreenTest.user() + "/" + video, RESULT);
        summary("true");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        File retried = ((LocalVideoAdapter) list.getAdapter()).items.get(0).getVideoFile();
        assertNotEquals(failed, retried);
        assertTrue(retried.getName().matches("recorder-\\d+_processed\\.mp4"));
        assertArrayEquals(RESULT, Files.readAllBytes(retried.toPath()));
        // After a successful download the summary document is deleted.
        assertFalse(FirebaseFirestore.getInstance().collection("responses").document(CreateScreenTest.user())
                .collection(video).document("summary").get().getResult().exists());
    }

    /**
     * The screens of the upload flow are placed in android.R.id.content, so this returns whichever
     * one is current.
     */
    private Fragment screen() {
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /**
     * Writing the summary fires the repository's listener. processed is stored as a string, "true"
     * or "false".
     */
    private void summary(String processed) {
        FirebaseFirestore.getInstance().collection("responses").document(CreateScreenTest.user()).collection(video)
                .document("summary").set(Collections.singletonMap("processed", processed));
    }
}
