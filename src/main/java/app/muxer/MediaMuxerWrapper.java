/*
 * Wraps Android's MediaMuxer so samples can be written before every track's output format is
 * known. Samples that arrive early are copied one after another into a single direct buffer, and
 * their size, timestamp and flags are recorded in order. Each setTrackFormat call re-checks
 * readiness. Once every active track has a format, the tracks are added (video first, then audio),
 * the muxer is started, and the held samples are replayed through writeSampleData.
 * startMuxerIfReady reads both the video and audio states through require, so setTrackState is
 * expected for both types before any setTrackFormat call.
 */
package app.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;
import android.media.MediaMuxer;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.List;

import app.track.TrackState;
import app.track.TrackType;
import app.util.Logger;
import app.util.TrackValueMap;

public class MediaMuxerWrapper implements Muxer {
    private final static Logger LOG = new Logger(MediaMuxerWrapper.class.getSimpleName());

    private final MediaMuxer muxer;
    private boolean muxerStarted = false;
    private final List<PendingSample> pendingSamples = new ArrayList<>();
    private ByteBuffer pendingBuffer;
    private TrackValueMap<TrackState> trackStates = new TrackValueMap<>();
    private TrackValueMap<MediaFormat> trackFormats = new TrackValueMap<>();
    private TrackValueMap<Integer> trackIndices = new TrackValueMap<>();
    private final FormatCollector formatCollector = new FormatCollector();

