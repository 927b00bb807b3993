/*
 * Tests small helpers under Robolectric: fitting a bitmap into a box, date formatting, dp to px,
 * the worker thread's message filter, and how RemoteConfig reads a settings document. Each test
 * resets shared state, calls the helper directly and checks the result against hand-computed
 * numbers. The worker test reaches the thread's private handler by reflection and polls for it,
 * because the handler only appears once the started thread is running.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.ref.Reference;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import app.media.ImageUtils;
import app.media.MessageListener;
import app.media.WorkerThread;

@RunWith(RobolectricTestRunner.class)
public class DemoUtilsTest {
    @Before
    public void setUp() throws Exception {
        // Runs before every test, so state left by an earlier test cannot leak into this one.
        TestSupport.reset();
    }

    @Test
    public void fitBitmapToSizeScalesIntoA256BoxAndCentres() {
        // The source is 512 x 256 and the box is 256 x 256. The longer side gives scale 256/512 =
        // 0.5, so the image becomes 256 x 128 and is shifted down by (256 - 128) / 2 = 64 to
        // centre it.
        Bitmap wide = BitmapUtils.fitBitmapToSize(Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888), 256, 256);
        assertEquals(256, wide.getWidth());
        assertEquals(256, wide.getHeight());
        // Robolectric's canvas records the drawing: scale first, then the centring shift.
        assertTrue(shadowOf(wide).getDescription().endsWith(
                "Bitmap (512 x 256) transformed by Matrix[pre=[scale 0.5 0.5], set={}, post=[translate 0.0 64.0]]"));
        // The source is 128 x 512. Scale 256/512 = 0.5 gives 64 x 256, which is centred by a
        // horizontal shift of (256 - 64) / 2 = 96.
        Bitmap tall = BitmapUtils.fitBitmapToSize(Bitmap.createBitmap(128, 512, Bitmap.Config.ARGB_8888), 256, 256);
        assertTrue(shadowOf(tall).getDescription().endsWith("[pre=[scale 0.5 0.5], set={}, post=[translate 96.0 0.0]]"));
    }

    @Test
    public void formatDateAndDpToPxFollowTheDevice() {
        // Locale and time zone are JVM-wide defaults, so they are saved here and restored in
        // finally to keep later tests unaffected.
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.US);
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            // 86,400,000 ms is one day; adding 11 h 5 min gives 11:05 UTC on Jan 2 1970, which is
            // 1:05 PM at GMT+2. Some locale data puts a narrow no-break space before PM, so it is
            // replaced before comparing.
            assertEquals("Jan 2, 1970, 1:05:00 PM",
                    BitmapUtils.formatDate(86_400_000L + 11 * 3_600_000L + 5 * 60_000L).replace('\u202f', ' '));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }

        // The 440dpi qualifier makes the density 440 / 160 = 2.75.
        RuntimeEnvironment.setQualifiers("440dpi");
        // 10 dp at density 2.75 is 27.5 px, rounded to 28.
        assertEquals(28, ImageUtils.dpToPx(RuntimeEnvironment.getApplication(), 10));
    }

    @Test
    public void workerThreadReportsOnlyMessageOneToItsListener() throws Exception {
        // The name matches the thread name that FeedTest counts to check that workers end.
        WorkerThread worker = new WorkerThread("HandlerThread");
        List<Message> received = new CopyOnWriteArrayList<>();
        MessageListener listener = received::add;
        worker.setListener(listener);
        worker.start();
        // The handler is private and is only set after the thread starts, so the test reads it by
        // reflection until it is non-null.
        Field field = WorkerThread.class.getDeclaredField("handler");
        field.setAccessible(true);
        TestSupport.waitFor(() -> handler(field, worker) != null);

        // Both messages go to the same handler with 2 first. Once the listener has something, 2
        // has already been handled, so a list of exactly one item shows that 2 was dropped.
        handler(field, worker).sendEmptyMessage(2);
        handler(field, worker).sendEmptyMessage(1);
        TestSupport.waitFor(() -> !received.isEmpty());
        assertEquals(1, received.size());
        assertEquals(1, received.get(0).what);
        // The body names the worker's own thread id.
        assertEquals("Thread " + worker.getId() + " completed", received.get(0).getData().getString("MESSAGE_BODY"));
        // Keeps the listener strongly reachable until here, so the test does not depend on whether
        // the worker holds it strongly.
        Reference.reachabilityFence(listener);
        worker.quit();
    }

    /**
     * Turns the checked reflection failure into a test failure so the field read can be used
     * inside lambdas.
     */
    private static Handler handler(Field field, WorkerThread worker) {
        try {
            return (Handler) field.get(worker);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void remoteConfigReadsEachServerKey() {
        // The base document from TestSupport.settings, with the two ad flags switched on below so
        // that reading them is checked.
        Map<String, Object> settings = TestSupport.settings(true);
        settings.put("ads_active", true);
        settings.put("rewards_ads", true);
        // As fetchSettings gets it: the document through Gson.
        RemoteConfig config = new RemoteConfig(new Gson().fromJson(new Gson().toJson(settings), JsonObject.class));
        // Getter order in each array matches the order of the expected values.
        assertArrayEquals(new int[]{3, 5, 15000, 60000, 30000, 2, 7, 1},
                new int[]{config.getMaxAds(), config.getResetAds(), config.getMaxVideoDurationFree(),
                        config.getMaxVideoDurationPremium(), config.getMaxVideoDurationUpload(),
                        config.getNumServerSplit(), config.getCurrentVersion(), config.getRewardsAdsNum()});
        assertArrayEquals(new boolean[]{true, true, false, true, false, true, false},
                new boolean[]{config.isAdsActive(), config.isNewCommunityActive(), config.isInterAds(),
                        config.isRewardsAds(), config.isReplaceAds(), config.isSkipButton(), config.isUseAdmob()});
    }
}
