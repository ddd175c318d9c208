/*
 * Small file helpers: reading a whole file into memory and telling audio files apart by name.
 */
package app.media;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

final class FileUtils {
    static byte[] readBytes(File file) throws IOException {
        // Sized from the length at call time; readFully throws EOFException if fewer bytes arrive.
        byte[] bytes = new byte[(int) file.length()];
        DataInputStream in = new DataInputStream(new FileInputStream(file));
        try {
            in.readFully(bytes);
        } finally {
            in.close();
        }
        return bytes;
    }

    /** Audio files are the WAV files that WavHeaderReader can read. */
    static boolean isAudioFile(File file) {
        return file.isFile() && file.getName().toLowerCase().endsWith(".wav");
    }
}
