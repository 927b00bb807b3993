/*
 * Tests the home feed's horizontal rows and the loader behind them. The first test seeds settings
 * and videos, starts MainActivity, changes the row sort spinners and swipes a row to its end. It
 * then checks the adapter lists, the sort choice kept in the "preferences" shared preferences, and
 * the notifications the row's adapter sends. The other two tests run HeadlineLoadTask directly on
 * the MessageBus through run and read the one Message it delivers. setUp clears the process-wide
 * state first, and every wait goes through the main looper with settle or TestSupport.waitFor.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.os.Message;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.AbsSpinner;
import android.widget.Spinner;
import android.widget.SpinnerAdapter;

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
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAdapterView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * DeviceSpinner is installed for every AbsSpinner in this class, so each setSelection below is
 * followed by settle before its effect is checked.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RowTest.DeviceSpinner.class)
public class RowTest {
    /**
     * Robolectric's own spinner shadow calls the listener inside every setSelection, even for the
     * selection already made; on a device a new selection reaches the listener after layout only.
     */
    @Implements(AbsSpinner.class)
    public static class DeviceSpinner extends ShadowAdapterView<SpinnerAdapter> {
    }

    /**
     * The Robolectric application, used to read shared preferences and to get the PostRepository.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Reset comes first so that documents and singletons from an earlier test cannot leak into
        // this one.
        TestSupport.reset();
        // The user is signed in before the activity or a loader starts.
        FirebaseAuth.getInstance().signInAnonymously();
    }

    /** Tag 1 "Funny" holds f0..f7: rank rises with the number, time falls with it. */
    private static void seedFunny() throws Exception {
        // For example, i = 0 gives f0 rank 0 and timestamp 100, and i = 7 gives f7 rank 70 and
        // timestamp 93, so rank order starts at F7 and time order starts at F0.
        for (int i = 0; i < 8; i++) {
            TestSupport.seedVideo("f" + i, 1, "F" + i, i * 10, true);
            // seedVideo writes no timestamp, so it is added afterwards, only for this tag.
            FirebaseFirestore.getInstance().collection("source_videos_shared").document("f" + i)
                    .update(Collections.singletonMap("timestamp", 100 - i));
        }
    }

    @Test
    public void sortSpinnerReloadsTheRowAndItsEndLoadsTheNextPageOrDropsTheProgressCell() throws Exception {
        // Tag indexes 0, 1 and 2 become feed rows 0, 1 and 2, which is why Funny is read from
        // getLists().get(1) and Music from get(2).
        TestSupport.seedSettings(true, "User Highlights", "Funny", "Music");
        TestSupport.seedVideo("h1", 0, "Pick", 5, true);
        // m1 gets no timestamp, which the Music part at the end relies on.
        TestSupport.seedVideo("m1", 2, "Song", 1, true);
        seedFunny();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.recyclerView) != null);
        RecyclerView feed = activity.findViewById(R.id.recyclerView);
        ParentAdapter adapter = (ParentAdapter) feed.getAdapter();
        // More than one child means row 1 is laid out and its spinner and child list can be found.
        TestSupport.waitFor(() -> feed.getChildCount() > 1);
        // The first ranked page holds six items: ranks 70 down to 20, leaving F1 and F0 for the
        // next page.
        assertEquals("[F7, F6, F5, F4, F3, F2]", titles(adapter.getLists().get(1)));

        ((Spinner) feed.getChildAt(1).findViewById(R.id.spinner_sort)).setSelection(1);
        // Lets the spinner's selection reach its listener; index 1 is the time order.
        settle();
        // The largest timestamp comes first: f0 has 100, so the page runs F0 to F5.
        TestSupport.waitFor(() -> titles(adapter.getLists().get(1)).equals("[F0, F1, F2, F3, F4, F5]"));
        // The stored value is keyed by row position, and the default 0 would fail the check if
        // nothing were written.
        assertEquals(1, context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("spinner_1", 0));

        // The observer goes on row 1's child adapter before the swipe, so it records only the
        // swipe and the page that follows.
        List<String> notified = TestSupport.notifications(adapter.getChildRefs().get(1).get());
        swipeRowToItsEnd(feed, adapter);
        settle();
        // After the second page the row holds all eight Funny videos.
        TestSupport.waitFor(() -> titles(adapter.getLists().get(1)).equals("[F0, F1, F2, F3, F4, F5, F6, F7]"));
        // The progress cell goes and the next page follows it, one row each.
        assertEquals("[+6/1, -6/1, +6/1, +7/1]", notified.toString());

        // A second swipe finds nothing past F7, so the title string stays the same.
        swipeRowToItsEnd(feed, adapter);
        settle();
        // The string has no "null", so the progress cell has been removed again.
        TestSupport.waitFor(() -> titles(adapter.getLists().get(1)).equals("[F0, F1, F2, F3, F4, F5, F6, F7]"));
        assertFalse(adapter.getChildRefs().get(1).get().isLoading());

        // Music has no timestamps: "latest" finds nothing, and going back to "ranked" reloads it.
        feed.scrollToPosition(2);
        // Scrolling only posts work; settling lays row 2 out so its view holder exists.
        settle();
        Spinner music = feed.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.spinner_sort);
        music.setSelection(1);
        settle();
        // Time order on Music yields an empty row, because m1 has no timestamp.
        TestSupport.waitFor(() -> titles(adapter.getLists().get(2)).equals("[]"));
        music.setSelection(0);
        settle();
        TestSupport.waitFor(() -> titles(adapter.getLists().get(2)).equals("[Song]"));
        // Default 1 makes the check prove that 0 was written back.
        assertEquals(0, context.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("spinner_2", 1));
    }

    /** Drags row 1 with a finger past its end and lets go; its progress cell shows. */
    private static void swipeRowToItsEnd(RecyclerView feed, ParentAdapter adapter) {
        // Child 1 of the feed is row 1 only while the feed is scrolled to the top.
        RecyclerView row = feed.getChildAt(1).findViewById(R.id.child_recyclerview);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at x 300 and moves to 200, then far left to -3000. It lifts 900 ms
        // after the down, which drags the row left past its last item.
        row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 200, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, -3000, 40, 0));
        row.dispatchTouchEvent(MotionEvent.obtain(t, t + 900, MotionEvent.ACTION_UP, -3000, 40, 0));
        // Runs the scroll work posted by the gesture, so the loader's progress cell is added
        // before the check.
        shadowOf(Looper.getMainLooper()).idle();
        // A null entry in the row's list is the progress cell.
        assertTrue(adapter.getLists().get(1).contains(null));
    }

    @Test
    public void loadSortsByRankOrTimeOrRandomAndContinuesAfterTheCursor() throws Exception {
        seedFunny();
        // f8 has the highest rank but is not approved, so no result may contain it.
        TestSupport.seedVideo("f8", 1, "F8", 99, false);
        // The two Music videos share one rank and are seeded in the order 0-b, then 0-a.
        for (String id : new String[]{"0-b", "0-a"}) {
            TestSupport.seedVideo(id, 2, id, 1, true);
        }
        PostRepository repo = PostRepository.getInstance(context);
        // The repository is filled directly rather than from the settings documents, one entry per
        // row.
        repo.setTags(Arrays.asList("0", "1", "2"));
        repo.setCategories(Arrays.asList("User Highlights", "Funny", "Music"));
        // A null sub counter means a row has no cursor yet.
        repo.setSubCounters(Arrays.asList(null, null, null));
        HeadlineLoadTask task = new HeadlineLoadTask(context);
        // Page 1 is the Funny row.
        task.setPage(1);

        Message ranked = run(task);
        assertEquals(4, ranked.what);
        assertEquals(1, ranked.getData().getInt("sub_position"));
        // The loader returns five items here, against six in the feed, and starts from the highest
        // rank.
        assertEquals("[F7, F6, F5, F4, F3]", titles(ranked));
        // Only row 1's cursor moves, to the id of its last item, f3; the other rows keep null.
        assertEquals(Arrays.asList(null, "f3", null), ranked.getData().getSerializable("sub_counter_storage"));

        task.setSortMode(1);
        // Sort mode 1 with cursor f3 continues in time order after f3: F4 (timestamp 96) down to
        // F7 (93).
        task.setStartCursor("f3");
        assertEquals("[F4, F5, F6, F7]", titles(run(task)));

        task.setSortMode(2);
        task.setStartCursor(null);
        task.setPage(2);
        // Sort mode 2 on page 2 returns both Music videos, with 0-a first, the reverse of the
        // order they were seeded in.
        assertEquals("[0-a, 0-b]", titles(run(task)));
    }

    @Test
    public void loadWithoutApprovedVideosSendsTheRowsFailure() throws Exception {
        // The only video in the Funny row is unapproved, so the page has nothing to show.
        TestSupport.seedVideo("f1", 1, "F1", 1, false);
        PostRepository repo = PostRepository.getInstance(context);
        repo.setTags(Arrays.asList("0", "1"));
        repo.setCategories(Arrays.asList("User Highlights", "Funny"));
        repo.setSubCounters(Arrays.asList(null, null));
        HeadlineLoadTask task = new HeadlineLoadTask(context);
        task.setPage(1);
        Message failed = run(task);
        // The message's what is 6 instead of the 4 seen for a delivered page, and it still names
        // row 1.
        assertEquals(6, failed.what);
        assertEquals(1, failed.getData().getInt("sub_position"));
    }

    private static void settle() {
        // Moves the main looper clock three seconds ahead, so delayed posts and layout passes run
        // too.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
    }

    private static String titles(List<VideoItem> items) {
        List<String> names = new ArrayList<>();
        for (VideoItem item : items) {
            // The progress cell shows up as "null" in the string, so a comparison against plain
            // titles also proves that it is gone.
            names.add(item == null ? null : item.getTitle());
        }
        return names.toString();
    }

    @SuppressWarnings("unchecked")
    private static String titles(Message message) {
        // The loader puts its page under "itemList" as a Serializable list.
        return titles((List<VideoItem>) message.getData().getSerializable("itemList"));
    }

    private static Message run(HeadlineLoadTask task) throws Exception {
        // The task's worker is the same MessageBus singleton that runOnBus listens on.
        task.setWorker(MessageBus.getInstance());
        return TestSupport.runOnBus(task);
    }
}
