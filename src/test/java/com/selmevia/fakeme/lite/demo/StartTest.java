/*
 * Starts MainActivity against seeded settings and checks that it signs in, stores the user id and
 * the remote settings in the "preferences" shared preferences, and shows HomeFragment.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;


import com.google.firebase.auth.FirebaseAuth;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void startSignsInStoresUserAndSettingsAndShowsHome() throws Exception {
        TestSupport.seedSettings(false, "Funny");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        SharedPreferences prefs = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        // max_video_duration_upload is the key waited on; once it is present, the other values are
        // checked.
        TestSupport.waitFor(() -> prefs.contains("max_video_duration_upload"));
        assertEquals(FirebaseAuth.getInstance().getCurrentUser().getUid(), prefs.getString("user_id", null));
        // The seeded num_server_split of 2 is stored under num_server.
        assertEquals(2, prefs.getInt("num_server", 0));
        // The seeded new_community_active false is stored as community_active, and the default
        // true proves that it was written.
        assertFalse(prefs.getBoolean("community_active", true));
        assertTrue(activity.getSupportFragmentManager().findFragmentById(com.selmevia.fakeme.lite.R.id.fragment_container) instanceof HomeFragment);
    }
}
