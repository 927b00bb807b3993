/*
 * Tests the notification that MainActivity posts from the settings document in Firestore. A
 * notification is posted only when the document's notification_id is above the one stored in
 * preferences, and that new id is then stored, so each id shows once. setNotification rewrites the
 * whole settings document with the notification fields added, and the shadow NotificationManager
 * counts what was posted.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.firebase.firestore.FirebaseFirestore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {
    private SharedPreferences prefs;
    private NotificationManager manager;
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.seedSettings(false, "Funny");
        Context context = RuntimeEnvironment.getApplication();
        // The same preferences file the activity keeps notification_id in.
        prefs = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notifications = shadowOf(manager);
    }

    @Test
    public void newNotificationIdShowsOneNotification() throws Exception {
        setNotification(0, "Update", "A new version is out.");
        Robolectric.buildActivity(MainActivity.class).setup();
        // Id 0 shows on a fresh start, so having no stored id counts as below 0. The wait ends
        // once 0 has been stored.
        TestSupport.waitFor(() -> prefs.getInt("notification_id", -1) == 0);

        List<Notification> shown = notifications.getAllNotifications();
        assertEquals(1, shown.size());
        assertEquals("Update", shown.get(0).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("A new version is out.", shown.get(0).extras.getString(Notification.EXTRA_TEXT));
        // Tapping the notification opens MainActivity.
        Intent tap = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
    }

    /** Only an id above the stored one shows, and each id only once. */
    @Test
    public void onlyIdsAboveTheStoredOneShowEachOnce() throws Exception {
        // With 5 stored, the test waits until max_video_duration_upload is stored, which shows the
        // settings were handled before anything is counted.
        prefs.edit().putInt("notification_id", 5).apply();
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> prefs.contains("max_video_duration_upload"));
        assertShown(0);

        // An id equal to or below the stored one is ignored.
        setNotification(5, "Old", "seen");
        assertShown(0);
        setNotification(4, "Older", "seen");
        assertShown(0);

        // 6 is above 5, so it shows once and becomes the stored id.
        setNotification(6, "New", "not seen");
        assertShown(1);
        assertEquals(6, prefs.getInt("notification_id", -1));
        // The shade is cleared first so that a second posting of id 6 would be counted; none
        // comes, because 6 is no longer above the stored id.
        manager.cancelAll();
        setNotification(6, "New again", "same id");
        assertShown(0);
    }

    private void assertShown(int count) throws InterruptedException {
        // The condition is already met, so only waitFor's own processing runs before the count is
        // read.
        TestSupport.waitFor(() -> true);
        assertEquals(count, notifications.size());
    }

    /**
     * Replaces the stored settings document with a full one that carries the given notification
     * fields.
     */
    private static void setNotification(int id, String title, String content) {
        Map<String, Object> settings = TestSupport.settings(false);
        settings.put("notification_id", id);
        settings.put("notification_title", title);
        settings.put("notification_content", content);
        FirebaseFirestore.getInstance().collection("settings").document("settings").set(settings);
    }
}
