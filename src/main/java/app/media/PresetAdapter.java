/*
 * Lists voice presets, each row with a title, a play button and a menu button. Playback state
 * lives in static methods of PresetsFragment: the adapter reads whether something plays and which
 * position is selected, and asks it to swap icons and start or stop processing. The menu renders
 * the recording at recordingPath through AudioSpeedProcessor with the preset's effects, either
 * into a named WAV file or into a file that is registered in MediaStore and made the default
 * ringtone or notification sound. setContext must run before the menu is used, because the dialogs
 * and RingtoneSetTask use activity.
 */
package app.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.cantata.cliffhanger.quirk.R;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * getItem, getCount and getItemId read the presets list directly, and an item's id is just its
 * position.
 */
public final class PresetAdapter extends ArrayAdapter {
    /**
     * Assigned only by setContext, which casts, so the Context passed there must be an Activity;
     * until then it is null.
     */
    public Activity activity;
    private ArrayList<Preset> presets;
    private Context context;
    /**
     * Used only to pick the MediaStore content URI that RingtoneSetTask deletes from and inserts
     * into.
     */
    private String modifiedPath;
    /**
     * The source audio that playback and every export render from.
     */
    private String recordingPath;

    @Override
    public final Object getItem(int position) {
        return presets.get(position);
    }

    public PresetAdapter(Context context, ArrayList<Preset> presets, String recordingPath, String modifiedPath) {
        super(context, R.layout.row_presets, presets);
        this.context = context;
        this.presets = presets;
        this.modifiedPath = modifiedPath;
        this.recordingPath = recordingPath;
    }

    public final void setContext(Context context) {
        this.activity = (Activity) context;
    }

    @Override
    public final int getCount() {
        return presets.size();
    }

    @Override
    public final long getItemId(int position) {
        return position;
    }

