/*
 * Compares the input and output rates and hands the call to the shared upsampler, downsampler or
 * pass-through instance declared on AudioResampler, so each one receives only the rate relation it
 * accepts.
 */
package audio.resample;

import java.nio.ShortBuffer;

public class SelectingAudioResampler implements AudioResampler {

    @Override
    public void resample(ShortBuffer in, int inSrate, ShortBuffer out, int outSrate, int channels) {
        if (inSrate < outSrate) {
            upsampler.resample(in, inSrate, out, outSrate, channels);
        } else if (inSrate > outSrate) {
            downsampler.resample(in, inSrate, out, outSrate, channels);
        } else {
            passThrough.resample(in, inSrate, out, outSrate, channels);
        }
    }
}
