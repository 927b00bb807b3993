/*
 * Immutable VideoFile implementation holding two non-null files, with equality, hashing and text
 * form based on both.
 */
package app.media;

import java.io.File;

final class VideoFilePair extends VideoFile {

    private final File videoFile;
    private final File thumbnailFile;

    /**
     * Each check runs before its assignment, so a null video or thumbnail file throws
     * NullPointerException and no instance is created.
     */
    VideoFilePair(File videoFile, File thumbnailFile) {
        if (videoFile == null)
            throw new NullPointerException("Null videoFile");
        this.videoFile = videoFile;
        if (thumbnailFile == null)
            throw new NullPointerException("Null thumbnailFile");
        this.thumbnailFile = thumbnailFile;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        // Accepts any VideoFile and compares both files through the getters, so equality does not
        // depend on the concrete class.
        if (o instanceof VideoFile) {
            VideoFile that = (VideoFile) o;
            return videoFile.equals(that.getVideoFile())
                    && thumbnailFile.equals(that.getThumbnailFile());
        }
        return false;
    }

    @Override
    public int hashCode() {
        // Mixes the two hashes with the multiplier 1000003, and int overflow wraps; the result
        // equals ((1000003 ^ videoHash) * 1000003) ^ thumbnailHash.
        int h = 1;
        h *= 1000003;
        h ^= videoFile.hashCode();
        h *= 1000003;
        h ^= thumbnailFile.hashCode();
        return h;
    }

    @Override
    public File getThumbnailFile() {
        return thumbnailFile;
    }

    @Override
    public File getVideoFile() {
        return videoFile;
    }

    @Override
    public String toString() {
        return "VideoFile{"
                + "videoFile=" + videoFile + ", "
                + "thumbnailFile=" + thumbnailFile
                + "}";
    }
}
