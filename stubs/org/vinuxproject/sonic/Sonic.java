// Stand-in for the native Sonic speed/pitch library, which can't be had here; written from
// AudioSpeedProcessor's calls alone. It takes 16-bit little-endian mono PCM, keeps all input and
// does the work at flush: pitch by linear-interpolation resampling, then WSOLA time stretching
// (Hann frames, 50% overlap) to input length / speed, then volume.
package org.vinuxproject.sonic;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Sonic {
    private static final int FRAME = 1024;
    private static final int HOP = FRAME / 2;
    // WSOLA looks this many samples either side of a frame's nominal input position for the
    // best match with the continuation of the previous frame.
    private static final int SEEK = 256;

    /**
     * This stub never reads handle and ignores every handle argument, so all calls share this one
     * object's state, unlike the native library, where the handle selects the stream.
     */
    public long handle;
    private float speed = 1;
    private float pitch = 1;
    private float volume = 1;
    private final ByteArrayOutputStream input = new ByteArrayOutputStream();
    private byte[] output = new byte[0];
    private int outputPos;

    public void setSpeedNative(long handle, float value) {
        speed = value;
    }

    public void setPitchNative(long handle, float value) {
        pitch = value;
    }

    public void setVolumeNative(long handle, float value) {
        volume = value;
    }

    public void putBytesNative(long handle, byte[] buf, int len) {
        input.write(buf, 0, len);
    }

    /**
     * This stays 0 until flushNative runs, unlike the native library, which gives output while
     * input is still being put.
     */
    public int availableBytesNative(long handle) {
        return output.length - outputPos;
    }

    public void receiveBytesNative(long handle, byte[] buf, int len) {
        System.arraycopy(output, outputPos, buf, 0, len);
        outputPos += len;
    }

    public void flushNative(long handle) {
        short[] in = new short[input.size() / 2];
        ByteBuffer.wrap(input.toByteArray()).order(ByteOrder.LITTLE_ENDIAN).asShortBuffer().get(in);
        input.reset();

        // Resampling by 1/pitch shifts the pitch and scales the length by 1/pitch.
        float[] x = new float[(int) (in.length / pitch)];
        for (int i = 0; i < x.length; i++) {
            float p = i * pitch;
            int k = (int) p;
            x[i] = in[k] + (p - k) * (in[Math.min(k + 1, in.length - 1)] - in[k]);
        }

        // Frames are taken every `step` input samples and laid down every HOP output samples.
        int len = Math.round(in.length / speed);
        float step = HOP * speed / pitch;
        float[] y = new float[len + FRAME];
        float[] weight = new float[len + FRAME];
        int prev = 0;
        for (int m = 0; m * HOP < len; m++) {
            int pos = 0;
            if (m > 0) {
                int nominal = Math.round(m * step);
                float best = -Float.MAX_VALUE;
                for (int s = Math.max(0, nominal - SEEK); s <= nominal + SEEK; s++) {
                    float c = 0;
                    for (int j = 0; j < HOP; j++) {
                        c += at(x, prev + HOP + j) * at(x, s + j);
                    }
                    if (c > best) {
                        best = c;
                        pos = s;
                    }
                }
            }
            for (int j = 0; j < FRAME; j++) {
                float w = 0.5f - 0.5f * (float) Math.cos(2 * Math.PI * j / FRAME);
                y[m * HOP + j] += w * at(x, pos + j);
                weight[m * HOP + j] += w;
            }
            prev = pos;
        }

        // Each flush replaces the output, so bytes not yet received from an earlier flush are
        // dropped, unlike the native library, which keeps them queued.
        output = new byte[len * 2];
        outputPos = 0;
        for (int i = 0; i < len; i++) {
            float v = weight[i] > 0 ? y[i] / weight[i] * volume : 0;
            int s = Math.max(-32768, Math.min(32767, Math.round(v)));
            output[2 * i] = (byte) s;
            output[2 * i + 1] = (byte) (s >> 8);
        }
    }

    private static float at(float[] x, int i) {
        return i < x.length ? x[i] : 0;
    }
}
