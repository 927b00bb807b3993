package com.selmevia.fakeme.lite.demo;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import app.media.VideoFile;

import com.selmevia.fakeme.lite.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Requests camera, audio and storage permissions when shown, then launches CameraActivity. It
 * turns the result into a .mp4 and a 256x256 .jpg thumbnail for the host's RecorderListener.
 */
public class VideoRecorderFragment extends Fragment {
  // Store the file
  private File videoFile;
  private File imageFile;
  // Store the recorder listener
  private RecorderListener listener;

  /**
   * All five must be granted before recording starts. Code 1800 is used for both the permission
   * request and the settings screen.
   */
  private final static String[] PERMISSIONS = {
      Manifest.permission.CAMERA,
      Manifest.permission.RECORD_AUDIO,
      Manifest.permission.WAKE_LOCK,
      Manifest.permission.READ_EXTERNAL_STORAGE,
      Manifest.permission.WRITE_EXTERNAL_STORAGE
  };

  // Handle the permission request
  private void requestRecordPermissions() {
    // Check if we have permission
    if (hasAllPermissions()) {
      // Start the camera activity right away
      startCameraActivity();

      // Otherwise request permissions
    } else {
      // Request permissions from user
      requestPermissions(PERMISSIONS, 1800);
    }
  }

  // Create the output file
  private void createOutputFiles() {
    // Check if we already have an output file
    if (videoFile != null && imageFile != null) {
      // Files left from a cancelled or failed attempt are reused.
      return;
    }

    // Create the filename
    File mediaStorage = getContext().getExternalFilesDir(null);
    try {
      while (true) {
        // Create the video file
        int random = (int) (Math.random() * Integer.MAX_VALUE);
        final String videoFileName = "recorder-" + Integer.toString(random) + ".mp4";
        videoFile = new File(mediaStorage, videoFileName);
        if (videoFile.exists() || !videoFile.createNewFile()) continue;
        // Create the image file
        final String imageFileName = "recorder-" + Integer.toString(random) + ".jpg";
        imageFile = new File(mediaStorage, imageFileName);
        // The video is deleted before retrying so that no unpaired .mp4 is left behind.
        if (imageFile.exists() || !imageFile.createNewFile()) {
          // Remove the video file
          videoFile.delete();
          continue;
        }
        break;
      }
    } catch (IOException e) {
      // createNewFile's IOException becomes unchecked, so a failure aborts startCameraActivity.
      throw new RuntimeException(e);
    }
  }

  // Handle the permission outcome
  private void handlePermissionOutcome() {
    // Check if we have permission
    if (hasAllPermissions()) {
      // Start the camera activity
      startCameraActivity();

      // Otherwise show rationale for permissions
    } else if (needsPermissionRationale()) {
      // Show rationale for the permission request (this will immediately retry)
      requestPermissions(PERMISSIONS, 1800);

      // User requested no more permissions
    } else {
      // Alert the user that we need permissions to record video
      new AlertDialog.Builder(getContext())
          .setTitle("Need permissions")
          .setMessage("You have set permissions to never show. " +
              "You must enable them in the app details screen to record video.")
          .setPositiveButton("App Details", new DialogInterface.OnClickListener() {
            // Returning from the settings screen delivers code 1800, which re-runs this check.
            @Override
            public void onClick(DialogInterface dialog, int which) {
              // Open the app details screen
              openAppSettings();
            }
          }).show();
    }
  }

  // Handle the start camera activity
  private void startCameraActivity() {
    // Check if we already have a video file
    createOutputFiles();

    // Start the camera activity
    final Intent intent = new Intent(getActivity(), CameraActivity.class);
    // The extra is the java.net.URI of the empty video file created above. The thumbnail file is
    // not passed; it is written here after recording.
    intent.putExtra("Params", videoFile.toURI());
    startActivityForResult(intent, 2900);
  }

   // Handle the open app settings function
  private void openAppSettings() {
    // Create the new intent
    final Intent intent = new Intent();
    intent.addCategory(Intent.CATEGORY_DEFAULT);
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    intent.setData(Uri.parse("package:" + getContext().getPackageName()));
    // FLAG_ACTIVITY_NO_HISTORY keeps the settings screen out of the back stack.
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);

