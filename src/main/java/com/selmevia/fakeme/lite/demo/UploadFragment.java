/*
 * Runs a dialog that checks the connection, starts a video upload through the shared
 * PostRepository, shows upload progress, and opens the processed video when the repository reports
 * it downloaded. onAttach takes the host as the list listener, then onCreateView reads
 * preferences, sets up the repository and ad objects, and either calls startUpload at once or runs
 * SpeedTestThread, which calls it when the measured rate is fast enough. startUpload prepares the
 * video files and chooses between a direct upload, a rewarded ad or an interstitial ad, with ad
 * callbacks starting the upload and setting processingStarted. onResume starts a 500 ms status
 * poller and a 60 second waiting timer, and onPause stops both. The flags processingStarted,
 * needsInit, isPaused and lastStatus are shared by the speed test, the ad callbacks and the
 * poller, and they decide what the poller does on each tick.
 */
package com.selmevia.fakeme.lite.demo;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxInterstitialAd;
import com.applovin.mediation.ads.MaxRewardedAd;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.selmevia.fakeme.lite.R;
import app.theme.MediaActivityParams;
import fr.bmartel.speedtest.SpeedTestReport;
import fr.bmartel.speedtest.SpeedTestSocket;
import fr.bmartel.speedtest.inter.ISpeedTestListener;
import fr.bmartel.speedtest.model.SpeedTestError;
import app.media.VideoFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

/**
 * An upload dialog that shows the upload progress and opens the result when it is done
 */
public class UploadFragment extends DialogFragment {
    /**
     * Repository singleton fetched in onCreateView; every upload call, the status text, the queue
     * position and the downloaded flag go through it.
     */
    private PostRepository uploadManager;
    /**
     * Created in onCreateView, which runs on the main thread, so posted runnables also run there;
     * onPause clears everything posted to it.
     */
    private Handler handler;
    /**
     * The hosting activity, set in onAttach and cleared in onDetach; in recording mode it supplies
     * the selected item id for the upload.
     */
    private HomeFragment.OnListFragmentInteractionListener listener;
    /**
     * Re-read from MainActivity at each startUpload; its custom field is passed to every upload
     * call alongside it.
     */
    private ImageItem selectedImage;
    /**
     * Base name of the uploaded video; the poller builds the processed file path from it, so it
     * must be set before the upload finishes.
     */
    private String fileBaseName;
    private String userId;
    private TextView progressText;
    private ProgressBar progressBar;
    private MaterialButton retryButton;
    private MaterialButton continueButton;
    /**
     * Last status text shown; "Init" is set in onCreateView and onPause, so the next differing
     * status replaces the text.
     */
    private String lastStatus;
    /**
     * When true, the first poller tick after processing starts calls listenQueueStatus once and
     * then clears this flag.
     */
    private boolean needsInit;
    /**
     * Starts from the "replace_ads" preference and is also set when the ad counter passes
     * rewardAdsNum; taking the rewarded branch resets it.
     */
    private boolean replaceAds;
    /**
     * From the "ads_active" preference, default true; when false startUpload uploads at once
     * without any ad.
     */
    private boolean adsActive;
    /**
     * Threshold for the ad counter, default 1; a counter above it switches the next upload to a
     * rewarded ad when rewarded ads are enabled.
     */
    private int rewardAdsNum;
    /**
     * Taken from isPremium in onCreateView and set to true by the waiting timer's retry; when true
     * startUpload skips all ads.
     */
    private boolean isQueued;
    /**
     * Gates the poller: while false it only shows the status text, and while true it tracks
     * progress and completion. Ad callbacks switch it on and off.
     */
    private boolean processingStarted;
    /**
     * Set to false in onResume and to true in onPause or once the result is opened; the poller and
     * the speed test progress callback both read it.
     */
    private Boolean isPaused;
    /**
     * Makes the poller start waitingTimer only on its first tick after processing starts; the
     * retry button of the timeout dialog clears it.
     */
    private boolean timerStarted;
    /**
     * From the "disable_connection_check" preference; when true onCreateView skips the speed test.
     */
    private Boolean disableConnectionCheck;
    /**
     * Video taken from MainActivity outside recording mode; a null value makes startUpload stop
     * with a toast.
     */
    private VideoFile recordedVideo;
    /**
     * Set by setRecordingMode before the dialog is shown. When true the upload uses local files
     * and the selected list id; when false the recorded video is copied and checked first.
     */
    private boolean recordingMode;
    private boolean trimmed;
    private boolean mirrored;
    private boolean preview;
    /**
     * Created anew in each onResume and cancelled in onPause, on progress updates and on download;
     * onFinish offers a retry or a cancel.
     */
    private CountDownTimer waitingTimer;
    private MaxRewardedAd maxRewardedAd;
    private MaxInterstitialAd maxInterstitialAd;
    /**
     * From AdManager in onCreateView; true uses the Google rewarded and interstitial objects. The
     * MAX ad objects are only created when it is false.
     */
    private boolean useGoogleAds;
    private AdManager adManager;

