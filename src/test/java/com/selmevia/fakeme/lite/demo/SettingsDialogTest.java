/*
 * Tests the settings screen that home's settings button opens: UploadedVideosFragment lists the
 * signed-in user's documents from shared_org_queries_tagged, opens one in MediaActivity, deletes
 * one, files an account deletion request and toggles the connection check. setUp keeps the
 * anonymous user's uid in user, and seedUpload writes a tagged document together with its gif and
 * mp4 objects. Each test opens the screen with startAndOpenSettings. waitForList or
 * assertStatusShown then decides whether the list or the status text is expected, and document
 * reads back what the app wrote.
 */
package com.selmevia.fakeme.lite.demo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import app.theme.MediaActivityParams;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.storage.FirebaseStorage;
import com.selmevia.fakeme.lite.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SettingsDialogTest {
    /**
     * The uid of the anonymous user, used as the owner of the uploads that should be listed and as
     * the key of the account deletion request.
     */
    private String user;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TestSupport.seedSettings(false, "Funny");
        FirebaseAuth.getInstance().signInAnonymously();
        user = FirebaseAuth.getInstance().getCurrentUser().getUid();
    }

    @Test
    public void listsOwnUploadsOpensOneAndDeletesOne() throws Exception {
        seedUpload("q1", user);
        seedUpload("q2", user);
        // q3 belongs to another user and must not be listed, so the list is expected to hold two
        // items.
        seedUpload("q3", "someone-else");
        MainActivity activity = startAndOpenSettings();
        RecyclerView list = waitForList(activity, 2);
        // The view holder exists because waitForList measured and laid the list out.
        View first = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("title q1", ((TextView) first.findViewById(R.id.title)).getText().toString());

        first.performClick();
        // A click opens MediaActivity for a result with request code 200, with the parameters in
        // the extra "params_1".
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(200, started.requestCode);
        assertEquals(MediaActivity.class.getName(), started.intent.getComponent().getClassName());
        MediaActivityParams params = (MediaActivityParams) started.intent.getSerializableExtra("params_1");
        assertTrue(params.isProcessed());
        // The video URI must be the download URL of the item's mp4 object, not its gif.
        assertEquals(FirebaseStorage.getInstance().getReference().child("uploads/q1.mp4").getDownloadUrl()
                .getResult().toString(), params.getVideoFileUri());
        // The activity also remembers that URI as the selected item.
        assertEquals(params.getVideoFileUri(), activity.getSelectedItemId());

        first.findViewById(R.id.delete_video).performClick();
        // Nothing is deleted before the dialog's positive button is clicked. After that, q1's
        // tagged document is gone, q2's remains, and a request keyed by query id records the video
        // id and the owner.
        confirmLatestDialog();
        assertEquals(1, list.getAdapter().getItemCount());
        assertFalse(document("shared_org_queries_tagged/q1").exists());
        assertTrue(document("shared_org_queries_tagged/q2").exists());
        DocumentSnapshot request = document("user_videos_del_queries/q1");
        assertEquals("video-q1", request.get("video_id"));
        assertEquals(user, request.get("user_id"));
    }

    @Test
    public void requestsDataDeletionAndTogglesConnectionCheck() throws Exception {
        MainActivity activity = startAndOpenSettings();
        View root = settings(activity).getView();
        SharedPreferences prefs = activity.getSharedPreferences("preferences", Context.MODE_PRIVATE);

        root.findViewById(R.id.disable_connection_check).performClick();
        // The first click turns the check off and stores true; the second click, checked against
        // default true, proves that false was written.
        assertTrue(prefs.getBoolean("disable_connection_check", false));
        assertEquals("Connection check setting is set to: true", ShadowToast.getTextOfLatestToast());
        root.findViewById(R.id.disable_connection_check).performClick();
        assertFalse(prefs.getBoolean("disable_connection_check", true));

        root.findViewById(R.id.delete_user_data).performClick();
        // No request exists before the confirmation, so the document check below proves that the
        // confirm button wrote it.
        assertFalse(document("user_account_del_queries/" + user).exists());
        confirmLatestDialog();
        assertTrue(document("user_account_del_queries/" + user).exists());
        // After the write, the latest dialog carries the success text as its message.
        assertEquals("A request has been successfully submitted.", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
    }

    /** QueryWorker: only the user's documents, the first 25 by document id; no document, a missing
     *  Storage object or no network leave the status text instead of a list. */
    @Test
    public void queryWorkerRules() throws Exception {
        // Seeds p10 to p35, which is 26 documents. The list stops at 25 and begins with p10, and
        // two-digit numbers keep string order equal to numeric order.
        for (int i = 10; i < 36; i++) {
            seedUpload("p" + i, user);
        }
        MainActivity activity = startAndOpenSettings();
        RecyclerView list = waitForList(activity, 25);
        assertEquals("title p10", ((TextView) list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.title)).getText().toString());
        // Leaves the screen so that assertStatusShown can open it again.
        activity.onBackPressed();

        FirebaseFirestore.getInstance().clearPersistence();
        seedUpload("broken", user);
        // The download URL's path points at the local object file; deleting that file makes the
        // item's gif lookup fail.
        new java.io.File(FirebaseStorage.getInstance().getReference().child("uploads/broken.gif")
                .getDownloadUrl().getResult().getPath()).delete();
        assertStatusShown(activity, "No uploaded videos yet.");

        // No documents at all gives the same status text.
        FirebaseFirestore.getInstance().clearPersistence();
        assertStatusShown(activity, "No uploaded videos yet.");

        // With no active network, the status text wins even though q1 exists.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        seedUpload("q1", user);
        assertStatusShown(activity, "No internet connection.");
    }

    private void assertStatusShown(MainActivity activity, String text) throws Exception {
        // Opens the screen anew each time, so the fragment runs its query again.
        activity.findViewById(R.id.button_settings).performClick();
        // The wait ends only when the status text is visible, not merely when the fragment exists.
        TestSupport.waitFor(() -> settings(activity) != null && settings(activity).getView() != null
                && settings(activity).getView().findViewById(R.id.txt_uploaded_content).getVisibility() == View.VISIBLE);
        View root = settings(activity).getView();
        assertEquals(text, ((TextView) root.findViewById(R.id.txt_uploaded_content)).getText().toString());
        assertEquals(View.GONE, root.findViewById(R.id.progress_circular).getVisibility());
        // A status text means the list stays empty and the progress indicator is hidden.
        assertEquals(0, ((RecyclerView) root.findViewById(R.id.recyclerView)).getAdapter().getItemCount());
        activity.onBackPressed();
        // Waiting until the fragment is gone lets the next call start from home again.
        TestSupport.waitFor(() -> settings(activity) == null);
    }

    private static MainActivity startAndOpenSettings() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The settings button is clicked only once HomeFragment is in place.
        TestSupport.waitFor(() -> activity.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container) instanceof HomeFragment);
        activity.findViewById(R.id.button_settings).performClick();
        TestSupport.waitFor(() -> settings(activity) != null && settings(activity).getView() != null);
        return activity;
    }

    private static UploadedVideosFragment settings(MainActivity activity) {
        // The settings fragment sits in android.R.id.content, not in fragment_container.
        return (UploadedVideosFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private static RecyclerView waitForList(MainActivity activity, int count) throws Exception {
        RecyclerView list = settings(activity).getView().findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> list.getAdapter().getItemCount() == count);
        // The progress indicator must be hidden once the expected count has arrived.
        assertEquals(View.GONE, settings(activity).getView().findViewById(R.id.progress_circular).getVisibility());
        // An exact 4000 by 400 measure and layout creates bound view holders, so
        // findViewHolderForAdapterPosition returns them.
        list.measure(View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 4000, 400);
        return list;
    }

    private static void confirmLatestDialog() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted by the click before the caller checks Firestore or the list.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private static DocumentSnapshot document(String path) {
        // The path must be exactly "collection/document"; parts[1] is the document id.
        String[] parts = path.split("/");
        return FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]).get().getResult();
    }

    private static Map<String, Object> tagged(String id, String owner) {
        Map<String, Object> video = new HashMap<>();
        video.put("title", "title " + id);
        video.put("video_id", "video-" + id);
        // The gif and mp4 paths are the objects seedUpload writes, so a listed item's Storage
        // lookups succeed.
        video.put("video_gif_url", "uploads/" + id + ".gif");
        video.put("video_mp4_url", "uploads/" + id + ".mp4");
        video.put("category", 0);
        video.put("query_id", id);
        video.put("user_id", owner);
        // Every seeded upload is approved, so only the owner decides what is listed.
        video.put("approved", true);
        return video;
    }

    private static void seedUpload(String id, String owner) throws Exception {
        FirebaseFirestore.getInstance().collection("shared_org_queries_tagged").document(id).set(tagged(id, owner));
        TestSupport.putObject("uploads/" + id + ".gif", new byte[]{'G', 'I', 'F'});
        TestSupport.putObject("uploads/" + id + ".mp4", new byte[]{0});
    }
}
