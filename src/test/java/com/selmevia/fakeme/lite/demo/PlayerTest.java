/*
 * Tests MediaActivity, the video player: opening a community video from Home, the toolbar actions
 * (HQ mode, Next, Finish, store to gallery) and the results returned to MainActivity. Most tests
 * start the player directly with a MediaActivityParams extra pointing at a small temporary file.
 * The first test runs the whole path from a click on a Home row, through the player, and back to
 * the face list. Menu actions are fired only after the toolbar menu has been inflated, and results
 * are read from the activity shadow after it finishes.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.widget.VideoView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.MediaActivityParams;

import com.selmevia.fakeme.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    @Test
    public void playsChosenCommunityVideoAndNextLeadsToFaceChoice() throws Exception {
        TestSupport.seedSettings(true, "Funny");
        TestSupport.seedVideo("v1", 0, "Clip", 3, true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for Home before looking for its feed.
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        RecyclerView rows = main.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> rows.getAdapter().getItemCount() > 0);
        // The outer list, then the inner row, is measured and laid out by hand so their view
        // holders exist to be clicked.
        layOut(rows);
        RecyclerView row = rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.child_recyclerview);
        layOut(row);
        row.findViewHolderForAdapterPosition(0).itemView.performClick();

        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        // Request code 200, which MainActivity answers by moving to the face list.
        assertEquals(200, started.requestCode);
        MediaActivity player = Robolectric.buildActivity(MediaActivity.class, started.intent).setup().get();
        ShadowVideoView video = shadowOf((VideoView) player.findViewById(R.id.videoView));
        // The view plays exactly the URI from the params extra: a local file under shared/ named
        // after the video id.
        assertEquals(((MediaActivityParams) started.intent.getSerializableExtra("params_1")).getVideoFileUri(),
                video.getVideoURIString());
        assertTrue(video.getVideoURIString().startsWith("file:") && video.getVideoURIString().endsWith("shared/v1.mp4"));
        // A dialog shows until the video is prepared. Calling the prepared listener by hand hides
        // it and starts playback.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        video.getOnPreparedListener().onPrepared(null);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

        // Next is an action view, so the button inside it is clicked rather than the menu item.
        menu(player).findItem(R.id.menu_next).getActionView().findViewById(R.id.button).performClick();
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        Intent result = shadowOf(player).getResultIntent();
        // The default of true means a missing extra would fail, so this proves HQ mode was
        // returned as false.
        assertFalse(result.getBooleanExtra("high_resolution_mode", true));
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, result);
        TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof ImageSelectFragment);
    }

    /** HQ mode: switching on shows the info dialog and Next returns true; switching off again returns false. */
    @Test
    public void hqModeShowsInfoAndIsReturnedByNext() throws Exception {
        MediaActivity player = player(Uri.fromFile(clip(".mp4")).toString());
        Menu menu = menu(player);
        // pro_options and add_to_favorites stay hidden.
        assertFalse(menu.findItem(R.id.pro_options).isVisible());
        assertFalse(menu.findItem(R.id.add_to_favorites).isVisible());
        // Switching HQ on checks the item and opens an info dialog.
        menu.performIdentifierAction(R.id.hq_mode, 0);
        assertTrue(menu.findItem(R.id.hq_mode).isChecked());
        assertEquals("Info - Experimental feature", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        menu.performIdentifierAction(R.id.menu_next, 0);
        assertTrue(shadowOf(player).getResultIntent().getBooleanExtra("high_resolution_mode", false));

        // A fresh player switched on and off again ends unchecked and returns false.
        player = player(Uri.fromFile(clip(".mp4")).toString());
        menu = menu(player);
        menu.performIdentifierAction(R.id.hq_mode, 0);
        menu.performIdentifierAction(R.id.hq_mode, 0);
        assertFalse(menu.findItem(R.id.hq_mode).isChecked());
        menu.performIdentifierAction(R.id.menu_next, 0);
        assertFalse(shadowOf(player).getResultIntent().getBooleanExtra("high_resolution_mode", true));
    }

    @Test
    public void finishReturnsOkWithoutData() throws Exception {
        MediaActivity player = player(Uri.fromFile(clip(".mp4")).toString());
        menu(player).performIdentifierAction(R.id.menu_finish, 0);
        assertTrue(player.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        // Finish gives RESULT_OK with no result intent at all.
        assertNull(shadowOf(player).getResultIntent());
    }

    /** Without storage permission it only asks; with it the video is copied into MediaStore. */
    @Test
    public void storeToGalleryCopiesIntoMediaStore() throws Exception {
        File clip = clip(".mp4");
        MediaActivity player = player(Uri.fromFile(clip).toString());
        ShadowContentResolver resolver = shadowOf(player.getContentResolver());
        menu(player).performIdentifierAction(R.id.menu_store_to_gallery, 0);
        // Without permission the player only requests it, with code 1000, and inserts nothing.
        assertEquals(1000, shadowOf(player).getLastRequestedPermission().requestCode);
        assertTrue(resolver.getInsertStatements().isEmpty());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        // Robolectric's media store gives the first entry id 1; its own file descriptors can't be
        // closed on this JVM, so the copy goes to a stream of the test's.
        ByteArrayOutputStream copy = new ByteArrayOutputStream();
        // Registered under id 1 so that the player's write lands in the test's stream.
        resolver.registerOutputStream(ContentUris.withAppendedId(collection, 1), copy);
        menu(player).performIdentifierAction(R.id.menu_store_to_gallery, 0);

        // The gallery copy holds the clip's four bytes unchanged.
        assertArrayEquals(Files.readAllBytes(clip.toPath()), copy.toByteArray());
        try (Cursor row = player.getContentResolver().query(ContentUris.withAppendedId(collection, 1),
                null, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals("video/mp4", row.getString(row.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE)));
            assertTrue(row.getString(row.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE)).startsWith("fake_me_"));
            // IS_PENDING of 0 means the entry was completed after the copy.
            assertEquals(0, row.getInt(row.getColumnIndexOrThrow(MediaStore.Video.Media.IS_PENDING)));
        }
        // The success toast comes after the copy.
        assertEquals("Video saved to the gallery.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishesWhenStartedWithoutParams() {
        // Without a params extra the player finishes right away.
        MediaActivity player = Robolectric.buildActivity(MediaActivity.class).setup().get();
        assertTrue(player.isFinishing());
    }

    /**
     * Builds the intent with params_1 from the themed builder, pointing at uri and marked
     * processed, and runs the activity through setup.
     */
    private static MediaActivity player(String uri) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MediaActivity.class);
        intent.putExtra("params_1", MediaActivityParams.builderWithTheme(RuntimeEnvironment.getApplication())
                .setVideoFileUri(uri).setProcessed(true).build());
        return Robolectric.buildActivity(MediaActivity.class, intent).setup().get();
    }

    /**
     * The toolbar menu is filled after setup, so this waits until menu_next exists.
     */
    private static Menu menu(MediaActivity player) throws InterruptedException {
        Toolbar toolbar = player.findViewById(R.id.toolbar);
        TestSupport.waitFor(() -> toolbar.getMenu().findItem(R.id.menu_next) != null);
        return toolbar.getMenu();
    }

    /**
     * A temporary file of four known bytes, so the gallery copy can be compared byte for byte.
     */
    private static File clip(String extension) throws Exception {
        File file = File.createTempFile("clip", extension);
        Files.write(file.toPath(), new byte[]{1, 2, 3, 4});
        return file;
    }

    /**
     * Measures exactly 1080 x 1920 and lays the view out at the origin, so a RecyclerView has room
     * to bind its first items.
     */
    private static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
