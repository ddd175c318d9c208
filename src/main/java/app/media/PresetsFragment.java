/*
 * Shows a list of 23 voice presets and runs the audio processing for whichever one is chosen.
 * onCreate builds the preset array and a shared AudioProcessor, then onCreateView wraps the array
 * in a PresetAdapter bound to the recording and output paths. The static helpers let other code
 * update a row's play or share icon, track the playing flag and the selected row, and start or
 * stop processing. All of them act through the one static processor, so they drive whichever
 * processor the most recently created fragment made.
 */
package app.media;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cantata.cliffhanger.quirk.R;

import java.util.ArrayList;
import java.util.Arrays;

public final class PresetsFragment extends BaseFragment{


	/**
	 * Static so the static icon helpers can reach the list; it holds whichever list the latest
	 * onCreateView inflated.
	 */
	private static ListView presetList = null;
	private Preset[] presets;
	/**
	 * Empty until set: the constructor fills them only for a loaded song, and onCreateView fills
	 * the defaults otherwise.
	 */
	private String recordingPath="", modifiedPath="";
	private TextView titleView = null;
	private Context context;
	private boolean songLoaded= false;
	
	static AudioProcessor audioProcessor;
	static boolean ready = false, playing = false;
	static int selectedPosition = -1;



	public PresetsFragment(boolean songLoaded, Context context, String recordingPath, String modifiedPath) {
		this.context = context;
		this.songLoaded = songLoaded;

	
		if(songLoaded){
			this.recordingPath = recordingPath;
			this.modifiedPath = modifiedPath;
		}
	}


	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {

		View view = inflater.inflate(R.layout.presetslist, container, false);
		presetList = view.findViewById(R.id.presets);
		titleView = view.findViewById(R.id.title);

	    // adapter
		ArrayList<Preset> items = new ArrayList<Preset>();
		// Needs presets already filled by onCreate; a null array would make Arrays.asList throw.
		items.addAll(Arrays.asList(presets));
	    
		// Without a loaded song the adapter reads the fixed recording file and writes the fixed
		// modified file on external storage.
		if(songLoaded==false){
			recordingPath = Environment.getExternalStorageDirectory() + "/recording.wav";
			modifiedPath = Environment.getExternalStorageDirectory() + "/recordingmodified.wav";
		}
		
		final PresetAdapter adapter = new PresetAdapter(context, items, recordingPath, modifiedPath);	
		adapter.setContext(this.getAppContext());
		presetList.setAdapter(adapter);
	
		return view;
	}
	
	
	public static void setPlayIcon(int actualPos,int resource){
		// Rows are recycled, so the adapter position is mapped to a child index: with first
		// visible row 5, position 7 is child 2. Off-screen rows give no child and are skipped.
		int relativePos = actualPos - presetList.getFirstVisiblePosition();
		View item = presetList.getChildAt(relativePos);
	    if(item == null) return;
	    ((ImageView)item.findViewById(R.id.button_play)).setImageResource(resource);
	}
	
	public static void setShareIcon(int actualPos,int resource){
		// Same position-to-child mapping as setPlayIcon, applied to the share button.
		int relativePos = actualPos - presetList.getFirstVisiblePosition();
		View item = presetList.getChildAt(relativePos);
	    if(item == null) return;
	    ((ImageView)item.findViewById(R.id.button_share)).setImageResource(resource);
	}

	public static boolean isPlaying(){
		return playing;
	}
	
	public static int getSelectedPosition(){
		return selectedPosition;
	}
	public static void setSelectedPosition(int position){
		selectedPosition = position;
	}
	/**
	 * Flips the shared flag only; nothing is started or stopped here.
	 */
	public static void togglePlaying(){
		if(playing == true)
			playing = false;
		else 
			playing = true;
	}

