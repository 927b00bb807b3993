/*
 * Keeps and shows the user's local recorder videos and their uploaded results, and starts uploads
 * of a chosen video with a chosen image. Local videos are stored as recorder-N.mp4 plus
 * recorder-N.jpg pairs in app storage, and reloadLocalVideos scans them into localAdapter.
 * Uploaded items arrive from MessageBus through onMessage and ResultsHandler on the main thread
 * and go into videoAdapter. onCreateView builds both lists, reads ad and duration limits from the
 * "preferences" SharedPreferences, and wires the upload, share, delete, pick and save actions;
 * most of these end in startUpload or exportToGallery. onResume reloads the local files and starts
 * a one-second queue status poll and the repository's queue listener, and onPause stops both.
 */
package com.selmevia.fakeme.lite.demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.gallery.LocalVideoAdapter;
import app.media.ImageUtils;
import app.media.MessageBus;
import app.media.MessageListener;
import app.media.SpacingItemDecoration;
import app.media.VideoFile;
import app.query.QueryWorker;
import app.theme.MediaActivityParams;
import com.firebase.ui.auth.AuthUI;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategies;
import com.selmevia.fakeme.lite.R;
import dev.shreyaspatil.MaterialDialog.AbstractDialog;
import dev.shreyaspatil.MaterialDialog.MaterialDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Implements MessageListener so MessageBus can deliver results to onMessage. The host must also
 * implement VideoSelectionListener and be a MainActivity, because selection state is read from and
 * written to it through casts.
 */
public class RecorderResultsFragment extends Fragment implements MessageListener {

    /**
     * Turns bus messages into list updates on the looper it is given, which onCreateView sets to
     * the main looper so views are touched only there. The adapter, spinner and text view are held
     * through weak references, so a queued message does not keep them reachable after the view is
     * gone. Once the adapter is cleared, messages are dropped.
     */
    private static class ResultsHandler extends Handler {
        private WeakReference<SubListAdapter> adapterRef;
        private WeakReference<ProgressBar> progressRef;
        private WeakReference<TextView> textRef;

        ResultsHandler(Looper looper, SubListAdapter adapter, ProgressBar progressBar, TextView textView) {
            super(looper);
            adapterRef = new WeakReference<>(adapter);
            progressRef = new WeakReference<>(progressBar);
            textRef = new WeakReference<>(textView);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Code 7 carries the uploaded items as a Serializable List under "itemList". Code 5
            // means the query returned nothing. Any other code is ignored.
            switch (msg.what) {
                // Uploaded content list received
                case 7:
                    try {
                        Bundle data = msg.getData();
                        // Only the adapter reference is tested here. Any exception in the steps
                        // below, such as from a cleared spinner reference or a missing list, is
                        // printed and the message is dropped without touching the rest of the UI.
                        if (adapterRef == null || adapterRef.get() == null) return;
                        progressRef.get().setVisibility(View.GONE);
                        // The raw list is handed to the adapter unchanged, followed by one full
                        // refresh rather than per-item notifications.
                        List list = (List) data.getSerializable("itemList");
                        adapterRef.get().setItems(list);
                        adapterRef.get().notifyDataSetChanged();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
                // No uploaded content
                case 5:
                    try {
                        if (adapterRef == null || adapterRef.get() == null) return;
                        progressRef.get().setVisibility(View.GONE);
                        // connectionText also serves as the empty-result label here; it is the
                        // same view updateConnectionState uses for the offline message.
                        textRef.get().setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    break;
            }
        }
    }

    /**
     * Both storage permissions are checked, requested and tested for rationale together, always
     * with request code 1000, which onRequestPermissionsResult routes to handleStoragePermission.
     */
    private final String[] permissions = new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
    /**
     * Set from the host context in onAttach and cleared in onDetach. Item taps in both lists
     * report through it.
     */
    private VideoSelectionListener listener;
    private SubListAdapter videoAdapter;
    private LocalVideoAdapter localAdapter;
    private RecyclerView resultsRecycler;
    private TextView connectionText;
    private QueryWorker uploader;
    private TextView localEmptyText;
    private FloatingActionButton uploadButton;
    private ProgressBar loadingBar;
    private RecyclerView mainRecycler;
    /**
     * Singleton bus from MessageBus.getInstance. This fragment registers itself as its listener in
     * onCreateView before the query worker is queued on it.
     */
    private MessageBus eventBus;
    private ResultsHandler resultsHandler;
    /**
     * The video an upload or share works on. It is reassigned from MainActivity on each upload or
     * share tap, and also by item taps, selectVideo and a finished transcode.
     */
    private VideoFile selectedVideo;
    private ImageItem selectedImage;

    /**
     * Set only by selectVideo. onCreateView and onResume use it to tint the upload button green
     * again after the view is rebuilt.
     */
    private boolean hasSelection = false;
    /**
     * Main-thread handler that drives the queue status poll; onPause removes all of its pending
     * callbacks.
     */
    private Handler mainHandler;
    /**
     * Last status shown in a Snackbar. "Init" is the reset value, set at view creation and on
     * pause, so the first poll after a resume shows any status that differs from it.
     */
    private String lastStatus;
    /**
     * Boxed flag that gates the status poll. It stays null until the first onResume or onPause
     * sets it.
     */
    private Boolean paused;

    /**
     * Set in onCreateView from the activity. It carries uploads, queue position and status,
     * premium state and the download callback.
     */
    private PostRepository repository;

    private boolean interAds;
    private boolean rewardedAds;
    private boolean adsActive;
    private String userId;
    private SharedPreferences prefs;
    private InterstitialAd interstitialAd;
    private RewardedAd rewardedAd;
    private int maxAds;
    private int resetAds;
    /**
     * Threshold for ad_count: once more interstitials than this have been shown, the next upload
     * is offered through a rewarded ad.
     */
    private int rewardAdsNum;
    /**
     * Both limits are in milliseconds, so the defaults 21000 and 41000 appear as 21 and 41 in the
     * limit messages after division by 1000.
     */
    private int freeMaxDuration;
    private int premiumMaxDuration;
    private boolean premiumUser;
    private boolean skipButton;
    /**
     * When true, the next upload takes the rewarded-ad path. It starts from the "replace_ads"
     * preference, is cleared when used, and is set again when ad_count exceeds rewardAdsNum.
     */
    private boolean replaceAds;
    /**
     * Content URI of the local video to save, set by the save action through FileProvider.
     * saveToGallery and handleStoragePermission both read it, so a permission grant exports the
     * last item whose save was tapped.
     */
    private Uri shareUri;
    /**
     * Destination files of the current transcode. They are assigned just before it starts and read
     * when it completes, so a second pick before completion replaces them.
     */
    private File transcodedVideo;
    private File transcodedThumb;
    /**
     * Obtained in onAttach and used only to remove uploaded videos from the delete dialog.
     */
    private PostRepository mediaManager;
    /**
     * Created for each transcode and dismissed by whichever listener callback ends it.
     */
    private ProgressDialog progressDialog;

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them; nothing
     * is passed in here.
     */
    public RecorderResultsFragment() {
    }

    /**
     * Without both storage permissions this requests them with code 1000 and saves nothing on this
     * call; onRequestPermissionsResult then saves once they are granted.
     */
    private void saveToGallery(View view) {

        // The copy runs on the calling thread, and its result is reported with a toast.
        if (hasStoragePermissions()) {
            if (exportToGallery(shareUri)) {
                Toast.makeText(requireContext(), getString(R.string.video_copied_to_gallery), Toast.LENGTH_SHORT).show();
            } else
                Toast.makeText(requireContext(), getString(R.string.video_copied_to_gallery_error), Toast.LENGTH_SHORT).show();
        } else {
            requestPermissions(permissions, 1000);
        }
    }

    /**
     * Loading starts here and finishes later through the callback, so the returned ad is not
     * loaded yet; callers check isLoaded before showing it. A failed load only shows a toast with
     * the error message.
     */
    private RewardedAd createRewardedAd() {
        RewardedAd rewardedAd = new RewardedAd(requireContext(), "YOUR_REWARDED_AD_UNIT_ID");
        RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
            @Override
            public void onRewardedAdLoaded() {
                // Ad successfully loaded.
            }

            @Override
            public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                // Ad failed to load.
                Toast.makeText(getActivity(), getString(R.string.reward_ad_error) + loadAdError.getMessage(),
                        Toast.LENGTH_SHORT).show();
            }
        };
        rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
        return rewardedAd;
    }

