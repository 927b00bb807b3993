package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.LocalVideoAdapter;
import app.media.VideoFile;

import com.google.firebase.firestore.FirebaseFirestore;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Job 14: a processed result of an upload from the create screen is downloaded by PostRepository
 * and handed to the screen's LocalVideoAdapter. The test plays the server: it writes
 * processed/<user>/<name>.mp4 and responses/<user>/<video>/summary.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CreateScreenTest.Media.class, CreateScreenTest.Transcoding.class},
        instrumentedPackages = "com.otaliastudios.transcoder")
public class ProcessedDownloadTest {
    private static final byte[] RESULT = {1, 2, 3, 4};

    private MainActivity activity;
    private String video;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        CreateScreenTest.Media.duration = "10000";
        CreateScreenTest.resetHost();
        activity = CreateScreenTest.start(false);
        CreateScreenTest.pair(activity, "recorder-3");
        CreateScreenTest.openCreate(activity);
        CreateScreenTest.upload(activity);
        TestSupport.waitFor(() -> CreateScreenTest.documents("queries").size() == 1);
        video = (String) CreateScreenTest.documents("queries").get(0).get("video_id");
        // Free uploads wait for the summary once their ad has closed, as UploadFragment does.
        PostRepository.getInstance(activity).reloadSummary();
    }

    @Test
    public void processedVideoIsListedOnTheCreateScreen() throws Exception {
        String name = video.replace(".mp4", "");
        TestSupport.putObject("processed/" + CreateScreenTest.user() + "/" + video, RESULT);
        summary("true");

        RecyclerView list = CreateScreenTest.localList(activity);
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
        summary("false");
        TestSupport.waitFor(() -> repository.getStatusDetail().contains("codec"));

        summary("true");
        TestSupport.waitFor(() -> repository.getStatusDetail().contains("not able to retrieve"));
        File failed = new File(activity.getExternalFilesDir(null), video.replace(".mp4", "_processed.mp4"));
        assertEquals(0, failed.length());
        assertEquals(1, list.getAdapter().getItemCount());

        TestSupport.putObject("processed/" + CreateScreenTest.user() + "/" + video, RESULT);
        summary("true");
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == 2);
        File retried = ((LocalVideoAdapter) list.getAdapter()).items.get(0).getVideoFile();
        assertNotEquals(failed, retried);
        assertTrue(retried.getName().matches("recorder-\\d+_processed\\.mp4"));
        assertArrayEquals(RESULT, Files.readAllBytes(retried.toPath()));
        assertFalse(FirebaseFirestore.getInstance().collection("responses").document(CreateScreenTest.user())
                .collection(video).document("summary").get().getResult().exists());
    }

    private void summary(String processed) {
        FirebaseFirestore.getInstance().collection("responses").document(CreateScreenTest.user()).collection(video)
                .document("summary").set(Collections.singletonMap("processed", processed));
    }
}
