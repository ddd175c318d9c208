/*
 * Builds test WAV files and reads back what the app wrote. Every file it writes is 16-bit mono PCM
 * at 44100 Hz with a plain 44-byte header. Tones peak at 8000, leaving room for effects that make
 * them louder. samples assumes the 44-byte header, and frequency estimates pitch from zero
 * crossings.
 */
package app.media;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

/** Test data: 16-bit mono 44100 Hz WAV files with a known tone, and what the app wrote. */
final class Wav {
    static final int RATE = 44100;

    static short[] tone(double hz, double seconds) {
        // The sample count is truncated: 0.1 seconds gives 4410 samples, 0.5 seconds gives 22050.
        short[] samples = new short[(int) (RATE * seconds)];
        for (int i = 0; i < samples.length; i++) {
            // Peaks at 8000, so tests can tell louder output from clipped output.
            samples[i] = (short) (8000 * Math.sin(2 * Math.PI * hz * i / RATE));
        }
        return samples;
    }

    static File write(File file, short[] samples) throws IOException {
        file.getParentFile().mkdirs();
        ByteBuffer b = ByteBuffer.allocate(44 + samples.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        // The RIFF size is 36 plus the data, then a PCM fmt chunk: one channel, byte rate RATE*2,
        // block align 2, 16 bits.
        b.put("RIFF".getBytes()).putInt(36 + samples.length * 2).put("WAVEfmt ".getBytes())
                .putInt(16).putShort((short) 1).putShort((short) 1).putInt(RATE).putInt(RATE * 2)
                .putShort((short) 2).putShort((short) 16).put("data".getBytes()).putInt(samples.length * 2);
        for (short s : samples) {
            b.putShort(s);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(b.array());
        }
        return file;
    }

    static ByteBuffer read(String path) throws IOException {
        return ByteBuffer.wrap(Files.readAllBytes(new File(path).toPath())).order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Samples after a 44-byte header. */
    static short[] samples(String path) throws IOException {
        ByteBuffer b = read(path);
        // Assumes the 44-byte header that write produces.
        short[] samples = new short[(b.limit() - 44) / 2];
        b.position(44);
        b.asShortBuffer().get(samples);
        return samples;
    }

    /** Frequency from the zero crossings of the middle half, where no fade or tail is. */
    static double frequency(short[] samples) {
        int crossings = 0;
        // Only the middle half is counted, from length/4 to 3*length/4.
        int from = samples.length / 4, to = samples.length * 3 / 4;
        for (int i = from + 1; i < to; i++) {
            if ((samples[i - 1] < 0) != (samples[i] < 0)) {
                crossings++;
            }
        }
        // Two crossings per cycle. For one second of 440 Hz the middle 22050 samples hold about
        // 440 crossings: 440 / 2 * 44100 / 22050 = 440 Hz.
        return crossings / 2.0 * RATE / (to - from);
    }
}
