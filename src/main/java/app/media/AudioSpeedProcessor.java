/*
 * Changes a WAV file's speed, pitch and volume with the Sonic library, writes the result to a
 * second WAV file and optionally applies effects to it. Callers set inputPath, outputPath and the
 * effect flags before calling processAudio. The input's header is copied unchanged, the remaining
 * bytes are streamed through Sonic, and its output is appended after the header. The header's
 * length fields are then patched in place and the selected effects run on the output path in a
 * fixed order.
 */
package app.media;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.vinuxproject.sonic.Sonic;

public final class AudioSpeedProcessor {
    public String inputPath;
    public String outputPath;
    private FileInputStream inputStream;
    private Sonic sonic;
    public boolean useReverb;
    public boolean useEcho;
    public boolean useRobot;
    public boolean useReversed;
    public boolean useDeep;
    public boolean useDarkSide;

    /**
     * Writes the original WAV header, then the Sonic-processed samples, sets the header's RIFF and
     * data sizes to what was written, then runs the selected effects on the output file.
     */
    public final void processAudio(float volume, float speed, float pitch) throws IOException {
        try {
            this.inputStream = new FileInputStream(this.inputPath);
        } catch (FileNotFoundException e) {
            throw e;
        } catch (IOException e) {
            e.printStackTrace();
        }

        FileOutputStream fileOutputStream = null;	  //Output stream
        try {
            //create FileOutputStream object
            fileOutputStream = new FileOutputStream(this.outputPath);
        } catch (FileNotFoundException e) {
            this.inputStream.close();
            throw e;
        }
        // The header comes from a separate full read of the input file, and its length decides how
        // many input bytes are skipped before streaming.
        byte[] header = WavHeaderReader.readWavHeader(this.inputPath);
        try {
            fileOutputStream.write(header); //write header back
            this.inputStream.skip(header.length); // only the samples go through Sonic
        } catch (IOException e) {
            fileOutputStream.close();
            this.inputStream.close();
            throw e;
        }
        final int inputBufSize = 4096;
        final int outputBufSize = 2048;
        sonic = new Sonic();
        int numRead;
        byte[] inBuf;
        byte[] outBuf = new byte[outputBufSize];
        inBuf = new byte[inputBufSize];
        if (this.inputStream != null) {
            // Speed, volume and pitch are set on the native stream once, before any samples are
            // fed.
            sonic.setSpeedNative(sonic.handle, speed);
            sonic.setVolumeNative(sonic.handle, volume);
            sonic.setPitchNative(sonic.handle, pitch);
            while (true) {
                try {
                    // A read error closes both files and ends processing without applying effects.
                    numRead = this.inputStream.read(inBuf, 0, inputBufSize);
                } catch (IOException e) {
                    fileOutputStream.close();
                    this.inputStream.close();
                    throw e;
                }

                if (numRead > 0) {
                    sonic.putBytesNative(sonic.handle, inBuf, numRead);
                } else {
                    // At end of input (read returns -1), Sonic is flushed so the samples it still
                    // holds become available in this last pass.
                    sonic.flushNative(sonic.handle);
                }

                int available = sonic.availableBytesNative(sonic.handle);
                if (available > 0) {
                    if (outBuf.length < available) {
                        // The buffer grows to twice what is needed: 3000 pending bytes allocate
                        // 6000, so slightly larger later batches reuse it.
                        outBuf = new byte[available * 2];
                    }
                    sonic.receiveBytesNative(sonic.handle, outBuf, available);
                    try {
                        fileOutputStream.write(outBuf, 0, available);
                    } catch (IOException e) {
                        fileOutputStream.close();
                        this.inputStream.close();
                        throw e;
                    }
                }
                // The break comes after the drain, so the flushed tail is written before the loop
                // ends.
                if (numRead <= 0) {
                    break;
                }
            }
            RandomAccessFile output = new RandomAccessFile(this.outputPath, "rw");
            output.seek(4);
            // WAV sizes are little-endian while writeInt writes big-endian, hence reverseBytes.
            // The RIFF size excludes the 8-byte RIFF ID and size field, so a 10044-byte file
            // stores 10036 at offset 4.
            output.writeInt(Integer.reverseBytes((int) output.length() - 8));
            // The header ends with the data chunk's size field, so those four bytes start at
            // header.length - 4. With a 44-byte header and a 10044-byte file, 10000 is stored at
            // offset 40.
            output.seek(header.length - 4);
            output.writeInt(Integer.reverseBytes((int) output.length() - header.length));
            output.close();
            // Effects get outputPath only after both sizes are patched, and they run in this
            // order.
            if (useReverb) {
                AudioEffects.applyReverb(this.outputPath);
            }
            if (useEcho) {
                AudioEffects.applyEcho(this.outputPath);
            }
            if (useRobot) {
                AudioEffects.applyRobot(this.outputPath);
            }
            if (useReversed) {
                AudioEffects.applyReversed(this.outputPath);
            }
            if (useDeep) {
                AudioEffects.applyDeep(this.outputPath);
            }
            if (useDarkSide) {
                AudioEffects.applyDarkSide(this.outputPath);
            }
            try {
                fileOutputStream.close();
                this.inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
    int counter = 0;

}
