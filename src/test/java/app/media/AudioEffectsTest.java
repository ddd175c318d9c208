/*
 * Tests each audio effect, which rewrites a WAV file in place. Every input is a 16-bit mono file
 * with an extra LIST chunk before its data. After the effect runs on the path, everything after
 * the 56-byte header is read back as samples. Each test compares those samples with a closed-form
 * expectation: exact reversal, a feed-forward echo, a decaying comb of repeats, ring-modulation
 * zero crossings, a low-pass cut, or drive and saturation.
 */
package app.media;

import static java.nio.charset.StandardCharsets.US_ASCII;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric because WavHeaderReader logs through android.util.Log.
@RunWith(RobolectricTestRunner.class)
public class AudioEffectsTest {
    private static final int RATE = Wav.RATE;
    // The test files carry a LIST chunk before the data, so the header is 56 bytes, not 44.
    private static final int HEADER = 56;

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private interface Effect {
        void apply(String path) throws IOException;
    }

    /**
     * Each effect takes a file path and rewrites that file; the header-and-length test runs all
     * six.
     */
    private static final Effect[] EFFECTS = {AudioEffects::applyReverb, AudioEffects::applyEcho,
            AudioEffects::applyRobot, AudioEffects::applyReversed, AudioEffects::applyDeep,
            AudioEffects::applyDarkSide};