    @Override
    @SuppressLint("ViewHolder")
    public final View getView(final int position, View view, ViewGroup parent) {
        // Recycled rows are reused, so every listener below is set again for the current position,
        // and icons are reset where the state differs.
        if(view == null){
            LayoutInflater inflater = LayoutInflater.from(getContext());
            view = inflater.inflate(R.layout.row_presets, null);
        }

        final Preset preset = presets.get(position);
        if (preset != null) {
            TextView text = view.findViewById(R.id.title);
            final ImageView shareButton = view.findViewById(R.id.button_share);
            final ImageView playButton = view.findViewById(R.id.button_play);

            text.setText(preset.name);
            text.setTextColor(Color.DKGRAY);

            // Only rows other than the selected one are forced back to the normal play icon; the
            // selected row keeps whatever icon PresetsFragment last set, such as the pause icon
            // while it plays.
            if(preset.index != PresetsFragment.getSelectedPosition()){
                playButton.setImageResource(R.drawable.play_normal);
            }

            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The switch below depends on this order: index 0 saves to disk, 1 and 2 set
                    // the ringtone or notification sound, and 3 and 4 are the two share targets.
                    String[] options = {"Save on disk","Set as ringtone", "Set as notification", "Share on Facebook", "Share on WhatsApp"};

                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle("Choose an option").setItems(options, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which) {
                                case 0 : {
                                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

                                    alertDialogBuilder.setTitle("Title of recording");
                                    final EditText input = new EditText(activity);

                                    // The suggested name is the preset name followed by a
                                    // timestamp; when the name is sanitised, the timestamp's
                                    // slashes, colons and space become underscores.
                                    String dateTimeStr = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                                    input.setText(preset.name+dateTimeStr);
                                    alertDialogBuilder.setView(input);

                                    alertDialogBuilder.setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    // Created if absent so that createNewFile and the
                                                    // render have a directory to write into.
                                                    String pathToSave = RecordFragment.voiceDir;
                                                    File dir = new File(pathToSave);
                                                    if(!dir.exists()) {
                                                        dir.mkdirs();
                                                    }
                                                    String fileName = input.getText().toString();
                                                    // Keeps letters, digits, dots and hyphens and turns
                                                    // every other character into "_", so "My voice!"
                                                    // becomes "My_voice_".
                                                    fileName = fileName.replaceAll("[^a-zA-Z0-9.-]", "_");

                                                    // The path is voiceDir followed directly by the
                                                    // sanitised name and ".wav"; no separator is
                                                    // inserted here.
                                                    pathToSave = RecordFragment.voiceDir+fileName+".wav";
                                                    File outputFile = new File(pathToSave);
                                                    try {
                                                        // A failure to create the empty file is only logged,
                                                        // and rendering still runs on that path.
                                                        outputFile.createNewFile();
                                                    } catch (IOException e) {
                                                        e.printStackTrace();
                                                    }

                                                    // Arguments in order: output path, speed, pitch,
                                                    // tempo, and the typed name before sanitising, which
                                                    // RecordingSaveTask shows in its toast.
                                                    new RecordingSaveTask(context, preset).execute(outputFile.toString(),String.valueOf(preset.speed),String.valueOf(preset.pitch),String.valueOf(preset.tempo), input.getText().toString());
                                                }
                                            });

                                    alertDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });

                                    alertDialogBuilder.show();
                                    break;
                                }
                                case 1 : {
                                    AlertDialog.Builder ringtoneDialogBuilder = new AlertDialog.Builder(activity);
                                    ringtoneDialogBuilder.setTitle("Set as ringtone");
                                    ringtoneDialogBuilder.setMessage("Introduce a name for the file:");

                                    final EditText input1 = new EditText(activity);
                                    String dateTimeStr1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                                    input1.setText(preset.name+dateTimeStr1);
                                    ringtoneDialogBuilder.setView(input1);

                                    ringtoneDialogBuilder.setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    String fileName = input1.getText().toString();
                                                    // Same sanitising as the save option;
                                                    // RingtoneSetTask builds its .wav path from this
                                                    // name.
                                                    fileName = fileName.replaceAll("[^a-zA-Z0-9.-]", "_");
                                                    String speed = String.valueOf(preset.speed);
                                                    String pitch = String.valueOf(preset.pitch);
                                                    String amplification = String.valueOf(preset.getAmplification());
                                                    // false selects ringtone mode, and the fourth
                                                    // argument here is amplification, whereas the save
                                                    // task's fourth argument is tempo.
                                                    new RingtoneSetTask(context, false, preset).execute(fileName, speed, pitch, amplification);
                                                }
                                            });

                                    ringtoneDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                                    ringtoneDialogBuilder.show();
                                    break;
                                }
                                case 2 : {
                                    AlertDialog.Builder notificationDialogBuilder = new AlertDialog.Builder(activity);
                                    notificationDialogBuilder.setTitle("Set as notification sound");
                                    notificationDialogBuilder.setMessage("Introduce a name for the file:");

                                    final EditText input1 = new EditText(activity);
                                    String dateTimeStr1 = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date());
                                    input1.setText(preset.name+dateTimeStr1);
                                    notificationDialogBuilder.setView(input1);

                                    notificationDialogBuilder.setPositiveButton("Ok",
                                            new DialogInterface.OnClickListener() {
                                                public void onClick(DialogInterface dialog, int id) {
                                                    String fileName = input1.getText().toString();
                                                    fileName = fileName.replaceAll("[^a-zA-Z0-9.-]", "_");
                                                    String speed = String.valueOf(preset.speed);
                                                    String pitch = String.valueOf(preset.pitch);
                                                    String amplification = String.valueOf(preset.getAmplification());
                                                    // true selects notification mode in RingtoneSetTask;
                                                    // the rest matches the ringtone option.
                                                    new RingtoneSetTask(context, true, preset).execute(fileName, speed, pitch, amplification);
                                                }
                                            });

                                    notificationDialogBuilder.setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                        }
                                    });
                                    notificationDialogBuilder.show();
                                    break;
                                }
                                case 3 :{
                                    try {
                                        // Any exception from the share helper shows a generic
                                        // "Error" toast and does not leave the dialog callback.
                                        ShareUtils.shareOnFacebook(activity);
                                    } catch (Exception e) {
                                        Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                }
                                case 4 :{
                                    try {
                                        ShareUtils.shareOnWhatsApp(activity);
                                    } catch (Exception e) {
                                        Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                                    }
                                    break;
                                }
                            }
                        }
                    });
                    Dialog dialogMsg = builder.create();
                    dialogMsg.show();
                }
            });

            // Returning false leaves the touch unconsumed so the click listener above still fires;
            // this listener only swaps the menu icon between pressed and normal.
            shareButton.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        PresetsFragment.setShareIcon(position, R.drawable.menu_pressed);
                    }
                    if(event.getAction() == MotionEvent.ACTION_UP){
                        PresetsFragment.setShareIcon(position, R.drawable.menu_normal);
                    }
                    if(event.getAction() == MotionEvent.ACTION_CANCEL){
                        PresetsFragment.setShareIcon(position, R.drawable.menu_normal);
                    }
                    return false;
                }
            });

            playButton.setOnTouchListener(new View.OnTouchListener() {

                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // While something plays, only the selected row shows a pressed pause icon and
                    // other rows show no pressed state; when idle, any row shows a pressed play
                    // icon.
                    if(event.getAction() == MotionEvent.ACTION_DOWN){
                        if(PresetsFragment.isPlaying()){
                            if(PresetsFragment.getSelectedPosition() == position){
                                PresetsFragment.setPlayIcon(position, R.drawable.pause_pressed);
                            }
                        }else{
                            PresetsFragment.setPlayIcon(position, R.drawable.play_pressed);
                        }
                    }
                    // On release, the normal play icon comes back only when idle; while playing,
                    // the click listener decides the icon.
                    if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                        if(!PresetsFragment.isPlaying()){
                            PresetsFragment.setPlayIcon(position, R.drawable.play_normal);
                        }
                    }
                    return false;
                }
            });

            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the playing row stops it, and tapping another row while something
                    // plays does nothing, so this adapter starts a new preset only from the idle
                    // state.
                    if(PresetsFragment.isPlaying()){
                        if(PresetsFragment.getSelectedPosition() == position){
                            Log.d("go", "playing");
                            PresetsFragment.stopProcessing();
                            PresetsFragment.togglePlaying();
                            PresetsFragment.setPlayIcon(position, R.drawable.play_normal);
                        }
                    }else{
                        Log.d("go", "Not-playing");
                        // From idle: marks playing, records this row as selected, shows pause,
                        // then starts processing this preset from recordingPath.
                        PresetsFragment.togglePlaying();
                        PresetsFragment.setSelectedPosition(position);
                        PresetsFragment.setPlayIcon(position, R.drawable.pause_normal);
                        PresetsFragment . processPreset(preset.name, recordingPath, preset);
                    }
                }
            });
        }
        return view;
    }

    /**
     * Renders the recording with the preset's effects into a chosen file off the UI thread, then
     * shows a toast. It is an inner class, so it reads the adapter's recordingPath. It expects
     * five String arguments.
     */
    public final class RecordingSaveTask extends AsyncTask {
        String outputPath, fileName;
        Context context;
        Preset preset;
        public RecordingSaveTask(Context context, Preset preset) {
            this.context = context;
            this.preset = preset;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // AsyncTask passes an Object[]; copying it into a String[] throws ArrayStoreException
            // if any argument is not a String.
            return renderRecording(Arrays.copyOf(params, params.length, String[].class));
        }
        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            // outputPath and fileName were set by renderRecording in the background; the toast
            // appears even when processing failed, because errors are only logged.
            Toast.makeText(context, "Recording: "+fileName+" saved in: "+outputPath, Toast.LENGTH_LONG).show();
        }

        private Void renderRecording(String... strings) {
            outputPath = strings[0];
            String speed = strings[1];
            String pitch = strings[2];
            String tempo = strings[3];
            fileName = strings[4];
            // Each effect flag is copied from the preset. Speed and pitch come from the parsed
            // arguments, while amplification is read from the preset itself. A non-numeric speed
            // or pitch throws NumberFormatException inside the try, where it is caught and logged.
            AudioSpeedProcessor audioSpeedProcessor = new AudioSpeedProcessor();
            audioSpeedProcessor.useReverb = preset.reverb;
            audioSpeedProcessor.useEcho = preset.echo;
            audioSpeedProcessor.useRobot = preset.robot;
            audioSpeedProcessor.useReversed = preset.reversed;
            audioSpeedProcessor.useDeep = preset.deep;
            audioSpeedProcessor.useDarkSide = preset.darkSide;
            // The recorded source at recordingPath is the input, and the chosen file is the output.
            audioSpeedProcessor.inputPath = recordingPath;
            audioSpeedProcessor.outputPath = outputPath;
            try {
                audioSpeedProcessor.processAudio(preset.getAmplification(), Float.parseFloat(speed), Float.parseFloat(pitch));
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    /**
     * Renders a WAV into voiceDir, then in onPostExecute registers it in MediaStore and makes it
     * the default ringtone or, when asNotification is true, the default notification sound. It
     * reads the adapter's activity and modifiedPath, so setContext must already have been called.
     */
    public final class RingtoneSetTask extends AsyncTask {
        String name;
        File outputFile;
        Context context;
        boolean asNotification;
        Preset preset;

        public RingtoneSetTask (Context context, boolean as, Preset preset) {
            this.asNotification = as;
            this.context = context;
            this.preset = preset;
        }

        @Override
        protected final Object doInBackground(Object[] params) {
            // Same Object[]-to-String[] copy as in RecordingSaveTask; the expected order is name,
            // speed, pitch, amplification.
            return renderWav(Arrays.copyOf(params, params.length, String[].class));
        }
        @Override
        protected final void onPostExecute(Object result) {
            super.onPostExecute(result);
            if(!asNotification || asNotification) {
                // Runs on the UI thread after renderWav, so outputFile is set and its length is
                // the rendered size, or zero if no file was written.
                ContentValues values = new ContentValues();
                values.put(MediaStore.MediaColumns.DATA, outputFile.toString());
                values.put(MediaStore.MediaColumns.TITLE, name);
                values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/wav");
                values.put(MediaStore.MediaColumns.SIZE, outputFile.length());
                values.put(MediaStore.MediaColumns.ARTIST, activity.getString(R.string.app_name));

                Uri content;
                if (!asNotification) {
                    // Ringtone rows are flagged as ringtones and not as music.
                    values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    // Rows whose DATA equals the output file are deleted before the new row is
                    // inserted. The content URI is derived from modifiedPath.
                    content = MediaStore.Audio.Media.getContentUriForPath((modifiedPath));
                    activity.getContentResolver().delete(content, MediaStore.MediaColumns.DATA + "=?", new String[]{outputFile.toString()});
                } else {
                    // The notification branch does the same delete-then-insert on the same URI and
                    // sets IS_NOTIFICATION instead.
                    values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
                    values.put(MediaStore.Audio.Media.IS_MUSIC, false);
                    content = MediaStore.Audio.Media.getContentUriForPath((modifiedPath));
                    activity.getContentResolver().delete(content, MediaStore.MediaColumns.DATA + "=?", new String[]{outputFile.toString()});
                }

                // The URI of the newly inserted row is the one made the default sound below.
                Uri newUri = activity.getContentResolver().insert(content, values);

                if (!asNotification) {
                    try {
                        // Any Throwable shows "Error" instead of the success toast.
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
                        Toast.makeText(context, "Ringtone set succesful", Toast.LENGTH_LONG).show();
                    } catch (Throwable t) {
                        Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                    }
                } else {
                    try {
                        // TYPE_NOTIFICATION replaces the default notification sound instead of the
                        // ringtone; any Throwable shows "Error".
                        RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_NOTIFICATION, newUri);
                        Toast.makeText(context, "Notification set succesful", Toast.LENGTH_LONG).show();
                    } catch (Throwable t) {
                        Toast.makeText(context, "Error", Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        private Void renderWav(String... strings) {
            name = strings[0];
            String speed = strings[1];
            String pitch = strings[2];
            String amplification = strings[3];
            // Creates voiceDir and any missing parent directories before the file path is built;
            // the result is not checked.
            new File(RecordFragment.voiceDir).mkdirs();
            // For example, the name "Robot_1" gives voiceDir + "/Robot_1.wav".
            outputFile = new File(RecordFragment.voiceDir+"/"+name+".wav");
            AudioSpeedProcessor audioSpeedProcessor = new AudioSpeedProcessor();
            audioSpeedProcessor.useReverb = preset.reverb;
            audioSpeedProcessor.useEcho = preset.echo;
            audioSpeedProcessor.useRobot = preset.robot;
            audioSpeedProcessor.useReversed = preset.reversed;
            audioSpeedProcessor.useDeep = preset.deep;
            audioSpeedProcessor.useDarkSide = preset.darkSide;
            audioSpeedProcessor.inputPath = recordingPath;
            audioSpeedProcessor.outputPath = outputFile.toString();
            try {
                // All three numbers come from the arguments; an IOException from processing is
                // logged, and the task still returns null to onPostExecute.
                audioSpeedProcessor.processAudio(Float.parseFloat(amplification), Float.parseFloat(speed), Float.parseFloat(pitch));
            } catch (IOException e) {
                e.printStackTrace();
            }
            return null;
        }
    }
}
