/*
 * Drives MainActivity's create screen end to end under Robolectric. It covers listing local video
 * and thumbnail pairs, selecting one to play, picking and transcoding a gallery video, saving to
 * the gallery, sharing, and uploading with its checks on selection, length, queue, server limit
 * and ads. Firestore and Storage are written directly to set up server state and read back to
 * check what the screen sent. The helpers follow a fixed order: setUp resets the host and the
 * shadows' statics, start brings the activity up with settings fetched, openCreate shows the
 * screen, and only then are items tapped.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import app.media.VideoFile;
import app.theme.MediaActivityParams;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderOptions;
import com.selmevia.fakeme.lite.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;
import java.util.concurrent.FutureTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The create screen. Media decoding is the host's: {@link Media} gives every video a
 * first frame and the length in {@link Media#duration}. The transcoder needs real codecs, so
 * {@link Transcoding} keeps its options and a test plays its outcome through the app's listener.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CreateScreenTest.Media.class, CreateScreenTest.Transcoding.class},
        instrumentedPackages = "com.otaliastudios.transcoder")
public class CreateScreenTest {

    // Frames and durations the host cannot decode are filled in from two statics, so any written
    // file looks like a playable video unless a test says otherwise.
    @Implements(MediaMetadataRetriever.class)
    public static class Media extends ShadowMediaMetadataRetriever {
        /**
         * Holds the duration in milliseconds as the retriever's string; when it is null, the
         * duration is unreadable for files the superclass knows nothing about.
         */
        static String duration;
        /**
         * When true, videos get no fallback frame, though a frame the superclass itself supplies
         * is still returned.
         */
        static boolean noFrame;

        @Implementation
        @Override
        protected Bitmap getFrameAtTime(long timeUs, int option) {
            Bitmap frame = super.getFrameAtTime(timeUs, option);
            // The fallback is a 320 by 240 ARGB_8888 bitmap, used only when the superclass has no
            // frame and noFrame is false.
            return frame != null || noFrame ? frame : Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
        }

        @Implementation
        @Override
        protected String extractMetadata(int keyCode) {
            String value = super.extractMetadata(keyCode);
            // Only the duration key falls back to the static; other keys keep what the superclass
            // gives, null included.
            return value == null && keyCode == MediaMetadataRetriever.METADATA_KEY_DURATION ? duration : value;
        }
    }

    // Transcoding never runs: the options are kept so that a test can call their listener with the
    // outcome it wants.
    @Implements(Transcoder.class)
    public static class Transcoding {
        static TranscoderOptions last;

        @Implementation
        protected Future<Void> transcode(TranscoderOptions options) {
            last = options;
            // The FutureTask is never run, so nothing is written to the target; a test writes that
            // file itself before reporting success.
            return new FutureTask<>(() -> null);
        }
    }

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // 10 seconds is inside the 15-second free limit that the length test exceeds with 16000.
        Media.duration = "10000";
        Media.noFrame = false;
        Transcoding.last = null;
        resetHost();
    }

    @Test
    public void openedLocalVideoAndFaceAreUploadedForProcessing() throws Exception {
        MainActivity activity = start(false);
        VideoFile video = pair(activity, "recorder-7");
        openCreate(activity);

        selectFirst(activity);
        ShadowActivityIntent player = new ShadowActivityIntent(activity);
        // The player is started for a result with request code 250, and the params_1 extra carries
        // the selected video's file URI.
        assertEquals(250, player.requestCode);
        assertEquals(MediaActivity.class.getName(), player.intent.getComponent().getClassName());
        assertEquals(Uri.fromFile(video.getVideoFile()).toString(),
                ((MediaActivityParams) player.intent.getSerializableExtra("params_1")).getVideoFileUri());
        // The snackbar text is the file name directly followed by the video_selected string.
        snackbar(activity.getWindow().getDecorView(), "recorder-7.mp4" + activity.getString(R.string.video_selected));
        assertEquals(video, activity.getRecordedVideo());

        upload(activity);
        // An upload adds one queries document naming face_1 as source_img and stores the video
        // under videos/<uid>/<video_id>, while the local file stays in place.
        TestSupport.waitFor(() -> documents("queries").size() == 1);
        DocumentSnapshot query = documents("queries").get(0);
        assertEquals("face_1", query.get("source_img"));
        assertTrue(storageObject("videos/" + user() + "/" + query.get("video_id")).isFile());
        assertTrue(video.getVideoFile().isFile());
    }

    @Test
    public void firstRunAddsSamplesAndTutorialWhileReloadDropsStrays() throws Exception {
        // firstRun true leaves the tutorial state unset, so the tutorial dialog appears.
        MainActivity activity = start(true);
        File dir = activity.getExternalFilesDir(null);
        // The external files folder gets a stray text file, a video without a thumbnail, a
        // thumbnail without a video, and two pairs the retriever cannot read, one of them with a
        // name ending in _custom.
        File notes = write(new File(dir, "notes.txt"));
        File lonelyVideo = write(new File(dir, "recorder-1.mp4"));
        File lonelyThumb = write(new File(dir, "recorder-2.jpg"));
        VideoFile broken = pair(activity, "recorder-3");
        VideoFile brokenCustom = pair(activity, "recorder-4_custom");
        for (VideoFile unreadable : new VideoFile[]{broken, brokenCustom}) {
            ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(unreadable.getVideoFile().getPath()),
                    new IllegalArgumentException());
        }
        openCreate(activity);

        // Opening the screen deletes the text file, the lone video and the unreadable plain pair.
        // It keeps the lone thumbnail and the unreadable _custom video, and the list ends with two
        // items.
        assertFalse(notes.exists() || lonelyVideo.exists() || broken.getVideoFile().exists());
        assertTrue(lonelyThumb.exists() && brokenCustom.getVideoFile().exists());
        assertEquals(2, localList(activity).getAdapter().getItemCount());
        Dialog tutorial = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.title_imitation),
                ((TextView) tutorial.findViewById(R.id.textView_title)).getText().toString());
        // The negative button leaves the tutorial state unsaved; the positive one, clicked later,
        // stores 1 under saved_tutorial_state.
        tutorial.findViewById(R.id.button_negative).performClick();
        openHome(activity);
        openCreate(activity);
        assertEquals(2, localList(activity).getAdapter().getItemCount());
        tutorial = ShadowDialog.getLatestDialog();
        tutorial.findViewById(R.id.button_positive).performClick();
        assertEquals(1, prefs(activity).getInt("saved_tutorial_state", 0));

        openHome(activity);
        openCreate(activity);
        // Reopening keeps two items, so nothing is added twice, and no new tutorial dialog
        // replaces the last one.
        assertEquals(2, localList(activity).getAdapter().getItemCount());
        assertEquals(tutorial, ShadowDialog.getLatestDialog());
    }

    @Test
    public void videoChosenFromGalleryIsTranscodedIntoACustomPair() throws Exception {
        MainActivity activity = start(false);
        openCreate(activity);

        // Request code 20 is the chooser's. pick returns the .mp4 beside the new _custom.jpg
        // thumbnail, and that thumbnail is expected to be 256 pixels wide.
        File custom = pick(activity, activity.findViewById(R.id.choose_video), 20);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // Decoding with inJustDecodeBounds reads only the image size, which is enough to check the
        // thumbnail width.
        BitmapFactory.decodeFile(new File(custom.getParent(), custom.getName().replace(".mp4", ".jpg")).getPath(), bounds);
        assertEquals(256, bounds.outWidth);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The target file is written by hand because the shadowed transcoder writes nothing.
        write(custom);
        Transcoding.last.getListener().onTranscodeCompleted(Transcoder.SUCCESS_TRANSCODED);
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        snackbar(activity.getWindow().getDecorView(), activity.getString(R.string.video_encoded));
        assertEquals(custom, activity.getRecordedVideo().getVideoFile());
        assertEquals(1, localList(activity).getAdapter().getItemCount());
        // After success, nothing is left in the external cache folder.
        assertEquals(0, activity.getExternalCacheDir().list().length);

        pick(activity, activity.findViewById(R.id.choose_video), 20);
        // A failed transcode keeps the earlier recorded video and adds no item, so the list still
        // has one.
        Transcoding.last.getListener().onTranscodeFailed(new IllegalStateException());
        TestSupport.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        snackbar(activity.getWindow().getDecorView(), activity.getString(R.string.video_encoding_failed));
        assertEquals(custom, activity.getRecordedVideo().getVideoFile());
        assertEquals(1, localList(activity).getAdapter().getItemCount());
    }

    @Test
    public void savesToGalleryWithStoragePermissionAndDeletesAll() throws Exception {
        MainActivity activity = start(false);
        VideoFile first = pair(activity, "recorder-8");
        VideoFile second = pair(activity, "recorder-9");
        openCreate(activity);
        RecyclerView list = localList(activity);

        // The first tap has no storage permission: no toast appears, and the request asks for
        // WRITE_EXTERNAL_STORAGE as its second permission.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save_button).performClick();
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The host's MediaStore and FileProvider streams, served without file descriptors.
        ShadowContentResolver resolver = shadowOf(activity.getContentResolver());
        Uri collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
        // Insert ids start at 0, so the app's insert into the video collection is expected at
        // collection/1, where the gallery stream is registered.
        resolver.setNextDatabaseIdForInserts(0);
        ByteArrayOutputStream gallery = new ByteArrayOutputStream();
        resolver.registerOutputStream(Uri.parse(collection + "/1"), gallery);
        // Each video's FileProvider URI gets an input stream on its file; the authority has to
        // match the app's provider for the URIs to agree.
        for (VideoFile pair : new VideoFile[]{first, second}) {
            resolver.registerInputStream(FileProvider.getUriForFile(activity, "com.selmevia.fakeme.lite.demo.provider",
                    pair.getVideoFile()), new FileInputStream(pair.getVideoFile()));
        }
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.save_button).performClick();
        assertEquals(activity.getString(R.string.video_copied_to_gallery), ShadowToast.getTextOfLatestToast());
        assertEquals(collection, resolver.getInsertStatements().get(0).getUri());
        // The insert goes to the external video collection with a fixed relative path under
        // Movies, and the copied byte count equals the video file's length.
        assertEquals("Movies/Fake Me Video", resolver.getInsertStatements().get(0).getContentValues()
                .getAsString(MediaStore.MediaColumns.RELATIVE_PATH));
        assertEquals(second.getVideoFile().length(), gallery.size());

        activity.findViewById(R.id.delete_all).performClick();
        // Delete all asks for confirmation. Once it is confirmed, both pairs' files are gone, the
        // list is empty and the empty-list text is shown.
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, list.getAdapter().getItemCount());
        assertFalse(first.getVideoFile().exists() || first.getThumbnailFile().exists() || second.getVideoFile().exists());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.txt_local_content).getVisibility());
    }

    @Test
    public void shareNeedsOwnVideoThenUploadsToSharedForReview() throws Exception {
        MainActivity activity = start(false);
        pair(activity, "recorder-5");
        openCreate(activity);

        // Sharing before any selection only shows a snackbar asking for own content.
        activity.findViewById(R.id.upload_share_video).performClick();
        snackbar(activity.getWindow().getDecorView(), activity.getString(R.string.select_original_content));
        selectFirst(activity);
        activity.findViewById(R.id.upload_share_video).performClick();
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // Confirmed sharing adds a shared_queries document with the user id and approved false and
        // stores the video under shared/<video_id>. It ends in a shared_content_processed dialog
        // without creating any queries document.
        TestSupport.waitFor(() -> documents("shared_queries").size() == 1);
        DocumentSnapshot shared = documents("shared_queries").get(0);
        assertEquals(user(), shared.get("user_id"));
        assertEquals(false, shared.get("approved"));
        assertTrue(storageObject("shared/" + shared.get("video_id")).isFile());
        TestSupport.waitFor(() -> message(ShadowDialog.getLatestDialog())
                .equals(activity.getString(R.string.shared_content_processed)));
        assertTrue(documents("queries").isEmpty());
    }

    @Test
    public void uploadChecksSelectionAndFreeOrPremiumLength() throws Exception {
        MainActivity activity = start(false);
        pair(activity, "recorder-6");
        openCreate(activity);

        // The checks come in a fixed order: no video, then no image, then an unreadable duration,
        // then length against the free limit, where 16 seconds exceeds 15.
        activity.findViewById(R.id.upload_video).performClick();
        snackbar(activity.getWindow().getDecorView(), activity.getString(R.string.select_video_and_image_please));
        selectFirst(activity);
        activity.findViewById(R.id.upload_video).performClick();
        snackbar(activity.getWindow().getDecorView(), activity.getString(R.string.select_image_please));
        activity.setSelectedImage(face());
        Media.duration = null;
        activity.findViewById(R.id.upload_video).performClick();
        snackbar(activity.getWindow().getDecorView(), activity.getString(R.string.video_duration_issue));
        Media.duration = "16000";
        activity.findViewById(R.id.upload_video).performClick();
        snackbar(activity.getWindow().getDecorView(), "The video is too long. The limit is 15 seconds. Get PRO for longer videos.");

        // The screen is reopened after premium is set, and the limit it then reports is 60
        // seconds, so 61000 ms is refused.
        PostRepository.getInstance(activity).setPremium(true);
        openHome(activity);
        openCreate(activity);
        Media.duration = "61000";
        activity.findViewById(R.id.upload_video).performClick();
        snackbar(activity.getWindow().getDecorView(), "The video is too long. The limit is 60 seconds.");
        assertTrue(documents("queries").isEmpty());
        Media.duration = "30000";
        // Even with the server limit flagged as exceeded, a premium upload of 30 seconds goes
        // through and is marked premium.
        limit(true);
        activity.findViewById(R.id.upload_video).performClick();
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> documents("queries").size() == 1);
        assertEquals(true, documents("queries").get(0).get("premium"));
    }

    @Test
    public void uploadWaitsForQueueAndServerLimitAndRunsTheAdFlow() throws Exception {
        MainActivity activity = start(false);
        pair(activity, "recorder-4");
        // The queue document says Processing with 2 ahead, the server limit is exceeded and every
        // ad flag is on; the status text appears as a snackbar when the screen opens.
        queue("Processing", "2");
        limit(true);
        prefs(activity).edit().putBoolean("ads_active", true).putBoolean("inter_ads", true)
                .putBoolean("rewarded_ads", true).putBoolean("replace_ads", true).apply();
        openCreate(activity);
        snackbar(activity.getWindow().getDecorView(), "Processing");

        upload(activity);
        // While the queue is not empty, the upload stops at the queue_error dialog.
        assertEquals(activity.getString(R.string.queue_error), message(ShadowDialog.getLatestDialog()));
        queue("ready", "0");
        // The queue turns ready with 0 ahead, and the repository has to observe that before the
        // next tap.
        TestSupport.waitFor(() -> PostRepository.getInstance(activity).getQueuePosition() == 0);
        activity.findViewById(R.id.upload_video).performClick();
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        // With the queue clear but the limit exceeded, the queue_error_3 dialog is shown and a
        // toast beginning with reward_ad_error appears.
        TestSupport.waitFor(() -> message(ShadowDialog.getLatestDialog()).equals(activity.getString(R.string.queue_error_3)));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.reward_ad_error)));

        // Once the limit is lifted, the upload is sent and the ad_count preference stays 0.
        limit(false);
        activity.findViewById(R.id.upload_video).performClick();
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> documents("queries").size() == 1);
        assertEquals(0, prefs(activity).getInt("ad_count", 0));
    }

    /** A video without a frame is refused; ads active with neither ad kind on uploads without an ad. */
    @Test
    public void framelessVideoIsRefusedAndNoAdKindStillUploads() throws Exception {
        MainActivity activity = start(false);
        pair(activity, "recorder-4");
        prefs(activity).edit().putBoolean("ads_active", true).putBoolean("inter_ads", false)
                .putBoolean("rewarded_ads", false).putBoolean("replace_ads", true).apply();
        openCreate(activity);
        // Without a frame, the upload ends in the upload_issue snackbar.
        Media.noFrame = true;
        upload(activity);
        snackbar(activity.getWindow().getDecorView(), activity.getString(R.string.upload_issue));

        Media.noFrame = false;
        // The selection from the first attempt is reused, so a second tap and a confirmation send
        // the query.
        activity.findViewById(R.id.upload_video).performClick();
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
        TestSupport.waitFor(() -> documents("queries").size() == 1);
    }

    @Test
    public void uploadedResultsAreListedOrTheEmptyTextShown() throws Exception {
        MainActivity activity = start(false);
        Map<String, Object> video = new java.util.HashMap<>();
        for (String key : new String[]{"title", "video_id", "query_id", "category"}) {
            video.put(key, "q1");
        }
        video.put("user_id", user());
        video.put("video_gif_url", "shared/q1.gif");
        video.put("video_mp4_url", "shared/q1.mp4");
        // A tagged shared document owned by the current user, with its GIF and MP4 objects in
        // storage, is what the uploaded list shows.
        FirebaseFirestore.getInstance().collection("shared_org_queries_tagged").document("q1").set(video);
        TestSupport.putObject("shared/q1.gif", new byte[]{'G', 'I', 'F'});
        TestSupport.putObject("shared/q1.mp4", new byte[]{0});
        openCreate(activity);
        RecyclerView uploaded = activity.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> uploaded.getAdapter().getItemCount() == 1);
        // Once the list has its item, the progress spinner is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.progress_circular).getVisibility());

        FirebaseFirestore.getInstance().collection("shared_org_queries_tagged").document("q1").delete();
        openHome(activity);
        openCreate(activity);
        // With the document deleted, reopening the screen shows the uploaded-content empty text
        // instead.
        TestSupport.waitFor(() -> activity.findViewById(R.id.txt_uploaded_content).getVisibility() == View.VISIBLE);
    }

    // ---- helpers shared with the other create-screen tests ----

    /**
     * Host state that outlives a test: external storage is mounted, and FileProvider's static cache
     * of roots (the folders of an earlier test) is dropped.
     */
    static void resetHost() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** MainActivity signed in with the settings fetched; firstRun false marks the tutorial as seen. */
    static MainActivity start(boolean firstRun) throws Exception {
        TestSupport.seedSettings(false, "Funny");
        // The server limit starts as not exceeded, so only tests that call limit(true) meet it.
        limit(false);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The free length limit appearing in preferences marks that the settings have been
        // fetched.
        TestSupport.waitFor(() -> prefs(activity).contains("max_video_duration_free"));
        if (!firstRun) {
            // 1 is the value the tutorial's positive button saves, so the tutorial stays hidden.
            prefs(activity).edit().putInt("saved_tutorial_state", 1).apply();
        }
        return activity;
    }

    static void openCreate(MainActivity activity) throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_create);
        TestSupport.waitFor(() -> activity.findViewById(R.id.upload_video) != null);
        // Past the first queue-status poll, whose snackbar would otherwise replace a pending one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
    }

    static void openHome(MainActivity activity) throws Exception {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.menu_home);
        // Switching home is complete when the create screen's upload button is gone, so a
        // following openCreate builds the screen anew.
        TestSupport.waitFor(() -> activity.findViewById(R.id.upload_video) == null);
    }

    /** Taps the first local video: it is selected, and the player is started for it. */
    static void selectFirst(MainActivity activity) throws Exception {
        // The tap goes to the thumbnail of adapter position 0, whose holder must already be laid
        // out.
        localList(activity).findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.thumbnail).performClick();
        TestSupport.waitFor(() -> true);
    }

    /** With the first local video selected and a face image handed over as the image screen does, confirms the upload. */
    static void upload(MainActivity activity) throws Exception {
        selectFirst(activity);
        activity.setSelectedImage(face());
        activity.findViewById(R.id.upload_video).performClick();
        // The confirmation is taken to be the most recently shown dialog.
        press(ShadowDialog.getLatestDialog(), AlertDialog.BUTTON_POSITIVE);
    }

    /** Clicks the pick button, answers the chooser with a new video; returns the transcode target, or null. */
    static File pick(Activity activity, View button, int requestCode) throws Exception {
        // The folder's names before the pick let the new _custom thumbnail be told apart from
        // earlier ones.
        List<String> before = java.util.Arrays.asList(activity.getExternalFilesDir(null).list());
        button.performClick();
        ShadowActivityIntent chooser = new ShadowActivityIntent(activity);
        // Only the low 16 bits are compared, so a request code with extra high bits still matches.
        assertEquals(requestCode, chooser.requestCode & 0xffff);
        File picked = write(File.createTempFile("picked", ".mp4"));
        // The chooser is answered with RESULT_OK and a file URI to a fresh temporary video.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        TestSupport.waitFor(() -> true);
        for (File file : activity.getExternalFilesDir(null).listFiles()) {
            if (file.getName().endsWith("_custom.jpg") && !before.contains(file.getName())) {
                // The transcode target is the thumbnail's .mp4 sibling, which does not exist until
                // the test writes it.
                return new File(file.getParent(), file.getName().replace(".jpg", ".mp4"));
            }
        }
        // Returns null when no new _custom thumbnail appeared.
        return null;
    }

    static ImageItem face() {
        ImageItem face = new ImageItem();
        // face_1 is the value expected back as source_img in the queries document.
        face.definition = "face_1";
        return face;
    }

    static VideoFile pair(Context context, String base) throws IOException {
        File dir = context.getExternalFilesDir(null);
        // Both files go into the app's external files folder, where the screen looks for pairs.
        return VideoFile.create(write(new File(dir, base + ".mp4")), write(new File(dir, base + ".jpg")));
    }

    static File write(File file) throws IOException {
        // Every file gets the same eight bytes, so none is empty and all have equal length.
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        }
        return file;
    }

    static RecyclerView localList(Activity activity) {
        return activity.findViewById(R.id.recycler_view);
    }

    static SharedPreferences prefs(Context context) {
        // This is the app's preference file; tutorial state, ad flags and fetched settings are
        // read from it here.
        return context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
    }

    static String user() {
        return FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    static void limit(boolean exceeded) {
        // The screen treats this flag as the server-side limit, and true leads to the
        // queue_error_3 path.
        FirebaseFirestore.getInstance().collection("settings").document("queries_exceeded")
                .set(Collections.singletonMap("queries_exceeded", exceeded));
    }

    /** The queue document as the server writes it. */
    static void queue(String status, String inQueue) {
        Map<String, Object> data = new java.util.HashMap<>();
        data.put("status", status);
        // in_queue is stored as text, not as a number.
        data.put("in_queue", inQueue);
        data.put("error", false);
        // The document is keyed by the current user's id, so each user has one.
        FirebaseFirestore.getInstance().collection("queue_db").document(user()).set(data);
    }

    static List<DocumentSnapshot> documents(String collection) {
        return FirebaseFirestore.getInstance().collection(collection).get().getResult().getDocuments();
    }

    static File storageObject(String path) {
        // Storage objects live as plain files under the firebase.storage.dir property, or under
        // firebase-storage in the temp folder when that property is unset.
        return new File(System.getProperty("firebase.storage.dir",
                new File(System.getProperty("java.io.tmpdir"), "firebase-storage").getPath()), path);
    }

    // AppCompat and framework alert dialogs each have their own getButton, so both types are
    // handled.
    static void press(Dialog dialog, int which) throws Exception {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        TestSupport.waitFor(() -> true);
    }

    static String message(Dialog dialog) {
        // Reads the dialog's standard message view; a dialog without that view causes a
        // NullPointerException.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    /** Waits (on the looper clock) until a snackbar under root shows text. */
    static void snackbar(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // Thirty rounds of 100 ms give about three seconds of looper time before the check fails.
        for (int i = 0; i < 30; i++) {
            // Each round rescans the whole tree, since snackbars are added and removed as the
            // looper runs.
            found.clear();
            collect(root, found);
            for (TextView view : found) {
                if (view.getText().toString().equals(text)) {
                    return;
                }
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The error lists every snackbar text seen in the last scan.
        List<CharSequence> texts = new ArrayList<>();
        found.forEach(view -> texts.add(view.getText()));
        throw new AssertionError("no snackbar " + text + " in " + texts);
    }

    private static void collect(View view, List<TextView> found) {
        if (view.getId() == com.google.android.material.R.id.snackbar_text) {
            found.add((TextView) view);
        }
        // The instanceof test in the loop condition stops the descent at plain views.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            collect(((ViewGroup) view).getChildAt(i), found);
        }
    }

    /** The next activity started for a result from activity. */
    static class ShadowActivityIntent {
        final Intent intent;
        final int requestCode;

        ShadowActivityIntent(Activity activity) {
            // Takes the next intent started for a result; when none was started the result is
            // null, and reading it throws here.
            org.robolectric.shadows.ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
            intent = next.intent;
            requestCode = next.requestCode;
        }
    }
}
