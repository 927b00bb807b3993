/*
 * Downsamples interleaved 16-bit mono or stereo audio by dropping whole frames spread evenly
 * through the input. It works out how many frames to keep and how many to drop, then at each step
 * keeps a frame if the fraction of keeps left is at least the fraction of drops left, and
 * otherwise skips one.
 */
package audio.resample;

import java.nio.ShortBuffer;

public class DownsampleAudioResampler implements AudioResampler {
    @Override
    public void resample(ShortBuffer in, int inSrate, ShortBuffer out, int outSrate, int channels) {
        if (inSrate < outSrate) {
            throw new IllegalArgumentException("Illegal use of DownsampleAudioResampler");
        }
        if (channels != 1 && channels != 2) {
            throw new IllegalArgumentException("Illegal use of DownsampleAudioResampler. Channels:" + channels);
        }
        final int inRemaining = in.remaining()/channels;
        // Example: 4 frames from 48000 to 32000 Hz give a target of ceil(2.67) = 3 and one lost
        // frame; fractions 1 vs 1 keep frame 1, then 2/3 vs 1 skips frame 2, and the tail loop
        // keeps frames 3 and 4.
        final int targetRemaining = (int) Math.ceil(inRemaining * ((double) outSrate / inSrate));
        final int lostRemaining = inRemaining - targetRemaining;
        float remainingFraction = ratio(targetRemaining, targetRemaining);
        float lostFraction = ratio(lostRemaining, lostRemaining);

        int remaining = targetRemaining;
        int lostRemainingLocal = lostRemaining;
        while (remaining > 0 && lostRemainingLocal > 0) {
            if (remainingFraction >= lostFraction) {
                out.put(in.get());
                if (channels==2){
                    out.put(in.get());
                }
                remaining--;
                remainingFraction = ratio(remaining, targetRemaining);
            } else {
                // skipping frame(s) by moving position by channels count
                // Skipping by channels shorts drops one whole interleaved frame, keeping stereo
                // pairs aligned.
                in.position(in.position() + channels);
                lostRemainingLocal--;
                lostFraction = ratio(lostRemainingLocal, lostRemaining);
            }
        }
        // Frames still to keep once nothing is left to skip, e.g. all of them with equal rates.
        while (remaining > 0) {
            out.put(in.get());
            if (channels==2){
                out.put(in.get());
            }
            remaining--;
        }
    }

    private static float ratio(int v, int max) {
        return (float) v / max;
    }
}
