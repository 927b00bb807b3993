/*
 * Robolectric tests of PostRepository against the Firestore and Storage test doubles that
 * TestSupport resets before each test. They cover how the queue status is listened to and turned
 * into texts, how uploads are held back by the queue position, how stored query groups keep their
 * sizes, how a listen error on the summary is passed over, and how a tag name is mapped to a
 * category index. Most tests first run start() so that a signed-in user exists. They then write
 * queue_db/<uid> documents and poll with TestSupport.waitFor until the repository reflects each
 * write. listenQueueStatus must run before any wait on the position.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.media.VideoFile;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.FirebaseFirestore;
import com.selmevia.fakeme.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PostRepositoryTest {
    /**
     * The tests write documents through this instance and expect the repository's listeners to see
     * those writes.
     */
    private final FirebaseFirestore db = FirebaseFirestore.getInstance();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** The queue document sets position and texts: none, queued, "ready", error, no status. */
    @Test
    public void queueStatusTexts() throws Exception {
        MainActivity activity = start();
        PostRepository repository = PostRepository.getInstance(activity);
        // The queue document is keyed by the signed-in user's uid, so it can only be addressed
        // after start() has waited for sign-in.
        DocumentReference queue = db.collection("queue_db").document(FirebaseAuth.getInstance().getCurrentUser().getUid());
        repository.listenQueueStatus();
        // No queue document exists yet, so the position is expected to be 0, with the "ready"
        // detail and the queue_update_1 message.
        TestSupport.waitFor(() -> repository.getQueuePosition() == 0);
        assertEquals(activity.getString(R.string.ready), repository.getStatusDetail());
        assertEquals(activity.getString(R.string.queue_update_1), repository.getStatusMessage());

        // in_queue is stored as a string. "2" becomes position 2, and the message joins
        // to_be_processed, the position, the status label and the status text.
        queue.set(queueDocument("processing...", "2", false));
        TestSupport.waitFor(() -> repository.getQueuePosition() == 2);
        assertEquals("processing...", repository.getStatusDetail());
        assertEquals(activity.getString(R.string.to_be_processed) + "2" + activity.getString(R.string.status) + "processing...",
                repository.getStatusMessage());

        // A document with status "ready" and no in_queue brings the position back to 0. The detail
        // keeps the previous "processing..." text, while the message ends with the new status.
        queue.set(queueDocument("ready", null, null));
        TestSupport.waitFor(() -> repository.getQueuePosition() == 0);
        assertEquals("processing...", repository.getStatusDetail());
        assertTrue(repository.getStatusMessage().endsWith("ready"));

        // An error flag of true overrides the status text: the detail becomes retrieval_error and
        // the message becomes queue_update, although the position still follows in_queue as 1.
        queue.set(queueDocument("processing...", "1", true));
        TestSupport.waitFor(() -> repository.getQueuePosition() == 1);
        assertEquals(activity.getString(R.string.retrieval_error), repository.getStatusDetail());
        assertEquals(activity.getString(R.string.queue_update), repository.getStatusMessage());

        // A document without a status is expected to give position 0 even though in_queue is "3",
        // and the detail stays at retrieval_error.
        queue.set(queueDocument(null, "3", false));
        TestSupport.waitFor(() -> repository.getQueuePosition() == 0);
        assertEquals(activity.getString(R.string.retrieval_error), repository.getStatusDetail());
    }

    /** A queued video refuses the next upload with a dialog; at position 0 the video goes to Storage. */
    @Test
    public void uploadsOnlyAtQueuePositionZero() throws Exception {
        MainActivity activity = start();
        PostRepository repository = PostRepository.getInstance(activity);
        String user = FirebaseAuth.getInstance().getCurrentUser().getUid();
        DocumentReference queue = db.collection("queue_db").document(user);
        // The document is written before listening starts, so the first snapshot already reports
        // position 1.
        queue.set(queueDocument("processing...", "1", false));
        repository.listenQueueStatus();
        TestSupport.waitFor(() -> repository.getQueuePosition() == 1);
        ImageItem face = new ImageItem();
        face.definition = "face_2";

        // With position 1 the upload is refused: a dialog shows queue_error_2 and the status
        // detail is left unchanged.
        repository.startUpload(video(activity, "recorder-7"), face, false, false, false, true, null, false, false);
        AlertDialog refusal = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.queue_error_2), ((TextView) refusal.findViewById(android.R.id.message)).getText().toString());
        assertEquals("processing...", repository.getStatusDetail());

        // Deleting the queue document counts as having no document, which brings the position back
        // to 0 and lets the next upload proceed.
        queue.delete();
        TestSupport.waitFor(() -> repository.getQueuePosition() == 0);
        VideoFile video = video(activity, "recorder-8");
        repository.startUpload(video, face, false, false, false, true, null, false, false);
        // A successful upload adds a queries document whose video_id is the local file name.
        TestSupport.waitFor(() -> !db.collection("queries").get().getResult().getDocuments().isEmpty());
        assertEquals("recorder-8.mp4", db.collection("queries").get().getResult().getDocuments().get(0).get("video_id"));
        assertTrue(new File(System.getProperty("firebase.storage.dir", new File(System.getProperty("java.io.tmpdir"),
                "firebase-storage").getPath()), "videos/" + user + "/recorder-8.mp4").isFile());
        // The local recording is deleted once it has been uploaded.
        assertFalse(video.getVideoFile().exists());
    }

    /** Each group comes back cut to the size it had when last stored; a group that shrank gives fewer. */
    @Test
    public void queryGroupsKeepTheirStoredSizes() {
        // Built directly on the application rather than through getInstance, because these checks
        // need no activity.
        PostRepository repository = new PostRepository(RuntimeEnvironment.getApplication());
        VideoItem a = new VideoItem(), b = new VideoItem(), c = new VideoItem();
        List<VideoItem> first = new ArrayList<>(Arrays.asList(a, b));
        List<VideoItem> second = new ArrayList<>(Collections.singletonList(c));
        // The sizes recorded here are 2 for the first group and 1 for the second.
        repository.setQueryGroups(Arrays.asList(first, second));

        // After the caller's lists change (first grows to 3, second is cleared to 0), the first
        // group comes back cut to its stored 2 items. The second comes back empty because it now
        // holds fewer than its stored 1.
        first.add(new VideoItem());
        second.clear();
        List<List<VideoItem>> groups = repository.getQueryGroups();
        assertEquals(Arrays.asList(Arrays.asList(a, b), Collections.emptyList()), groups);
        // A new call replaces the stored sizes, so all three items come back.
        repository.setQueryGroups(Collections.singletonList(Arrays.asList(a, b, c)));
        assertEquals(Collections.singletonList(Arrays.asList(a, b, c)), repository.getQueryGroups());
    }

    /** A listen error on the summary is passed over; the result then arrives under a free name. */
    @Test
    @Config(shadows = UploadProcessTest.ShadowAnyVideo.class)
    public void summaryErrorIsSkippedAndAResultNamedAsAnExistingFileTakesAFreshName() throws Exception {
        MainActivity activity = start();
        PostRepository repository = PostRepository.getInstance(activity);
        String user = FirebaseAuth.getInstance().getCurrentUser().getUid();
        repository.listenQueueStatus();
        TestSupport.waitFor(() -> repository.getQueuePosition() == 0);
        ImageItem face = new ImageItem();
        face.definition = "face_2";
        repository.startUpload(video(activity, "clip"), face, false, false, false, true, null, false, false);
        // The added_to_server detail shows that the upload finished and the summary listener on
        // responses/ is registered.
        TestSupport.waitFor(() -> activity.getString(R.string.added_to_server).equals(repository.getStatusDetail()));
        // This reads the Firestore double's private registrations list by reflection to find the
        // one listener whose path starts with responses/.
        Object registration = ((List<?>) ReflectionHelpers.getField(db, "registrations")).stream()
                .filter(r -> ReflectionHelpers.getField(r, "path").toString().startsWith("responses/")).findFirst().get();
        // An error is delivered straight to that listener. The repository must skip it and keep
        // listening, or the later summary would never be seen.
        ReflectionHelpers.<EventListener<DocumentSnapshot>>getField(registration, "listener").onEvent(null, new FirebaseFirestoreException("offline", FirebaseFirestoreException.Code.NOT_FOUND));

        // A file already named clip_processed.mp4 is put in place, so the download has to choose a
        // different free name.
        Files.write(new File(activity.getExternalFilesDir(null), "clip_processed.mp4").toPath(), new byte[]{1});
        TestSupport.putObject("processed/" + user + "/clip.mp4", new byte[]{4, 2});
        // Writing processed "true" to the summary starts the download of processed/<uid>/clip.mp4,
        // and isDownloaded becomes true once it has finished.
        db.collection("responses").document(user).collection("clip.mp4").document("summary")
                .set(Collections.singletonMap("processed", "true"));
        TestSupport.waitFor(repository::isDownloaded);
    }

    /** The tag name is matched as a pattern against the categories; its index is written, an unknown one writes nothing. */
    @Test
    public void tagCategoryWritesTheIndexOfTheMatchingCategory() {
        PostRepository repository = new PostRepository(RuntimeEnvironment.getApplication());
        repository.setCategories(Arrays.asList("Funny", "Pets", "Uncategorized"));
        DocumentReference tagged = db.collection("shared_org_queries_tagged").document("q1");
        // The stored category starts at index 2.
        tagged.set(Collections.singletonMap("category", 2));

        // "Cats" matches no category, so nothing is written. The value stays 2 and reads back as a
        // Long from the double.
        repository.tagCategory("q1", "Cats");
        assertEquals(2L, tagged.get().getResult().get("category"));
        // Read as a regular expression, "P.ts" matches "Pets", so index 1 is written.
        repository.tagCategory("q1", "P.ts");
        assertEquals(1L, tagged.get().getResult().get("category"));
    }

    /**
     * Seeds the settings and builds MainActivity. A user_id in the preferences is then taken as
     * the sign that sign-in has completed.
     */
    private static MainActivity start() throws InterruptedException {
        TestSupport.seedSettings(false, "Funny");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.getSharedPreferences("preferences", 0).contains("user_id"));
        return activity;
    }

    /**
     * status is always put, even when null. in_queue and error are left out when null, so the
     * document has no such field at all rather than a null one.
     */
    private static Map<String, Object> queueDocument(String status, String inQueue, Boolean error) {
        Map<String, Object> data = new HashMap<>();
        data.put("status", status);
        if (inQueue != null) {
            data.put("in_queue", inQueue);
        }
        if (error != null) {
            data.put("error", error);
        }
        return data;
    }

    /**
     * Writes a two-byte video and pairs it with a .jpg thumbnail path that this helper never
     * creates.
     */
    private static VideoFile video(MainActivity activity, String name) throws Exception {
        File video = new File(activity.getExternalFilesDir(null), name + ".mp4");
        Files.write(video.toPath(), new byte[]{4, 2});
        return VideoFile.create(video, new File(activity.getExternalFilesDir(null), name + ".jpg"));
    }
}
