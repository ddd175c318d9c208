/*
 * Plays presets from the list in Main, opened in edit mode on a one-second 440 Hz tone. It checks
 * what each preset renders to modifiedPath, its length and pitch, and that the play button toggles
 * between play and pause while the shadow player starts and ends. It also checks that processFile
 * renders without starting a player, and that the rendered header counts the bytes written.
 * AsyncTask work runs inline, and each created player is recorded for inspection.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cantata.cliffhanger.quirk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import app.voice.ui.Main;

// A taller screen shows the Chipmunk row without scrolling.
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h720dp")
public class PresetsTest {
    /**
     * Row positions in the preset list, used as child indexes, so they must be on screen.
     */
    static final int SLOWEST = 3, CHIPMUNK = 5;
    /**
     * Shadow of each MediaPlayer the app creates, in creation order; the last is the one playing.
     */
    final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
    short[] source;
    ListView presets;

    @Before
    public void openARecordedToneInEditMode() throws Exception {
        // Runs each AsyncTask at once on the posting thread, so rendering ends before the click
        // returns.
        ShadowPausedAsyncTask.overrideExecutor(new Executor() {
            @Override
            public void execute(Runnable command) {
                command.run();
            }
        });
        // Any data source reports 1000 ms of media and no preparation delay, so playback can start
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        // Empty, so no file left over from another test is taken for the current render.
        RecordFragment.modifiedPath = ""; // as on a fresh start
        source = Wav.tone(440, 1);
        String song = Wav.write(new File(Environment.getExternalStorageDirectory(), "tone.wav"), source).getPath();
        // Duration is a string in milliseconds: 1000 matches the one-second tone.
        Intent intent = new Intent().putExtra("songLoaded", true).putExtra("path", song).putExtra("duration", "1000");
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        presets = main.findViewById(R.id.presets);
    }

    private ImageView play(int row) {
        // getChildAt counts visible rows only, which is why the taller screen keeps row 5 showing.
        ImageView button = presets.getChildAt(row).findViewById(R.id.button_play);
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return button;
    }

    @Test
    public void playRendersThePresetAndPlaysItUntilTappedAgain() throws Exception {
        ImageView button = play(CHIPMUNK);
        short[] chipmunk = Wav.samples(RecordFragment.modifiedPath);
        assertEquals(source.length, chipmunk.length, source.length * 0.05);
        // Chipmunk keeps the length within 5% but doubles the pitch, from 440 to 880 Hz.
        assertEquals(880, Wav.frequency(chipmunk), 880 * 0.05);
        assertEquals(R.drawable.pause_normal, shadowOf(button.getDrawable()).getCreatedFromResId());
        // A row rebuilt while it plays keeps its pause icon.
        presets.getAdapter().getView(CHIPMUNK, presets.getChildAt(CHIPMUNK), presets);
        assertEquals(R.drawable.pause_normal, shadowOf(button.getDrawable()).getCreatedFromResId());
        ShadowMediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());

        play(CHIPMUNK);
        assertEquals(R.drawable.play_normal, shadowOf(button.getDrawable()).getCreatedFromResId());
        // The second tap stops and releases the player.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());

        play(SLOWEST);
        short[] slowest = Wav.samples(RecordFragment.modifiedPath);
        // Slowest doubles the length within 10% and keeps the pitch at 440 Hz.
        assertEquals(2 * source.length, slowest.length, source.length * 0.1);
        assertEquals(440, Wav.frequency(slowest), 440 * 0.05);
    }

    @Test
    public void processFileRendersTheDefaultPresetWithoutPlaying() throws Exception {
        int before = players.size();
        // Deleted so the samples read below can only come from this render.
        new File(RecordFragment.modifiedPath).delete();
        PresetsFragment.processFile(RecordFragment.recordingPath);
        shadowOf(Looper.getMainLooper()).idle();

        short[] rendered = Wav.samples(RecordFragment.modifiedPath);
        // Same length within 2%. Were the source's 44-byte header taken as audio, it would appear
        // as samples beyond the tone's 8000 peak.
        assertEquals(source.length, rendered.length, source.length * 0.02);
        // The source's header is not rendered as samples: nothing clicks louder than the tone.
        for (short sample : rendered) {
            assertTrue(Math.abs(sample) <= 8000);
        }
        // No player was created, so rendering did not start playback.
        assertEquals(before, players.size());
    }

    @Test
    public void theRenderedHeaderCountsWhatWasWritten() throws Exception {
        play(SLOWEST);
        ByteBuffer wav = Wav.read(RecordFragment.modifiedPath);
        // The RIFF size is the file length minus 8, and the data size is the file length minus 44.
        assertEquals(wav.limit() - 8, wav.getInt(4));
        assertEquals(wav.limit() - 44, wav.getInt(40));
    }
}
