/*
 * Checks Main's screens. A plain start shows the record panel with the presets hidden. The menu
 * opens FileBrowserActivity on external storage, where the list shows folders and WAV files and
 * clicking opens them. Opening a song brings Main up in edit mode with its duration shown and all
 * 23 presets listed.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cantata.cliffhanger.quirk.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.time.Duration;

import app.voice.ui.Main;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Test
    public void startShowsTheRecordPanelWithPresetsHidden() {
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.VISIBLE, main.findViewById(R.id.recordingpanel).getVisibility());
        assertEquals(R.drawable.record_normal, shadowOf(((ImageView) main.findViewById(R.id.recordbutton)).getDrawable()).getCreatedFromResId());
        // Hidden but laid out, INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, main.findViewById(R.id.view_presets).getVisibility());
    }

    @Test
    public void browseListsFoldersAndWavFilesAndOpensThem() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        // A folder, a WAV file whose name has a space and a #, and a text file that must not be
        // listed.
        new File(root, "songs").mkdirs();
        String song = Wav.write(new File(root, "voice #1.wav"), Wav.tone(440, 0.1)).getPath();
        new File(root, "notes.txt").createNewFile();
        // The duration the browser passes on comes from this metadata.
        ShadowMediaMetadataRetriever.addMetadata(song, MediaMetadataRetriever.METADATA_KEY_DURATION, "100");

        // Main's only menu item opens the browser on external storage's root.
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        // Item 0 is the only item Main's options menu adds.
        shadowOf(main).clickMenuItem(0);
        Intent browse = shadowOf(main).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), browse.getComponent().getClassName());

        FileBrowserActivity browser = Robolectric.buildActivity(FileBrowserActivity.class, browse).setup().get();
        ListView list = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        // Two entries: the folder and the WAV; the text file is left out.
        assertEquals(2, list.getAdapter().getCount());
        // The folder comes before the song.
        View folderRow = list.getAdapter().getView(0, null, list);
        View songRow = list.getAdapter().getView(1, null, list);
        assertEquals("songs", ((TextView) folderRow.findViewById(R.id.fileTitle)).getText().toString());
        assertEquals(R.drawable.foldericon, shadowOf(((ImageView) folderRow.findViewById(R.id.rowImage)).getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.audio, shadowOf(((ImageView) songRow.findViewById(R.id.rowImage)).getDrawable()).getCreatedFromResId());

        folderRow.performClick();
        Intent folder = shadowOf(browser).getNextStartedActivity();
        assertEquals(FileBrowserActivity.class.getName(), folder.getComponent().getClassName());
        // A folder row starts another browser with that folder's path.
        assertEquals(root.getAbsolutePath() + "/songs", folder.getStringExtra("path"));

        songRow.performClick();
        Intent open = shadowOf(browser).getNextStartedActivity();
        assertEquals(Main.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("songLoaded", false));
        assertEquals(song, open.getStringExtra("path"));
        // The duration is passed as the metadata's string, in milliseconds.
        assertEquals("100", open.getStringExtra("duration"));
        // The browser finishes, so back leads to Main rather than the list.
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aLoadedSongOpensInEditMode() throws Exception {
        String song = Wav.write(new File(Environment.getExternalStorageDirectory(), "song.wav"), Wav.tone(440, 0.1)).getPath();
        Intent intent = new Intent().putExtra("songLoaded", true).putExtra("path", song).putExtra("duration", "65000");
        Main main = Robolectric.buildActivity(Main.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // 65000 ms is 65 seconds, shown as minutes and seconds: 01:05.
        assertEquals("01:05", ((TextView) main.findViewById(R.id.chronometer1)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.view_presets).getVisibility());
        ListView presets = main.findViewById(R.id.presets);
        // The list holds 23 presets, and some rows are built at once.
        assertEquals(23, presets.getAdapter().getCount());
        assertTrue(presets.getChildCount() > 0);
    }
}