    /**
     * Copies the content at resourceUri to dstDir as recorder-N.mp4 and writes its first frame to
     * recorder-N.jpg. Returns the (video, thumbnail) pair, or null when the resolver or input
     * stream is null, on an IOException, or when no frame is found or JPEG compression fails. A
     * null dstDir means the external cache dir.
     */
    private Pair<File, File> extractVideoAndThumbnail(Context context, Uri resourceUri, File dstDir) {

        ContentResolver resolver = context.getContentResolver();
        // Math.random() lies in [0, 1), so the stem number ranges from 0 to Integer.MAX_VALUE - 1.
        // For example, a draw of 0.5 gives recorder-1073741823.mp4 and recorder-1073741823.jpg.
        // The shared stem is what lets reloadLocalVideos pair a video with its thumbnail.
        int destinationRandom = (int) (Math.random() * Integer.MAX_VALUE);
        File file = null;
        File thumbnail = null;

        if (resolver == null) {
            return null;
        }

        // Read even when dstDir is given. It needs the fragment to be attached, since
        // requireContext throws otherwise.
        File defaultDstDir = requireContext().getExternalCacheDir();

        if (dstDir == null) {
            dstDir = defaultDstDir;
        }

        String fileName = "recorder-" + Integer.toString(destinationRandom) + ".mp4";
        String thumbName = "recorder-" + Integer.toString(destinationRandom) + ".jpg";

        file = new File(dstDir, fileName);

        thumbnail = new File(dstDir, thumbName);

        try {
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            InputStream is = resolver.openInputStream(resourceUri);
            if (is == null) return null;

            // The try block closes both streams. The loop copies in 1024-byte chunks until read
            // returns -1 at the end of the input.
            try (is; OutputStream os = new FileOutputStream(file)) {
                int readBytes;
                while ((readBytes = is.read(buffer)) > 0) {
                    os.write(buffer, 0, readBytes);
                }
            }

            Bitmap bitmap = null;

            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            // Runtime exceptions from the retriever, such as on content it cannot open, are not
            // caught by the IOException handler and reach the caller.
            if (file.exists()) {
                retriever.setDataSource(file.getAbsolutePath());
                // Asks for the sync frame at or after time zero.
                bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                retriever.release();

                // The JPEG is written at quality 100 next to the video. The output stream is
                // opened before compression, so when null is returned below, the copied video and
                // the thumbnail file stay in dstDir.
                OutputStream fOut = new FileOutputStream(thumbnail);
                // A video with no decodable frame counts as a failed compression.
                boolean success = bitmap != null && bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                fOut.close();

                if (!success) {
                    return null;
                }
            }
        } catch (IOException e) {
            return null;
        }

        return Pair.create(file, thumbnail);

    }