    // Show an activity for result (will trigger the request permissions again)
    startActivityForResult(intent, 1800);
  }

  public boolean hasAllPermissions() {
    // Loop through all permissions
    for (final String permission : PERMISSIONS) {
      // Check permissions
      final int status = ContextCompat.checkSelfPermission(getContext(), permission);
      // Returns at the first permission that is not granted.
      if (status != PackageManager.PERMISSION_GRANTED) return false;
    }
    return true;
  }

  public boolean needsPermissionRationale() {
    // Sequentially check permissions if we should show rationale
    for (String permission: PERMISSIONS) {
      // Get the status
      if (shouldShowRequestPermissionRationale(permission)) {
        // True if any single permission warrants a rationale.
        return true;
      }
    }

    return false;
  }

  @Override
  public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    // Handle the different request codes
    if (requestCode == 1800) { // 1800 is the request code for permissions
      // Handle the permission outcome
      handlePermissionOutcome();

    } else if (requestCode == 2900) { // 2900 is the request code for video capture
      // Handle the outcome of video recording...
      switch (resultCode) {
        // On cancel both files are kept and reused by the next attempt.
        case Activity.RESULT_CANCELED: // User closed the window
          listener.onRecordingCancelled();
          break;
        // data must carry an Exception under "error".
        case Activity.RESULT_FIRST_USER: // The camera reported an error
          // Get the error
          final Exception error = (Exception) data.getSerializableExtra("error");

          // Show the error
          new AlertDialog.Builder(getContext())
              .setCancelable(false)
              .setTitle(R.string.error)
              .setMessage(error.getMessage())
              .setPositiveButton(R.string.ok, null)
              .show();

          // Notify the listener that recording ended
          listener.onRecordingCancelled();
          break;
        case Activity.RESULT_OK:
          // Check the data returned for an error
          if ((data.getData() == null) || videoFile.length() <= 0) {
            if (videoFile != null && videoFile.exists()) {
              videoFile.delete();
            }
            listener.onRecordingCancelled();
          } else { // At this point, we have a complete file!
            // Load the video file
            final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoFile.getAbsolutePath());

            // Get first frame
            Bitmap frame = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
            try {
              retriever.release();
            } catch (IOException e) {
              e.printStackTrace();
            }
            // With OPTION_NEXT_SYNC this is the first sync frame at or after 0 µs, or null if none
            // can be decoded.
            if (frame != null) {
              // Resize the bitmap to the correct output size (256x256)
              Bitmap outputBitmap = BitmapUtils.fitBitmapToSize(frame, 256, 256);

              // Write bitmap to image file
              FileOutputStream out = null;
              try {
                out = new FileOutputStream(imageFile);
              } catch (FileNotFoundException e) {
                e.printStackTrace();
              }

              // Compress the bitmap data
              outputBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
              try {
                out.close();
              } catch (IOException e) {
                e.printStackTrace();
              }

              // Notify the video was recorded
              listener.onVideoSaved(VideoFile.create(videoFile, imageFile));

              // Unset the fields
              videoFile = null;
              // Both fields must be cleared so createOutputFiles makes a fresh pair next time.
              imageFile = null;

            } else {
              // Show the error
              new AlertDialog.Builder(getContext())
                  .setCancelable(false)
                  .setTitle(R.string.error)
                  .setMessage("Error getting frame information...")
                  .setPositiveButton(R.string.ok, null)
                  .show();
              listener.onRecordingCancelled();
            }
          }
          break;
      }

    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  @Override
  public void onAttach(final Context context) {
    // The host activity must implement RecorderListener, or the cast below throws
    // ClassCastException.
    super.onAttach(context);

    // Store the listener
    listener = (RecorderListener)context;
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    // Permission dialog results share code 1800 with the settings screen and go through the same
    // check.
    if (requestCode == 1800) {
      handlePermissionOutcome();
    } else {
      super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // The permission and camera flow starts every time the fragment becomes visible to the user.
    if (isVisibleToUser) {
      requestRecordPermissions();
    }
  }

  @Override
  public View onCreateView(
      final LayoutInflater layoutInflater, // The layout inflater to inflate the view
      final ViewGroup viewGroup, // The container that this view will be inflated to
      final Bundle bundle) // Any bundle of previous data
  {
    // Inflate the layout for this fragment
    return layoutInflater.inflate(R.layout.fragment_video_recorder_request, viewGroup, false);
  }

  // Build the recorder listener callback
  public interface RecorderListener {
    /**
     * videoFile pairs the recorded .mp4 with its thumbnail.
     */
    void onVideoSaved(final VideoFile videoFile); // Called when we have saved the file
    void onRecordingCancelled(); // Called when recording is cancelled or fails
  }
}
