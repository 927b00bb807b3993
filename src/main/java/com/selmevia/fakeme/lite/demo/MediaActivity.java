/*
 * Plays a video whose URI arrives in a serialized MediaActivityParams extra, and returns a result
 * to the caller when the user finishes or moves on. A progress dialog stays up until the player is
 * prepared, then playback starts. For processed media the menu offers a next action, which returns
 * the high-resolution choice, and a finish action. A save action copies the video or GIF into the
 * shared gallery, through MediaStore on Android Q and later or through a direct file copy followed
 * by a media scan on older releases.
 */
package com.selmevia.fakeme.lite.demo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.snackbar.Snackbar;
import com.selmevia.fakeme.lite.R;
import com.selmevia.fakeme.lite.demo.dummy.AbstractDynamicStyledActivity;
import app.theme.ColorPalette;
import app.theme.MediaActivityParams;
import app.theme.ThemeUtils;
import reporting.ErrorReporter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.InvalidParameterException;
import java.util.Objects;
import java.util.UUID;

public class MediaActivity extends AbstractDynamicStyledActivity {
    /**
     * Filled by loadParams in onCreate; the menu and getToolbarStyle dereference it, so they rely
     * on onCreate having loaded it.
     */
    protected MediaActivityParams params;
    ProgressDialog progressDialog;
    VideoView videoView;
    Uri videoUri;
    /**
     * Toggled by the hq_mode menu item and sent back under "high_resolution_mode" when the next
     * action is chosen.
     */
    boolean hqMode = false;
    boolean isPro;
    /**
     * Both must be granted for hasStoragePermissions to pass; saveVideoToGallery requests them
     * together with code 1000.
     */
    private final String[] permissions = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Each requireNonNull turns a missing action bar or icon into an immediate exception; the
     * icons are tinted white so they stay visible on the black toolbar.
     */
    @SuppressLint("RestrictedApi")
    @Override
    protected void setupToolbar(Toolbar toolbar) {
        super.setupToolbar(toolbar);
        Objects.requireNonNull(getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        Drawable navigationIcon = toolbar.getNavigationIcon();
        Objects.requireNonNull(navigationIcon);
        navigationIcon = ThemeUtils.tintDrawable(navigationIcon, Color.WHITE);
        toolbar.setNavigationIcon(navigationIcon);
        toolbar.setBackgroundColor(Color.BLACK);
        Drawable overflow_icon = toolbar.getOverflowIcon();
        Objects.requireNonNull(overflow_icon);
        overflow_icon.setTint(Color.WHITE);
    }

    protected boolean loadParams() {
        // Reads the "params_1" extra; if it is absent or null, the check below reports the problem
        // and returns false.
        params = (MediaActivityParams)getIntent().getSerializableExtra("params_1");

        if(params == null) {
            ErrorReporter.report(new InvalidParameterException("Intent did not have MediaPreviewActivity.REQUEST_PARAMS_KEY set."));
            return false;
        }
        return true;
    }

    protected void finishWithResult(int resultCode, @Nullable Intent data) {
        // Playback is stopped before the result is set, so the player is released even though
        // finish itself is asynchronous.
        releaseVideo();
        setResult(resultCode, data);
        finish();
    }
    /**
     * Nulling the field makes a second call a no-op, for example when finishWithResult runs again.
     */
    protected void releaseVideo() {
        if (videoView != null) {
            videoView.stopPlayback();
            videoView.suspend();
            videoView = null;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Returning right after finish skips layout and player setup, which would dereference the
        // null params.
        if(!loadParams()) {
            finish();
            return;
        }

        setContentLayout();

        Toolbar toolbar = findViewById(R.id.toolbar);
        setupToolbar(toolbar);
        // Read once at creation, so a premium change while the screen is open is not picked up
        // until it is recreated.
        isPro = PostRepository.getInstance(this).isPremium();
        TextView title = findViewById(R.id.toolbar_title);
        title.setTextColor(Color.WHITE);
        videoView = findViewById(R.id.videoView);

        // Cancelable, so the user can dismiss the buffering dialog before preparation completes.
        progressDialog = new ProgressDialog(MediaActivity.this);
        progressDialog.setTitle(R.string.video_stream);
        progressDialog.setMessage(getString(R.string.buffering));
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.show();

        try {
            //set media controller object
            MediaController controller = new MediaController(this);
            controller.setAnchorView(videoView);
            //video url
            final Uri uri = Uri.parse(params.getVideoFileUri());
            videoUri = uri;

            //set media controller
            videoView.setMediaController(controller);
            //set video uri
            videoView.setVideoURI(uri);

        } catch (Exception e) {
            Log.e("Error", e.getMessage());
            e.printStackTrace();
        }

        videoView.requestFocus();
        // Playback starts only from onPrepared, because the media has to be prepared before start
        // can play it.
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            // Close the progress bar and play the video
            public void onPrepared(MediaPlayer mp) {
                progressDialog.dismiss();
                videoView.start();
            }
        });

        videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only processed media gets a menu; otherwise nothing is inflated, yet true is still
        // returned.
        boolean is_confirmation = params.isConfirmation();
        boolean is_processed = params.isProcessed();

        if(is_processed) {
            getMenuInflater().inflate(R.menu.menu_next, menu);

            MenuItem menuNext = menu.findItem(R.id.menu_next);
            MenuItem menuPro = menu.findItem(R.id.pro_options);
            MenuItem menuFavorite = menu.findItem(R.id.add_to_favorites);
            // Pro options and favorites are hidden in both branches, for premium and free users
            // alike.
            if( isPro)  {
                menuPro.setVisible(false);
                menuFavorite.setVisible(false);

            }
            else
            {
                menuPro.setVisible(false);
                menuFavorite.setVisible(false);
            }

            // A custom action view consumes its own clicks, so the button forwards them with
            // performIdentifierAction to reach onOptionsItemSelected as a menu_next selection.
            Button btn = (MaterialButton) menuNext.getActionView().findViewById(R.id.button);
            btn.setVisibility(View.VISIBLE);

            btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menu.performIdentifierAction(menuNext.getItemId(), 0);
                }
            });
        }


        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This block does not return, so the item then falls through the remaining id checks to
        // the superclass.
        if (!isPro && item.getItemId() == R.id.pro_options)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
            builder.setTitle("This is a PRO Feature");
            builder.setMessage("Get PRO to enable higher resolution.");
            builder.setNeutralButton("Ok", null);
            builder.setCancelable(true);
            builder.create().show();
        }
        if (item.getItemId() == R.id.hq_mode) {
            // Unchecking clears hqMode silently, while checking also shows the
            // experimental-feature dialog before setting it.
            if (item.isChecked()) {
                item.setChecked(false);
                hqMode = false;
            }
            else {
                item.setChecked(true);
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setIcon(getResources().getDrawable(R.drawable.ic_launcher));
                builder.setTitle("Info - Experimental feature");
                builder.setMessage("This is an experimental feature. Duration is limited to 30 seconds. Expect longer processing times and less robustness. Note: Input video should be at least 512x512.");
                builder.setNeutralButton("Ok", null);
                builder.setCancelable(true);
                builder.create().show();
                hqMode = true;
            }
            return true;
        }
        if (item.getItemId() == R.id.add_to_favorites) {
            Snackbar.make(getWindow().getDecorView().findViewById(android.R.id.content),
                    "This feature will be available soon.", Snackbar.LENGTH_SHORT).show();
            return true;
        }

        if(item.getItemId() == R.id.menu_finish) {
            // Finishes with RESULT_OK and no data intent, so the caller receives no
            // high_resolution_mode extra.
            finishWithCode(RESULT_OK);
            return true;
        }
        if(item.getItemId() == R.id.menu_store_to_gallery) {
            saveVideoToGallery();
            return true;
        }
        if(item.getItemId() == R.id.menu_next) {
            Intent returnIntent = new Intent();
            // For example, with hq_mode checked, the caller gets RESULT_OK with
            // high_resolution_mode = true.
            returnIntent.putExtra("high_resolution_mode", hqMode);
            finishWithResult(RESULT_OK, returnIntent);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    protected void finishWithCode(int resultCode) {
        finishWithResult(resultCode, null);
    }

    protected void setContentLayout() {
        setContentView(R.layout.view_cloud_video_file_1);
    }

    @Override
    protected ColorPalette getToolbarStyle() {
        return params.getThemeParams();
    }

    /**
     * When permissions are missing, the request is the only action here; no copy starts on this
     * call.
     */
    private void saveVideoToGallery() {
        if (hasStoragePermissions()) {
            if (copyToGallery(videoUri)) {
                Toast.makeText(this, getString(R.string.video_copied_to_gallery), Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, getString(R.string.video_copied_to_gallery_error), Toast.LENGTH_SHORT).show();
            }
        } else {
            requestPermissions(permissions, 1000);
        }
    }

    private boolean copyToGallery(Uri from) {
        String extension;
        if (from.toString().contains(".gif")) {
            extension = ".gif";
        }
        else {
            extension =  ".mp4";
        }

        // Gives names like fake_me_<current millis>.mp4; the pre-Q branch below names its file
        // with a UUID instead.
        String fileName = "fake_me_" + System.currentTimeMillis() + extension;
        ContentValues values = new ContentValues();
        values.put(MediaStore.Video.Media.TITLE, fileName);
        // DATE_ADDED is stored in seconds, hence the division by 1000, while DATE_TAKEN keeps
        // milliseconds.
        values.put(MediaStore.Video.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
        values.put(MediaStore.Video.Media.DATE_TAKEN, System.currentTimeMillis());
        // GIFs get a MIME type but no DISPLAY_NAME; only videos set a display name.
        if (from.toString().contains(".gif")) {
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/gif");
         }
        else {
            values.put(MediaStore.Video.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Video.Media.MIME_TYPE, "video/mp4");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            Uri collection;
            if (from.toString().contains(".gif")) {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, "Pictures/Fake Me GIF");
                // IS_PENDING 1 keeps the new entry hidden from other apps until the copy finishes
                // and the flag is cleared below.
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                collection = MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            }
            else {
                values.put(MediaStore.Video.Media.RELATIVE_PATH, "Movies/Fake Me Video");
                values.put(MediaStore.Video.Media.IS_PENDING, 1);
                collection = MediaStore.Video.Media.getContentUri(MediaStore.VOLUME_EXTERNAL);
            }
            ContentResolver resolver = getContentResolver();

            Uri item = resolver.insert(collection, values);
            try (OutputStream ous = resolver.openOutputStream(item);
                 InputStream ins = resolver.openInputStream(from)) {

                byte[] buffer = new byte[1024];
                int bytesRead;
                // read returns -1 at end of stream; the > 0 test also stops on a zero-length read.
                while ((bytesRead = ins.read(buffer)) > 0) {
                    ous.write(buffer, 0, bytesRead);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On failure the partly written entry is deleted so no broken, still-pending item
                // is left in the collection.
                if (item != null) resolver.delete(item, null, null);
                return false;
            }

            // Clearing first means the update touches only IS_PENDING, which publishes the
            // finished item.
            values.clear();
            values.put(MediaStore.Video.Media.IS_PENDING, 0);
            getContentResolver().update(item, values, null, null);
        }
        else {
            ContentResolver resolver = getContentResolver();
            // GIFs also go under Movies here, unlike the Q branch, which puts them in Pictures.
            File mediaFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Environment.DIRECTORY_MOVIES + "/Fake Me Video");
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                try {
                    // mkdirs returns false when the folder already exists, so false is not treated
                    // as an error.
                    if (mediaFolder.mkdirs()) {
                        Log.d("debug", "New folder is created.");
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
            File destFile = new File(mediaFolder, "fake_me_" + UUID.randomUUID().toString() + extension);

            try (InputStream ins = resolver.openInputStream(from)) {
                // A null stream means the source could not be opened, which is reported as a
                // failed copy.
                if (ins == null)
                    return false;
                try (OutputStream ous = new FileOutputStream(destFile)) {
                    byte[] buffer = new byte[1024];
                    int bytesRead;
                    while ((bytesRead = ins.read(buffer)) > 0) {
                        ous.write(buffer, 0, bytesRead);
                    }
                }
            }
            catch (IOException e) {
                return false;
            }


            // The scan runs asynchronously to index the new file for gallery apps; true is
            // returned without waiting for it.
            MediaScannerConnection.scanFile(MediaActivity.this,
                    new String[] {destFile.toString()},
                    null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        public void onScanCompleted(String path, Uri uri)
                        {
                            Log.i("ExternalStorage", "Scanned " + path + ":");
                            Log.i("ExternalStorage", "-> uri=" + uri);
                        }

                    });

        }

        return true;
    }

    /**
     * Returns false at the first permission not granted, so true means every entry in permissions
     * is granted.
     */
    private boolean hasStoragePermissions() {

        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }
}
