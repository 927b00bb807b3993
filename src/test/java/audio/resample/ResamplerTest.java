/*
 * Checks the three AudioResampler strategies and SelectingAudioResampler on short PCM buffers.
 * Upsampling repeats whole frames, downsampling drops whole frames, and frames remaining at the
 * end are copied. Each strategy rejects rates in the wrong direction or a channel count of 3. The
 * run helper feeds ints as shorts and returns only what was written.
 */
package audio.resample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.selmevia.fakeme.lite.demo.TestSupport;

import org.junit.Before;
import org.junit.Test;

import java.nio.ShortBuffer;
import java.util.Arrays;

public class ResamplerTest {
    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /** Runs the resampler over the samples and returns what it wrote. */
    private static short[] run(AudioResampler resampler, int inRate, int outRate, int channels, int... samples) {
        // Four times the input length leaves room for the doubling and the 44100 to 48000 cases
        // here.
        ShortBuffer out = ShortBuffer.allocate(samples.length * 4);
        resampler.resample(ShortBuffer.wrap(shorts(samples)), inRate, out, outRate, channels);
        // out.position() marks how far the resampler wrote, so the unused capacity after it is cut
        // off.
        return Arrays.copyOf(out.array(), out.position());
    }

    private static short[] shorts(int... values) {
        short[] shorts = new short[values.length];
        for (int i = 0; i < values.length; i++) {
            shorts[i] = (short) values[i];
        }
        return shorts;
    }

    @Test
    public void stereoFramesAreRepeatedOrDroppedWhole() {
        // Up: the duplicate is the whole previous L,R frame, not its right sample twice.
        assertArrayEquals(shorts(1, 2, 1, 2, 3, 4), run(AudioResampler.upsampler, 8000, 16000, 2, 1, 2, 3, 4));
        // Down: every other frame is skipped and the pairs stay aligned.
        assertArrayEquals(shorts(1, 2, 5, 6), run(AudioResampler.downsampler, 16000, 8000, 2, 1, 2, 3, 4, 5, 6, 7, 8));
    }

    @Test
    public void selectingResamplerFollowsTheRates() {
        AudioResampler selecting = new SelectingAudioResampler();
        // 8000 to 16000 selects upsampling, and four mono samples become seven, each but the last
        // followed by its duplicate; 16000 to 8000 selects downsampling and keeps 1 and 3.
        assertArrayEquals(shorts(1, 1, 2, 2, 3, 3, 4), run(selecting, 8000, 16000, 1, 1, 2, 3, 4));
        assertArrayEquals(shorts(1, 3), run(selecting, 16000, 8000, 1, 1, 2, 3, 4));
        // With equal rates, the input is copied unchanged.
        assertArrayEquals(shorts(1, 2, 3, 4), run(selecting, 44100, 44100, 2, 1, 2, 3, 4));
    }

    @Test
    public void framesLeftWhenTheOtherCounterRunsOutAreCopied() {
        int[] frames = new int[100];
        for (int i = 0; i < frames.length; i++) {
            frames[i] = i;
        }
        // 100 frames scaled by 48000/44100 is about 108.8; the expected 109 samples end with input
        // frame 99, copied once the counters part.
        short[] up = run(AudioResampler.upsampler, 44100, 48000, 1, frames);
        assertEquals(109, up.length);
        assertEquals(99, up[108]);
        assertArrayEquals(shorts(0, 2), run(AudioResampler.downsampler, 48000, 32000, 1, 0, 1, 2));
        // The downsampler also accepts equal rates and then copies every frame.
        assertArrayEquals(shorts(1, 2, 3, 4), run(AudioResampler.downsampler, 44100, 44100, 2, 1, 2, 3, 4));
    }

    @Test
    public void eachResamplerRejectsTheOtherDirectionAndOddChannels() {
        assertThrows(IllegalArgumentException.class, () -> run(AudioResampler.upsampler, 16000, 8000, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> run(AudioResampler.downsampler, 8000, 16000, 1, 1));
        assertThrows(IllegalArgumentException.class, () -> run(AudioResampler.passThrough, 8000, 16000, 1, 1));
        // Three channels with three samples make exactly one frame, yet both directions refuse
        // that channel count.
        assertThrows(IllegalArgumentException.class, () -> run(AudioResampler.upsampler, 8000, 16000, 3, 1, 2, 3));
        assertThrows(IllegalArgumentException.class, () -> run(AudioResampler.downsampler, 16000, 8000, 3, 1, 2, 3));
    }
}
