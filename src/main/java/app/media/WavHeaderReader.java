/*
 * Returns every byte of a WAV file that comes before its audio samples. It reads the whole file
 * and walks the chunk list from offset 12, skipping each chunk by its little-endian size until the
 * data chunk ID matches. It then stops just past that chunk's size field. An unreadable file, a
 * missing data chunk or a size running past the end raises IllegalArgumentException.
 */
package app.media;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class WavHeaderReader {
    public static byte[] readWavHeader(String path) {
        File f = new File(path);

        byte[] dat = null;
        try {
            dat = FileUtils.readBytes(f);
        } catch (IOException e) {
            throw new IllegalArgumentException("WAV file unreadable: " + path, e);
        }
        // search the data subChunk
        int curIndex = 12;
        while (true) {
            // At least eight bytes must remain for a chunk ID and size, so the size reads below
            // stay in bounds.
            if (curIndex < 0 || curIndex > dat.length - 8) {
                throw new IllegalArgumentException("WAV data chunk not found: " + path);
            }
            if (dat[curIndex] == (byte) 100 &&
                    dat[curIndex + 1] == (byte) 97 &&
                    dat[curIndex + 2] == (byte) 116 &&
                    dat[curIndex + 3] == (byte) 97) {
                break;
            }
            curIndex += 4;
            // The size is unsigned and read as a long. For example, a 16-byte fmt chunk at 12
            // gives curIndex 16 and a next chunk at 16 + 4 + 16 = 36.
            long chunkSize = ((dat[curIndex] & 0xFFL) | ((dat[1 + curIndex] & 0xFFL) << 8) |
                    ((dat[2 + curIndex] & 0xFFL) << 16) | ((dat[3 + curIndex] & 0xFFL) << 24));
            // Long arithmetic keeps a size near 4 GB from wrapping to a negative index.
            long nextIndex = (long) curIndex + 4 + chunkSize;
            if (nextIndex > dat.length) {
                throw new IllegalArgumentException("WAV chunk size out of range: " + path);
            }
            curIndex = (int) nextIndex;
        }
        //read subchunk size to get the RAw audio data offset
        curIndex += 4; //skip data subchunk ID

        byte[] subChunkSize = new byte[]
                {
                        dat[curIndex], dat[1 + curIndex],
                        dat[2 + curIndex], dat[3 + curIndex]
                };
        // The decoded size is only logged; the returned header length does not depend on it.
        String subChunkSizeText = String.valueOf(subChunkSize);
        Log.e("wav subchunk",subChunkSizeText);
        try{
            ByteBuffer bb = ByteBuffer.wrap(subChunkSize);
            bb.order(ByteOrder.LITTLE_ENDIAN);
            String result = String.valueOf(bb.getInt());
            Log.e("conversion result",result);
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Continuing the example, a data chunk at 36 ends its size field at 44, so a 44-byte
        // header is returned.
        curIndex += 4; //size of subChunk

        byte[] header = new byte[curIndex];
        //do the actual copy
        System.arraycopy(dat, 0, header, 0, curIndex);
        return header;
    }
}
