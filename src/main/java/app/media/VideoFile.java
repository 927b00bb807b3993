/*
 * Base type pairing a video file with its thumbnail. create returns a VideoFilePair, which rejects
 * null files, and instances sort newest first.
 */
package app.media;

import java.io.File;
import java.io.Serializable;

public abstract class VideoFile implements Comparable<VideoFile>, Serializable {

    /**
     * The boolean results of delete are ignored, so a failed delete goes unreported.
     */
    public void deleteFiles() {
        getVideoFile().delete();
        getThumbnailFile().delete();
    }

    public static VideoFile create(File videoFile, File thumbnailFile) {
        return new VideoFilePair(videoFile, thumbnailFile);
    }

    public abstract File getVideoFile();
    public abstract File getThumbnailFile();

    // Newest video first
    @Override
    public int compareTo(VideoFile another) {
        // The arguments are reversed so that larger lastModified values sort first; a missing file
        // reports 0 and sorts last.
        return Long.compare(another.getVideoFile().lastModified(), getVideoFile().lastModified());
    }
}
