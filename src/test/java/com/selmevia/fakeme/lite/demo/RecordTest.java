/*
 * Robolectric tests of the camera button's flow: the permission request, what happens when
 * permissions are denied, and recording through CameraActivity. MainActivity starts a recorder
 * intent that carries the output file as the "Params" extra. The test builds CameraActivity from
 * that intent and answers its capture intent. That result is then fed back to MainActivity.
 * Permission answers go through the same dispatch the system uses, and nextStarted skips the
 * permission screens so that the recorder or settings intent is found. Several tests rely on the
 * same output path being reused across attempts.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.LocalVideoAdapter;

import com.selmevia.fakeme.lite.R;

import java.io.File;
import java.net.URI;
import java.util.Arrays;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/**
 * The camera button's permission flow, CameraActivity and VideoRecorderFragment. The test
 * plays the platform's camera app: it writes the output file and answers the capture intent.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordTest {
    /**
     * All five are requested in one go by the camera button, and the tests grant them together.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
            Manifest.permission.WAKE_LOCK, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        CreateScreenTest.resetHost();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        activity.getSharedPreferences("preferences", 0).edit().putInt("saved_tutorial_state", 1).apply();
    }

    @Test
    public void recordingIsPairedWithA256ThumbnailAndSelectedOnTheCreateScreen() throws Exception {
        // The first press asks for every permission in PERMISSIONS at once.
        activity.findViewById(R.id.camera_btn).performClick();
        assertEquals(PERMISSIONS.length, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        // The grant is made in the application before the answer is dispatched, so the activity's
        // own permission checks agree with the answer.
        answerPermissions(PackageManager.PERMISSION_GRANTED);

        // The recorder intent's "Params" extra is a URI for recorder-N.mp4 in the external files
        // directory.
        Intent recorder = nextStarted();
        File video = new File((URI) recorder.getSerializableExtra("Params"));
        assertTrue(video.getName().matches("recorder-\\d+\\.mp4"));
        assertEquals(activity.getExternalFilesDir(null), video.getParentFile());
        // A 640x480 frame is registered at time 0 for this path, so that thumbnail extraction
        // finds one. The result is expected to be scaled to 256x256.
        ShadowMediaMetadataRetriever.addFrame(DataSource.toDataSource(video.getPath()), 0,
                Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888));
        // MainActivity is stopped while the camera runs and restarted before it receives the
        // result, which is the order the platform uses when another activity covers it.
        controller.pause().stop();
        // The camera writes the file and answers OK, and CameraActivity's result carries the
        // file's Uri.
        Intent result = camera(recorder, Activity.RESULT_OK, true);
        assertEquals(Uri.fromFile(video), result.getData());
        controller.restart();
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, result);
        controller.resume();
        TestSupport.waitFor(() -> true);

        // The thumbnail sits next to the video under the same name with .jpg in place of .mp4.
        File thumb = new File(video.getParent(), video.getName().replace(".mp4", ".jpg"));
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(thumb.getPath(), bounds);
        assertEquals(256, bounds.outWidth);
        assertEquals(256, bounds.outHeight);
        assertEquals(video, activity.getRecordedVideo().getVideoFile());
        assertEquals(thumb, activity.getRecordedVideo().getThumbnailFile());
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // The create screen's list then holds exactly the recorded pair.
        assertEquals(Collections.singletonList(activity.getRecordedVideo()), ((LocalVideoAdapter) list.getAdapter()).items);
    }

    @Test
    public void deniedPermissionsAreAskedAgainOrSentToAppDetails() throws Exception {
        activity.findViewById(R.id.camera_btn).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // While the rationale should be shown for CAMERA, a denial leads to a new permission
        // request.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        assertNotSame(request, shadowOf(activity).getLastRequestedPermission());

        // Without a rationale, a denial shows a dialog whose positive button opens this app's
        // details in the system settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, false);
        answerPermissions(PackageManager.PERMISSION_DENIED);
        CreateScreenTest.press(ShadowAlertDialog.getLatestAlertDialog(), AlertDialog.BUTTON_POSITIVE);
        Intent details = nextStarted();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
        assertEquals("package:" + activity.getPackageName(), details.getDataString());

        // Returning from the settings with the permissions now granted starts CameraActivity. The
        // cancelled result code does not stop this.
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        shadowOf(activity).receiveResult(details, Activity.RESULT_CANCELED, null);
        assertEquals(CameraActivity.class.getName(),
                nextStarted().getComponent().getClassName());
    }

    @Test
    public void cancelledOrFailedRecordingsKeepNoPairAndReuseTheFiles() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        activity.findViewById(R.id.camera_btn).performClick();
        Intent recorder = nextStarted();
        File video = new File((URI) recorder.getSerializableExtra("Params"));
        // A cancelled capture leaves the output file in place, and the next attempt reuses the
        // same path.
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_CANCELED, camera(recorder, Activity.RESULT_CANCELED, false));
        assertTrue(video.exists());

        // No camera app: CameraActivity answers with the error, and the recorder shows it.
        activity.findViewById(R.id.camera_btn).performClick();
        recorder = nextStarted();
        assertEquals(video, new File((URI) recorder.getSerializableExtra("Params")));
        // With activity checking on, Robolectric cannot resolve the capture intent. CameraActivity
        // then answers with RESULT_FIRST_USER, and MainActivity shows the error title.
        shadowOf(activity.getApplication()).checkActivities(true);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, recorder).setup().get();
        assertEquals(Activity.RESULT_FIRST_USER, shadowOf(camera).getResultCode());
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_FIRST_USER, shadowOf(camera).getResultIntent());
        assertEquals(activity.getString(R.string.error), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        // Checking is turned off again so the later captures can start.
        shadowOf(activity.getApplication()).checkActivities(false);

        // The camera app wrote nothing: the empty video is dropped.
        activity.findViewById(R.id.camera_btn).performClick();
        recorder = nextStarted();
        // OK with nothing written: the empty output file is deleted.
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, camera(recorder, Activity.RESULT_OK, false));
        assertFalse(video.exists());

        // A video without a decodable frame gets no thumbnail and no pair.
        activity.findViewById(R.id.camera_btn).performClick();
        recorder = nextStarted();
        // A written video with no registered frame leads to the frame error message and leaves no
        // recorded video.
        shadowOf(activity).receiveResult(recorder, Activity.RESULT_OK, camera(recorder, Activity.RESULT_OK, true));
        assertEquals("Error getting frame information...",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(activity.getRecordedVideo());
    }

    /** The next activity started for a result, past the system's permission screens. */
    private Intent nextStarted() {
        Intent intent;
        // Permission requests are also recorded as activities started for a result, so they are
        // skipped until a different intent appears.
        do {
            intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        } while (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** Answers the last permission request the way the system does, which also ends that request. */
    private void answerPermissions(int result) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // Every requested permission gets the same answer.
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, result);
        // These are the extras that Activity's permission-result dispatch reads for names and
        // results.
        Intent data = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // dispatchRequestPermissionsResult is not public API, so it is called by reflection to run
        // onRequestPermissionsResult as the system would.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ReflectionHelpers.ClassParameter.from(int.class, request.requestCode),
                ReflectionHelpers.ClassParameter.from(Intent.class, data));
    }

    /** Plays the camera app for CameraActivity: writes (or not) the output, answers; returns CameraActivity's result. */
    private static Intent camera(Intent recorder, int cameraResult, boolean writeVideo) throws Exception {
        // A fresh CameraActivity is built from the recorder intent on every call.
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class, recorder).setup().get();
        Intent capture = shadowOf(camera).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, capture.getAction());
        // The capture output is expected as a content Uri whose path ends with the output file's
        // name.
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File video = new File((URI) recorder.getSerializableExtra("Params"));
        assertEquals("content", output.getScheme());
        assertTrue(output.getPath().endsWith(video.getName()));
        if (writeVideo) {
            // Only when writeVideo is set does the output file get content, which stands in for
            // the camera app recording.
            CreateScreenTest.write(video);
        }
        shadowOf(camera).receiveResult(capture, cameraResult, null);
        // CameraActivity finishes after one capture result and passes the camera's result code
        // through unchanged.
        assertTrue(camera.isFinishing());
        assertEquals(cameraResult, shadowOf(camera).getResultCode());
        return shadowOf(camera).getResultIntent();
    }
}
