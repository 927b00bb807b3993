/*
 * Tests of the options dialog for a feed video: follow, flag and category tagging, each written
 * into shared_org_queries_tagged/u1. setUp gives u1 only a rank, so field returns null for flagged
 * and category until the dialog writes them. The first test opens the dialog through the feed's
 * user icon. The second builds VideoOptionsDialogFragment directly through show. Both drive the
 * dialog with pick and answer, idling the main looper around each dialog so its buttons exist and
 * their work has run.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.selmevia.fakeme.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class VideoOptionsTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        FirebaseFirestore.getInstance().collection("shared_org_queries_tagged").document("u1")
                .set(Collections.singletonMap("rank", 1));
    }

    @Test
    public void optionsFlagTagAndFollowAVideoOfTheFeed() throws Exception {
        TestSupport.seedSettings(true, "Uncategorized", "Funny", "Music");
        TestSupport.seedVideo("u1", 0, "Mine", 1, true);
        TestSupport.seedVideo("f1", 1, "Joke", 1, true);
        TestSupport.seedVideo("m1", 2, "Song", 1, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> activity.findViewById(R.id.recyclerView) != null);
        RecyclerView feed = activity.findViewById(R.id.recyclerView);
        // More than one child means at least two category rows are bound, so the first row's first
        // cell exists.
        TestSupport.waitFor(() -> feed.getChildCount() > 1);
        ((RecyclerView) feed.getChildAt(0).findViewById(R.id.child_recyclerview)).getChildAt(0)
                .findViewById(R.id.usr_icon).performClick();
        TestSupport.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag("dialog_profile") != null);
        View options = activity.getSupportFragmentManager().findFragmentByTag("dialog_profile").requireView();
        assertEquals("owner", ((TextView) options.findViewById(R.id.user_name)).getText().toString());

        options.findViewById(R.id.btn_follow_profile).performClick();
        // Follow only shows this toast; nothing is written.
        assertEquals("This feature is not available yet.", ShadowToast.getTextOfLatestToast());

        // Flagging takes effect only after the confirmation dialog's positive button is pressed.
        options.findViewById(R.id.btn_flag_content).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(true, field("flagged"));

        // The update button works in two steps: the first click shows the choices, and the second
        // asks to confirm the picked tag.
        Button update = options.findViewById(R.id.btn_update_category);
        update.performClick();
        pick(options, "Music");
        update.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        // Music is third in the seeded list (Uncategorized, Funny, Music), so its index 2 is
        // stored; integers read back as Long.
        assertEquals(2L, field("category"));
        assertEquals(activity.getString(R.string.tag_updated), update.getText().toString());
    }

    @Test
    public void tagIsOneChoiceOverBothGroupsCancelWritesNothingAndOnlyUncategorizedMayBeTagged() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The categories are set on the repository directly instead of being seeded, so index 2
        // here is Sports.
        PostRepository.getInstance(activity).setCategories(Arrays.asList("Uncategorized", "Music", "Sports"));
        View options = show(activity, "Uncategorized");
        Button update = options.findViewById(R.id.btn_update_category);
        update.performClick();
        // Two clicks with nothing picked must leave the button asking for a tag.
        update.performClick();
        assertEquals(activity.getString(R.string.select_tag), update.getText().toString());

        update.performClick();
        pick(options, "Music");
        pick(options, "Sports");
        // Picking Sports after Music must leave radioGroup with no checked button (-1), the check
        // having moved to the other group.
        assertEquals(-1, ((RadioGroup) options.findViewById(R.id.radioGroup)).getCheckedRadioButtonId());
        update.performClick();
        // Negative answers on both confirmations must leave both fields absent.
        answer(DialogInterface.BUTTON_NEGATIVE);
        options.findViewById(R.id.btn_flag_content).performClick();
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertNull(field("category"));
        assertNull(field("flagged"));

        // The Sports pick survives the cancel: two clicks reach the confirmation again, and the
        // positive answer stores 2, the index of Sports in the list set above.
        update.performClick();
        update.performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals(2L, field("category"));

        // Only Uncategorized videos offer tagging, and User Highlights videos cannot be flagged.
        assertEquals(View.GONE, show(activity, "Funny").findViewById(R.id.btn_update_category).getVisibility());
        assertEquals(View.GONE, show(activity, "User Highlights").findViewById(R.id.btn_flag_content).getVisibility());
    }

    /**
     * Each call uses the category as the fragment tag, so repeated calls add distinct fragments;
     * executePendingTransactions commits the show at once, so requireView does not throw.
     */
    private static View show(MainActivity activity, String category) {
        VideoOptionsDialogFragment fragment = new VideoOptionsDialogFragment();
        fragment.setUserName("owner");
        fragment.setVideoInfo("u1", category, 0, "u1");
        fragment.show(activity.getSupportFragmentManager(), category);
        activity.getSupportFragmentManager().executePendingTransactions();
        return fragment.requireView();
    }

    /**
     * Clicks every button with that label in either group, so a tag is found without knowing which
     * group holds it.
     */
    private static void pick(View options, String tag) {
        for (int id : new int[]{R.id.radioGroup, R.id.radioGroup_1}) {
            RadioGroup group = options.findViewById(id);
            for (int i = 0; i < group.getChildCount(); i++) {
                RadioButton button = (RadioButton) group.getChildAt(i);
                if (button.getText().toString().equals(tag)) {
                    button.performClick();
                }
            }
        }
    }

    /**
     * The first idle lets a dialog opened by the previous click appear before its button is
     * fetched; the second runs whatever the click posted, such as the Firestore write checked
     * afterwards.
     */
    private static void answer(int which) {
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads u1 afresh each time; a field that was never written gives null.
     */
    private static Object field(String name) throws Exception {
        return FirebaseFirestore.getInstance().collection("shared_org_queries_tagged").document("u1").get().getResult().get(name);
    }
}
