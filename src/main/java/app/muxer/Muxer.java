/*
 * Contract for a track-aware muxer: callers set orientation and location, declare each track's
 * state and format, write encoded samples per track, then stop and release.
 */
package app.muxer;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

import app.track.TrackState;
import app.track.TrackType;

public interface Muxer {
    void setOrientation(int orientation);

    void setLocation(double latitude, double longitude);

    void setTrackFormat(TrackType type, MediaFormat mediaFormat);

    void setTrackState(TrackType type, TrackState state);

    void writeSampleData(TrackType type, ByteBuffer byteBuf, MediaCodec.BufferInfo bufferInfo);

    void stop();

    void release();
}
