/*
 * Tests the community feed: the Home screen built from ParentAdapter groups, the FeedLoadTask that
 * fetches videos per tag, and the no-internet fallback. TestSupport seeds settings and videos into
 * Firestore; each video has an id, tag index, title, rank and approved flag. The tests check that
 * only approved videos appear, highest rank first, and that paging moves on through the tags. Load
 * tasks run on MessageBus and the test inspects the message they post, while the Home tests drive
 * MainActivity and read the laid-out views. Every test signs in anonymously after the reset.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.media.MessageBus;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.FirebaseFirestore;
import com.selmevia.fakeme.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FeedTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        FirebaseAuth.getInstance().signInAnonymously();
    }

    @Test
    public void homeShowsApprovedVideosPerTagTopRankedFirstAndLoadsNextTagsAtTheEnd() throws Exception {
        // Four tags; the tag index of each seeded video refers to them in this order.
        TestSupport.seedSettings(true, "User Highlights", "Funny", "Music", "Sports");
        TestSupport.seedVideo("h1", 0, "Pick", 5, true);
        TestSupport.seedVideo("f1", 1, "Low", 10, true);
        TestSupport.seedVideo("f2", 1, "Top", 30, true);
        // Not approved, so it is left out even though it has the highest rank.
        TestSupport.seedVideo("f3", 1, "Hidden", 50, false);
        TestSupport.seedVideo("m1", 2, "Song", 1, true);
        TestSupport.seedVideo("s1", 3, "Goal", 2, true);
        // The thread count is taken before Home starts, so the end of the test can check that
        // Home's own worker is gone.
        int workers = workerThreads();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.recyclerView) != null);
        RecyclerView feed = activity.findViewById(R.id.recyclerView);
        ParentAdapter adapter = (ParentAdapter) feed.getAdapter();
        // Waits until at least two group rows are on screen.
        TestSupport.waitFor(() -> feed.getChildCount() > 1);
        List<String> notified = TestSupport.notifications(adapter);

        // Only three groups load at first; Sports comes after scrolling to the end.
        assertEquals(3, adapter.getLists().size());
        View highlights = feed.getChildAt(0), funny = feed.getChildAt(1);
        assertEquals("User Highlights", text(highlights, R.id.parent_item_title));
        // The highlights group hides its sort spinner, while an ordinary tag shows it.
        assertEquals(View.GONE, highlights.findViewById(R.id.spinner_sort).getVisibility());
        assertEquals("Funny", text(funny, R.id.parent_item_title));
        assertEquals(View.VISIBLE, funny.findViewById(R.id.spinner_sort).getVisibility());
        View top = ((RecyclerView) funny.findViewById(R.id.child_recyclerview)).getChildAt(0);
        assertEquals("Top", text(top, R.id.title));
        assertEquals("30", text(top, R.id.rank));
        // Ordered by rank, highest first: Top (30) before Low (10), with the unapproved Hidden
        // (50) missing.
        List<VideoItem> row = adapter.getLists().get(1);
        assertEquals(2, row.size());
        assertEquals("Low", row.get(1).getTitle());
        // The GIF is a local file URL under shared/, named after the video id.
        assertTrue(row.get(0).getGifUrl(), row.get(0).getGifUrl().startsWith("file:") && row.get(0).getGifUrl().endsWith("shared/f2.gif"));

        // Flinging to the bottom reaches the end of the list, which makes the adapter load the
        // next tags.
        feed.fling(0, 8000);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The fourth entry can be null while the progress row shows, so the wait also requires it
        // to be filled.
        TestSupport.waitFor(() -> adapter.getLists().size() == 4 && adapter.getLists().get(3) != null);
        assertEquals("Goal", adapter.getLists().get(3).get(0).getTitle());
        assertEquals("Sports", adapter.getLists().get(3).get(0).getCategory());
        // The new group is inserted where the progress row was removed.
        assertEquals("[+3/1, -3/1, +3/1]", notified.toString());

        // Leaving Home ends its premium poll and its worker thread.
        controller.pause().stop().destroy();
        // The thread count must return to its starting value. A zero next-task time on the main
        // looper means nothing is left scheduled there.
        TestSupport.waitFor(() -> workerThreads() == workers);
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }

    /**
     * Counts live threads named HandlerThread, the name the worker is created with.
     */
    private static int workerThreads() {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            count += thread.getName().equals("HandlerThread") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void loadTakesTagsFromSettingsKeepsApprovedTopRankedAndContinuesAfterLastApproved() throws Exception {
        TestSupport.seedSettings(true, "Funny");
        // A stored spinner_0 of 2 must be reset to 0 by the load.
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putInt("spinner_0", 2).apply();
        // Eight videos ranked 80 down to 10; indexes 4 and 5 (ranks 40 and 30) are seeded
        // unapproved.
        int[] ranks = {80, 70, 60, 50, 40, 30, 20, 10};
        for (int i = 0; i < ranks.length; i++) {
            TestSupport.seedVideo("v" + ranks[i], 0, "T" + ranks[i], ranks[i], i != 4 && i != 5);
        }
        FeedLoadTask task = new FeedLoadTask(context);
        Message first = run(task);
        assertEquals(1, first.what);
        assertEquals(Collections.singletonList("Funny"), PostRepository.getInstance(context).getCategories());
        assertEquals(0, context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("spinner_0", -1));
        // The first run returns the four approved videos T80 to T50 in rank order.
        assertEquals("[[T80, T70, T60, T50]]", titles(first));

        // Approving v40 after the first run shows that the next run continues after T50, the last
        // video returned. It picks up v40 and still skips the unapproved v30.
        FirebaseFirestore.getInstance().collection("source_videos_shared").document("v40")
                .update(Collections.singletonMap("approved", true));
        task.setSubscribing(true);
        assertEquals("[[T40, T20, T10]]", titles(run(task)));

        task.setPage(1);
        // With only one tag, page 1 gives message 5 instead of 1.
        assertEquals(5, run(task).what);
    }

    @Test
    public void tagWithoutApprovedVideoGivesAnEmptyGroup() throws Exception {
        // With two tags, page 1 loads the Music group.
        TestSupport.seedSettings(true, "Funny", "Music");
        TestSupport.seedVideo("m1", 1, "Song", 1, false);
        FeedLoadTask task = new FeedLoadTask(context);
        task.setSubscribing(true);
        task.setPage(1);
        Message page = run(task);
        assertEquals(1, page.what);
        // Music's only video is unapproved, so its group is present but empty.
        assertEquals("[[]]", titles(page));
    }

    @Test
    public void noNetworkOrCommunityOffShowsTheNoInternetButton() throws Exception {
        // First case: community_active is off while the network is up.
        TestSupport.seedSettings(false, "Funny");
        TestSupport.seedVideo("f1", 0, "Low", 10, true);
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("community_active", false).apply();
        assertNoInternet();

        TestSupport.seedSettings(true, "Funny");
        context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putBoolean("community_active", true).apply();
        // Second case: community is on, but there is no active network.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertNoInternet();
    }

    /**
     * Starts a fresh MainActivity and advances the main looper three seconds. It then expects the
     * no-internet view to be visible and the feed to be empty.
     */
    private static void assertNoInternet() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.no_internet) != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.no_internet).getVisibility());
        assertEquals(0, ((RecyclerView) activity.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Turns the itemList extra into nested title lists, so a whole message compares as one string
     * such as [[T80, T70]].
     */
    @SuppressWarnings("unchecked")
    private static String titles(Message message) {
        List<List<String>> titles = new ArrayList<>();
        for (List<VideoItem> row : (List<List<VideoItem>>) message.getData().getSerializable("itemList")) {
            List<String> names = new ArrayList<>();
            for (VideoItem item : row) {
                names.add(item.getTitle());
            }
            titles.add(names);
        }
        return titles.toString();
    }

    /**
     * Points the task at the shared MessageBus before each run, so runOnBus can capture the
     * message it posts.
     */
    private static Message run(FeedLoadTask task) throws Exception {
        task.setWorker(MessageBus.getInstance());
        return TestSupport.runOnBus(task);
    }
}
