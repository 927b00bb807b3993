/*
 * Holds two fixed lists of accepted mime types and one check that picks a list by track type and
 * rejects anything outside it.
 */
package app.muxer;

import android.media.MediaFormat;

import java.util.Arrays;
import java.util.List;

import app.track.TrackType;

/**
 * Checks an encoder's output format before it becomes a track of the MP4 muxer.
 */
public class FormatCollector {
    private static final List<String> VIDEO_MIMES = Arrays.asList(
            MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC,
            MediaFormat.MIMETYPE_VIDEO_MPEG4, MediaFormat.MIMETYPE_VIDEO_H263);
    private static final List<String> AUDIO_MIMES = Arrays.asList(
            MediaFormat.MIMETYPE_AUDIO_AAC, MediaFormat.MIMETYPE_AUDIO_AMR_NB,
            MediaFormat.MIMETYPE_AUDIO_AMR_WB);

    /**
     * Throws MuxerException when the format's mime type is missing or not one an MP4 muxer takes
     * for that track, e.g. "video/x-vnd.on2.vp8" for VIDEO.
     */
    public void check(TrackType type, MediaFormat format) {
        String mime = format.getString(MediaFormat.KEY_MIME);
        // Any type other than VIDEO is checked against the audio list, so AUDIO needs no branch of
        // its own.
        List<String> accepted = type == TrackType.VIDEO ? VIDEO_MIMES : AUDIO_MIMES;
        // A format without KEY_MIME yields null here and is rejected, with "null" shown in the
        // message.
        if (mime == null || !accepted.contains(mime)) {
            throw new MuxerException("Unsupported " + type + " format for the MP4 muxer: " + mime);
        }
    }
}
