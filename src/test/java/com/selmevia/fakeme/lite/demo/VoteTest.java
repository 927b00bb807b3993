/*
 * Checks voting from the feed's Funny row. Each video's rank lives in shared_org_queries_tagged,
 * seeded with f1 at 10 and f2 at 30. A vote must move the rank by one and show the new value in
 * the cell. A second vote on the same video, in either direction, must leave the rank unchanged,
 * and the first refusal shows a snackbar.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.selmevia.fakeme.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VoteTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void votesMoveTheRankByOneAndASecondVoteOnAVideoIsRefused() throws Exception {
        // Funny is second in the list, so it is the feed's second row, the one cell reads from.
        TestSupport.seedSettings(true, "User Highlights", "Funny", "Music");
        TestSupport.seedVideo("h1", 0, "Pick", 5, true);
        TestSupport.seedVideo("m1", 2, "Song", 1, true);
        // Each pair is an id and a rank; the rank goes both into seedVideo and into the tagged
        // document that votes update.
        for (String[] video : new String[][]{{"f1", "10"}, {"f2", "30"}}) {
            TestSupport.seedVideo(video[0], 1, video[0], Integer.parseInt(video[1]), true);
            FirebaseFirestore.getInstance().collection("shared_org_queries_tagged").document(video[0])
                    .set(Collections.singletonMap("rank", Integer.parseInt(video[1])));
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.recyclerView) != null);
        RecyclerView feed = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> feed.getChildCount() > 1);

        // Position 0 holds f2, the higher rank, so an up vote takes it from 30 to 31.
        cell(feed, 0).findViewById(R.id.usr_rate_up).performClick();
        TestSupport.waitFor(() -> ((TextView) cell(feed, 0).findViewById(R.id.rank)).getText().toString().equals("31"));
        assertEquals(31L, rank("f2"));

        // A down vote after the up vote on f2 is refused, so both the stored rank and the label
        // stay 31.
        cell(feed, 0).findViewById(R.id.usr_rate_down).performClick();
        TestSupport.waitFor(() -> activity.findViewById(com.google.android.material.R.id.snackbar_text) != null);
        assertEquals("Error. You can only vote once.",
                ((TextView) activity.findViewById(com.google.android.material.R.id.snackbar_text)).getText().toString());
        assertEquals(31L, rank("f2"));
        assertEquals("31", ((TextView) cell(feed, 0).findViewById(R.id.rank)).getText().toString());

        // f1 at position 1 goes from 10 to 9; the later up vote is refused, so the rank stays 9.
        cell(feed, 1).findViewById(R.id.usr_rate_down).performClick();
        assertEquals(9L, rank("f1"));
        cell(feed, 1).findViewById(R.id.usr_rate_up).performClick();
        assertEquals(9L, rank("f1"));
    }

    /** The cell at position of the "Funny" row. */
    private static View cell(RecyclerView feed, int position) {
        RecyclerView row = feed.getChildAt(1).findViewById(R.id.child_recyclerview);
        return row.findViewHolderForAdapterPosition(position).itemView;
    }

    private static Object rank(String query) throws Exception {
        return FirebaseFirestore.getInstance().collection("shared_org_queries_tagged").document(query).get().getResult().get("rank");
    }
}