    /**
     * Writes the header byte by byte: RIFF with size file length minus 8, then a PCM fmt chunk (16
     * bytes, format 1, one channel, byte rate RATE*2, block align 2, 16 bits), a 4-byte LIST
     * chunk, and data. For 1000 samples the file is 2056 bytes and the RIFF size is 2048.
     */
    private File wav(short[] samples) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(HEADER + 2 * samples.length).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes(US_ASCII)).putInt(HEADER - 8 + 2 * samples.length).put("WAVE".getBytes(US_ASCII));
        b.put("fmt ".getBytes(US_ASCII)).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(RATE).putInt(RATE * 2).putShort((short) 2).putShort((short) 16);
        b.put("LIST".getBytes(US_ASCII)).putInt(4).put("test".getBytes(US_ASCII));
        b.put("data".getBytes(US_ASCII)).putInt(2 * samples.length);
        for (short s : samples) {
            b.putShort(s);
        }
        File f = tmp.newFile();
        Files.write(f.toPath(), b.array());
        return f;
    }

    private short[] apply(Effect effect, short[] in) throws IOException {
        File f = wav(in);
        effect.apply(f.getPath());
        byte[] d = Files.readAllBytes(f.toPath());
        // Every byte after the header counts as a sample, so an effect that changed the file
        // length would show up as a different array length.
        short[] out = new short[(d.length - HEADER) / 2];
        ByteBuffer.wrap(d, HEADER, d.length - HEADER).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(out);
        return out;
    }

    private static short[] random(int n) {
        // Seed 1 gives the same input on every run; the samples lie in -10000..10000 inclusive.
        Random r = new Random(1);
        short[] s = new short[n];
        for (int i = 0; i < n; i++) {
            s[i] = (short) (r.nextInt(20001) - 10000);
        }
        return s;
    }

    /**
     * Largest absolute sample from index from to the end, or 0 when that range is empty.
     */
    private static int peak(short[] s, int from) {
        int p = 0;
        for (int i = from; i < s.length; i++) {
            p = Math.max(p, Math.abs(s[i]));
        }
        return p;
    }

    @Test
    public void everyEffectKeepsHeaderAndLength() throws IOException {
        for (Effect effect : EFFECTS) {
            File f = wav(Wav.tone(440, 0.1));
            byte[] before = Files.readAllBytes(f.toPath());
            effect.apply(f.getPath());
            byte[] after = Files.readAllBytes(f.toPath());
            assertEquals(before.length, after.length);
            // The first 56 bytes must match exactly, so an effect may change only the samples and
            // must keep the LIST chunk.
            assertArrayEquals(Arrays.copyOf(before, HEADER), Arrays.copyOf(after, HEADER));
        }
    }

    @Test
    public void reversedIsTheExactReverse() throws IOException {
        short[] in = random(1000);
        short[] out = apply(AudioEffects::applyReversed, in);
        for (int i = 0; i < in.length; i++) {
            assertEquals(in[in.length - 1 - i], out[i]);
        }
    }

    @Test
    public void echoAddsTheDelayedInputAtItsGain() throws IOException {
        // The delay in samples is truncated by the integer division; a 100 ms delay at 44100 Hz
        // would give 4410.
        int d = AudioEffects.ECHO_DELAY_MS * RATE / 1000;
        // Three delays long, so an echo fed from its own output would show from 2 * d on.
        short[] in = random(3 * d);
        short[] out = apply(AudioEffects::applyEcho, in);
        for (int i = 0; i < in.length; i++) {
            // The first d samples pass unchanged. Each later sample adds ECHO_GAIN times the input
            // d samples earlier, never the output, rounded to the nearest integer.
            long expected = i < d ? in[i] : Math.round(in[i] + AudioEffects.ECHO_GAIN * in[i - d]);
            assertEquals(expected, out[i]);
        }
    }

    @Test
    public void reverbLeavesADecayingTailOfRepeats() throws IOException {
        int d = AudioEffects.REVERB_DELAY_MS * RATE / 1000;
        // Five delays long with a single impulse at 0, so the impulse and four repeats fit.
        short[] in = new short[5 * d];
        in[0] = 10000;
        short[] out = apply(AudioEffects::applyReverb, in);
        for (int i = 0; i < out.length; i++) {
            // Only multiples of d carry sound. The k-th repeat is 10000 * REVERB_FEEDBACK^k,
            // rounded; a feedback of 0.5 would give 10000, 5000 and 2500 at 0, d and 2d.
            long expected = i % d == 0 ? Math.round(10000 * Math.pow(AudioEffects.REVERB_FEEDBACK, i / d)) : 0;
            assertEquals(expected, out[i]);
        }
    }

    @Test
    public void robotRingModulatesAtItsFrequency() throws IOException {
        short[] in = new short[RATE];
        // One second of constant input, so every sign change in the output comes from the
        // modulator.
        Arrays.fill(in, (short) 10000);
        short[] out = apply(AudioEffects::applyRobot, in);
        int crossings = 0;
        for (int i = 1; i < out.length; i++) {
            if ((out[i - 1] < 0) != (out[i] < 0)) {
                crossings++;
            }
        }
        // A constant multiplied by a carrier at ROBOT_FREQ_HZ changes sign twice per cycle, so one
        // second holds 2 * ROBOT_FREQ_HZ crossings, give or take 2.
        assertEquals(2 * AudioEffects.ROBOT_FREQ_HZ, crossings, 2);
        // The peak stays at the input level within 10, so the carrier swings between -1 and 1.
        assertEquals(10000, peak(out, 0), 10);
    }

    @Test
    public void deepCutsHighsAndKeepsLows() throws IOException {
        short[] high = new short[4410];
        for (int i = 0; i < high.length; i++) {
            // Alternating +10000 and -10000 is a tone at half the sample rate, the highest tone
            // the file can hold.
            high[i] = (short) (i % 2 == 0 ? 10000 : -10000);
        }
        // Only the second half, from sample 2205 of 4410, is checked, so the filter's start-up
        // does not count.
        assertTrue(peak(apply(AudioEffects::applyDeep, high), 2205) < 1500);
        // Wav.tone is 8000 loud: a kept low is made louder by DEEP_GAIN.
        assertTrue(peak(apply(AudioEffects::applyDeep, Wav.tone(100, 0.1)), 2205) > 8000);
    }

    @Test
    public void darkSideDrivesQuietSamplesAndSaturatesLoudOnes() throws IOException {
        // Two quiet samples check the linear gain and its symmetry; 16000, 32000 and -32000 check
        // saturation.
        short[] out = apply(AudioEffects::applyDarkSide, new short[] {1000, -1000, 16000, 32000, -32000});
        // A quiet sample is scaled by DARK_DRIVE, within 2%.
        assertEquals(AudioEffects.DARK_DRIVE * 1000, out[0], 0.02 * AudioEffects.DARK_DRIVE * 1000);
        assertEquals(-out[0], out[1]);
        // Loud samples are pushed above 30000 yet stay below Short.MAX_VALUE and still rise with
        // the input, so this is soft saturation rather than hard clipping.
        assertTrue(out[2] > 30000 && out[2] < out[3] && out[3] < Short.MAX_VALUE);
        assertEquals(-out[3], out[4]);
    }
}
