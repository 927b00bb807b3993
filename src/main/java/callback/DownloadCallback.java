/*
 * Single-method callback; implementations may throw FileNotFoundException, e.g. when writing a
 * derived file beside the download.
 */
package callback;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * Receives each processed video once it is downloaded, with the video's name.
 */
public interface DownloadCallback {
    void onVideoDownloaded(File file, String name) throws FileNotFoundException;
}
