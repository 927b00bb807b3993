/*
 * Checks that MediaMuxerWrapper holds back samples until every track that is not absent has a
 * format, then adds the tracks and writes the held samples in the order they arrived. It also
 * checks that formats for compressing tracks are validated while pass-through formats are not.
 * Each test sets a state per track, writes samples through the write helper, sets formats, and
 * compares the log that the MediaMuxer shadow fills with one line per added track and per written
 * sample. setUp must clear that log, because it is static and would otherwise carry lines over
 * from an earlier test.
 */
package app.muxer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import com.selmevia.fakeme.lite.demo.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaMuxer;

import java.io.File;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.track.TrackState;
import app.track.TrackType;

/**
 * MediaMuxerWrapper builds its own android.media.MediaMuxer from a file name, so no Muxer can be
 * handed to it: the recording double sits one level lower, as a shadow of MediaMuxer's native
 * calls that logs each added track and each written sample.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MuxerTest.RecordingMediaMuxer.class)
public class MuxerTest {
    private static final List<String> log = new ArrayList<>();

    @Implements(MediaMuxer.class)
    public static class RecordingMediaMuxer extends ShadowMediaMuxer {
        @Implementation
        protected static int nativeAddTrack(long muxer, String[] keys, Object[] values) {
            int index = ShadowMediaMuxer.nativeAddTrack(muxer, keys, values);
            // The MIME type is found by its position in keys, since the native call gets the
            // format as parallel key and value arrays.
            log.add("track " + index + " " + values[Arrays.asList(keys).indexOf(MediaFormat.KEY_MIME)]);
            return index;
        }

        @Implementation
        protected static void nativeWriteSampleData(long muxer, int track, ByteBuffer buffer, int offset,
                                                    int size, long timeUs, int flags) {
            // Absolute get reads size bytes starting at offset without moving the buffer's
            // position, so a sample written with offset 2 and bytes 1, 2, 3 logs as [1, 2, 3].
            byte[] bytes = new byte[size];
            for (int i = 0; i < size; i++) {
                bytes[i] = buffer.get(offset + i);
            }
            log.add(track + " " + Arrays.toString(bytes) + " @" + timeUs + " f" + flags);
        }
    }

    private MediaMuxerWrapper muxer;
    private final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        log.clear();
        muxer = new MediaMuxerWrapper(File.createTempFile("muxer", ".mp4").getPath());
    }

    private void write(TrackType type, long timeUs, int flags, int offset, byte... bytes) {
        // The sample sits after offset unused bytes, so the wrapper has to honour
        // BufferInfo.offset rather than read from zero.
        ByteBuffer buffer = ByteBuffer.allocate(offset + bytes.length);
        buffer.position(offset);
        buffer.put(bytes);
        // The same BufferInfo is reused for every sample, as a codec's drain loop does.
        info.set(offset, bytes.length, timeUs, flags);
        muxer.writeSampleData(type, buffer, info);
    }

    private static MediaFormat format(String mime) {
        MediaFormat format = new MediaFormat();
        format.setString(MediaFormat.KEY_MIME, mime);
        return format;
    }

    @Test
    public void samplesWaitForEveryActiveTrackFormatThenFlushInOrder() {
        muxer.setTrackState(TrackType.VIDEO, TrackState.COMPRESSING);
        muxer.setTrackState(TrackType.AUDIO, TrackState.PASS_THROUGH);
        write(TrackType.VIDEO, 100, MediaCodec.BUFFER_FLAG_KEY_FRAME, 2, (byte) 1, (byte) 2, (byte) 3);
        write(TrackType.AUDIO, 50, 0, 0, (byte) 4, (byte) 5);

        muxer.setTrackFormat(TrackType.VIDEO, format(MediaFormat.MIMETYPE_VIDEO_AVC));
        // The video format alone releases nothing, because the pass-through audio track still
        // lacks a format.
        assertTrue(log.isEmpty());
        write(TrackType.VIDEO, 133, 0, 0, (byte) 6);
        // A pass-through track's format is taken as it is, even one an encoder would not produce.
        muxer.setTrackFormat(TrackType.AUDIO, format(MediaFormat.MIMETYPE_AUDIO_MPEG));
        write(TrackType.AUDIO, 150, 0, 1, (byte) 7);

        // Tracks are added video first, then audio. The held samples then go out in arrival order,
        // so audio at 50 follows video at 100 and is not sorted by time. The logged times and
        // flags match each write even though one BufferInfo was reused, so each held sample keeps
        // its own values.
        assertEquals(Arrays.asList("track 0 video/avc", "track 1 audio/mpeg",
                "0 [1, 2, 3] @100 f1", "1 [4, 5] @50 f0", "0 [6] @133 f0", "1 [7] @150 f0"), log);
        muxer.stop();
        muxer.release();
    }

    @Test
    public void absentTrackNeedsNoFormatAndCompressedFormatsAreChecked() {
        muxer.setTrackState(TrackType.VIDEO, TrackState.COMPRESSING);
        muxer.setTrackState(TrackType.AUDIO, TrackState.ABSENT);
        write(TrackType.VIDEO, 0, 0, 0, (byte) 1);

        // A VP8 format for a compressing video track is refused and adds no track.
        assertThrows(MuxerException.class, () -> muxer.setTrackFormat(TrackType.VIDEO, format("video/x-vnd.on2.vp8")));
        assertThrows(MuxerException.class, () -> new FormatCollector().check(TrackType.AUDIO, format(MediaFormat.MIMETYPE_VIDEO_AVC)));
        assertThrows(MuxerException.class, () -> new FormatCollector().check(TrackType.VIDEO, new MediaFormat()));
        assertTrue(log.isEmpty());

        // With audio absent, the HEVC video format alone is enough to add track 0 and flush the
        // held sample.
        muxer.setTrackFormat(TrackType.VIDEO, format(MediaFormat.MIMETYPE_VIDEO_HEVC));
        assertEquals(Arrays.asList("track 0 video/hevc", "0 [1] @0 f0"), log);
        muxer.release();
    }
}
