/*
 * Robolectric tests of PremiumDialogFragment, which is opened by HomeFragment's premium button in
 * MainActivity. openPremium waits for the home screen, opens the dialog, and swaps its listener
 * for one that records each result code in results. premium() finds the dialog in
 * android.R.id.content, but only while it is still added. One test checks the texts shown and the
 * code handed over for a user who is not premium; the other checks that premium users and the back
 * button only dismiss.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.view.View;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.selmevia.fakeme.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PremiumTest {
    /**
     * Result codes received by the dialog's listener, in the order they arrive. An empty list
     * means the listener was never called.
     */
    private final List<Integer> results = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.seedSettings(false, "Funny");
    }

    @Test
    public void showsPriceAndUserAndHandsResultCodeWhenNotPremium() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        PremiumDialogFragment dialog = openPremium(activity);
        View root = dialog.getView();
        // The expected price text in this setup, where no price is available.
        assertEquals("Not available", ((TextView) root.findViewById(R.id.premium_price)).getText().toString());
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(),
                ((TextView) root.findViewById(R.id.user_id)).getText().toString());

        // For a user who is not premium, the button hands 300 to the listener and the dialog stays
        // open as the same instance.
        root.findViewById(R.id.get_premium).performClick();
        TestSupport.waitFor(() -> true);
        assertEquals(List.of(300), results);
        assertSame(dialog, premium(activity));
    }

    /** A premium user's "get premium" only closes the dialog; back closes it too. */
    @Test
    public void premiumUserGetsDismissOnly() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Premium is set before the dialog opens; the button then only dismisses it and hands over
        // no code.
        PostRepository.getInstance(activity).setPremium(true);
        openPremium(activity).getView().findViewById(R.id.get_premium).performClick();
        TestSupport.waitFor(() -> premium(activity) == null);
        assertEquals(List.of(), results);

        PostRepository.getInstance(activity).setPremium(false);
        // Back dismisses the dialog without calling the listener, even for a user who is not
        // premium.
        openPremium(activity).getView().findViewById(R.id.bt_back).performClick();
        TestSupport.waitFor(() -> premium(activity) == null);
        assertEquals(List.of(), results);
    }

    private PremiumDialogFragment openPremium(MainActivity activity) throws Exception {
        // The premium button belongs to the home screen, so the wait is for HomeFragment to fill
        // the container.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        activity.findViewById(R.id.button_premium).performClick();
        // The dialog must be added and have its view before its listener can be replaced or its
        // views found.
        TestSupport.waitFor(() -> premium(activity) != null && premium(activity).getView() != null);
        // Home's own listener shows nothing; a recording one takes its place.
        premium(activity).setListener(results::add);
        return premium(activity);
    }

    private static PremiumDialogFragment premium(MainActivity activity) {
        PremiumDialogFragment dialog = (PremiumDialogFragment) activity.getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        // A dismissed one stays known to the back stack, but no longer added.
        return dialog != null && dialog.isAdded() ? dialog : null;
    }
}
