/*
 * End-to-end Robolectric tests of the upload flow. setUp seeds settings, starts MainActivity and
 * waits until its preferences hold ads_active before it reads the signed-in uid. Each test gives
 * MainActivity a video result, picks the first face through chooseFace, and waits for a document
 * in the queries collection. The server's part is played by writing storage objects and a
 * responses summary. The main looper is then advanced so UploadFragment's polling sees those
 * writes.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.media.VideoFile;
import app.theme.MediaActivityParams;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.selmevia.fakeme.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Collections;
import java.util.List;

/**
 * The shadow applies to every test here, so any MediaMetadataRetriever the app creates reports a
 * video track and a frame for whatever file it gets, including the three-byte file the first test
 * writes.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UploadProcessTest.ShadowAnyVideo.class)
public class UploadProcessTest {
    /** Every file is a video with a frame: the copies UploadFragment makes get random names. */
    @Implements(MediaMetadataRetriever.class)
    public static class ShadowAnyVideo extends ShadowMediaMetadataRetriever {
        /**
         * Returns a new 4x4 bitmap for any time and option, so thumbnail extraction always has a
         * frame to save.
         */
        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            return Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        }

        /**
         * Only METADATA_KEY_HAS_VIDEO is forced to "yes"; every other key goes to Robolectric's
         * own shadow, which answers from metadata registered for the data source, and none is
         * registered here.
         */
        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            return keyCode == MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO ? "yes" : super.extractMetadata(keyCode);
        }
    }

    /**
     * Same instance the app gets from getInstance, so documents written here are what MainActivity
     * and UploadFragment read, and theirs are visible to the asserts.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();
    private MainActivity activity;
    private String user;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.seedSettings(false, "Funny");
        // Written before the activity is built, so its first read of settings already finds
        // queries_exceeded set to false.
        db.collection("settings").document("queries_exceeded").set(Collections.singletonMap("queries_exceeded", false));
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Startup counts as done once ads_active has been written; the uid read below depends on
        // it, since getCurrentUser stays null until signInAnonymously has run.
        TestSupport.waitFor(() -> activity.getSharedPreferences("preferences", 0).contains("ads_active"));
        user = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    /** A local video and a bundled face are uploaded, queued, processed and opened in the player. */
    @Test
    public void uploadQueueAndOpenProcessedResult() throws Exception {
        // Committed synchronously before the upload starts, so UploadFragment already sees it;
        // unlike the connection-check test, this one never waits on Retry or Continue.
        activity.getSharedPreferences("preferences", 0).edit().putBoolean("disable_connection_check", true).commit();
        File video = new File(activity.getExternalFilesDir(null), "recorder-1.mp4");
        // Three arbitrary bytes serve as the video: the shadow lets any content pass as a video,
        // and the same bytes are compared after upload.
        Files.write(video.toPath(), new byte[]{1, 2, 3});
        activity.onVideoSelected(VideoFile.create(video, new File(activity.getExternalFilesDir(null), "recorder-1.jpg")));
        // Request code 250 is the local-video path, matching the file handed to onVideoSelected
        // just above.
        chooseFace(250);

        // The stored copy gets a random name, so the test reads video_id back from the query
        // instead of predicting it.
        DocumentSnapshot query = awaitQueries(1).get(0);
        String videoId = (String) query.get("video_id");
        assertEquals("face_1", query.get("source_img"));
        assertEquals(user, query.get("user_id"));
        // The upload must store the file unchanged under videos/<uid>/<videoId>, for example
        // videos/<uid>/abc.mp4 for a video_id of abc.mp4.
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(storage("videos/" + user + "/" + videoId).toPath()));
        assertEquals(activity.getString(R.string.added_to_server), db.collection("queue_db").document(user).get().getResult().get("status"));

        // The server's part: the processed video, then the summary that says so.
        String name = videoId.replace(".mp4", "");
        // For video_id "abc.mp4", name is "abc": the object goes to processed/<uid>/abc.mp4 and
        // the download is expected as abc_processed.mp4. The object is stored before the summary,
        // so it already exists when the app reacts to processed = "true".
        TestSupport.putObject("processed/" + user + "/" + name + ".mp4", new byte[]{9, 9});
        db.collection("responses").document(user).collection(videoId).document("summary").set(Collections.singletonMap("processed", "true"));
        // The download finishes off the main thread, so this waits on the repository flag; the UI
        // change still needs the looper advanced by poll.
        TestSupport.waitFor(() -> PostRepository.getInstance(activity).isDownloaded());
        poll();

        // getNextStartedActivity removes the intent it returns, so a second call would not give
        // the same one.
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(MediaActivity.class.getName(), player.getComponent().getClassName());
        // The key "params_1" must match the one the app uses; otherwise params is null and the
        // next line fails.
        MediaActivityParams params = (MediaActivityParams) player.getSerializableExtra("params_1");
        assertTrue(params.isProcessed());
        File result = new File(activity.getExternalFilesDir(null), name + "_processed.mp4");
        assertEquals(android.net.Uri.fromFile(result).toString(), params.getVideoFileUri());
        assertArrayEquals(new byte[]{9, 9}, Files.readAllBytes(result.toPath()));
    }

    /** The speed test (pointed at a closed port here) can't reach its server: Retry runs it again, Continue uploads anyway. */
    @Test
    public void failedConnectionCheckOffersRetryAndContinue() throws Exception {
        // Binding port 0 lets the OS pick a free port, and closing the socket at once leaves
        // nothing listening there, so the speed test's connection is refused.
        int closedPort;
        try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        activity.getSharedPreferences("preferences", 0).edit().putString("speed_test_url", "http://127.0.0.1:" + closedPort + "/500K.iso").commit();
        // Request code 200 is the chosen-video path; disable_connection_check is left unset so the
        // speed test runs.
        UploadFragment upload = chooseFace(200);
        View retry = upload.requireView().findViewById(R.id.retry_btn);
        View resume = upload.requireView().findViewById(R.id.continue_btn);
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE && resume.getVisibility() == View.VISIBLE);

        // Retry must hide itself synchronously on click, then reappear once the repeated check
        // fails again; no query may be written in between.
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        TestSupport.waitFor(() -> retry.getVisibility() == View.VISIBLE);
        assertTrue(db.collection("queries").get().getResult().getDocuments().isEmpty());

        // Continue also hides at once, and it uploads despite the failed check, which shows up as
        // the first query document.
        resume.performClick();
        assertEquals(View.GONE, resume.getVisibility());
        assertEquals("face_1", awaitQueries(1).get(0).get("source_img"));
    }

    /** A summary with "processed" other than "true" shows the codec error; after 60 s the waiting-limit dialog retries. */
    @Test
    public void processingErrorAndWaitingLimit() throws Exception {
        activity.getSharedPreferences("preferences", 0).edit().putBoolean("disable_connection_check", true).commit();
        UploadFragment upload = chooseFace(200);
        String videoId = (String) awaitQueries(1).get(0).get("video_id");
        // Any value other than "true" counts as a failure; "false" is used here.
        db.collection("responses").document(user).collection(videoId).document("summary").set(Collections.singletonMap("processed", "false"));
        // The repository's detail text must start with "Error"; one poll then copies it to
        // progress_txt, where the codec message is expected.
        TestSupport.waitFor(() -> PostRepository.getInstance(activity).getStatusDetail().startsWith("Error"));
        poll();
        TextView progress = upload.requireView().findViewById(R.id.progress_txt);
        assertTrue(progress.getText().toString().contains("codec"));

        // idleFor runs every main-looper task due within the next 60 s, which is when the
        // waiting-limit dialog is expected.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) limit.findViewById(android.R.id.message)).getText().toString().contains("waiting time"));
        // The positive button retries: the progress text changes on the next idle, and a second
        // query document is written, so awaitQueries(2) returns only after that.
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Retrying...", progress.getText().toString());
        awaitQueries(2);
    }

    /** MainActivity's result for a chosen video (200) or a local one (250); the first face, then consent OK. */
    private UploadFragment chooseFace(int request) throws InterruptedException {
        // A null data intent is passed; the request code alone selects the path.
        activity.onActivityResult(request, Activity.RESULT_OK, null);
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ImageSelectFragment);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentById(android.R.id.content).requireView().findViewById(R.id.recyclerView);
        // Position 0 must be the face that the tests expect to be saved as source_img "face_1".
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.image).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof UploadFragment);
        return (UploadFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** The fragment polls the repository every 500 ms. */
    private static void poll() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    /**
     * Waits for at least count documents and then reads again, so the returned list may hold more
     * than count.
     */
    private List<DocumentSnapshot> awaitQueries(int count) throws InterruptedException {
        TestSupport.waitFor(() -> db.collection("queries").get().getResult().getDocuments().size() >= count);
        return db.collection("queries").get().getResult().getDocuments();
    }

    /**
     * Resolves a storage path under the firebase.storage.dir property, or under
     * tmpdir/firebase-storage when it is unset; for example, videos/u/abc.mp4 becomes
     * <tmpdir>/firebase-storage/videos/u/abc.mp4.
     */
    private static File storage(String path) {
        return new File(new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath())), path);
    }
}