	@Override
	public final void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	   presets = new Preset[23];
	   presets[0] = new Preset("Original", 1, 1, 0, 1);
	   presets[1] = new Preset("Slower", 1, 0.8f, 0, 1);
	   presets[2] = new Preset("Faster", 1, 1.5f, 0, 1);
	   presets[3] = new Preset("Slowest", 1, 0.5f, 0, 1);
	   presets[4] = new Preset("Fastest", 1, 1.9f, 0, 1);
	   presets[5] = new Preset("Chipmunk", 2, 1, 0, 1);
	   presets[6] = new Preset("Cat", 1.6f, 1, 0,1);
	   presets[7] = new Preset("Woman", 1.2f, 1, 0,1);
	   presets[8] = new Preset("Man", 0.7f, 1.2f, 0,1);
	   presets[9] = new Preset("Boy", 1.3f, 0.9f, 0,1);
	   presets[10] = new Preset("Megaphone", 1, 1, 0,1);
	   presets[11] = new Preset("Villain", 0.7f, 0.8f, 0, 1); presets[11].setEcho(true);
	   presets[12] = new Preset("Sheep", 1.7f, 1.3f, 0,1);
	   presets[13] = new Preset("Overlord", 0.7f, 1, 1,1);presets[13].setReverb(true);
	   presets[14] = new Preset("Death", 0.8f, 1, 0,1);presets[14].setReverb(true);
	   presets[15] = new Preset("Small Robot", 1.5f, 1, 0, 0.6f);presets[15].setRobot(true);;	  
	   presets[16] = new Preset("Big Robot", 0.8f, 1, 0, 0.8f);presets[16].setRobot(true);	  
	   presets[17] = new Preset("Just Robot", 1, 1, 0, 0.8f);presets[17].setRobot(true);
	   presets[18] = new Preset("Revers", 1, 1, 0, 1);presets[18].setReversed(true);
	   presets[19] = new Preset("Dark Side", 0.9f, 1, 0, 1);presets[19].setDarkSide(true);
	   presets[20] = new Preset("Montain", 1, 1, 0, 1);presets[20].setEcho(true);
	   presets[21] = new Preset("Helium", 1.7f, 1, 0, 1);
	   presets[22] = new Preset("Satan", 1, 1, 0, 1);presets[22].setDarkSide(true);presets[22].setReversed(true);presets[22].setReverb(true);
	   // Stamps each preset with its array slot so a preset knows its list position.
	   for (int i = 0; i < presets.length; i++) presets[i].index = i;
	   
	  
	   // playing and selectedPosition are static and shared by all instances; only playing is
	   // reset when a new fragment is created.
	   playing = false;
	   
	   // Replaces the static processor, so from here on the static process and stop methods act on
	   // this fragment's instance.
	   audioProcessor = new AudioProcessor();

	   audioProcessor.setContext(getAppContext());
	   audioProcessor.setSource(recordingPath);
	   
	}




	/**
		 * Apply the selected preset to the preview file
		 */
		public static void processPreset(String outputPath, String inputPath,  Preset preset){
			
			// A null input keeps the previous source.
			if(inputPath!=null)
				audioProcessor.setSource(inputPath);
			// The processor is reset before a new run, and the ProcessingTask for the output path
			// is started at minimum priority before the Task is created and executed.
			audioProcessor.reset();
			audioProcessor.processingTask = new ProcessingTask(outputPath);
			audioProcessor.processingTask.start();
			audioProcessor.processingTask.setPriority(Thread.MIN_PRIORITY);

			audioProcessor.fileMode=false;
			audioProcessor.task = audioProcessor.new Task();

			// Parameter order is amplification, speed, pitch; the effect flags go in separately
			// through setEffects.
			Float[] params = {preset.getAmplification(), preset.getSpeed(), preset.getPitch()};
			audioProcessor.setEffects(preset.isReverb(), preset.isEcho(), preset.isRobot(), preset.isReversed(), preset.isDeep(), preset.isDarkSide());
			
			//Log the parameters for debug
			Log.d("valori", preset.getName() + " | amplif: " + params[0] + " speed: " + params[1] + " pitch: " + params[2]);

			//Start processing task
			audioProcessor.task.execute(params);
		}
		
		
		
		
		public static void processFile(String target){
			
			/*--------------------DEFAULT PRESET------------------------*/
			if(target!=null)
				audioProcessor.setSource(target);
			// File mode uses a ProcessingTask with no output path and neutral parameters of 1 for
			// all three values.
			audioProcessor.processingTask = new ProcessingTask(null);
			audioProcessor.processingTask.start();
			audioProcessor.processingTask.setPriority(Thread.MIN_PRIORITY);

			audioProcessor.fileMode=true;
			audioProcessor.task = audioProcessor.new Task();

			Float[] params = {1.0f, 1.0f, 1.0f};
			audioProcessor.task.execute(params);			
		}
		public static void stopProcessing(){
			audioProcessor.reset();
		}
}
