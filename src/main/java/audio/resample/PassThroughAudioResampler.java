/*
 * Copies all remaining input samples straight into out when both rates match, and otherwise
 * throws; the channel count is not used.
 */
package audio.resample;

import java.nio.ShortBuffer;

public class PassThroughAudioResampler implements AudioResampler {
    @Override
    public void resample(ShortBuffer in, int inSrate, ShortBuffer out, int outSrate, int channels) {
        if (inSrate != outSrate){
            throw new IllegalArgumentException("Illegal use of PassThroughAudioResampler");
        }
        out.put(in);
    }

}