    /**
     * Copies the video behind videoUri into outputDir (the external cache when null) and writes a
     * JPEG of its first sync frame next to it. Returns (video, thumbnail), or null when no
     * resolver, no input stream, no frame, a failed compress or an IOException.
     */
    private Pair<File, File> copyVideoAndThumbnail(Context context, Uri videoUri, File outputDir) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }

        // requireContext throws when the fragment is not attached, so this is only called while
        // the dialog is attached.
        File cacheDir = requireContext().getExternalCacheDir();
        if (outputDir == null) {
            outputDir = cacheDir;
        }

        // One random number in the range 0 to Integer.MAX_VALUE names both files so they pair up;
        // for example, 12345 gives recorder-12345.mp4 and recorder-12345.jpg.
        int id = (int) (Math.random() * Integer.MAX_VALUE);
        String videoName = "recorder-" + Integer.toString(id) + ".mp4";
        String thumbnailName = "recorder-" + Integer.toString(id) + ".jpg";

        File videoPath = new File(outputDir, videoName);
        File thumbPath = new File(outputDir, thumbnailName);

        InputStream inputStream;
        OutputStream outputStream;
        try {
            inputStream = contentResolver.openInputStream(videoUri);
            if (inputStream == null) {
                return null;
            }
            outputStream = new FileOutputStream(videoPath);
            // Copies 1024 bytes at a time; read returns -1 at the end of the stream, which ends
            // the loop.
            byte[] buf = new byte[1024];
            int len;
            while ((len = inputStream.read(buf)) > 0) {
                outputStream.write(buf, 0, len);
            }

            // The output stream is closed before the file is read back, so MediaMetadataRetriever
            // sees the complete copy.
            outputStream.close();
            inputStream.close();

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // If the copy is absent, the thumbnail step is skipped and the pair is still returned
            // with a thumbnail path that was never written.
            if (videoPath.exists()) {
                mediaMetadataRetriever.setDataSource(videoPath.getAbsolutePath());
                // Time 0 with OPTION_NEXT_SYNC gives the first sync frame at or after the start of
                // the video.
                Bitmap thumbnail = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                mediaMetadataRetriever.release();

                // The thumbnail file is created before the null check, so a missing frame leaves
                // an empty .jpg next to the video and returns null.
                try (FileOutputStream out = new FileOutputStream(thumbPath)) {
                    if (thumbnail == null) {
                        return null;
                    }

                    // JPEG at quality 100; a false result from compress returns null even though
                    // both files now exist.
                    if (!thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                        return null;
                    }
                }
            }
        } catch (IOException e) {
            return null;
        }

        return new Pair<>(videoPath, thumbPath);
    }

    /**
     * Return the current state of the network connectivity
     *
     * @param context The execution context related to this call
     * @return True if the client is connected to a network, false if not
     */
    private static boolean isNetworkConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A non-null active network only means some network is up; it says nothing about reaching
        // the upload server.
        return connectivityManager.getActiveNetworkInfo() != null;
    }

    /**
     * Makes the progress layout visible and fully opaque; onCreateView calls it once before any
     * check or upload starts.
     */
    private void showProgress(View view) {
        final LinearLayout progress = view.findViewById(R.id.lyt_progress);
        progress.setVisibility(View.VISIBLE);
        progress.setAlpha(1.0F);
    }

    /**
     * Background thread that downloads a test file with a new SpeedTestSocket each run and, from
     * the library callbacks, either starts the upload on the UI thread, alerts about a busy queue,
     * or reveals the retry and continue buttons.
     */
    class SpeedTestThread extends Thread {
        public void run() {
            final SpeedTestSocket speedTester = new SpeedTestSocket();

            // Start time for the 5 second limit checked in onProgress.
            final long startTime = System.currentTimeMillis();

            // Set from this background thread; while processingStarted is false the poller shows
            // this text.
            uploadManager.setStatusDetail("Checking internet connection...");

            // add a listener to wait for speedtest completion and progress
            speedTester.addSpeedTestListener(new ISpeedTestListener() {
                @Override
                public void onError(SpeedTestError speedTestError, String errorMessage) {

                    // called when a download/upload error occur
                    if (isAdded()) {
                        // Errors only reveal the retry and continue buttons; isAdded is checked
                        // again in the runnable because the dialog can detach before it runs.
                        Log.d("debug_error", "Calling error");
                        requireActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (isAdded()) {
                                    retryButton.setVisibility(View.VISIBLE);
                                    continueButton.setVisibility(View.VISIBLE);
                                }
                            }
                        });
                    }

                }

                @Override
                public void onProgress(float percent, SpeedTestReport report) {
                    // called to notify download/upload progress
                    if (isPaused) {
                        // Stops the test once the dialog is paused, so the download does not keep
                        // running while the dialog is hidden.
                        speedTester.forceStopTask();
                        speedTester.closeSocket();
                    }

                    // After 5000 ms of progress events the test is cut short; for example, a
                    // progress event at 5200 ms stops the socket and offers retry and continue
                    // instead of waiting for completion.
                    if ((System.currentTimeMillis() > (startTime + 5000))) {
                        uploadManager.setStatusDetail("Connection Speed might be too slow. Please check your network connectivity or try to continue anyway.");
                        speedTester.forceStopTask();
                        speedTester.closeSocket();

                        if (isAdded()) {
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    retryButton.setVisibility(View.VISIBLE);
                                    continueButton.setVisibility(View.VISIBLE);
                                }
                            });
                        }
                    }
                }

                @Override
                public void onCompletion(SpeedTestReport report) {
                    // called when download/upload is finished
                    Log.d("debug", "[COMPLETED] rate in bit/s   : " + report.getTransferRateBit());
                    // complete
                    if (report.getTransferRateBit().intValue() > 300000) {
                        // Reached only when the measured rate is above 300000 bit/s; a 2 Mbit/s
                        // report starts the upload, while 250 kbit/s goes to the slow-connection
                        // branch.
                        if (isAdded()) {
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Let the user go through the upload process
                                    if (uploadManager.getQueuePosition() == 0) {
                                        // Queue position 0 means no earlier upload is waiting.
                                        // needsInit makes the poller attach the queue listener
                                        // once processing starts.
                                        needsInit = true;
                                        startUpload();
                                    } else {
                                        // Alert the user that there is already a queue upload in process
                                        MaterialAlertDialogBuilder builder =
                                                new MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                                                        .setCancelable(false)
                                                        .setTitle(getString(R.string.error))
                                                        .setMessage(getString(R.string.prior_video_queue))
                                                        .setPositiveButton(getString(R.string.ok), null);

                                        // The alert is shown before dismiss, so it is built while
                                        // the fragment still has a context, and it stays up after
                                        // the dialog closes.
                                        builder.show();
                                        dismiss();
                                    }
                                }
                            });
                        }
                    } else {
                        // Slow but finished tests leave the choice to the user through the retry
                        // and continue buttons.
                        uploadManager.setStatusDetail("Your connection might be too slow. Please check your network connectivity or try to continue anyway.");
                        if (isAdded()) {
                            requireActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAdded()) {
                                        retryButton.setVisibility(View.VISIBLE);
                                        continueButton.setVisibility(View.VISIBLE);
                                    }
                                }
                            });
                        }
                    }
                }
            });

            // start the download
            // The server is a setting, so that a run can point it at this machine.
            speedTester.startDownload(requireContext().getSharedPreferences("preferences", Context.MODE_PRIVATE).getString("speed_test_url", "http://ipv4.ikoula.testdebit.info/500K.iso"));
        }
    }

    /**
     * Prepares the upload and picks its path. In recording mode it uses a random base name and the
     * selected list id. Otherwise it copies the recorded video to the cache, checks that it has a
     * video track and names the upload after the copy. Then premium users upload at once, users
     * with ads active see a rewarded or interstitial ad, and the rest upload at once. An early
     * return leaves processingStarted false, so the poller keeps showing only status text.
     */
    private void startUpload() {

        // Final so the ad callbacks below can capture it; null outside recording mode.
        final String listId;
        Pair<File, File> copyRecorderFiles = null;

        selectedImage = ((MainActivity) requireActivity()).getSelectedImage();

        if (recordingMode) {
            // Random name such as recorder-12345. The poller later opens
            // recorder-12345_processed.mp4 built from it.
            fileBaseName = "recorder-" + Integer.toString((int) (Math.random() * Integer.MAX_VALUE));
            listId = listener.getSelectedItemId();
        } else {
            listId = null;
            recordedVideo = ((MainActivity) requireActivity()).getRecordedVideo();

            if(recordedVideo == null) {
                Toast.makeText(requireContext(), "There was an issue with the video file. Please retry.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The recorded file becomes a file URI so copyVideoAndThumbnail can open it through
            // the content resolver.
            String recordedVideoLink = recordedVideo.getVideoFile().toURI().toString();
            Uri uri = Uri.parse(recordedVideoLink);

            copyRecorderFiles = copyVideoAndThumbnail(requireContext(), uri, null);

            try {
                // A null copy result makes requireNonNull throw, which the catch below turns into
                // the same toast and an early return.
                if (!Objects.requireNonNull(copyRecorderFiles).first.exists()) {
                    Toast.makeText(requireContext(), "There was an issue with the video file. Please retry.", Toast.LENGTH_SHORT).show();
                    return;
                }

                // Only files whose HAS_VIDEO metadata is "yes" go on; audio-only or unreadable
                // files end here.
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                retriever.setDataSource(requireContext(), Uri.fromFile(copyRecorderFiles.first));
                String hasVideo = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_HAS_VIDEO);
                retriever.release();
                boolean isVideo = "yes".equals(hasVideo);

                if (!isVideo) {
                    Toast.makeText(requireContext(), "There was an issue with the video file. Please retry.", Toast.LENGTH_SHORT).show();
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                Toast.makeText(requireContext(), "There was an issue with the video file. Please retry.", Toast.LENGTH_SHORT).show();
                return;
            }

            // The base name comes from the copy, so recorder-12345.mp4 becomes recorder-12345,
            // matching the processed file name the poller expects.
            fileBaseName = stripSuffix((Objects.requireNonNull(copyRecorderFiles).first).getName(), ".mp4");
        }

        Log.d("firebase_debug", Integer.toString(uploadManager.getQueuePosition()));

        // Upload directly without showing an ad
        if (isQueued) {
            // Set before the upload so the poller starts tracking on its next tick.
            processingStarted = true;

            if (recordingMode) {
                uploadManager.uploadLocalFiles(listId, selectedImage, selectedImage.custom, fileBaseName, false, trimmed, mirrored);
            } else {
                uploadManager.uploadSelectedFiles(VideoFile.create(copyRecorderFiles.first, copyRecorderFiles.second), selectedImage, selectedImage.custom, false, false, false, null, trimmed, mirrored);
            }
        } else {
            // Retrieve the number of ads shown since the counter was last reset
            final SharedPreferences prefs = requireContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
            // The counter is raised by showInterstitialAd and set back to 0 when a rewarded ad or
            // a MAX ad opens.
            int adCounter = prefs.getInt("ad_count", 0);
            Log.d("ad_counter", String.valueOf(adCounter));

            if (adsActive) {
                // With rewardAdsNum 1, a counter of 2 switches to a rewarded ad, while a counter
                // of 1 is not above the threshold and keeps the interstitial path.
                if (adCounter > rewardAdsNum && adManager.isRewardedEnabled()) {
                    replaceAds = true;
                }

                // The non-short-circuit or evaluates both flags; preview always forces the
                // rewarded path. replaceAds is cleared so a later call in this dialog goes by the
                // counter again.
                if (replaceAds | preview) {
                    replaceAds = false;

                    Log.d("debug", "loading rewarded ad");

                    // Readiness is read from the Google rewarded ad or the MAX rewarded ad,
                    // depending on useGoogleAds.
                    boolean adLoaded = false;

                    if (useGoogleAds) {
                        adLoaded = adManager.getRewardedAd().isLoaded();
                    } else {
                        adLoaded = maxRewardedAd.isReady();
                    }

                    if (adLoaded) {
                        // Ad has been loaded, show it

                        if (useGoogleAds) {
                            Log.d("debug", "loaded rewarded ad");

                            // copyRecorderFiles is assigned twice, so it is not effectively final
                            // and cannot be captured by the callback directly; this final copy
                            // is captured instead.
                            final Pair<File, File> recorderFiles = copyRecorderFiles;

                            // Open resets the counter and starts the upload, an earned reward sets
                            // processingStarted, and close reloads the ad. Because open first sets
                            // processingStarted to false, the dialog stays only when the reward is
                            // earned between open and close; otherwise close dismisses it even
                            // though the upload has started.
                            RewardedAdCallback adCallback = new RewardedAdCallback() {
                                @Override
                                public void onRewardedAdClosed() {
                                    // Ad closed callback:
                                    // reload the summary or exit if the reward was not earned

                                    adManager.loadRewardedAd(requireContext());

                                    // A reward earned before closing keeps the dialog and
                                    // refreshes the summary; closing early dismisses the dialog.
                                    if (processingStarted) {
                                        uploadManager.reloadSummary();
                                    } else {
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onRewardedAdFailedToShow(AdError adError) {
                                    // Ad failed to show: just display the error
                                    String output = String.format(
                                            "domain: %s, code: %d, message: %s",
                                            adError.getDomain(),
                                            adError.getCode(),
                                            adError.getMessage());
                                    // Only a toast follows; processingStarted is unchanged, so the
                                    // dialog stays open with no upload started.
                                    Toast.makeText(
                                            requireContext(),
                                            "onAdFailedToLoad() with error: " + output,
                                            Toast.LENGTH_SHORT)
                                            .show();

                                }

                                @Override
                                public void onRewardedAdOpened() {
                                    // Ad Opened callback:

                                    processingStarted = false;

                                    // Reset the ad counter after the ad has been opened
                                    SharedPreferences.Editor editor = prefs.edit();
                                    // Opening a rewarded ad sets the counter back to 0, so
                                    // interstitials are shown again until it passes rewardAdsNum.
                                    editor.putInt("ad_count", 0);
                                    editor.apply();

                                    // upload the filtered video
                                    if (recordingMode) {
                                        // The upload begins when the ad opens, not after the
                                        // reward, so it runs even if the user later closes the ad
                                        // early.
                                        uploadManager.uploadIfUnderLimit(listId, selectedImage, selectedImage.custom, fileBaseName, false, trimmed, mirrored);
                                    } else {
                                        uploadManager.uploadFilesIfUnderLimit(VideoFile.create(recorderFiles.first, recorderFiles.second), selectedImage, selectedImage.custom, false, false, false, trimmed, mirrored);
                                    }
                                }

                                @Override
                                public void onUserEarnedReward(RewardItem rewardItem) {
                                    // User completed the ad without closing it
                                    processingStarted = true;
                                }

                            };

                            // Shows the ad over the current activity; the callbacks above drive
                            // the rest of the flow.
                            adManager.getRewardedAd().show(requireActivity(), adCallback);

                        } else {
                            Log.d("debug", "loaded appodeal rewarded ad");

                            final Pair<File, File> recorderFiles = copyRecorderFiles;

                            // Replaces the empty listener from onCreateView, so from now on a
                            // displayed MAX interstitial also resets the counter and starts the
                            // upload, and hiding it either refreshes the summary or dismisses the
                            // dialog.
                            maxInterstitialAd.setListener(new MaxAdListener() {
                                @Override
                                public void onAdLoaded(final MaxAd maxAd) {
                                    // Interstitial ad is ready to be shown. interstitialAd.isReady() will now return 'true'
                                }

                                @Override
                                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                                    // Interstitial ad failed to load: retry
                                    maxInterstitialAd.loadAd();
                                }

                                @Override
                                public void onAdDisplayed(final MaxAd maxAd) {

                                    // Mirrors the rewarded flow: displaying clears
                                    // processingStarted, so only a later reward keeps the dialog
                                    // open after the ad is hidden.
                                    processingStarted = false;

                                    // Reset the ad counter after the ad has been opened
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("ad_count", 0);
                                    editor.apply();

                                    // upload the filtered video
                                    if (recordingMode) {
                                        uploadManager.uploadIfUnderLimit(listId, selectedImage, selectedImage.custom, fileBaseName, false, trimmed, mirrored);
                                    } else {
                                        uploadManager.uploadFilesIfUnderLimit(VideoFile.create(recorderFiles.first, recorderFiles.second), selectedImage, selectedImage.custom, false, false, false, trimmed, mirrored);
                                    }
                                }

                                @Override
                                public void onAdHidden(final MaxAd maxAd) {
                                    // Interstitial ad is hidden. Pre-load the next ad
                                    maxInterstitialAd.loadAd();

                                    if (processingStarted) {
                                        uploadManager.reloadSummary();
                                    } else {
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onAdClicked(final MaxAd maxAd) {

                                }

                                @Override
                                public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
                                    // Interstitial ad failed to display: load the next ad
                                    maxInterstitialAd.loadAd();
                                }
                            });

                            // Maps the MAX rewarded events onto the Google flow: onAdDisplayed
                            // acts as opened, onUserRewarded as earned and onAdHidden as closed.
                            maxRewardedAd.setListener(new MaxRewardedAdListener() {
                                @Override
                                public void onRewardedVideoStarted(final MaxAd maxAd) {
                                }

                                @Override
                                public void onRewardedVideoCompleted(final MaxAd maxAd) {
                                }

                                @Override
                                public void onUserRewarded(final MaxAd maxAd, final MaxReward reward) {
                                    //The user will get their reward
                                    processingStarted = true;
                                }

                                @Override
                                public void onAdLoaded(final MaxAd maxAd) {
                                }

                                @Override
                                public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
                                }

                                @Override
                                public void onAdDisplayed(final MaxAd maxAd) {

                                    processingStarted = false;

                                    // Reset the ad counter after the ad has been opened
                                    SharedPreferences.Editor editor = prefs.edit();
                                    editor.putInt("ad_count", 0);
                                    editor.apply();

                                    // upload the filtered video
                                    if (recordingMode) {
                                        uploadManager.uploadIfUnderLimit(listId, selectedImage, selectedImage.custom, fileBaseName, false, trimmed, mirrored);
                                    } else {
                                        uploadManager.uploadFilesIfUnderLimit(VideoFile.create(recorderFiles.first, recorderFiles.second), selectedImage, selectedImage.custom, false, false, false, trimmed, mirrored);
                                    }
                                }

                                @Override
                                public void onAdHidden(final MaxAd maxAd) {
                                    // rewarded ad is hidden. Pre-load the next ad
                                    maxRewardedAd.loadAd();

                                    if (processingStarted) {
                                        uploadManager.reloadSummary();
                                    } else {
                                        dismiss();
                                    }
                                }

                                @Override
                                public void onAdClicked(final MaxAd maxAd) {
                                }

                                @Override
                                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                                }
                            });

                            // Shows the ready MAX rewarded ad; its listener starts the upload when
                            // it is displayed.
                            maxRewardedAd.showAd();
                        }
                    } else {
                        // No rewarded ad is ready, so a new one is requested and the upload falls
                        // back to the interstitial path.
                        Log.d("debug", "ad falure rewarded");

                        if (useGoogleAds) {
                            // Requests a fresh Google rewarded ad for a later upload.
                            adManager.loadRewardedAd(requireContext());
                        } else {
                            // Starts a MAX load and calls showAd right away.
                            maxRewardedAd.loadAd();
                            maxRewardedAd.showAd();
                        }

                        // Ad has not been loaded
                        // Loading the regular interstitial ad
                        if (showInterstitialAd()) {
                            // showInterstitialAd returns true on every path, so this block always
                            // runs and the upload starts whether or not an interstitial was shown.
                            processingStarted = true;

                            if (recordingMode) {
                                uploadManager.uploadIfUnderLimit(listId, selectedImage, selectedImage.custom, fileBaseName, true, trimmed, mirrored);
                            } else {
                                uploadManager.uploadFilesIfUnderLimit(VideoFile.create(copyRecorderFiles.first, copyRecorderFiles.second), selectedImage, selectedImage.custom, false, false, true, trimmed, mirrored);
                            }
                        }
                    }
                } else {
                    // Loading an interstitial ad
                    if (showInterstitialAd()) {
                        // Default ads path: showInterstitialAd always returns true, so the upload
                        // starts right after it.
                        Log.d("debug", "loading inter ad");

                        processingStarted = true;

                        if (recordingMode) {
                            uploadManager.uploadIfUnderLimit(listId, selectedImage, selectedImage.custom, fileBaseName, true, trimmed, mirrored);
                        } else {
                            uploadManager.uploadFilesIfUnderLimit(VideoFile.create(copyRecorderFiles.first, copyRecorderFiles.second), selectedImage, selectedImage.custom, false, false, true, trimmed, mirrored);
                        }
                    }
                }

            } else {
                // Ads are disabled: upload directly
                Log.d("debug", "no ad");

                // Ads are off, so processing starts at once and the poller begins tracking on its
                // next tick.
                processingStarted = true;

                if (recordingMode) {
                    uploadManager.uploadIfUnderLimit(listId, selectedImage, selectedImage.custom, fileBaseName, true, trimmed, mirrored);
                } else {
                    uploadManager.uploadFilesIfUnderLimit(VideoFile.create(copyRecorderFiles.first, copyRecorderFiles.second), selectedImage, selectedImage.custom, false, false, true, trimmed, mirrored);
                }

            }
        }
    }

    /**
     * Removes suffix from the end of str when present; null for either argument returns str. For
     * example, "a.mp4" with ".mp4" gives "a", and "a.mov" is returned unchanged.
     */
    private static String stripSuffix(String str, String suffix) {
        if (str == null || suffix == null) {
            return str;
        }
        if (str.endsWith(suffix)) {
            return str.substring(0, str.length() - suffix.length());
        }
        return str;
    }

    /**
     * The host must implement the list listener; any other host throws, so the dialog cannot be
     * attached to a host that cannot supply the selected item id.
     */
    @Override
    public void onAttach(final Context context) {
        super.onAttach(context);
        if (context instanceof HomeFragment.OnListFragmentInteractionListener) {
            listener = (HomeFragment.OnListFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
                             final Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dialog_upload, container, false);

        progressText = view.findViewById(R.id.progress_txt);

        // "Init" differs from any real status, so the first status reported after processing
        // starts replaces the text.
        lastStatus = "Init";

        // The no-argument Handler uses the looper of the current thread, which is the main thread
        // here, so the poller can touch views.
        handler = new Handler();

        SharedPreferences prefs = requireActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        userId = prefs.getString("user_id", "");
        disableConnectionCheck = prefs.getBoolean("disable_connection_check", false);

        // Instantiate the upload manager
        uploadManager = PostRepository.getInstance(getActivity());
        // clearDownloaded runs before polling begins, so a downloaded flag left over from an
        // earlier upload cannot open a result at once.
        uploadManager.setContext(getContext());
        uploadManager.clearDownloaded();
        // The queue listener is stopped here and reattached by the poller through needsInit once
        // processing starts.
        uploadManager.stopQueueListener();

        progressBar = view.findViewById(R.id.progress_determinate);

        // Retrieve the ads_active flag from shared preferences
        adsActive = prefs.getBoolean("ads_active", true);

        // Defaults of 1 and false apply when the preferences were never written.
        rewardAdsNum = prefs.getInt("reward_ads_num", 1);
        replaceAds = prefs.getBoolean("replace_ads", false);

        // When set, the upload starts directly without showing an ad
        isQueued = uploadManager.isPremium();
        // Starts false so the poller shows only status text until an upload path sets it.
        processingStarted = false;

        retryButton = view.findViewById(R.id.retry_btn);
        // Both buttons stay hidden until the speed test fails or is slow.
        retryButton.setVisibility(View.GONE);
        continueButton = view.findViewById(R.id.continue_btn);
        continueButton.setVisibility(View.GONE);

        adManager = AdManager.getInstance();
        // The network chosen here decides, for the rest of the dialog, which ad objects
        // startUpload and showInterstitialAd use.
        useGoogleAds = adManager.isGoogleAdsEnabled();

        if (!useGoogleAds) {
            // Interstitial ad creating
            maxInterstitialAd = new MaxInterstitialAd("YOUR_MAX_INTERSTITIAL_AD_UNIT_ID", requireActivity());

            // Placeholder listener with empty callbacks; startUpload replaces it in the MAX
            // rewarded branch.
            maxInterstitialAd.setListener(new MaxAdListener() {
                @Override
                public void onAdLoaded(final MaxAd maxAd) {
                }

                @Override
                public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
                }

                @Override
                public void onAdHidden(final MaxAd maxAd) {
                }
                @Override
                public void onAdClicked(final MaxAd maxAd) {
                }

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                }

                @Override
                public void onAdDisplayed(final MaxAd maxAd) {

                }
            });

            // The MAX rewarded ad is obtained through getInstance, and the listener set here does
            // nothing until startUpload sets another one.
            maxRewardedAd =
                    MaxRewardedAd.getInstance( "YOUR_MAX_REWARDED_AD_UNIT_ID", requireActivity() );
            maxRewardedAd.setListener( new MaxRewardedAdListener() {
                @Override
                public void onAdLoaded(final MaxAd maxAd) {
                    // Rewarded ad is ready to be displayed. maxRewardedAd.isReady() now returns 'true'.
                }

                @Override
                public void onAdDisplayed(final MaxAd maxAd) {}

                @Override
                public void onAdHidden(final MaxAd maxAd) {
                    // Rewarded ad is hidden
                }

                @Override
                public void onAdClicked(final MaxAd maxAd) {}

                @Override
                public void onAdLoadFailed(final String adUnitId, final MaxError error) {
                    // Rewarded ad failed to load
                }

                @Override
                public void onAdDisplayFailed(final MaxAd maxAd, final MaxError error) {
                    // Rewarded ad failed to display
                }

                @Override
                public void onUserRewarded(final MaxAd maxAd, final MaxReward reward) {
                    // Rewarded ad was displayed and user should receive the reward
                }

                @Override
                public void onRewardedVideoStarted(final MaxAd maxAd) {}

                @Override
                public void onRewardedVideoCompleted(final MaxAd maxAd) {}
            } );

            // Both ads are loaded ahead of time so isReady can already be true when startUpload
            // checks it.
            maxRewardedAd.loadAd();
            maxInterstitialAd.loadAd();
        }

        showProgress(view);

        // Skipping the check starts the upload straight away on the main thread. The poller only
        // begins in onResume, which runs after this.
        if (disableConnectionCheck) {
            if (uploadManager.getQueuePosition() == 0) {
                uploadManager.setStatusDetail("Skipping connection check...");
                needsInit = true;
                startUpload();
            } else {// Alert the user when there is already an queue upload
                MaterialAlertDialogBuilder builder =
                        new MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                                .setCancelable(false)
                                .setTitle(getString(R.string.error))
                                .setMessage(getString(R.string.prior_video_queue))
                                .setPositiveButton(getString(R.string.ok), null);

                        builder.show();
                dismiss();
            }
        } else {
            // A one-element array lets the click listeners swap in a new thread while the captured
            // variable stays final.
            final Thread[] speedTest = {new SpeedTestThread()};
            speedTest[0].start();

            retryButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    retryButton.setVisibility(View.GONE);
                    continueButton.setVisibility(View.GONE);
                    uploadManager.setStatusDetail("Retrying...");
                    // Retry hides the buttons, interrupts the current thread and starts a fresh
                    // test from the beginning.
                    speedTest[0].interrupt();
                    speedTest[0] = new SpeedTestThread();
                    speedTest[0].start();
                }
            });

            continueButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    continueButton.setVisibility(View.GONE);
                    retryButton.setVisibility(View.GONE);
                    uploadManager.setStatusDetail("Trying to continue. Please wait...");
                    // Continue goes straight to the upload without waiting for the speed test.
                    speedTest[0].interrupt();

                    // Let the user go through the upload process
                    if (uploadManager.getQueuePosition() == 0) {
                        needsInit = true;
                        startUpload();
                    } else {
                        // Alert the user when there is already an queue upload
                        MaterialAlertDialogBuilder builder =
                                new MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                                        .setCancelable(false)
                                        .setTitle(getString(R.string.error))
                                        .setMessage(getString(R.string.prior_video_queue))
                                        .setPositiveButton(getString(R.string.ok), null);

                                builder.show();
                        dismiss();
                    }
                }
            });
        }

        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropped so the detached activity is not kept by this fragment.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // isPaused and the dropped pending run stop the polling runnable; needsInit and lastStatus
        // are reset so resuming reattaches the queue listener and refreshes the text.
        isPaused = true;
        handler.removeCallbacksAndMessages(null);
        needsInit = true;
        this.lastStatus = "Init";
        uploadManager.stopQueueListener();
        // onResume creates a new timer, so the cancelled one is never reused.
        waitingTimer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;

        // 60 second limit with 1 second ticks that do nothing; the poller starts it on its first
        // tick after processing starts, and progress updates or a download cancel it.
        waitingTimer = new CountDownTimer(60000, 1000) {

            public void onTick(final long millisUntilFinished) {

                // nothing for the ticks
            }

            public void onFinish() {
                // On timeout the user can retry or go back. Retry clears timerStarted and sets
                // isQueued, so startUpload goes straight to a direct upload without ads.
                MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setTitle("Reached Waiting Limit")
                        .setMessage("You reached the internal waiting time. You can retry your query by clicking ok, or return to the homescreen.")
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                timerStarted = false;
                                isQueued = true;
                                progressText.setText("Retrying...");
                                startUpload();
                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialogInterface, final int i) {
                                dismiss();
                            }
                        });
                        builder.show();
            }
        };

        // Runs every 500 ms on the main thread while not paused. Before processing starts it shows
        // the status or a connection error. Afterwards it attaches the queue listener once,
        // advances the bar and updates the text. It also starts the waiting timer once and opens
        // the result when the repository reports it downloaded.
        final Runnable statusPoller = new Runnable() {
            public void run() {
                if (!isPaused) {
                    // Posting the next run first keeps the 500 ms rhythm; once isPaused is true
                    // nothing is posted and the chain ends.
                    handler.postDelayed(this, 500);
                    if (processingStarted) {
                        if (needsInit) {
                            uploadManager.listenQueueStatus();
                            needsInit = false;
                        }

                        String status = uploadManager.getStatusDetail();

                        // matches needs the whole string to fit the pattern, and each dot stands
                        // for any character. While processing, each tick adds 3 below 95, so from
                        // 0 the bar goes 3, 6, ..., 93, 96 and stops there.
                        if (lastStatus.matches("processing...")) {
                            waitingTimer.cancel();
                            if (progressBar.getProgress() < 95) {
                                progressBar.setProgress(progressBar.getProgress() + 3);
                            }
                        } else if (lastStatus.contains("Downloading")) {
                            waitingTimer.cancel();
                            progressBar.setProgress(100);
                        }

                        // lastStatus is used as the regular expression, and the text changes only
                        // when the new status does not fully match it.
                        if (!status.matches(lastStatus) && processingStarted) {
                            progressText.setText(status);
                            lastStatus = status;
                        }

                        Log.d("debug", "Success" + uploadManager.isDownloaded() + lastStatus);

                        // The timer starts once per upload attempt, on the first tick after
                        // processing starts.
                        if (!timerStarted) {
                            timerStarted = true;
                            waitingTimer.start();
                        }

                        // On download, polling stops through isPaused, the timer is cancelled and
                        // the flag is cleared before the result activity opens.
                        if (uploadManager.isDownloaded()) {
                            isPaused = true;
                            waitingTimer.cancel();
                            uploadManager.clearDownloaded();

                            File dir = requireContext().getExternalFilesDir(null);

                            Objects.requireNonNull(dir);
                            // For example, the base name recorder-12345 gives <external files
                            // dir>/recorder-12345_processed.mp4.
                            String processedVideoPath = dir.getPath() + "/" + fileBaseName + "_processed" + ".mp4";

                            Intent intent = new Intent(requireContext(), MediaActivity.class);
                            MediaActivityParams params = MediaActivityParams
                                    .builderWithTheme(requireContext())
                                    .setVideoFile(new File(processedVideoPath))
                                    .setProcessed(true)
                                    .build();
                            // MediaActivity receives the parameters under the key "params_1".
                            intent.putExtra("params_1", params);

                            requireActivity().startActivity(intent);

                            dismiss();
                        }
                    } else {
                        // Before processing starts, only a connectivity check decides between the
                        // repository status and a connection error.
                        if (isNetworkConnected(requireContext())) {
                            String status = uploadManager.getStatusDetail();
                            progressText.setText(status);
                        } else {
                            progressText.setText("Error: Connection Issue...");
                        }
                    }
                }
            }
        };

        // First run after 500 ms; each run then posts the next one.
        handler.postDelayed(statusPoller, 500);
    }

    /**
     * Shows an interstitial when one is ready and raises ad_count by one, for example from 1 to 2,
     * which moves later uploads toward the rewarded path. When none is ready it requests another
     * load. It returns true on every path.
     */
    private boolean showInterstitialAd() {
        if (useGoogleAds) {
            if (adManager.getInterstitialAd().isLoaded()) {
                Log.d("debug_mopub", "inter ad loaded successfully");

                adManager.getInterstitialAd().show();

                // Increase the ad counter after the ad has been opened
                SharedPreferences prefs = requireContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                int adCounter = prefs.getInt("ad_count", 0);
                adCounter = adCounter + 1;
                editor.putInt("ad_count", adCounter);
                editor.apply();
            } else {
                // Interstitial didn't load for some reason, will try to reload
                Toast.makeText(requireContext(), "Ad did not load. Please retry...", Toast.LENGTH_SHORT).show();
                // A reload is requested only when the ad is neither loading nor loaded, so
                // requests do not pile up.
                if (!adManager.getInterstitialAd().isLoading()
                        && !adManager.getInterstitialAd().isLoaded()) {
                    adManager.retryLoadAd();
                }
            }
        } else {
            // MAX path: a ready ad is shown and counted the same way as the Google interstitial.
            if (maxInterstitialAd.isReady()) {
                Log.d("debug_mopub", "inter ad loaded successfully");

                maxInterstitialAd.showAd();

                // Increase the ad counter after the ad has been opened
                SharedPreferences prefs = requireContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = prefs.edit();
                int adCounter = prefs.getInt("ad_count", 0);
                adCounter = adCounter + 1;
                editor.putInt("ad_count", adCounter);
                editor.apply();
            } else {
                // maxInterstitialAd didn't load for some reason, will try to reload
                maxInterstitialAd.loadAd();
                // Starts a MAX load and calls showAd right away.
                maxInterstitialAd.showAd();
            }
        }

        return true;
    }

    /**
     * Setters called before the dialog is shown; startUpload reads the values.
     */
    void setRecordingMode(boolean recordingMode) {
        this.recordingMode = recordingMode;
    }

    void setTrimmed(boolean trimmed) {
        this.trimmed = trimmed;
    }

    void setMirrored(boolean mirrored) {
        this.mirrored = mirrored;
    }

    /**
     * Preview forces the rewarded-ad branch in startUpload whenever ads are active.
     */
    void setPreview(boolean preview) {
        this.preview = preview;
    }

    /**
     * Only delegates to the superclass; all setup happens in onCreateView and onResume.
     */
    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Only delegates to the superclass; no view references are released here.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

}
