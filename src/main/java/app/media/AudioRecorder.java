/*
 * Records microphone audio into a WAV file, with calls in the order setOutput, prepare, start,
 * stop, release. prepare writes a 44-byte header with zeroed sizes, start's thread appends raw PCM
 * after it while the volatile flag stays set, and stop waits for that thread before patching both
 * sizes.
 */
package app.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import java.io.IOException;
import java.io.RandomAccessFile;

/** Records the microphone into a WAV file: 44100 Hz, mono, 16-bit PCM. */
final class AudioRecorder {
    private static final int SAMPLE_RATE = 44100;
    private static final int HEADER_SIZE = 44;

    private String outputPath;
    private AudioRecord audioRecord;
    private RandomAccessFile file;
    private Thread writer;
    private volatile boolean recording;

    void setOutput(String path) {
        outputPath = path;
    }

    /** Opens the microphone and the file, and writes a header whose sizes stop() fills in. */
    void prepare() {
        int bufferSize = AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        if (audioRecord.getState() != AudioRecord.STATE_INITIALIZED) {
            throw new IllegalStateException("Microphone not available");
        }
        try {
            file = new RandomAccessFile(outputPath, "rw");
            // Truncates any earlier file at the path, so a shorter take leaves no old bytes past
            // its end.
            file.setLength(0);
            file.writeBytes("RIFF");
            writeInt(0);
            file.writeBytes("WAVEfmt ");
            writeInt(16);
            file.writeShort(Short.reverseBytes((short) 1)); // PCM
            file.writeShort(Short.reverseBytes((short) 1)); // mono
            writeInt(SAMPLE_RATE);
            writeInt(SAMPLE_RATE * 2); // byte rate
            file.writeShort(Short.reverseBytes((short) 2)); // block align
            file.writeShort(Short.reverseBytes((short) 16)); // bits per sample
            file.writeBytes("data");
            writeInt(0);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void start() {
        audioRecord.startRecording();
        recording = true;
        writer = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                while (recording) {
                    // Blocks until data is ready; a negative return is an error code and is
                    // skipped, not written.
                    int read = audioRecord.read(buffer, 0, buffer.length);
                    try {
                        if (read > 0) {
                            file.write(buffer, 0, read);
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        });
        writer.start();
    }

    /** Ends the recording and writes the RIFF and data chunk sizes. */
    void stop() {
        recording = false;
        try {
            // Joined before stopping the recorder and reading the length, so the last buffer is on
            // disk when the sizes are computed.
            writer.join();
            audioRecord.stop();
            long length = file.length();
            file.seek(4);
            // RIFF size leaves out its first 8 bytes; data size, at offset 40, leaves out the
            // 44-byte header. One second gives 88200 data bytes: length 88244, RIFF 88236, data
            // 88200.
            writeInt((int) (length - 8));
            file.seek(HEADER_SIZE - 4);
            writeInt((int) (length - HEADER_SIZE));
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    void release() {
        audioRecord.release();
    }

    /**
     * RandomAccessFile.writeInt is big-endian; reversing first puts the bytes in the little-endian
     * order WAV needs, so 16 is written as 10 00 00 00.
     */
    private void writeInt(int value) throws IOException {
        file.writeInt(Integer.reverseBytes(value));
    }
}