    /**
     * Copies the content at uri into the shared media collection and returns whether the copy
     * finished. A URI whose text contains ".gif" is saved as a GIF image; anything else is saved
     * as an MP4 video. On Q and later the item goes through MediaStore. Before Q, the file is
     * written directly under the public Movies folder and handed to the media scanner.
     */
    private boolean exportToGallery(Uri uri) {
        ContentResolver contentResolver = requireContext().getContentResolver();
        String ext = ".mp4";
        if (uri.toString().contains(".gif")) {
            ext = ".gif";
        }

        // The name carries the current time in milliseconds, so two saves in the same millisecond
        // share a title.
        String newFileName = "fake_me_" + System.currentTimeMillis() + ext;

        ContentValues values = new ContentValues();

        values.put(MediaStore.Video.Media.TITLE, newFileName);
        // DATE_ADDED is in seconds and DATE_TAKEN in milliseconds, so only the first is divided by
        // 1000.
        values.put(MediaStore.Images.ImageColumns.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Images.ImageColumns.DATE_TAKEN, System.currentTimeMillis());

        if (uri.toString().contains(".gif")) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
        } else {
            values.put(MediaStore.Video.Media.DISPLAY_NAME, newFileName);
            values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "video/mp4");
        }


        // While IS_PENDING is 1, the new entry stays hidden from other apps. It is set to 0 only
        // after the bytes are written.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri collection = null;

            if (uri.toString().contains(".gif")) {
                // MediaStore expects images under Pictures and videos under Movies, so the
                // relative path and the collection are chosen together from the same ".gif" test.
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "Pictures/Fake Me GIF");
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
                collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            } else {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, "Movies/Fake Me Video");
                values.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
                collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);

            }

            Uri fileUri = contentResolver.insert(collection, values);

            try (OutputStream outstream = contentResolver.openOutputStream(fileUri);
                 InputStream inputStream = contentResolver.openInputStream(uri)) {

                byte[] buffer = new byte[1024];

                int len;
                while ((len = inputStream.read(buffer)) > 0) {
                    outstream.write(buffer, 0, len);
                }

            } catch (Exception ex) {
                ex.printStackTrace();
                contentResolver.delete(fileUri, null, null);
                return false;
            }

            // Only IS_PENDING is sent in the update, so the other columns stay as inserted.
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            getContext().getContentResolver().update(fileUri, values, null, null);

            return true;

        } else {
            // Used only on versions before Q, where writing to the public folder needs the storage
            // permissions checked by hasStoragePermissions.
            ContentResolver resolver = requireContext().getContentResolver();
            File mediaStorageFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/"
                    + Environment.DIRECTORY_MOVIES + "/Fake Me Video");
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    // mkdirs returns false when the folder already exists, and that is not treated
                    // as an error; only an exception aborts the save.
                    boolean created = mediaStorageFolder.mkdirs();
                    if (created) {
                        Log.d("debug", "New folder is created.");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }

            }

            // This path puts a random UUID in the name instead of the timestamp used on the
            // MediaStore path.
            String destinationFileName = "fake_me_" + UUID.randomUUID().toString() + ext;
            File file = new File(mediaStorageFolder, destinationFileName);

            try {
                int bufferSize = 1024;
                byte[] buffer = new byte[bufferSize];

                // A failure to open or write, including a missing folder when storage is not
                // mounted, surfaces as an IOException and returns false.
                InputStream is = resolver.openInputStream(uri);
                if (is == null) return false;

                OutputStream os = new FileOutputStream(file);

                int readBytes = 0;
                while ((readBytes = is.read(buffer)) > 0) {
                    os.write(buffer, 0, readBytes);
                }

                os.close();
                is.close();

            } catch (IOException e) {
                return false;
            }

            // Tell the media scanner about the new file so that it is
            // immediately available to the user.
            MediaScannerConnection.scanFile(requireContext(),
                    new String[]{file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }
                    });

            // Returns once the copy is done. The media scan runs asynchronously and only logs its
            // result.
            return true;
        }

    }

    /**
     * Called once, from onCreateView. When a network is present, it hides the message and
     * registers the query worker with the bus, which later answers through onMessage. Otherwise it
     * shows the connection message and hides the spinner; no retry is scheduled here.
     */
    private void updateConnectionState(Context context) throws InterruptedException {
        if (isNetworkAvailable(context)) {
            connectionText.setVisibility(View.GONE);
            onConnected();
        } else {
            connectionText.setVisibility(View.VISIBLE);
            connectionText.setText(R.string.connection_issue);
            loadingBar.setVisibility(View.GONE);
        }
    }

    /**
     * Reached after the permission dialog with code 1000. It re-checks the permissions instead of
     * reading the grant results. When they are granted, it exports shareUri without the toasts
     * that saveToGallery shows. When they are denied and the rationale flag is true, the request
     * is shown again. When the flag is false, as after the user chose not to be asked again, a
     * dialog offers to open the app settings.
     */
    private void handleStoragePermission() {
        if (hasStoragePermissions()) {
            exportToGallery(shareUri);
        } else {
            if (shouldShowPermissionRationale()) {
                requestPermissions(permissions, 1000);
            } else {
                // Send the user to the app settings to grant the permissions
                new AlertDialog.Builder(getContext())
                        .setTitle(getString(R.string.permissions))
                        .setMessage(getString(R.string.enable_permissions))
                        .setPositiveButton(getString(R.string.app_details), (dialogInterface, i) -> {
                            openAppSettings();
                        }).show();
            }

        }
    }

    /**
     * Every listed permission must be granted; the first missing one makes it return false.
     */
    private boolean hasStoragePermissions() {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(requireContext(), permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }

        return true;
    }

    /**
     * Check if the user is connected. Requires "android.permission.ACCESS_NETWORK_STATE"
     *
     * @param ctx the application context
     * @return true if the user is connected, false otherwise
     */
    private static boolean isNetworkAvailable(Context ctx) {
        // Any active network counts, whatever its connection state, because only the presence of
        // NetworkInfo is checked.
        ConnectivityManager connMgr = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        return networkInfo != null;
    }


    /**
     * Copies the two bundled raw sample videos, with thumbnails, into the app's external files
     * directory and adds them to the local list. Their recorder- names let reloadLocalVideos find
     * them again on later scans.
     */
    private void loadBundledVideos() {

        // This is the directory reloadLocalVideos scans first when external storage is mounted.
        File dstDir = requireContext().getExternalFilesDir(null);

        // Bundled raw video resources
        Uri resourcePath1 = Uri.parse("android.resource://" + AuthUI.getApplicationContext().getPackageName() + "/" + R.raw.sample_video_1);
        Uri resourcePath2 = Uri.parse("android.resource://" + AuthUI.getApplicationContext().getPackageName() + "/" + R.raw.sample_video_2);

        Pair<File, File> extractedFiles1 = extractVideoAndThumbnail(requireContext(), resourcePath1, dstDir);
        Pair<File, File> extractedFiles2 = extractVideoAndThumbnail(requireContext(), resourcePath2, dstDir);

        VideoFile file;

        file = VideoFile.create(extractedFiles1.first, extractedFiles1.second);

        localAdapter.addItem(file);

        file = VideoFile.create(extractedFiles2.first, extractedFiles2.second);

        localAdapter.addItem(file);

        localEmptyText.setVisibility(View.GONE);

    }

    /**
     * Rebuilds localAdapter.items from the files in app storage, using the external files
     * directory when storage is mounted and that directory is available, and internal files
     * otherwise. Each file name is split at dots. A name with a single extension and a stem
     * starting with recorder- is kept; jpg files become thumbnails keyed by stem, and any other
     * file is deleted. Videos without a matching thumbnail, or that MediaMetadataRetriever cannot
     * open, are deleted too. Unreadable videos with "custom" in the stem are skipped but kept on
     * disk.
     */
    private void reloadLocalVideos() {


        File dir = null;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            dir = requireContext().getExternalFilesDir(null);
            if (dir == null) {
                Toast.makeText(requireContext(), "External Storage unavailable. Trying internal one...", Toast.LENGTH_SHORT).show();
                dir = requireContext().getFilesDir();
            }
        } else {
            dir = requireContext().getFilesDir();
            Toast.makeText(requireContext(), "External Storage unavailable. Trying internal one...", Toast.LENGTH_SHORT).show();
        }

        // Every entry in this directory passes through the filter below, so any other file placed
        // here is removed by the next scan.
        File[] list = dir.listFiles();

        ArrayList<File> videoFiles = new ArrayList<>();
        Map<String, File> thumbnailMap = new HashMap<>();

        for (File file : list) {

            Log.d("debug", file.getAbsolutePath());

            // Examples: "recorder-42.mp4" gives ["recorder-42", "mp4"] and is kept as a video, and
            // "recorder-42.jpg" becomes the thumbnail for that stem. "notes.txt" fails the prefix
            // test and "recorder-1.tar.gz" has three parts, so both are deleted.
            String[] parts = file.getName().split("\\.");

            // Only recorder files are allowed.
            if (parts.length != 2 || !parts[0].startsWith("recorder-")) {
                file.delete();
                Log.d("debug_crash", file.getAbsolutePath());
                continue;
            }

            // Any extension other than jpg is treated as a video; the retriever check below
            // decides whether it is usable.
            if (parts[1].equals("jpg")) {
                thumbnailMap.put(parts[0], file);
            } else {
                try {
                    videoFiles.add(file);
                } catch (IllegalArgumentException ex) {
                    Log.e("debug", String.format("Unsupported video file: %s", file.getName()));
                }
            }

        }


        for (File vFile : videoFiles) {

            VideoFile file;

            String[] parts = vFile.getName().split("\\.");
            // The stem without its extension is the pairing key, so "recorder-42_custom.mp4" looks
            // up "recorder-42_custom".
            File thumb = thumbnailMap.get(parts[0]);

            if (thumb == null) {
                Log.e("debug", String.format("Video file is missing thumbnail: %s", vFile.getName()));
                boolean deleted = vFile.delete();
                if (!deleted) {
                    Log.e("debug", "Video file could not be deleted.");
                }
                continue;
            } else {
                file = VideoFile.create(vFile, thumb);
            }

            // The retriever only tests that the file opens; none of its data is read.
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            try {
                retriever.setDataSource(file.getVideoFile().getAbsolutePath());
                // Items are added straight to the list without notifying; one full refresh follows
                // after sorting.
                localAdapter.items.add(file);

            } catch (Exception e) {

                e.printStackTrace();

                // onActivityResult names its transcoded videos with a _custom stem, and such files
                // are kept on disk here even when they cannot be opened.
                if (!parts[0].contains("custom")) {
                    file.deleteFiles();
                }

            } finally {
                // release is declared to throw IOException, so it is wrapped, and a failure to
                // release is ignored.
                try { retriever.release(); } catch (IOException ignored) { }
            }
        }

        if (!localAdapter.items.isEmpty()) {
            // The order comes from VideoFile's natural ordering.
            Collections.sort(localAdapter.items);
            localAdapter.notifyDataSetChanged();
            localEmptyText.setVisibility(View.GONE);
        } else {
            localEmptyText.setVisibility(View.VISIBLE);
        }


    }

    /**
     * The worker gets the bus as its listener before being queued, so its results travel back
     * through the bus to onMessage.
     */
    private void registerBus() {
        uploader.setListener(eventBus);
        eventBus.enqueue(uploader);
    }

    /**
     * True when any one of the permissions warrants a rationale.
     */
    private boolean shouldShowPermissionRationale() {
        for (String perm : permissions) {
            if (shouldShowRequestPermissionRationale(perm))
                return true;
        }

        return false;
    }

    /**
     * Always returns true, so callers upload right after calling it whether or not an ad is shown.
     * A loaded ad is shown and ad_count goes up by one. An ad that is neither loaded nor loading
     * gets a new load request, and this upload proceeds without an ad.
     */
    private boolean showInterstitialAd() {
        // With interstitials off, interstitialAd is null and the upload goes on without an ad.
        if (interstitialAd == null) {
            return true;
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();

            SharedPreferences.Editor editor = prefs.edit();
            // ad_count counts shown interstitials across launches. onUserEarnedReward resets it to
            // 0, and startUpload compares it with rewardAdsNum. With the default threshold of 1,
            // two shown interstitials give 2 > 1, so the next upload is offered through a rewarded
            // ad.
            editor.putInt("ad_count", prefs.getInt("ad_count", 0) + 1);
            editor.apply();

        } else {
            if (!interstitialAd.isLoading() && !interstitialAd.isLoaded()) {
                AdRequest adRequest = new AdRequest.Builder().build();
                Log.d("ad_debug", "Retry to load ad...");
                interstitialAd.loadAd(adRequest);
            }
        }
        return true;
    }

    /**
     * Opens this app's details screen in the system settings. NO_HISTORY keeps that screen off the
     * back stack. The request code 1000 is not handled by onActivityResult, whose switch covers
     * only 10 and 20, so nothing runs when the user returns.
     */
    private void openAppSettings() {
        Intent intent = new Intent();
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.parse("package:" + requireContext().getPackageName());
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivityForResult(intent, 1000);
    }

    /**
     * Copies the selected video to the external cache with a fresh thumbnail and hands the copy to
     * the repository. Share mode uploads at once, with no ad or queue check. A normal upload needs
     * queue position 0, or an error dialog appears. Premium users upload directly. For others, the
     * ad settings choose between an upload with no ad, an interstitial, or a rewarded ad that must
     * be watched before the upload starts. skipQueue only forces the rewarded path.
     */
    private void startUpload(boolean isShareMode, boolean skipQueue) {


        Pair<File, File> extractedFiles = extractVideoAndThumbnail(requireContext(), Uri.parse(selectedVideo.getVideoFile().toURI().toString()), null);
        if (extractedFiles == null) {
            Snackbar.make(requireView(), getString(R.string.upload_issue), Snackbar.LENGTH_SHORT).show();
            return;
        }

        if (isShareMode) {
            repository.startUpload(
                    VideoFile.create(extractedFiles.first, extractedFiles.second),
                    null,
                    false,
                    true,
                    false,
                    false,
                    null,
                    false,
                    false);

        } else {
            // Any nonzero position leads to the queue error dialog below instead.
            if (repository.getQueuePosition() == 0) {
                if (!premiumUser) {
                    int adCount = prefs.getInt("ad_count", 0);
                    Log.d("ad_counter", String.valueOf(adCount));

                    if (adsActive) {

                        // The comparison is strictly greater: with rewardAdsNum 1, an ad_count of
                        // 1 keeps interstitials and an ad_count of 2 switches to the rewarded
                        // path.
                        if (adCount > rewardAdsNum && rewardedAds)
                            replaceAds = true;

                        // replaceAds starts from the "replace_ads" preference, true by default, so
                        // the first upload in a fragment instance takes the rewarded path. It is
                        // cleared here, so later uploads need the counter or skipQueue to come
                        // back. With rewarded ads off, rewardedAd is null and the interstitial
                        // path below is taken.
                        if (rewardedAd != null && (replaceAds | skipQueue)) {
                            replaceAds = false;
                            Log.d("debug", "loading rewarded ad");
                            // A loaded ad is shown, and the upload happens only inside
                            // onUserEarnedReward. Closing the ad early, or a failure to show it,
                            // uploads nothing.
                            if (rewardedAd.isLoaded()) {
                                Log.d("debug", "loaded rewarded ad");
                                RewardedAdCallback adCallback = new RewardedAdCallback() {
                                    @Override
                                    public void onRewardedAdOpened() {
                                        // Ad opened.
                                    }

                                    // A fresh ad is loaded after each close, because a rewarded ad
                                    // object can be shown only once.
                                    @Override
                                    public void onRewardedAdClosed() {
                                        // Ad closed.
                                        rewardedAd = createRewardedAd();
                                    }

                                    @Override
                                    public void onUserEarnedReward(RewardItem reward) {

                                        // User earned reward.
                                        SharedPreferences.Editor editor = prefs.edit();
                                        // Earning a reward clears the interstitial count, so the
                                        // rewarded path comes back only after more than
                                        // rewardAdsNum further interstitials, or through
                                        // skipQueue.
                                        editor.putInt("ad_count", 0);
                                        editor.apply();

                                        repository.uploadFilesIfUnderLimit(
                                                VideoFile.create(extractedFiles.first, extractedFiles.second),
                                                selectedImage,
                                                selectedImage.custom,
                                                false,
                                                false,
                                                false,
                                                false,
                                                false);
                                    }

                                    @Override
                                    public void onRewardedAdFailedToShow(AdError adError) {
                                        // Ad failed to display
                                        String message = String.format("domain: %s, code: %d, message: %s",
                                                adError.getDomain(), adError.getCode(), adError.getMessage());
                                        Toast.makeText(requireContext(), "onAdFailedToLoad() with error: " + message, Toast.LENGTH_SHORT).show();
                                    }
                                };
                                rewardedAd.show(requireActivity(), adCallback);
                            } else {
                                // When the ad is not loaded yet, a new load is started for next
                                // time and this upload falls back to the interstitial path.
                                // replaceAds is already cleared.
                                rewardedAd = createRewardedAd();
                                if (showInterstitialAd())
                                    repository.uploadFilesIfUnderLimit(
                                            VideoFile.create(extractedFiles.first, extractedFiles.second),
                                            selectedImage,
                                            selectedImage.custom,
                                            false,
                                            false,
                                            false,
                                            false,
                                            false);
                            }

                        } else {
                            if (showInterstitialAd())
                                repository.uploadFilesIfUnderLimit(
                                        VideoFile.create(extractedFiles.first, extractedFiles.second),
                                        selectedImage,
                                        selectedImage.custom,
                                        false,
                                        false,
                                        false,
                                        false,
                                        false);
                        }


                    } else {
                        // With ads switched off in preferences, the upload starts without any ad.
                        repository.uploadFilesIfUnderLimit(
                                VideoFile.create(extractedFiles.first, extractedFiles.second),
                                selectedImage,
                                selectedImage.custom,
                                false,
                                false,
                                false,
                                false,
                                false);
                    }


                } else {
                    // Premium users bypass all ad logic and use the repository's other upload
                    // method, passing null where the free paths pass false.
                    repository.uploadSelectedFiles(
                            VideoFile.create(extractedFiles.first, extractedFiles.second),
                            selectedImage,
                            selectedImage.custom,
                            false,
                            false,
                            false,
                            null,
                            false,
                            false);
                }

            } else {
                // Non-cancelable dialog with only an OK button; no upload is started.
                new MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setTitle(getString(R.string.error))
                        .setMessage(getString(R.string.queue_error))
                        .setNeutralButton(getString(R.string.ok), null)
                        .show();
            }
        }

    }

    /**
     * Acts only while the fragment is attached to an activity. It records the selection both in
     * MainActivity and here, tints the upload button green, adds the video to the local list and
     * scrolls to the start. hasSelection keeps the green tint across view rebuilds.
     */
    void selectVideo(VideoFile file) {
        if (isAdded() && getActivity() != null) {
            hasSelection = true;

            ((MainActivity) getActivity()).setRecordedVideo(file);

            selectedVideo = file;
            uploadButton.setBackgroundTintList(ColorStateList
                    .valueOf(getResources().getColor(R.color.green_200)));

            localAdapter.addItem(file);
            resultsRecycler.smoothScrollToPosition(0);
            localEmptyText.setVisibility(View.GONE);
        }
    }

    @Override
    public void onMessage(Message message) {
        // Messages from MessageBus are handed to the main thread. Before onCreateView creates
        // resultsHandler, they are dropped.
        if (resultsHandler != null) {
            // The message is queued on the main looper, so ResultsHandler's list and view updates
            // run there even when the bus calls from another thread.
            resultsHandler.sendMessage(message);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 20 comes from the choose button's picker.
        switch (requestCode) {
            case 10:
                if (resultCode == Activity.RESULT_OK) {
                    Uri imageUri = data.getData();
                    break;
                }
                break;

            case 20:
                // The picked video is copied to the cache, a thumbnail is written to app storage,
                // and the copy is transcoded into app storage under a _custom name. Only on
                // completion is it added to the list and selected. Any exception before
                // transcoding starts, including a null pair from the copy, ends in the failure
                // Snackbar at the bottom.
                if (resultCode == Activity.RESULT_OK) {
                    Uri selectedVideoUri = data.getData();


                    try {

                        Pair<File, File> extractedFiles = extractVideoAndThumbnail(requireContext(), selectedVideoUri, null);

                        int destinationRandom = (int) (Math.random() * Integer.MAX_VALUE);
                        // Example: a draw of 7 gives recorder-7_custom.mp4 and
                        // recorder-7_custom.jpg. reloadLocalVideos accepts these as a pair and
                        // keeps them even if the video cannot be opened.
                        String fileName = "recorder-" + Integer.toString(destinationRandom) + "_custom";
                        String thumbName = "recorder-" + Integer.toString(destinationRandom) + "_custom.jpg";

                        FileOutputStream fOut = null;

                        // This is the external files directory that reloadLocalVideos scans,
                        // unlike the cache copy, which is deleted after a successful transcode.
                        File dstDir = getContext().getExternalFilesDir(null);

                        transcodedVideo = new File(dstDir, fileName + ".mp4");
                        transcodedThumb = new File(dstDir, thumbName);

                        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                        retriever.setDataSource(extractedFiles.first.getAbsolutePath());
                        // Unlike the full-size thumbnail from extractVideoAndThumbnail, this frame
                        // goes through BitmapUtils.fitBitmapToSize with 256 and 256 before it is
                        // saved.
                        Bitmap bitmap = BitmapUtils.fitBitmapToSize(retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC), 256, 256);
                        retriever.release();

                        try {
                            fOut = new FileOutputStream(transcodedThumb);
                        } catch (FileNotFoundException ex) {
                            ex.printStackTrace();
                        }

                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
                        fOut.close();

                        // Transcode the picked video into the app storage.
                        progressDialog = new ProgressDialog(requireContext());
                        progressDialog.setTitle(getString(R.string.video_encoding));
                        progressDialog.setCanceledOnTouchOutside(false);
                        progressDialog.setCancelable(false);
                        progressDialog.show();
                        // The message is set after show, and onTranscodeProgress replaces it as
                        // the work goes on.
                        progressDialog.setMessage(getString(R.string.video_encoding_msg));

                        // Transcoding with the 720x1280 video strategy continues after transcode()
                        // returns; the listener callbacks below report progress and the outcome.
                        Transcoder.into(transcodedVideo.getAbsolutePath())
                                .setVideoTrackStrategy(DefaultVideoStrategies.for720x1280())
                                .addDataSource(extractedFiles.first.getAbsolutePath())
                                .setListener(new TranscoderListener() {
                                    @Override
                                    public void onTranscodeCompleted(int outputState) {

                                        // On success the temporary cache copies are deleted. The
                                        // new pair is wrapped as a VideoFile, added to the list,
                                        // and made the selection both here and in MainActivity.
                                        if (progressDialog.isShowing()) {
                                            progressDialog.setMessage(getString(R.string.video_encoded));
                                            progressDialog.dismiss();
                                        }

                                        if (getView() != null) {
                                            Snackbar.make(getView(),
                                                    getString(R.string.video_encoded),
                                                    Snackbar.LENGTH_SHORT).show();
                                        }

                                        File file = new File(extractedFiles.first.getAbsolutePath());
                                        file.delete();
                                        file = new File(extractedFiles.second.getAbsolutePath());
                                        file.delete();

                                        Log.d("debug_transcode_complet", transcodedVideo.getAbsolutePath());
                                        VideoFile videoFile = VideoFile.create(transcodedVideo, transcodedThumb);

                                        localAdapter.addItem(videoFile);
                                        localEmptyText.setVisibility(View.GONE);
                                        selectedVideo = videoFile;
                                        ((MainActivity) requireActivity()).setRecordedVideo(videoFile);

                                    }

                                    @Override
                                    public void onTranscodeCanceled() {
                                        // Cancel and failure only close the dialog and show a
                                        // message; no item is added.
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        if (getView() != null) {
                                            Snackbar.make(getView(),
                                                    getString(R.string.video_encoding_canceled),
                                                    Snackbar.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onTranscodeFailed(Throwable throwable) {
                                        if (progressDialog.isShowing()) {
                                            progressDialog.dismiss();
                                        }

                                        if (getView() != null) {
                                            Snackbar.make(getView(),
                                                    getString(R.string.video_encoding_failed),
                                                    Snackbar.LENGTH_SHORT).show();
                                        }
                                    }

                                    @Override
                                    public void onTranscodeProgress(double v) {
                                        // v runs from 0 to 1 and is truncated to a whole percent,
                                        // so 0.437 shows as 43%.
                                        progressDialog.setMessage(getString(R.string.progress) + (int) (v * 100) + "%");
                                    }
                                }).transcode();

                    } catch (Exception ex) {
                        Snackbar.make(requireView(), getString(R.string.video_encoding_failed), Snackbar.LENGTH_SHORT).show();
                    }
                }
                break;
        }

    }

    /**
     * Called before onCreateView. The host context must implement VideoSelectionListener, or
     * attaching fails with a RuntimeException.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        mediaManager = PostRepository.getInstance(context);

        if (context instanceof VideoSelectionListener) {
            listener = (VideoSelectionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnListFragmentInteractionListener");
        }
    }

    /**
     * Builds the view and all state in a fixed order: the tutorial dialog, the query worker, local
     * files, both lists, the results handler and bus registration, the connection check, the
     * repository and ad settings, the button handlers, the first-run samples, and finally the ads.
     * The order matters wherever a step uses fields set by an earlier one; for example,
     * reloadLocalVideos needs localAdapter and localEmptyText.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        localAdapter = new LocalVideoAdapter(requireContext());


        View main = inflater.inflate(R.layout.fragment_video_recorder_results, container, false);

        prefs = requireActivity().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        final int defaultTutorialState = getResources().getInteger(R.integer.saved_tutorial_state_default_key);
        int tutorialState = prefs.getInt(getString(R.string.saved_tutorial_state), defaultTutorialState);
        // State 0 shows the tutorial on every view creation. Only the "don't show" button stores
        // 1; OK just dismisses.
        if (tutorialState == 0) {
            new MaterialDialog.Builder(getActivity())
                    .setTitle(getString(R.string.title_imitation))
                    .setMessage(getString(R.string.tut_08))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.dont_show), R.drawable.ic_done, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
                            // The getActivity check skips the save when the fragment has already
                            // left its activity.
                            if (getActivity() != null) {
                                SharedPreferences.Editor editor = prefs.edit();
                                editor.putInt(getString(R.string.saved_tutorial_state), 1);
                                editor.apply();
                                dialog.dismiss();
                            }
                        }
                    })
                    .setNegativeButton(getString(R.string.ok), R.drawable.ic_close, new AbstractDialog.OnClickListener() {
                        @Override
                        public void onClick(dev.shreyaspatil.MaterialDialog.interfaces.DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .setAnimation("data_1.json")
                    .build()
                    .show();
        }

        // Empty when no user id has been stored.
        userId = prefs.getString("user_id", "");

        uploader = new QueryWorker(getContext(), userId);

        connectionText = main.findViewById(R.id.txt_uploaded_content);

        localEmptyText = main.findViewById(R.id.txt_local_content);

        // Runs before the recycler is attached to localAdapter, so the adapter already holds the
        // items when it is attached.
        reloadLocalVideos();

        loadingBar = main.findViewById(R.id.progress_circular);

        resultsRecycler = main.findViewById(R.id.recycler_view);
        resultsRecycler.setAdapter(localAdapter);

        // Each list is a horizontal grid with two rows.
        RecyclerView.LayoutManager galleryLayout = new GridLayoutManager(requireContext(), 2, RecyclerView.HORIZONTAL, false);
        resultsRecycler.setLayoutManager(galleryLayout);

        mainRecycler = main.findViewById(R.id.recyclerView);

        RecyclerView.LayoutManager layoutManager = new GridLayoutManager(requireContext(), 2, RecyclerView.HORIZONTAL, false);
        mainRecycler.setLayoutManager(layoutManager);

        // Must match the two spans of mainRecycler's grid so the decoration spaces rows and
        // columns correctly. The 8 dp are converted to pixels for the current density.
        int spanCount = 2;

        int spacing = ImageUtils.dpToPx(requireActivity(), 8);

        SpacingItemDecoration spacingDecoration = new SpacingItemDecoration(spanCount, spacing, true);
        mainRecycler.addItemDecoration(spacingDecoration);

        // Created on the main thread here, so it posts the status poll to the main looper.
        mainHandler = new Handler();

        lastStatus = "Init";

        videoAdapter = new SubListAdapter(true);
        videoAdapter.setListener(new SubListAdapter.VideoItemListener() {

            @Override
            public void onIconClick(VideoItem video) {

                // Deleting asks for confirmation first, then removes the item from the repository
                // by query id and video id and drops it from the list.
                new MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setTitle(R.string.are_you_sure)
                        .setMessage(R.string.delete_video_file)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                mediaManager.removeVideo(video.getQueryId(), video.getVideoId());
                                videoAdapter.removeItem(video);
                            }
                        })
                        .setNegativeButton(R.string.cancel, null)
                        .show();

            }

            @Override
            public void onItemOpen(String url) {

                // Opens the uploaded result by URL after telling the host listener. The activity
                // starts MediaActivity with request code 200, so the result goes to the activity
                // rather than to this fragment.
                Intent intent = new Intent(requireContext(), MediaActivity.class);
                MediaActivityParams params = MediaActivityParams.builderWithTheme(requireContext())
                        .setVideoFileUri(url)
                        .setProcessed(true)
                        .build();

                intent.putExtra("params_1", params);

                listener.onItemOpen(url);

                requireActivity().startActivityForResult(intent, 200);

            }

            // Rating is not handled here; both rate callbacks return false.
            @Override
            public boolean onRateDown(VideoItem video, int index) {
                return false;
            }

            @Override
            public boolean onRateUp(VideoItem video, int index) {
                return false;
            }

        });

        mainRecycler.setAdapter(videoAdapter);

        // Created only after videoAdapter, loadingBar and connectionText exist, since it captures
        // them.
        resultsHandler = new ResultsHandler(Looper.getMainLooper(), videoAdapter, loadingBar, connectionText);

        eventBus = MessageBus.getInstance();

        // The bus listener is set before updateConnectionState queues the worker, so the worker's
        // first result already has a receiver.
        eventBus.setListener(this);

        try {
            updateConnectionState(getContext());
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        localAdapter.setOnSaveClickListener(new LocalVideoAdapter.OnItemActionListener() {
            @Override
            public void onAction(View view, VideoFile item) {
                // The authority string must match a FileProvider declared for this app. The
                // resulting content URI is kept in shareUri for saveToGallery and for a later
                // permission result.
                shareUri = FileProvider.getUriForFile(requireView().getContext(), "com.selmevia.fakeme.lite.demo.provider", item.getVideoFile());

                saveToGallery(view);
            }
        });

        repository = PostRepository.getInstance(getActivity());

        // Hands localAdapter and the context to the repository for downloads.
        repository.setDownloadCallback(localAdapter, getContext());

        // ========== ADS ========

        premiumUser = repository.isPremium();
        // Defaults apply when a key is missing: ads on, 21 s and 41 s limits, one max ad, no
        // reset, a rewarded threshold of 1, both ad types on, the skip button shown, and the
        // rewarded path taken on the first upload.
        adsActive = prefs.getBoolean("ads_active", true);
        freeMaxDuration = prefs.getInt("max_video_duration_free", 21000);
        premiumMaxDuration = prefs.getInt("max_video_duration_premium", 41000);
        maxAds = prefs.getInt("max_ads", 1);
        resetAds = prefs.getInt("reset_ads", 0);
        rewardAdsNum = prefs.getInt("reward_ads_num", 1);
        interAds = prefs.getBoolean("inter_ads", true);
        rewardedAds = prefs.getBoolean("rewarded_ads", true);
        skipButton = prefs.getBoolean("skip_button", false);
        replaceAds = prefs.getBoolean("replace_ads", true);

        uploadButton = main.findViewById(R.id.upload_video);

        // A selection made before the view was rebuilt keeps its green tint.
        if (hasSelection) {
            uploadButton.setBackgroundTintList(ColorStateList
                    .valueOf(getResources().getColor(R.color.green_200)));
        }

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The selection is read from MainActivity on each tap and overwrites the fields,
                // so choices made on other screens take effect here.
                selectedImage = ((MainActivity) requireActivity()).getSelectedImage();
                selectedVideo = ((MainActivity) requireActivity()).getRecordedVideo();

                // Checks run in this order: both missing, video missing, video file deleted, image
                // missing. An image with a null definition passes them all but leads to no dialog
                // and no message.
                if (selectedVideo == null && selectedImage == null) {

                    Snackbar.make(v, getString(R.string.select_video_and_image_please), Snackbar.LENGTH_SHORT).show();

                } else if (selectedVideo == null) {

                    Snackbar.make(v, getString(R.string.select_video_please), Snackbar.LENGTH_SHORT).show();

                } else if (!selectedVideo.getVideoFile().exists()) {

                    Snackbar.make(v, getString(R.string.select_video_please), Snackbar.LENGTH_SHORT).show();

                } else if (selectedImage == null) {

                    Snackbar.make(v, getString(R.string.select_image_please), Snackbar.LENGTH_SHORT).show();

                } else if (selectedImage.definition != null) {

                    // Terms text with TOS and privacy links for non-premium users; it becomes a
                    // Spanned only when that dialog is shown.
                    String tosMessage = getString(R.string.agree_tos_no_premium_1)
                            + " <a href=\"http://www.vendor.example/tos\">TOS</a> "
                            + getString(R.string.and)
                            + " <a href=\"http://www.vendor.example/privacy\">Privacy Policy</a>.";


                    MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                    retriever.setDataSource(getContext(), Uri.fromFile(selectedVideo.getVideoFile()));
                    // The duration comes back as text in milliseconds. A null or non-numeric value
                    // makes parseLong throw NumberFormatException, which ends the tap with the
                    // duration message.
                    String timeString = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                    try { retriever.release(); } catch (IOException ignored) { }
                    long timeInMilliSec;
                    try {
                        timeInMilliSec = Long.parseLong(timeString);
                    } catch (NumberFormatException ex) {
                        Snackbar.make(v, getString(R.string.video_duration_issue), Snackbar.LENGTH_SHORT).show();
                        return;
                    }

                    // Worked cases: a premium user at 30000 ms gets the premium dialog without a
                    // skip button. A free user at 25000 ms is refused, with 21 in the message. A
                    // free user at 15000 ms gets the terms dialog with the skip option.
                    if (premiumUser && timeInMilliSec < premiumMaxDuration) {

                        Spanned premiumMessage = Html.fromHtml(getString(R.string.agree_tos_premium) + " <a href=\"http://www.vendor.example/tos\">TOS</a> " + getString(R.string.and) + " <a href=\"http://www.vendor.example/privacy\">Privacy Policy</a>.");

                        MaterialAlertDialogBuilder tosBuilder = new MaterialAlertDialogBuilder(main.getContext(), R.style.AlertDialogTheme);
                        tosBuilder.setTitle(getString(R.string.upload_video));
                        tosBuilder.setMessage(premiumMessage);
                        tosBuilder.setCancelable(false);
                        tosBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                startUpload(false, false);
                            }
                        });
                        tosBuilder.setNegativeButton(getString(R.string.cancel), null);
                        androidx.appcompat.app.AlertDialog tosDialog = tosBuilder.create();

                        tosDialog.show();

                        TextView messageView = tosDialog.findViewById(android.R.id.message);
                        // The message view exists only once the dialog is shown, so the links are
                        // made clickable after show.
                        messageView.setMovementMethod(LinkMovementMethod.getInstance());

                    } else {

                        if (timeInMilliSec > freeMaxDuration && !premiumUser) {

                            Snackbar.make(v, getString(R.string.exceeded_video_duration)
                                    + Integer.toString(freeMaxDuration / 1000) + getString(R.string.get_pro), Snackbar.LENGTH_SHORT).show();

                        } else if (timeInMilliSec > premiumMaxDuration && premiumUser) {

                            Snackbar.make(v, getString(R.string.exceeded_video_duration)
                                    + Integer.toString(premiumMaxDuration / 1000) + getString(R.string.seconds), Snackbar.LENGTH_SHORT).show();

                        } else {
                            Spanned tosSpanned = Html.fromHtml(tosMessage);

                            MaterialAlertDialogBuilder tosBuilder = new MaterialAlertDialogBuilder(main.getContext(), R.style.AlertDialogTheme);
                            tosBuilder.setTitle(getString(R.string.upload_video));
                            tosBuilder.setMessage(tosSpanned);
                            tosBuilder.setCancelable(false);
                            tosBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startUpload(false, false);
                                }
                            });
                            tosBuilder.setNegativeButton(getString(R.string.cancel), null);
                            // The skip button is shown while skip_button is false. It starts the
                            // upload with skipQueue set, which takes the rewarded-ad path whenever
                            // a rewarded ad exists.
                            if (!skipButton) {
                                tosBuilder.setNeutralButton(getString(R.string.skip_queue), (dialog, which) -> startUpload(false, true));
                            }
                            androidx.appcompat.app.AlertDialog tosDialog = tosBuilder.create();

                            tosDialog.show();

                            Button neutralButton = tosDialog.getButton(AlertDialog.BUTTON_NEUTRAL);
                            // Shrinks the neutral button's text to 12 sp.
                            neutralButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);

                            TextView messageView = tosDialog.findViewById(android.R.id.message);
                            messageView.setMovementMethod(LinkMovementMethod.getInstance());

                        }
                    }
                }
            }
        });

        MaterialButton deleteButton = main.findViewById(R.id.delete_all);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Confirming resets this fragment's list, selection and button tint; what happens
                // to the files is up to clearAll.
                new MaterialAlertDialogBuilder(requireContext(), R.style.AlertDialogTheme)
                        .setCancelable(false)
                        .setTitle(getString(R.string.are_you_sure))
                        .setMessage(getString(R.string.delete_all_video_files))
                        .setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                selectedVideo = null;
                                localAdapter.clearAll();
                                localEmptyText.setVisibility(View.VISIBLE);
                                uploadButton.setBackgroundTintList(ColorStateList
                                        .valueOf(getResources().getColor(R.color.blue_800)));


                            }
                        })
                        .setNegativeButton(getString(R.string.cancel), null)
                        .show();


            }
        });

        // Sharing needs only an existing video, with no image or duration check, and calls
        // startUpload in share mode.
        FloatingActionButton shareButton = main.findViewById(R.id.upload_share_video);
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedVideo = ((MainActivity) requireActivity()).getRecordedVideo();
                if (selectedVideo == null) {
                    Snackbar.make(v, getString(R.string.select_original_content), Snackbar.LENGTH_SHORT).show();
                } else if (!selectedVideo.getVideoFile().exists()) {
                    Snackbar.make(v, getString(R.string.select_original_content), Snackbar.LENGTH_SHORT).show();
                } else {
                    Spanned sharedMessage = Html.fromHtml(getString(R.string.agree_tos_share)
                            + " <a href=\"http://www.vendor.example/tos\">TOS</a> "
                            + getString(R.string.and) + " <a href=\"http://www.vendor.example/privacy\">Privacy Policy</a>.");
                    MaterialAlertDialogBuilder sharedBuilder = new MaterialAlertDialogBuilder(main.getContext(), R.style.AlertDialogTheme);
                    sharedBuilder.setTitle(getString(R.string.are_you_sure));
                    sharedBuilder.setMessage(sharedMessage);
                    sharedBuilder.setCancelable(false);
                    sharedBuilder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startUpload(true, false);
                        }
                    });
                    sharedBuilder.setNegativeButton(getString(R.string.cancel), null);
                    androidx.appcompat.app.AlertDialog sharedDialog = sharedBuilder.create();

                    sharedDialog.show();

                    TextView messageView = sharedDialog.findViewById(android.R.id.message);
                    messageView.setMovementMethod(LinkMovementMethod.getInstance());
                }

            }
        });

        // Tapping a local item selects it, tells the host, and opens MediaActivity for that file
        // with request code 250 through the activity.
        localAdapter.setOnItemClickListener(new LocalVideoAdapter.OnItemActionListener() {

            @Override
            public void onAction(View view, VideoFile item) {

                selectedVideo = item;

                listener.onVideoSelected(item);

                Intent intent = new Intent(requireContext(), MediaActivity.class);
                MediaActivityParams params = MediaActivityParams.builderWithTheme(requireContext())
                        .setVideoFile(item.getVideoFile())
                        .setProcessed(true)
                        .build();

                intent.putExtra("params_1", params);

                Snackbar.make(view, selectedVideo.getVideoFile().getName() + getString(R.string.video_selected), Snackbar.LENGTH_SHORT).show();

                requireActivity().startActivityForResult(intent, 250);

            }

        });

        MaterialButton chooseButton = main.findViewById(R.id.choose_video);
        chooseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // setAction replaces ACTION_PICK with ACTION_GET_CONTENT, so the chooser lists
                // apps that can return any video. The result arrives in onActivityResult with code
                // 20.
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("video/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), 20);
            }
        });

        // tutorialState 0 marks the first run, so the bundled samples are copied in, once: the
        // tutorial's OK keeps state 0, so "bundled_videos" records the copy. Pressing the "don't
        // show" button stores 1.
        if (tutorialState == 0 && !prefs.getBoolean("bundled_videos", false)) {
            // Runs after both adapters and localEmptyText are set up, since loadBundledVideos adds
            // to localAdapter and hides the empty text.
            loadBundledVideos();
            prefs.edit().putBoolean("bundled_videos", true).apply();
        }

        // Ads load only for non-premium users with ads on. The non-short-circuit & gives the same
        // result as && for these booleans.
        if (adsActive & !premiumUser) {

            if (interAds) {
                // Loading starts as soon as the view is created so an ad may be ready by the first
                // upload, and every close requests the next one.
                interstitialAd = new InterstitialAd(requireContext());
                interstitialAd.setAdUnitId("YOUR_INTERSTITIAL_AD_UNIT_ID");
                interstitialAd.loadAd(new AdRequest.Builder().build());
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        String message = String.format("domain: %s, code: %d, message: %s",
                                loadAdError.getDomain(), loadAdError.getCode(), loadAdError.getMessage());

                    }

                    @Override
                    public void onAdClosed() {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        interstitialAd.loadAd(adRequest);
                    }
                });
            }

            if (rewardedAds) {
                Log.d("debug", "loading rewarded ad_1");
                // The first rewarded ad is built here with a callback that ignores load failures.
                // Replacements come from createRewardedAd, which shows a toast when loading fails.
                rewardedAd = new RewardedAd(requireContext(), "YOUR_REWARDED_AD_UNIT_ID");
                RewardedAdLoadCallback adLoadCallback = new RewardedAdLoadCallback() {
                    @Override
                    public void onRewardedAdLoaded() {
                        // Ad successfully loaded.
                    }

                    @Override
                    public void onRewardedAdFailedToLoad(LoadAdError loadAdError) {
                        // Ad failed to load.
                    }
                };
                rewardedAd.loadAd(new AdRequest.Builder().build(), adLoadCallback);
            }
        }


        return main;
    }



    @Override
    public void onDetach() {

        super.onDetach();
        // Cleared so the detached activity is no longer referenced; the item callbacks in
        // onCreateView use this field.
        listener = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("test", "onPause");

        // Stops the status poll and the queue listener; onResume starts both again.
        paused = true;
        // Removing all callbacks cancels the pending poll, and paused stops a run already under
        // way from posting again.
        mainHandler.removeCallbacksAndMessages(null);
        // Reset so that the first poll after a resume shows the current status again whenever it
        // differs from "Init".
        lastStatus = "Init";
        repository.stopQueueListener();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {

        // Only code 1000 is handled. grantResults is ignored, and handleStoragePermission checks
        // the permissions itself.
        switch (requestCode) {
            case 1000: {
                handleStoragePermission();

            }
            break;
            default: {
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The view may have been rebuilt since the selection was made, so this restores the tint
        // and hides the empty label.
        if (hasSelection) {
            uploadButton.setBackgroundTintList(ColorStateList
                    .valueOf(getResources().getColor(R.color.green_200)));

            localEmptyText.setVisibility(View.GONE);
        }

        repository.listenQueueStatus();
        // Premium state is refreshed on each resume, so startUpload and the duration checks see
        // changes. Ad loading, decided in onCreateView, stays as it was.
        premiumUser = repository.isPremium();

        // The list is emptied and rebuilt from disk on every resume, so files added or removed
        // while paused show up.
        localAdapter.items.clear();
        localAdapter.notifyDataSetChanged();
        reloadLocalVideos();

        paused = false;

        // Poll the queue status every second and show it when it changes
        Runnable runnableCode = new Runnable() {
            @Override
            public void run() {

                // Each run posts the next one first, then compares. A status that differs from the
                // last one shown opens an indefinite Snackbar. With statuses "Queued", "Queued",
                // then "Done", Snackbars appear on the first and third ticks only.
                if (paused == false) {
                    mainHandler.postDelayed(this, 1000);
                    String status = repository.getStatusDetail();
                    // matches treats lastStatus as a regular expression over the whole string, so
                    // plain text works as an equality test.
                    if (!status.matches(lastStatus)) {
                        Snackbar.make(requireView(), repository.getStatusDetail(), Snackbar.LENGTH_INDEFINITE).show();
                        lastStatus = status;
                    }
                }
            }
        };

        // The first run comes one second after the resume.
        mainHandler.postDelayed(runnableCode, 1000);
    }

    /**
     * Called only when updateConnectionState finds a network.
     */
    private void onConnected() {
        registerBus();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Nothing beyond the default state is saved. Selections come back through MainActivity,
        // and hasSelection lasts only as long as this instance.
        super.onSaveInstanceState(outState);
    }

    /**
     * Implemented by the host activity, as onAttach requires. onVideoSelected is called when a
     * local item is tapped, and onItemOpen when an uploaded item is opened, with its URL.
     */
    public interface VideoSelectionListener {
        void onVideoSelected(VideoFile file);
        void onItemOpen(String itemName);
    }

}
