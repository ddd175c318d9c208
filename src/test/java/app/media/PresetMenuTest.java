/*
 * Drives the menu on each row of the preset list in a Main opened in edit mode on a half-second
 * 440 Hz tone. Tests pick save-to-disk, set as ringtone, set as notification, or share, and check
 * the rendered file, the toasts and the intents sent. MediaStore is replaced by a provider that
 * only records its inserts, and AsyncTask work runs inline, so each choice finishes before its
 * assertions.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ListView;

import com.cantata.cliffhanger.quirk.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.ByteBuffer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.voice.ui.Main;

@RunWith(RobolectricTestRunner.class)
public class PresetMenuTest {
    /**
     * Row positions in the preset list. The tests show SLOWEST roughly doubling the length, and
     * DARK_SIDE's effect making the tone louder.
     */
    static final int SLOWEST = 3, DARK_SIDE = 19;
    short[] source;
    Main main;
    ListView presets;

    /** MediaStore as a device with legacy storage has it: a delete that matches nothing removes nothing. */
    public static final class MediaTable extends ContentProvider {
        /**
         * Static so the test can read what the app inserted; cleared before each test so the first
         * insert is index 0.
         */
        static final List<Uri> inserted = new ArrayList<Uri>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Each insert returns the given URI with the next id appended: 1 for the first insert,
            // 2 for the second.
            inserted.add(ContentUris.withAppendedId(uri, inserted.size() + 1));
            return inserted.get(inserted.size() - 1);
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            // Removes nothing, so an app that deletes an old entry before inserting still gets a
            // fresh insert.
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return "audio/wav";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
            return 0;
        }
    }

    @Before
    public void openARecordedToneInEditMode() throws Exception {
        // AsyncTask work runs at once on the posting thread, so rendering is done by the time a
        // click returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MediaTable.inserted.clear();
        // Registered under MediaStore's authority, so the app's MediaStore inserts land in
        // MediaTable.
        Robolectric.setupContentProvider(MediaTable.class, MediaStore.AUTHORITY);
        // Ends with a separator, so names can be appended directly.
        RecordFragment.voiceDir = new File(Environment.getExternalStorageDirectory(), "VoiceChanger") + File.separator;
        source = Wav.tone(440, 0.5);
        String song = Wav.write(new File(Environment.getExternalStorageDirectory(), "tone.wav"), source).getPath();
        // Duration is a string in milliseconds: 500 matches the 0.5-second tone.
        Intent intent = new Intent().putExtra("songLoaded", true).putExtra("path", song).putExtra("duration", "500");
        main = Robolectric.buildActivity(Main.class, intent).setup().get();
        // Lets the main looper run a second of posted work, so the preset list is built before it
        // is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        presets = main.findViewById(R.id.presets);
    }

    /** Taps the row's menu button and picks an option; returns the dialog that option opens. */
    private AlertDialog choose(int row, int option) {
        // getView builds a fresh row; clicking its button_share opens the list of options.
        presets.getAdapter().getView(row, null, presets).findViewById(R.id.button_share).performClick();
        // Option 0 saves, 1 sets the ringtone, 2 the notification, and 3 and 4 share.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(option);
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private File nameAndConfirm(AlertDialog dialog, String name) {
        EditText input = (EditText) shadowOf(dialog).getView();
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Expected path: each character outside a-z, A-Z, 0-9, dot and hyphen becomes an
        // underscore, so "my voice/1" gives my_voice_1.wav.
        return new File(RecordFragment.voiceDir, name.replaceAll("[^a-zA-Z0-9.-]", "_") + ".wav");
    }

    @Test
    public void saveOnDiskRendersThePresetIntoVoiceDir() throws Exception {
        File saved = nameAndConfirm(choose(SLOWEST, 0), "my voice/1");

        assertEquals(new File(RecordFragment.voiceDir, "my_voice_1.wav"), saved);
        ByteBuffer wav = Wav.read(saved.getPath());
        // The samples after the 44-byte header must be about twice the source, within 10% of its
        // length.
        assertEquals(2 * source.length, (wav.limit() - 44) / 2, source.length * 0.1);
        // The RIFF size and the data size must match the bytes actually written.
        assertEquals(wav.limit() - 8, wav.getInt(4));
        assertEquals(wav.limit() - 44, wav.getInt(40));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Recording: my voice/1 saved in: "));
    }

    @Test
    public void setAsRingtoneAndNotificationMakeTheRenderedFileTheDefault() throws Exception {
        File ring = nameAndConfirm(choose(SLOWEST, 1), "ring");
        assertEquals(2 * source.length, Wav.samples(ring.getPath()).length, source.length * 0.1);
        // The first insert must become the default ringtone.
        assertEquals(MediaTable.inserted.get(0), RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_RINGTONE));
        assertEquals("Ringtone set succesful", ShadowToast.getTextOfLatestToast());

        // Dark side's effect drives the 8000 loud tone far louder.
        int peak = 0;
        for (short sample : Wav.samples(nameAndConfirm(choose(DARK_SIDE, 2), "note").getPath())) {
            peak = Math.max(peak, Math.abs(sample));
        }
        // The tone peaks at 8000, so more than 16000 means more than double.
        assertTrue(peak > 16000);
        // The second insert must become the default notification sound.
        assertEquals(MediaTable.inserted.get(1), RingtoneManager.getActualDefaultRingtoneUri(main, RingtoneManager.TYPE_NOTIFICATION));
        assertEquals("Notification set succesful", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareSendsTheProcessedRecordingToFacebookAndWhatsApp() {
        String[] apps = {"com.facebook.katana", "com.whatsapp"};
        for (int i = 0; i < apps.length; i++) {
            // Options 3 and 4 each start one send intent aimed at that app's package.
            choose(SLOWEST, 3 + i);
            Intent send = shadowOf(main).getNextStartedActivity();
            assertEquals(Intent.ACTION_SEND, send.getAction());
            assertEquals(apps[i], send.getPackage());
            assertEquals("audio/wav", send.getType());
            // The stream is a file URI for the rendered file at modifiedPath.
            assertEquals(Uri.fromFile(new File(RecordFragment.modifiedPath)), send.getParcelableExtra(Intent.EXTRA_STREAM));
        }
    }
}
