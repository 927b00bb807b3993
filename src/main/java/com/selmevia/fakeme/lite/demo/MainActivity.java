/*
 * Host activity. onCreate wires the bottom navigation and the camera button, then starts anonymous
 * sign-in; only when sign-in succeeds does onSignedIn run. The navigation listener swaps new
 * fragments into fragment_container and remembers the create screen in resultsFragment, so
 * onVideoSaved can select a new recording there. Fragments report choices through the implemented
 * listener interfaces into plain fields, and the package-private getters hand those back. Player
 * results arrive through onActivityResult and open the face image choice as a back-stack entry
 * over the content frame.
 */
package com.selmevia.fakeme.lite.demo;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.media.VideoFile;

import com.firebase.ui.auth.AuthUI;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.auth.FirebaseAuth;
import com.selmevia.fakeme.lite.R;

/**
 * Start and host. Signs in, then stores the user id, starts the repository and the ads and shows
 * Home. The bottom navigation swaps Home and the create screen; the camera button starts a
 * recording. The chosen video and face image are kept here for the upload screens.
 */
public class MainActivity extends AppCompatActivity implements HomeFragment.OnListFragmentInteractionListener,
        PremiumDialogFragment.PremiumHost, UploadedVideosFragment.VideoClickListener,
        VideoRecorderFragment.RecorderListener, RecorderResultsFragment.VideoSelectionListener {

    /**
     * Kept so onVideoSaved can switch tabs from code, which also runs the selection listener.
     */
    private BottomNavigationView bottomNavigation;
    /**
     * Assigned only when the create tab is chosen, so it stays null until then.
     */
    private RecorderResultsFragment resultsFragment;
    /**
     * Shared slot written by three callbacks (item selected, video click, item open); the last
     * writer wins, and getSelectedItemId returns that value.
     */
    private String selectedItemId;
    private ImageItem selectedImage;
    private VideoFile recordedVideo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        AuthUI.setApplicationContext(getApplicationContext());

        bottomNavigation = findViewById(R.id.bottom_navigation);
        // Returning true marks the tab as selected; returning false for any other menu id leaves
        // the selection unchanged.
        bottomNavigation.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                // Each call builds a fresh fragment, so the screen's state is not carried over
                // between selections.
                if (item.getItemId() == R.id.menu_create) {
                    resultsFragment = new RecorderResultsFragment();
                    showFragment(resultsFragment);
                    return true;
                }
                if (item.getItemId() == R.id.menu_home) {
                    showFragment(new HomeFragment());
                    return true;
                }
                return false;
            }
        });

        FloatingActionButton cameraButton = findViewById(R.id.camera_btn);
        cameraButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startRecorder();
            }
        });

        // Everything that needs a user id waits for this success callback, so no work depends on
        // the user before sign-in.
        FirebaseAuth.getInstance().signInAnonymously().addOnSuccessListener(result -> onSignedIn());
    }

    /**
     * The repository needs the user id before any queue or upload call.
     */
    private void onSignedIn() {
        // getCurrentUser is set here because this runs from the sign-in success listener.
        String userId = FirebaseAuth.getInstance().getCurrentUser().getUid();
        SharedPreferences prefs = getSharedPreferences("preferences", MODE_PRIVATE);
        // apply writes to disk in the background, but later reads of these preferences see the new
        // value at once.
        prefs.edit().putString("user_id", userId).apply();

        PostRepository repository = PostRepository.getInstance(this);
        repository.initUserQueue(userId);
        repository.fetchSettings();
        repository.listenNotifications();

        // The flags come from the same preferences and default to interstitial and rewarded ads on
        // and AdMob off when never stored.
        AdManager.getOrCreate(prefs.getBoolean("inter_ads", true), prefs.getBoolean("rewarded_ads", true),
                prefs.getBoolean("use_admob", false)).loadAds(this);

        showFragment(new HomeFragment());
    }

    private void showFragment(Fragment fragment) {
        // replace removes whatever fragment is in the container, and with no back stack entry,
        // Back does not return to the previous tab.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment)
                .commit();
    }

    /**
     * The recorder has no view of its own; it starts its permission and camera flow once it is
     * attached and marked visible. One instance is kept, so it reuses files from a cancelled try.
     */
    private void startRecorder() {
        FragmentManager fm = getSupportFragmentManager();
        // The lookup by tag finds the same headless fragment across repeated taps and across
        // activity recreation, when the fragment manager restores it.
        VideoRecorderFragment recorder = (VideoRecorderFragment) fm.findFragmentByTag("recorder");
        if (recorder == null) {
            recorder = new VideoRecorderFragment();
            // commitNow attaches the fragment synchronously, so the visibility hint below reaches
            // a fragment that is already attached.
            fm.beginTransaction().add(recorder, "recorder").commitNow();
        }
        recorder.setUserVisibleHint(true);
    }

    /**
     * Next or finish in the player (200: a community or uploaded video, 250: a local video) leads
     * to the face image choice, whose OK opens UploadFragment. Results of fragments' own requests
     * go to them through super.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code, or a result other than OK, gets nothing beyond the super call.
        if (resultCode == RESULT_OK && (requestCode == 200 || requestCode == 250)) {
            ImageSelectFragment imageSelectFragment = new ImageSelectFragment();
            if (requestCode == 250) {
                // Only the 250 path sets mode 500; code 200 keeps ImageSelectFragment's default
                // mode.
                imageSelectFragment.setMode(500);
            }
            // Goes into android.R.id.content, the window's content frame, not fragment_container;
            // addToBackStack lets Back undo it.
            getSupportFragmentManager().beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                    .replace(android.R.id.content, imageSelectFragment)
                    .addToBackStack(null)
                    .commit();
        }
    }

    /**
     * Shows the create screen and selects the new recording there.
     */
    @Override
    public void onVideoSaved(VideoFile videoFile) {
        // Selecting the tab runs the navigation listener, which creates resultsFragment and
        // commits its transaction.
        bottomNavigation.setSelectedItemId(R.id.menu_create);
        // Runs that commit now, so the fragment is added before selectVideo is called on it.
        getSupportFragmentManager().executePendingTransactions();
        resultsFragment.selectVideo(videoFile);
    }

    @Override
    public void onRecordingCancelled() {
    }

    @Override
    public void onItemSelected(String itemId) {
        selectedItemId = itemId;
    }

    @Override
    public String getSelectedItemId() {
        return selectedItemId;
    }

    @Override
    public void onVideoClick(String videoId) {
        selectedItemId = videoId;
    }

    @Override
    public void onItemOpen(String itemName) {
        selectedItemId = itemName;
    }

    @Override
    public void onVideoSelected(VideoFile file) {
        recordedVideo = file;
    }

    /**
     * Nothing is sold in this build, so there is no price to show.
     */
    @Override
    public String getPrice() {
        return "Not available";
    }

    @Override
    public boolean isPremium() {
        // Asks the repository on every call, so a change there shows up without notifying this
        // activity.
        return PostRepository.getInstance(this).isPremium();
    }

    /**
     * Package-private, so only classes in this package read or replace the chosen image and video;
     * recordedVideo is also set by onVideoSelected.
     */
    ImageItem getSelectedImage() {
        return selectedImage;
    }

    void setSelectedImage(ImageItem selectedImage) {
        this.selectedImage = selectedImage;
    }

    VideoFile getRecordedVideo() {
        return recordedVideo;
    }

    void setRecordedVideo(VideoFile recordedVideo) {
        this.recordedVideo = recordedVideo;
    }
}
