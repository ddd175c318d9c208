/*
 * Runs voice processing off the main thread and can play the result. Callers set source, context
 * and the six effect flags, then run a Task with amplification, speed and pitch; the task
 * configures an AudioSpeedProcessor from those and writes to RecordFragment.modifiedPath, and on
 * completion plays that file unless fileMode is set. reset stops playback and cancels the task.
 */
package app.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.File;
import java.io.IOException;

/**
 * Renders the source with a preset into RecordFragment.modifiedPath and, unless fileMode, plays
 * the result.
 */
final class AudioProcessor {
    ProcessingTask processingTask;
    boolean fileMode;
    Task task;
    private String source;
    private Context context;
    /**
     * Indexes 0 to 5 are reverb, echo, robot, reversed, deep and dark side, as setEffects stores
     * them; all false until set.
     */
    private boolean[] effects = new boolean[6];
    private MediaPlayer player;

    void setSource(String source) {
        this.source = source;
    }

    void setContext(Context context) {
        this.context = context;
    }

    void setEffects(boolean reverb, boolean echo, boolean robot, boolean reversed, boolean deep, boolean darkSide) {
        effects = new boolean[]{reverb, echo, robot, reversed, deep, darkSide};
    }

    /** Stops and releases the player and cancels a running task. */
    void reset() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
        if (task != null) {
            // With true the worker thread is interrupted; a cancelled AsyncTask gets onCancelled
            // instead of onPostExecute, so nothing is played.
            task.cancel(true);
        }
    }

    /** Parameters: amplification, speed, pitch. */
    final class Task extends AsyncTask<Float, Void, Void> {
        @Override
        protected Void doInBackground(Float... params) {
            AudioSpeedProcessor audioSpeedProcessor = new AudioSpeedProcessor();
            audioSpeedProcessor.inputPath = source;
            audioSpeedProcessor.outputPath = RecordFragment.modifiedPath;
            audioSpeedProcessor.useReverb = effects[0];
            audioSpeedProcessor.useEcho = effects[1];
            audioSpeedProcessor.useRobot = effects[2];
            audioSpeedProcessor.useReversed = effects[3];
            audioSpeedProcessor.useDeep = effects[4];
            audioSpeedProcessor.useDarkSide = effects[5];
            try {
                audioSpeedProcessor.processAudio(params[0], params[1], params[2]);
            } catch (IOException e) {
                // The failure is only logged; the task still completes, so onPostExecute runs.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            if (!fileMode) {
                player = MediaPlayer.create(context, Uri.fromFile(new File(RecordFragment.modifiedPath)));
                player.start();
            }
        }
    }
}
