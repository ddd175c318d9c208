package app.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Effects on a finished WAV file (16-bit little-endian mono at 44100 Hz), each rewriting the
 * samples in place and keeping the header and length as they are.
 */
final class AudioEffects {
    static final int SAMPLE_RATE = 44100;
    static final int REVERB_DELAY_MS = 40;
    static final double REVERB_FEEDBACK = 0.5;
    static final int ECHO_DELAY_MS = 250;
    static final double ECHO_GAIN = 0.5;
    static final double ROBOT_FREQ_HZ = 50;
    static final double DEEP_CUTOFF_HZ = 500;
    static final double DEEP_GAIN = 2;
    static final double DARK_DRIVE = 4;

    private interface Effect {
        void apply(short[] s);
    }

    /** Reverb: a feedback comb, y[n] = x[n] + REVERB_FEEDBACK * y[n - D]. */
    static void applyReverb(String path) throws IOException {
        rewrite(path, s -> {
            // 40 ms * 44100 / 1000 = 1764 samples. s[n - d] has already been rewritten, which
            // gives the feedback: each repeat is half as loud as the one before.
            int d = REVERB_DELAY_MS * SAMPLE_RATE / 1000;
            for (int n = d; n < s.length; n++) {
                s[n] = clip(s[n] + REVERB_FEEDBACK * s[n - d]);
            }
        });
    }

    /** Echo: y[n] = x[n] + ECHO_GAIN * x[n - D], run backwards so x[n - D] is still the input. */
    static void applyEcho(String path) throws IOException {
        rewrite(path, s -> {
            // 250 ms * 44100 / 1000 = 11025 samples; a file shorter than that is left unchanged.
            int d = ECHO_DELAY_MS * SAMPLE_RATE / 1000;
            for (int n = s.length - 1; n >= d; n--) {
                s[n] = clip(s[n] + ECHO_GAIN * s[n - d]);
            }
        });
    }

    /** Robot: ring modulation with a ROBOT_FREQ_HZ sine. */
    static void applyRobot(String path) throws IOException {
        rewrite(path, s -> {
            for (int n = 0; n < s.length; n++) {
                // One sine period spans 44100 / 50 = 882 samples, and sample 0 becomes silence.
                s[n] = clip(s[n] * Math.sin(2 * Math.PI * ROBOT_FREQ_HZ * n / SAMPLE_RATE));
            }
        });
    }

    /** Reversed: the samples in reverse order. */
    static void applyReversed(String path) throws IOException {
        rewrite(path, s -> {
            // Stops at the middle; with an odd count the middle sample stays where it is.
            for (int i = 0, j = s.length - 1; i < j; i++, j--) {
                short t = s[i];
                s[i] = s[j];
                s[j] = t;
            }
        });
    }

    /** Deep: a one-pole low-pass at DEEP_CUTOFF_HZ, then DEEP_GAIN. */
    static void applyDeep(String path) throws IOException {
        rewrite(path, s -> {
            // a = 1 - e^(-2 pi * 500 / 44100), about 0.069: each step moves y about 7% toward the
            // input.
            double a = 1 - Math.exp(-2 * Math.PI * DEEP_CUTOFF_HZ / SAMPLE_RATE);
            // The filter starts from silence.
            double y = 0;
            for (int n = 0; n < s.length; n++) {
                y += a * (s[n] - y);
                // A gain of 2 can leave the 16-bit range; clip saturates instead of wrapping.
                s[n] = clip(DEEP_GAIN * y);
            }
        });
    }

    /** Dark side: tanh saturation of the signal driven by DARK_DRIVE. */
    static void applyDarkSide(String path) throws IOException {
        rewrite(path, s -> {
            for (int n = 0; n < s.length; n++) {
                // Full-scale input maps to tanh(4), about 0.9993 of full scale; quiet input is
                // raised about four times.
                s[n] = clip(Short.MAX_VALUE * Math.tanh(DARK_DRIVE * s[n] / Short.MAX_VALUE));
            }
        });
    }

    /** Reads the samples after the header, applies the effect and writes the file back. */
    private static void rewrite(String path, Effect effect) throws IOException {
        File file = new File(path);
        byte[] data = FileUtils.readBytes(file);
        int headerLength = WavHeaderReader.readWavHeader(path).length;
        // A view over data past the header, so writing to buf changes data itself. A trailing odd
        // byte lies outside the view and is kept as it is.
        ShortBuffer buf = ByteBuffer.wrap(data, headerLength, data.length - headerLength)
                .order(ByteOrder.LITTLE_ENDIAN).asShortBuffer();
        short[] samples = new short[buf.remaining()];
        buf.get(samples);
        effect.apply(samples);
        // get() left the position at the end; without the rewind, put() would overflow.
        buf.rewind();
        buf.put(samples);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
    }

    /**
     * Clamps before the cast: 40000 would otherwise wrap to -25536.
     */
    private static short clip(double v) {
        return (short) Math.max(Short.MIN_VALUE, Math.min(Short.MAX_VALUE, Math.round(v)));
    }
}
