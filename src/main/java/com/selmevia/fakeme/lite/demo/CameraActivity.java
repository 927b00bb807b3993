/*
 * Short-lived bridge activity. onCreate turns the URI extra into a File, shares it through a
 * FileProvider and launches the capture intent. onActivityResult maps the camera's answer onto
 * this activity's own result and finishes. videoFile is rebuilt from the intent on every create,
 * so it is set again after recreation.
 */
package com.selmevia.fakeme.lite.demo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;

import java.io.File;
import java.net.URI;

/**
 * Records a video into the file given as a java.net.URI under "Params" through the platform's
 * camera app. Answers RESULT_OK with the file's URI as data, RESULT_FIRST_USER with the Exception
 * under "error" when the camera can't be started, and RESULT_CANCELED otherwise.
 */
public class CameraActivity extends AppCompatActivity {
    private File videoFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The extra must be a file-scheme java.net.URI; any other object throws
        // ClassCastException, and null or another scheme makes the File constructor throw.
        videoFile = new File((URI) getIntent().getSerializableExtra("Params"));

        // A recreated activity is already waiting for the camera's result.
        if (savedInstanceState != null) {
            return;
        }

        try {
            // The camera app writes through the FileProvider, so it needs the write grant.
            Uri outputUri = FileProvider.getUriForFile(this, "com.selmevia.fakeme.lite.demo.provider", videoFile);
            Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            // Request code 1 is never checked in onActivityResult, since this activity starts
            // nothing else.
            startActivityForResult(intent, 1);
        } catch (Exception e) {
            // For example ActivityNotFoundException when no camera app is installed.
            Intent data = new Intent();
            data.putExtra("error", e);
            setResult(RESULT_FIRST_USER, data);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, new Intent().setData(Uri.fromFile(videoFile)));
        } else {
            // Every other code, including RESULT_FIRST_USER from the camera, is reported as
            // cancelled.
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
