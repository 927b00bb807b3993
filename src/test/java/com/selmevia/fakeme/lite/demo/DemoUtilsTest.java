package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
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
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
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
        TestSupport.reset();
    }

    @Test
    public void messagesCarryTheirPayloadUnderTheKeysTheReceiversRead() {
        Message body = BitmapUtils.createBodyMessage(5, "no_data");
        assertEquals(5, body.what);
        assertEquals("no_data", body.getData().getString("MESSAGE_BODY"));

        Message position = BitmapUtils.createPositionMessage(6, 3);
        assertEquals(6, position.what);
        assertEquals(3, position.getData().getInt("sub_position"));

        List<List<VideoItem>> rows = new ArrayList<>(Collections.singletonList(new ArrayList<>()));
        Message itemList = BitmapUtils.createItemListMessage(1, rows);
        assertSame(rows, itemList.getData().getSerializable("itemList"));

        List<VideoItem> page = new ArrayList<>();
        List<String> cursors = new ArrayList<>(Arrays.asList("a", "b"));
        Bundle items = BitmapUtils.createItemsMessage(4, page, 2, cursors).getData();
        assertSame(page, items.getSerializable("itemList"));
        assertSame(cursors, items.getSerializable("sub_counter_storage"));
        assertEquals(2, items.getInt("sub_position"));
    }

    @Test
    public void fitBitmapToSizeScalesIntoA256BoxAndCentres() {
        Bitmap wide = BitmapUtils.fitBitmapToSize(Bitmap.createBitmap(512, 256, Bitmap.Config.ARGB_8888), 256, 256);
        assertEquals(256, wide.getWidth());
        assertEquals(256, wide.getHeight());
        // Robolectric's canvas records the drawing: scale first, then the centring shift.
        assertTrue(shadowOf(wide).getDescription().endsWith(
                "Bitmap (512 x 256) transformed by Matrix[pre=[scale 0.5 0.5], set={}, post=[translate 0.0 64.0]]"));
        Bitmap tall = BitmapUtils.fitBitmapToSize(Bitmap.createBitmap(128, 512, Bitmap.Config.ARGB_8888), 256, 256);
        assertTrue(shadowOf(tall).getDescription().endsWith("[pre=[scale 0.5 0.5], set={}, post=[translate 96.0 0.0]]"));
    }

    @Test
    public void formatDateAndDpToPxFollowTheDevice() {
        Locale locale = Locale.getDefault();
        TimeZone zone = TimeZone.getDefault();
        try {
            Locale.setDefault(Locale.US);
            TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00"));
            assertEquals("Jan 2, 1970, 1:05:00 PM",
                    BitmapUtils.formatDate(86_400_000L + 11 * 3_600_000L + 5 * 60_000L).replace('\u202f', ' '));
        } finally {
            Locale.setDefault(locale);
            TimeZone.setDefault(zone);
        }

        RuntimeEnvironment.setQualifiers("440dpi");
        // 10 dp at density 2.75 is 27.5 px, rounded to 28.
        assertEquals(28, ImageUtils.dpToPx(RuntimeEnvironment.getApplication(), 10));
    }

    @Test
    public void workerThreadReportsOnlyMessageOneToItsListener() throws Exception {
        WorkerThread worker = new WorkerThread("HandlerThread");
        List<Message> received = new CopyOnWriteArrayList<>();
        MessageListener listener = received::add;
        worker.setListener(listener);
        worker.start();
        Field field = WorkerThread.class.getDeclaredField("handler");
        field.setAccessible(true);
        TestSupport.waitFor(() -> handler(field, worker) != null);

        handler(field, worker).sendEmptyMessage(2);
        handler(field, worker).sendEmptyMessage(1);
        TestSupport.waitFor(() -> !received.isEmpty());
        assertEquals(1, received.size());
        assertEquals(1, received.get(0).what);
        assertEquals("Thread " + worker.getId() + " completed", received.get(0).getData().getString("MESSAGE_BODY"));
        Reference.reachabilityFence(listener);
        worker.quit();
    }

    private static Handler handler(Field field, WorkerThread worker) {
        try {
            return (Handler) field.get(worker);
        } catch (IllegalAccessException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void adManagerKeepsTheFirstFlagsAndNeverTakesTheGoogleBranch() {
        Context context = RuntimeEnvironment.getApplication();
        AdManager ads = AdManager.getOrCreate(false, true, true);
        assertSame(ads, AdManager.getOrCreate(true, false, true));
        assertSame(ads, AdManager.getInstance());
        assertTrue(ads.isRewardedEnabled());
        assertFalse(ads.isGoogleAdsEnabled());

        ads.loadAds(context);
        ads.retryLoadAd();
        ads.loadRewardedAd(context);
        assertNull(ads.getInterstitialAd());
        assertNull(ads.getRewardedAd());
    }

    @Test
    public void remoteConfigReadsEachServerKey() {
        Map<String, Object> settings = TestSupport.settings(true);
        settings.put("ads_active", true);
        settings.put("rewards_ads", true);
        // As fetchSettings gets it: the document through Gson.
        RemoteConfig config = new RemoteConfig(new Gson().fromJson(new Gson().toJson(settings), JsonObject.class));
        assertArrayEquals(new int[]{3, 5, 15000, 60000, 30000, 2, 7, 1},
                new int[]{config.getMaxAds(), config.getResetAds(), config.getMaxVideoDurationFree(),
                        config.getMaxVideoDurationPremium(), config.getMaxVideoDurationUpload(),
                        config.getNumServerSplit(), config.getCurrentVersion(), config.getRewardsAdsNum()});
        assertArrayEquals(new boolean[]{true, true, false, true, false, true, false},
                new boolean[]{config.isAdsActive(), config.isNewCommunityActive(), config.isInterAds(),
                        config.isRewardsAds(), config.isReplaceAds(), config.isSkipButton(), config.isUseAdmob()});
    }
}
