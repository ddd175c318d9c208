/*
 * Records a 0.2-second 300 Hz tone through Robolectric's AudioRecord. A fake source serves the
 * tone's bytes and then nothing. Two taps on the record panel start and stop recording. The test
 * then checks each header field of the WAV at recordingPath, that the samples match the tone
 * exactly, and that the preset list is shown afterwards.
 */
package app.media;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.cantata.cliffhanger.quirk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.Duration;

import app.voice.ui.Main;

@RunWith(RobolectricTestRunner.class)
public class RecordTest {

    @Test
    public void twoTapsRecordTheMicrophoneIntoAWavAndShowThePresets() throws Exception {
        short[] voice = Wav.tone(300, 0.2);
        // Little-endian, the byte order the WAV stores, so a recording of these bytes reproduces
        // the tone's samples.
        final ByteBuffer microphone = ByteBuffer.allocate(voice.length * 2).order(ByteOrder.LITTLE_ENDIAN);
        microphone.asShortBuffer().put(voice);
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public synchronized int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                int n = Math.min(size, microphone.remaining());
                microphone.get(data, offset, n);
                return n;
            }
        });
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View panel = main.findViewById(R.id.recordingpanel);

        panel.performClick();
        // Waits at most 100 times 20 ms, two seconds, for the recorder to take every byte.
        for (int i = 0; i < 100 && microphone.hasRemaining(); i++) {
            Thread.sleep(20);
        }
        panel.performClick();
        // The second tap stops the recording; the idle lets the file be finished and the presets
        // be shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        ByteBuffer wav = Wav.read(RecordFragment.recordingPath);
        assertEquals("RIFF", new String(wav.array(), 0, 4));
        // 36 header bytes after the size field plus 2 bytes per sample.
        assertEquals(36 + voice.length * 2, wav.getInt(4));
        assertEquals("WAVEfmt ", new String(wav.array(), 8, 8));
        // Offsets 22, 24, 34 and 40 are the channel count, sample rate, bits per sample and data
        // size of a 44-byte header.
        assertEquals(1, wav.getShort(22));
        assertEquals(Wav.RATE, wav.getInt(24));
        assertEquals(16, wav.getShort(34));
        assertEquals(voice.length * 2, wav.getInt(40));
        assertArrayEquals(voice, Wav.samples(RecordFragment.recordingPath));

        assertEquals(View.VISIBLE, main.findViewById(R.id.view_presets).getVisibility());
        assertTrue(((ListView) main.findViewById(R.id.presets)).getChildCount() > 0);
    }
}
