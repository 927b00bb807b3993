package audio.resample;

import java.nio.ShortBuffer;

public class UpsampleAudioResampler implements AudioResampler {
    @Override
    public void resample(ShortBuffer in, int inSrate, ShortBuffer out, int outSrate, int channels) {
        if (inSrate > outSrate) {
            throw new IllegalArgumentException("Illegal use of UpsampleAudioResampler");
        }
        if (channels != 1 && channels != 2) {
            throw new IllegalArgumentException("Illegal use of UpsampleAudioResampler. Channels:" + channels);
        }
        final int inRemaining = in.remaining()/channels;
        // Example: 100 frames from 44100 to 48000 gives ceil(108.84) = 109 output frames, so 9 are
        // duplicated.
        final int targetRemaining = (int) Math.ceil(inRemaining * ((double) outSrate / inSrate));
        final int addRemaining = targetRemaining - inRemaining;

        float remainingFraction = ratio(inRemaining, inRemaining);
        float addFraction = ratio(addRemaining, addRemaining);

        int remaining = inRemaining;
        int addRemainingLocal = addRemaining;
        while (remaining > 0 && addRemainingLocal > 0) {
            // Ties favour copying, so a real frame is written before any duplicate and
            // previousSample has something to read back.
            if (remainingFraction >= addFraction) {
                out.put(in.get());
                if (channels==2){
                    out.put(in.get());
                }
                remaining--;
                remainingFraction = ratio(remaining, inRemaining);
            } else {
                // dup previous sample...
                out.put(previousSample(out, in, 1, channels));
                if (channels==2){
                    out.put(previousSample(out,in,2, channels));
                }
                addRemainingLocal--;
                addFraction = ratio(addRemainingLocal, addRemaining);
            }
        }
        // Input frames still left once the duplicates are used up are copied as they are.
        while (remaining > 0) {
            out.put(in.get());
            if (channels==2){
                out.put(in.get());
            }
            remaining--;
        }
    }

    /**
     * Returns the output sample one frame back from the current output position,
     * so that the last written frame can be repeated.
     * Only works with interleaved channels where channels count is 1 or 2
     * @param out buffer already written to
     * @param in  source of samples (unused)
     * @param sampleNo channel of the sample within the frame (unused)
     * @param channels number of interleaved channels
     * @return the sample
     */
    private static short previousSample(ShortBuffer out, ShortBuffer in, int sampleNo, int channels) {
        // Each put advances out by one. With stereo frame L,R at p-2 and p-1, the first call reads
        // L, and the second, made one position later, reads R.
        final int lastOutPos = out.position() - channels;
        return out.get(lastOutPos);
    }

    private static float ratio(int v, int max) {
        return (float) v / max;
    }
}
