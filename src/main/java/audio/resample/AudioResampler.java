package audio.resample;

import java.nio.ShortBuffer;

public interface AudioResampler {
    /**
     * Resamples given buffer from inSrate to outSrate.
     * @param in source samples
     * @param inSrate input sample rate
     * @param out destination buffer
     * @param outSrate output sample rate
     * @param channels number of interleaved channels (1 or 2)
     */
    void resample(ShortBuffer in, int inSrate, ShortBuffer out, int outSrate, int channels);

    /**
     * Shared instances. Interface fields are implicitly public static final, so every
     * implementation can reach these by bare name.
     */
    AudioResampler downsampler = new DownsampleAudioResampler();
    AudioResampler upsampler = new UpsampleAudioResampler();
    AudioResampler passThrough = new PassThroughAudioResampler();
}
