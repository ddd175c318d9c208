/*
 * Checks that AudioSpeedProcessor closes its source file both when processing succeeds and when
 * the output cannot be created. It also checks that a missing input surfaces as
 * FileNotFoundException. Whether the source is still open is read from the process's descriptor
 * table.
 */
package app.media;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Robolectric because WavHeaderReader logs through android.util.Log.
@RunWith(RobolectricTestRunner.class)
public class AudioSpeedProcessorTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Whether this process still holds the file open, from Linux's /proc/self/fd. */
    private static boolean isOpen(File file) throws IOException {
        // Each entry in /proc/self/fd is a symbolic link from one open descriptor to the file it
        // refers to.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                // Compared with the canonical path because the link holds the resolved path, which
                // may differ from the temporary folder's path as given.
                if (Files.readSymbolicLink(fd.toPath()).equals(file.getCanonicalFile().toPath())) {
                    return true;
                }
            } catch (IOException closedMeanwhile) {
            }
        }
        return false;
    }

    @Test
    public void processingClosesTheSourceAndThrowsWhenAFileCannotBeOpened() throws Exception {
        File source = Wav.write(tmp.newFile("in.wav"), Wav.tone(440, 0.1));
        AudioSpeedProcessor processor = new AudioSpeedProcessor();
        processor.inputPath = source.getPath();
        processor.outputPath = tmp.newFile("out.wav").getPath();
        // A normal run must leave the source closed.
        processor.processAudio(1, 1, 1);
        assertFalse(isOpen(source));

        // The output's parent folder does not exist, so opening the output fails after the source
        // may already be open; the source must still be closed.
        processor.outputPath = new File(tmp.getRoot(), "missing/out.wav").getPath();
        assertThrows(FileNotFoundException.class, () -> processor.processAudio(1, 1, 1));
        assertFalse(isOpen(source));

        String missing = new File(tmp.getRoot(), "missing.wav").getPath();
        processor.inputPath = missing;
        // A missing input surfaces as FileNotFoundException from the processor.
        assertThrows(FileNotFoundException.class, () -> processor.processAudio(1, 1, 1));
        // The header reader reports the same missing file as IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> WavHeaderReader.readWavHeader(missing));
    }
}
