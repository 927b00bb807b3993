/*
 * Holds the helpers every test here shares. reset clears stored Firestore data, the MessageBus and
 * the PostRepository and AdManager singletons, so each test starts fresh. The seed methods and
 * putObject write the documents and Storage files the app reads. waitFor and runOnBus wait for
 * work the app runs off the main thread. waitFor idles the main looper between checks, and
 * runOnBus swaps in the MessageBus listener and returns the first message delivered.
 */
package com.selmevia.fakeme.lite.demo;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Message;

import androidx.recyclerview.widget.RecyclerView;

import app.media.MessageBus;

import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Shared test set-up: clears the process-wide singletons between tests, plays the server's part in
 * the Firestore and Storage replacements, and waits for work that the app runs off the main thread.
 */
public final class TestSupport {
    /**
     * Only static helpers; no instances.
     */
    private TestSupport() {
    }

    public static void reset() throws Exception {
        FirebaseFirestore.getInstance().clearPersistence();
        MessageBus.getInstance().clear();
        // Nulling the static instance makes the next getInstance build a new repository from the
        // current test's data.
        clearStatic(PostRepository.class, "instance");
        clearStatic(AdManager.class, "instance");
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        // setAccessible lets the static be written whatever its declared access.
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (true) {
            // Idling before each check runs posted callbacks, so a result that is already queued
            // counts.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is checked before the deadline, so a condition met at the last moment
            // still passes.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not reached in time");
            }
            // The pause gives background threads time to post their results.
            Thread.sleep(20);
        }
    }

    /** Records the adapter's notifications as "+start/count" for inserts and "-start/count" for removals. */
    public static List<String> notifications(RecyclerView.Adapter<?> adapter) {
        List<String> events = new ArrayList<>();
        // Only inserts and removals are recorded, not changes or moves. The returned list keeps
        // filling as the adapter notifies.
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeInserted(int start, int count) {
                events.add("+" + start + "/" + count);
            }

            @Override
            public void onItemRangeRemoved(int start, int count) {
                events.add("-" + start + "/" + count);
            }
        });
        return events;
    }

    /** Runs a loader on the MessageBus, as the screens do, and returns the one message it delivers. */
    public static Message runOnBus(Callable<?> task) throws InterruptedException {
        BlockingQueue<Message> out = new LinkedBlockingQueue<>();
        // Replaces the bus listener, so messages go to this queue instead of the screens until
        // another listener is set.
        MessageBus.getInstance().setListener(out::add);
        MessageBus.getInstance().enqueue(task);
        // Waits up to ten seconds and returns only the first message; any later ones stay in the
        // queue.
        Message message = out.poll(10, TimeUnit.SECONDS);
        if (message == null) {
            throw new AssertionError("no message delivered in time");
        }
        return message;
    }

    /** Writes an object into the Storage replacement, as the server or an uploader would. */
    public static void putObject(String path, byte[] content) throws IOException {
        // The root is the firebase.storage.dir property, or firebase-storage under the temp
        // directory; path is relative to it.
        File file = new File(new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath())), path);
        // Creates missing folders such as uploads/ or shared/ before the file is written.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(content);
        }
    }

    /** settings/tags with the given tag names (keys "0", "1", ...), and settings/settings. */
    public static void seedSettings(boolean communityActive, String... tagNames) {
        // A LinkedHashMap keeps the keys "0", "1"... in tag order; for example, seedSettings(true,
        // "User Highlights", "Funny", "Music") maps "1" to Funny.
        Map<String, Object> names = new LinkedHashMap<>();
        for (int i = 0; i < tagNames.length; i++) {
            names.put(String.valueOf(i), tagNames[i]);
        }
        Map<String, Object> tags = new HashMap<>();
        tags.put("tags", names);
        FirebaseFirestore.getInstance().collection("settings").document("tags").set(tags);
        FirebaseFirestore.getInstance().collection("settings").document("settings").set(settings(communityActive));
    }

    /** The remote settings document as the server writes it. */
    public static Map<String, Object> settings(boolean communityActive) {
        // These values are read back in StartTest: num_server_split 2 becomes num_server and
        // new_community_active becomes community_active, while max_video_duration_upload 30000 is
        // the key StartTest waits for.
        Map<String, Object> settings = new HashMap<>();
        settings.put("new_community_active", communityActive);
        settings.put("ads_active", false);
        settings.put("inter_ads", false);
        settings.put("rewards_ads", false);
        settings.put("replace_ads", false);
        settings.put("skip_button", true);
        settings.put("use_admob", false);
        settings.put("max_ads", 3);
        settings.put("reset_ads", 5);
        settings.put("rewards_ads_num", 1);
        settings.put("num_server_split", 2);
        settings.put("current_version_n", 7);
        settings.put("max_video_duration_free", 15000);
        settings.put("max_video_duration_premium", 60000);
        settings.put("max_video_duration_upload", 30000);
        return settings;
    }

    /** One shared community video of tag index category, with its gif and mp4 objects. */
    public static void seedVideo(String id, int category, String title, int rank, boolean approved) throws IOException {
        Map<String, Object> video = new HashMap<>();
        video.put("title", title);
        video.put("video_id", id);
        // Shared videos keep their objects under shared/, apart from the uploads/ paths used by
        // SettingsDialogTest.
        video.put("video_gif_url", "shared/" + id + ".gif");
        video.put("video_mp4_url", "shared/" + id + ".mp4");
        video.put("category", category);
        video.put("query_id", id);
        video.put("user_id", "owner");
        video.put("approved", approved);
        // Rank sets the ranked order; no timestamp is written here, so callers that need time
        // order add it afterwards.
        video.put("rank", rank);
        // Both objects are written too, so the app's gif and mp4 lookups for the video succeed.
        FirebaseFirestore.getInstance().collection("source_videos_shared").document(id).set(video);
        putObject("shared/" + id + ".gif", new byte[]{'G', 'I', 'F'});
        putObject("shared/" + id + ".mp4", new byte[]{0});
    }
}