    public MediaMuxerWrapper(String outputFilename) {
        this(outputFilename, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
    }

    /**
     * The checked IOException from opening the output is rethrown unchecked, so callers of either
     * constructor need no try block.
     */
    public MediaMuxerWrapper(String outputFilename, int format) {
        try {
            muxer = new MediaMuxer(outputFilename, format);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void setOrientation(int orientation) {
        muxer.setOrientationHint(orientation);
    }

    @Override
    public void setLocation(double latitude, double longitude) {
        muxer.setLocation((float) latitude, (float) longitude);
    }

    @Override
    public void setTrackFormat(TrackType type, MediaFormat mediaFormat) {
        // formatCollector.check is applied only when the track is in the COMPRESSING state;
        // formats for tracks in other states are stored without it.
        if (trackStates.require(type) == TrackState.COMPRESSING) {
            formatCollector.check(type, mediaFormat);
        }
        trackFormats.set(type, mediaFormat);
        // Every format arrival re-tests readiness, so the call that supplies the last missing
        // active format is the one that starts the muxer.
        startMuxerIfReady();
    }

    @Override
    public void setTrackState(TrackType type, TrackState state) {
        trackStates.set(type, state);
    }

    @Override
    public void writeSampleData(TrackType type, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        // Once started, samples go straight to the muxer under the track index that
        // startMuxerIfReady recorded for this type.
        if (muxerStarted) {
            muxer.writeSampleData(trackIndices.require(type), byteBuf, bufferInfo);
        } else {
            bufferSample(type, byteBuf, bufferInfo);
        }
    }

    /**
     * Buffers the sample data until the muxer is started.
     *
     * @see #flushPendingSamples()
     */
    private void bufferSample(TrackType type, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo) {
        if (pendingBuffer == null) {
            // The 64 KiB buffer is allocated on the first early sample and holds all early samples
            // back to back. ByteBuffer.put throws BufferOverflowException if their total exceeds
            // that capacity.
            pendingBuffer = ByteBuffer.allocateDirect(64 * 1024).order(ByteOrder.nativeOrder());
        }
        // Since we don't know the total size of the samples, write to an in-memory buffer first.
        ((Buffer) byteBuf).limit(bufferInfo.offset + bufferInfo.size);
        ((Buffer) byteBuf).position(bufferInfo.offset);
        // The limit and position set above confine the copy to the valid region. For example,
        // offset 16 and size 100 copies bytes 16 to 115, and put leaves byteBuf's position at that
        // limit.
        pendingBuffer.put(byteBuf);
        // Only metadata is kept per sample. Its bytes are located later by summing the sizes of
        // the samples queued before it.
        pendingSamples.add(new PendingSample(type, bufferInfo));
    }

    /**
     * Starts the muxer once every active track has an output format, then writes the buffered samples.
     *
     * @see #bufferSample(TrackType, ByteBuffer, MediaCodec.BufferInfo)
     */
    private void startMuxerIfReady() {
        if (muxerStarted) {
            return;
        }

        // Inactive tracks need no format, so, for example, an audio-only job starts as soon as the
        // audio format arrives.
        final boolean videoActive = trackStates.require(TrackType.VIDEO).isActive();
        final boolean audioActive = trackStates.require(TrackType.AUDIO).isActive();
        final MediaFormat videoFormat = trackFormats.get(TrackType.VIDEO);
        final MediaFormat audioFormat = trackFormats.get(TrackType.AUDIO);
        if ((videoFormat == null && videoActive) || (audioFormat == null && audioActive)) {
            return;
        }

        // Tracks are added before start() because MediaMuxer accepts new tracks only before it
        // starts.
        if (videoActive) {
            int trackIndex = muxer.addTrack(videoFormat);
            trackIndices.set(TrackType.VIDEO, trackIndex);
            LOG.info("Added track #" + trackIndex + " with " + videoFormat.getString(MediaFormat.KEY_MIME) + " to muxer");
        }
        if (audioActive) {
            int trackIndex = muxer.addTrack(audioFormat);
            trackIndices.set(TrackType.AUDIO, trackIndex);
            LOG.info("Added track #" + trackIndex + " with " + audioFormat.getString(MediaFormat.KEY_MIME) + " to muxer");
        }

        muxer.start();
        // The flag is set before flushing so the writeSampleData calls made by flushPendingSamples
        // go to the muxer instead of back into bufferSample.
        muxerStarted = true;

        flushPendingSamples();
    }

    /**
     * @see #bufferSample(TrackType, ByteBuffer, MediaCodec.BufferInfo)
     */
    private void flushPendingSamples() {
        // With nothing buffered, pendingBuffer may still be null, so this returns before flip
        // would touch it.
        if (pendingSamples.isEmpty()) {
            return;
        }

        ((Buffer) pendingBuffer).flip();
        LOG.debug("Output format determined, writing pending data into the muxer. "
                + "samples:" + pendingSamples.size()
                + " bytes:" + pendingBuffer.limit());

        // After flip, pendingBuffer reads from 0 up to the total bytes written. One BufferInfo is
        // reused, and each sample's offset is the running sum of earlier sizes; for sizes 100 and
        // 50 the offsets are 0 and 100.
        MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
        int offset = 0;
        for (PendingSample sample : pendingSamples) {
            bufferInfo.set(offset, sample.size, sample.presentationTimeUs, sample.flags);
            writeSampleData(sample.type, pendingBuffer, bufferInfo);
            offset += sample.size;
        }
        pendingSamples.clear();
        // Dropping the buffer and the list frees the early-sample memory once it has been written.
        pendingBuffer = null;
    }

    @Override
    public void stop() {
        muxer.stop();
    }

    @Override
    public void release() {
        // Failures during release are logged rather than thrown, so cleanup code calling it does
        // not itself fail.
        try {
            muxer.release();
        } catch (Exception e) {
            LOG.warn("Failed to release the muxer.", e);
        }
    }

    /**
     * Holds the timing and flags of one buffered sample; its payload sits in pendingBuffer at an
     * offset implied by its place in the list.
     */
    private static class PendingSample {
        private final TrackType type;
        private final int size;
        private final long presentationTimeUs;
        private final int flags;

        private PendingSample(TrackType type, MediaCodec.BufferInfo bufferInfo) {
            this.type = type;
            this.size = bufferInfo.size;
            this.presentationTimeUs = bufferInfo.presentationTimeUs;
            this.flags = bufferInfo.flags;
        }
    }
}
