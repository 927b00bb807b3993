/*
 * Lets the user pick a video from another app, copies it into the external cache, and rejects it
 * if it runs longer than a limit read from shared preferences. It then saves a first-frame JPEG
 * thumbnail and re-encodes the video into the app's external files directory. The select button
 * launches the picker with request code 201, and onActivityResult handles the copy, the duration
 * check and the transcoder. When encoding completes, the transcoder callback builds videoResult
 * and reveals the hidden title, tag and upload controls. Two radio groups act as one tag choice
 * stored in selectedTag. While the fragment is resumed, a one-second handler loop polls the
 * repository's status text to move the progress bar, and onPause ends that loop and stops the
 * queue listener.
 */
package com.selmevia.fakeme.lite.demo;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.selmevia.fakeme.lite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Objects;

import app.media.VideoFile;

/**
 * Fields are shared between lifecycle callbacks, click listeners, the polling runnable and the
 * transcoder callbacks, all of which read or replace them.
 */
public class UploadVideoFragment extends androidx.fragment.app.DialogFragment {
    /**
     * An empty string means no tag is chosen. The tag button and the upload button both test it
     * with isEmpty, and the two radio listeners overwrite it with the checked button's label.
     */
    private String selectedTag = "";
    private SharedPreferences preferences;
    private PostRepository client;
    private ProgressDialog progressDialog;
    private VideoFile videoResult;
    private File videoFile;
    private File thumbFile;
    private Handler handler;
    /**
     * Set false in onResume and true in onPause. The polling runnable re-posts itself only while
     * this is false, which is how the loop ends.
     */
    private Boolean paused;
    private ProgressBar progressBar;
    private TextView setTitleButton;
    private TextView statusText;
    private TextView setTagButton;
    /**
     * Each flag is true while its editor (title field or radio groups) is hidden, and each click
     * on the matching button flips it.
     */
    boolean titleCollapsed;
    boolean tagCollapsed;
    private RadioGroup tagGroup;
    private RadioGroup tagGroupAlt;
    private MaterialButton uploadButton;
    private MaterialButton selectVideoButton;
    /**
     * Holds the digits-only copy of the last status shown. It is reset to "Init", and a string of
     * digits never matches that, so the first poll after a reset always counts as a change.
     */
    private String lastProgress;
    /**
     * Length limit in milliseconds, taken from max_video_duration_upload with a default of 30000.
     * The over-limit message divides by 1000 as an int, so 30000 prints as 30 and 45500 would
     * print as 45.
     */
    private int maxDurationMs;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == 201) {
            Uri uri = data.getData();
            try {
                Context context = getContext();
                Objects.requireNonNull(context);
                // The cache copy gets its own random recorder-N name. The final outputs below use
                // a second random number.
                Pair<File, File> recordingPaths = copyRecordingToCache(context, uri, null);
                // For example, a random value of 12345 yields recorder-12345_custom.mp4 and
                // recorder-12345_custom.jpg in the external files directory.
                int random = (int) (Math.random() * Integer.MAX_VALUE);
                String file_name = "recorder-" + Integer.toString(random) + "_custom";
                String img_name = "recorder-" + Integer.toString(random) + "_custom.jpg";
                videoFile = new File(getContext().getExternalFilesDir(null), file_name + ".mp4");
                thumbFile = new File(getContext().getExternalFilesDir(null), img_name);

                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                mediaMetadataRetriever.setDataSource(recordingPaths.first.getAbsolutePath());
                // Time 0 with OPTION_NEXT_SYNC takes the first sync frame at or after the start of
                // the clip as the thumbnail source.
                Bitmap videoBitmap = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                videoBitmap = BitmapUtils.fitBitmapToSize(videoBitmap, 256, 256);

                // The duration is read before release(). A missing or non-numeric value makes
                // parseLong throw NumberFormatException, which shows the length snackbar and
                // returns before any output file is written.
                String time = mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                mediaMetadataRetriever.release();
                long timeInMillisec;
                try {
                    timeInMillisec = Long.parseLong(time);
                } catch (NumberFormatException e) {
                    Snackbar.make(requireView(), getString(R.string.video_length_issue), Snackbar.LENGTH_SHORT).show();
                    return;
                }

                // The check is strictly greater-than, so a clip exactly at maxDurationMs is
                // accepted. Rejection only shows the message, and no encoding starts.
                if (timeInMillisec > maxDurationMs) {
                    String msg = getString(R.string.exceeded_video_duration) + this.maxDurationMs / 1000 + getString(R.string.seconds);
                    Snackbar.make(requireView(), msg, Snackbar.LENGTH_SHORT).show();
                } else {
                    FileOutputStream fileOutputStream = null;
                    try {
                        fileOutputStream = new FileOutputStream(thumbFile);
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }

                    // The thumbnail is written at JPEG quality 100 before encoding begins, so
                    // VideoFile.create in the completion callback receives an existing image file.
                    videoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
                    fileOutputStream.close();

                    // The dialog cannot be cancelled by touch or back, so it stays up until one of
                    // the transcoder callbacks dismisses it.
                    progressDialog = new ProgressDialog(requireContext());
                    progressDialog.setTitle(getString(R.string.video_encoding));
                    progressDialog.setCanceledOnTouchOutside(false);
                    progressDialog.setCancelable(false);
                    progressDialog.show();
                    progressDialog.setMessage(getString(R.string.video_encoding_msg));
                    // Re-encodes the cache copy into videoFile using the video track strategy from
                    // BitmapUtils. transcode() starts the work, and the outcome arrives only
                    // through this listener.
                    Transcoder.into(videoFile.getAbsolutePath())
                            .setVideoTrackStrategy(BitmapUtils.buildVideoStrategy())
                            .addDataSource( recordingPaths.first.getAbsolutePath())
                            .setListener(new TranscoderListener() {
                                @Override
                                public void onTranscodeCompleted(int exitCode) {
                                    // On success the dialog closes, both cache copies are deleted
                                    // and videoResult pairs the encoded video with its thumbnail.
                                    // The upload, title and tag buttons then appear, and the
                                    // select button turns green.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.setMessage(getString(R.string.video_encoded));
                                        progressDialog.dismiss();
                                    }

                                    // Only the recorder-N cache files are removed here. The
                                    // _custom video and thumbnail in external files remain for
                                    // videoResult.
                                    File originalVideo = new File(recordingPaths.first.getAbsolutePath());
                                    originalVideo.delete();
                                    File originalImage = new File(recordingPaths.second.getAbsolutePath());
                                    originalImage.delete();
                                    Log.d("debug_transcode_complet",videoFile.getAbsolutePath());
                                    videoResult = VideoFile.create(videoFile, thumbFile);
                                    uploadButton.setVisibility(View.VISIBLE);
                                    setTitleButton.setVisibility(View.VISIBLE);
                                    setTagButton.setVisibility(View.VISIBLE);
                                    selectVideoButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.green_500));
                                }

                                @Override
                                public void onTranscodeCanceled() {
                                    // Cancel and failure only close the dialog and report.
                                    // videoResult and the hidden buttons are left as they were,
                                    // and the snackbar is skipped once the view is gone.
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (getView() != null) {
                                        Snackbar.make(getView(), "Video Encoding canceled." , Snackbar.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onTranscodeFailed(Throwable exception) {
                                    if (progressDialog.isShowing()) {
                                        progressDialog.dismiss();
                                    }
                                    if (getView() != null) {
                                        Snackbar.make(getView(), "Video Encoding failed.", Snackbar.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void onTranscodeProgress(double progress) {
                                    // Progress arrives as a fraction that the int cast truncates,
                                    // so 0.427 displays as 42%.
                                    String progressPercent = (int) (progress * 100) + "%";
                                    progressDialog.setMessage(getString(R.string.progress) + progressPercent);
                                }
                            })
                            .transcode();
                }
            } catch (Exception ex) {
                Snackbar.make(requireView(), getString(R.string.video_encoding_failed), Snackbar.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Streams the content at uri into outputDir as recorder-N.mp4 and writes its first sync frame
     * beside it as recorder-N.jpg, then returns both files. outputDir is cacheDir, or the external
     * cache when cacheDir is null, as in the only call in this class. Returns null if there is no
     * content resolver, the stream cannot be opened, JPEG compression reports failure, or an
     * IOException occurs.
     */
    private Pair<File, File> copyRecordingToCache(Context context, Uri uri, File cacheDir) {
        ContentResolver contentResolver = context.getContentResolver();
        if (contentResolver == null) {
            return null;
        }

        Context fragmentContext = getContext();
        Objects.requireNonNull(fragmentContext);
        File externalCacheDir = fragmentContext.getExternalCacheDir();
        File outputDir = cacheDir != null ? cacheDir : externalCacheDir;
        int random = (int) (Math.random() * Integer.MAX_VALUE);
        String videoRecordingFileName = "recorder-" + Integer.toString(random) + ".mp4";
        String imageRecordingFileName = "recorder-" + Integer.toString(random) + ".jpg";
        File recordingVideoFile = new File(outputDir, videoRecordingFileName);
        File recordingImageFile = new File(outputDir, imageRecordingFileName);

        try {
            InputStream is = contentResolver.openInputStream(uri);
            if (is == null) return null;

            // Try-with-resources on the already opened stream closes both the input and the output
            // even if a read or write throws. The loop stops when read returns -1 at end of
            // stream.
            try (is; OutputStream os = new FileOutputStream(recordingVideoFile)) {
                byte[] buffer = new byte[1024];
                int realRead = 0;
                while ((realRead = is.read(buffer)) > 0) {
                    os.write(buffer, 0, realRead);
                }
            }

            MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
            // If the copied file does not exist, no JPEG is written, but the pair is still
            // returned with the image path.
            if (recordingVideoFile.exists()) {
                mediaMetadataRetriever.setDataSource(recordingVideoFile.getAbsolutePath());
                Bitmap videoBitmap = mediaMetadataRetriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
                mediaMetadataRetriever.release();
                try (FileOutputStream fileOutputStream = new FileOutputStream(recordingImageFile)) {
                    if (!videoBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream)) return null;
                }
            }
        } catch (IOException e) {
            return null;
        }

        return new Pair<>(recordingVideoFile, recordingImageFile);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);

        // Both fields are also set again in onCreateView. The repository must be present before
        // onResume and onPause, which call it.
        client = PostRepository.getInstance(context);

        try {
            preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE);
        } catch (ClassCastException e) {}
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // requestWindowFeature must run before the dialog's content is set, so the title bar is
        // dropped right after the dialog is created.
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Hides the soft keyboard for the window that owns view. Here the fragment's root view is
     * passed after the title field closes.
     */
    private static void hideKeyboard(Context context, View view) {
        InputMethodManager imm = (InputMethodManager)context.getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Together the two groups act as one choice: checking a button in this group clears the other
     * group. The other group's listener is detached while it is cleared and then reattached, so
     * the clearing produces no callback there.
     */
    private RadioGroup.OnCheckedChangeListener firstTagListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged( RadioGroup group, int checkedId) {
            if (checkedId != View.NO_ID) {
                tagGroupAlt.setOnCheckedChangeListener(null);
                tagGroupAlt.clearCheck();
                tagGroupAlt.setOnCheckedChangeListener(secondTagListener);
                RadioButton rb = group.findViewById(checkedId);
                // A cleared group reports NO_ID and is skipped. selectedTag therefore keeps the
                // last label picked and is never reset to empty by these listeners.
                if (rb.isChecked())
                    selectedTag = rb.getText().toString();
            }
        }
    };

    /**
     * Mirror of firstTagListener with the two groups swapped.
     */
    private RadioGroup.OnCheckedChangeListener secondTagListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
            if (checkedId != View.NO_ID) {
                tagGroup.setOnCheckedChangeListener(null);
                tagGroup.clearCheck();
                tagGroup.setOnCheckedChangeListener(firstTagListener);
                RadioButton rb = group.findViewById(checkedId);
                if (rb.isChecked())
                    selectedTag = rb.getText().toString();
            }
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_upload, container, false);
        ImageButton btClose = rootView.findViewById(R.id.bt_close);

        btClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        client = PostRepository.getInstance(requireContext());

        TextView textView = rootView.findViewById(R.id.txt_content);
        // The terms sentence is parsed as HTML, and LinkMovementMethod makes its two anchor tags
        // respond to taps.
        String tosText = getString(R.string.agree_tos_upload) +" <a href=\"http://www.vendor.example/tos\">TOS</a> " + getString(R.string.and) + " <a href=\"http://www.vendor.example/privacy\">Privacy Policy</a>.";
        textView.setText(Html.fromHtml(tosText));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // new Handler() binds to the looper of the thread building the view. The polling runnable
        // in onResume posts to it.
        handler = new Handler();
        lastProgress = "Init";

        preferences = requireContext().getSharedPreferences("preferences", Context.MODE_PRIVATE);
        maxDurationMs = preferences.getInt("max_video_duration_upload", 30000);

        tagGroup = rootView.findViewById(R.id.radioGroup);
        // The listener is attached before clearCheck, so the clear reaches firstTagListener, which
        // ignores NO_ID.
        tagGroup.setOnCheckedChangeListener(firstTagListener);
        tagGroup.clearCheck();
        tagGroup.setVisibility(View.GONE);

        tagGroupAlt = rootView.findViewById(R.id.radioGroup_1);
        tagGroupAlt.clearCheck();
        tagGroupAlt.setOnCheckedChangeListener(secondTagListener);
        tagGroupAlt.setVisibility(View.GONE);

        progressBar = rootView.findViewById(R.id.determinateBar);
        statusText = rootView.findViewById(R.id.upload_txt);
        uploadButton = rootView.findViewById(R.id.bt_upload);
        EditText editText = rootView.findViewById(R.id.edit_text_title);
        setTitleButton = (MaterialButton) rootView.findViewById(R.id.btn_set_title);
        setTagButton = (MaterialButton) rootView.findViewById(R.id.btn_set_tag);
        // The title, tag and upload controls start hidden. Only the transcoder's completion
        // callback reveals them.
        tagCollapsed = true;
        setTagButton.setVisibility(View.GONE);
        // The first click shows both radio groups with a yellow tint and confirm text. The next
        // click hides them and sets green with tag_selected when selectedTag is non-empty, or blue
        // with select_tag otherwise.
        setTagButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (tagCollapsed) {
                    tagCollapsed = false;
                    tagGroup.setVisibility(View.VISIBLE);
                    tagGroupAlt.setVisibility(View.VISIBLE);
                    setTagButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.yellow_900));
                    setTagButton.setText(getString(R.string.confirm_tag));
                } else {
                    tagCollapsed = true;
                    tagGroup.setVisibility(View.GONE);
                    tagGroupAlt.setVisibility(View.GONE);
                    if (selectedTag.isEmpty()) {
                        setTagButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.blue_400));
                        setTagButton.setText(getString(R.string.select_tag));
                    } else {
                        setTagButton.setText(getString(R.string.tag_selected));
                        setTagButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.green_500));
                    }
                }
            }
        });
        titleCollapsed = true;
        uploadButton.setVisibility(View.GONE);
        setTitleButton.setVisibility(View.GONE);
        // Same two-state toggle for the title field. On closing, the keyboard is hidden and the
        // colour depends on whether the field holds text. The text stays in the field while it is
        // hidden.
        setTitleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (titleCollapsed) {
                    titleCollapsed = false;
                    editText.setVisibility(View.VISIBLE);
                    editText.setHint(getString(R.string.your_video_title));
                    setTitleButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.yellow_900));
                    setTitleButton.setText(getString(R.string.confirm_video_title));
                } else {
                    titleCollapsed = true;
                    editText.setVisibility(View.GONE);
                    hideKeyboard(requireContext(), requireView());
                    if (editText.getText().toString().isEmpty()) {
                        setTitleButton.setText(getString(R.string.set_video_title));
                        setTitleButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.blue_400));
                    } else {
                        setTitleButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.green_500));
                        setTitleButton.setText(getString(R.string.video_title_set));
                    }
                }
            }
        });

        uploadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With a tag chosen, this only shows a toast saying upload is disabled, and
                // nothing is sent. Without a tag, the user is asked to pick one. The title and
                // videoResult are not read here.
                if(!selectedTag.isEmpty()){
                    Toast.makeText(requireContext(), "Upload is currently disabled. Please try again later or use local videos to create deepfake.", Toast.LENGTH_SHORT).show();
                }else{
                    Toast.makeText(requireContext(), getString(R.string.select_tag_please), Toast.LENGTH_SHORT).show();
                }
            }
        });

        selectVideoButton = rootView.findViewById(R.id.bt_select_video);
        selectVideoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("video/*");
                intent.setAction( Intent.ACTION_GET_CONTENT);
                startActivityForResult(Intent.createChooser(intent, getString(R.string.select_video)), 201);
            }
        });

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.d("test", "onPause");
        paused = true;
        lastProgress = "Init";
        client.stopQueueListener();
    }

    @Override
    public void onResume() {
        super.onResume();
        client.listenQueueStatus();
        paused = false;
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                // The next run is scheduled before the work is done. Once paused is true, the
                // runnable returns without re-posting, which ends the chain.
                if (!paused) {
                    handler.postDelayed(this, 1000);
                } else {
                    return;
                }
                String status = client.getStatusDetail();
                // Only digits are kept, so a status such as "Uploading 45%" becomes "45". An empty
                // result leaves the bar unchanged.
                status = status.replaceAll("[^0-9]", "");

                if (!status.matches(lastProgress)) {
                    lastProgress = client.getStatusDetail();
                    lastProgress = lastProgress.replaceAll("[^0-9]", "");

                    if (!lastProgress.isEmpty()) {
                        progressBar.setProgress(Integer.parseInt(lastProgress));
                        // At 100 the bar and the status text are hidden and the upload button
                        // turns green.
                        if (Integer.parseInt(lastProgress) == 100) {
                            progressBar.setVisibility(View.GONE);
                            uploadButton.setBackgroundTintList(ContextCompat.getColorStateList(requireContext(), R.color.green_500));
                            statusText.setVisibility(View.GONE);
                        }
                    }
                }
            }
        };
        handler.postDelayed(runnable, 1000);
    }
}
