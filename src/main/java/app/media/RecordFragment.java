/*
 * Drives the record screen: a full-screen panel with a record button and chronometer that
 * collapses to the top 30% of the display to reveal the presets list below it. onCreateView reads
 * the songLoaded, path and duration arguments, picks the file to edit or record into, attaches a
 * PresetsFragment and wires two click listeners: one records and stops, the other expands a
 * collapsed panel. Two Timer tasks post to the UI thread to blink the record icon while recording
 * and the chronometer while collapsed, sharing one blinkState counter. In animatePanel the
 * expanded flag changes only when an animation ends.
 */
package app.media;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Environment;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.cantata.cliffhanger.quirk.R;

import app.voice.ui.Main;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TimeZone;

public final class RecordFragment extends BaseFragment {

	private Context context;
	FragmentController fragmentController;
	FragmentTransaction fragmentTransaction;

	private boolean songLoaded;
	FrameLayout presetsContainer;
	BaseFragment presetsFragment;
	View recordPanel;
	private String songPath, duration;

	public static String voiceDir = Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator + "VoiceChanger" + File.separator;
	/**
	 * Static and public, so the paths chosen by the latest onCreateView are visible to other
	 * classes and outlive each instance.
	 */
	public static String recordingPath = "";
	public static String modifiedPath = "";
	AudioManager audioManager;

	Chronometer chronometer;
	ImageView recordButton;
	/**
	 * expanded reflects the panel state as of the last finished animation, not one in progress.
	 */
	boolean expanded = true, recording = false, paused = false;

	/**
	 * blinkState is toggled between 0 and 1 by both blink tasks.
	 */
	int blinkState = 0, levelLimit = 50;

	Timer chronoTimer, iconTimer;
	IconBlinkTask iconBlinkTask;
	ChronoBlinkTask chronoBlinkTask;
	/**
	 * True once a chronometer blink timer has been scheduled; the listeners check it before
	 * cancelling that timer.
	 */
	public boolean timerActive = false;

	static AudioProcessor audioProcessor;
	AudioRecorder recorder;
	File recordingFile;
	View.OnClickListener expandListener, recordClickListener;
	

	@Override
	public final void onAttach(Activity activity) {
		super.onAttach(activity);
		// The Activity is kept as context and later cast to Activity and to Main, so the host must
		// be a Main.
		context = activity;
	}
	
	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container) {
		final View root = inflater.inflate(R.layout.fragment_main, null);
		recordPanel = root.findViewById(R.id.recordingpanel);
		recordButton = root.findViewById(R.id.recordbutton);
		audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audioManager.setMode(AudioManager.MODE_NORMAL);
		((Activity) context).setVolumeControlStream(AudioManager.STREAM_VOICE_CALL);
		
		
		audioProcessor = new AudioProcessor();	
		audioProcessor.setSource(recordingPath);
		
		
		//Get arguments
		songLoaded = this.getArguments().getBoolean("songLoaded");
		songPath = this.getArguments().getString("path");
		duration = this.getArguments().getString("duration");
		if(songLoaded)
			recordingPath = songPath; //Edit song
		else{
			recordingPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/recording.wav"; //Record song
		}
		// The output always goes to the same fixed file, whatever the source.
		modifiedPath = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/recordingmodified.wav";
		attachPresets(root); //Draw the presetslist
		// Presets stay hidden until a collapse animation makes the container visible.
		presetsContainer.setVisibility(View.INVISIBLE);
		recordButton.setImageResource(R.drawable.record_normal);


		//Setup the chronometer
		chronometer = root.findViewById(R.id.chronometer1);

		//Animate panel if a song has been selected (transitions to edit mode)
		if(songLoaded){

			// Edit mode starts collapsed with recording set true, so a tap routed to the record
			// listener takes the stop branch, which for a loaded song only collapses.
			recording = true;
			animatePanel(recordPanel, "collapse");

			timerActive = true;
			chronoTimer = new Timer();
			chronoBlinkTask = new ChronoBlinkTask();
			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(Long.parseLong(duration));
			// Formatting as mm:ss wraps past an hour, so 3,725,000 ms shows as 02:05. UTC keeps a
			// zone offset out of the minutes.
			SimpleDateFormat durationFormat = new SimpleDateFormat("mm:ss");
			durationFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			chronometer.setText(durationFormat.format(calendar.getTime()));
			// The chronometer blinks from now on, 500 ms shown and 500 ms hidden.
			chronoTimer.schedule(chronoBlinkTask, 0, 500);
			recordButton.setImageResource(R.drawable.record_normal);
			recordPanel.setOnClickListener(expandListener);
		}


		//If expanded, do nothing. If colapsed, animate it to the correct position and disable chrono blinking
		expandListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap stops the blink timer and leaves the chronometer visible.
				if(timerActive){
					chronoTimer.cancel();
					chronometer.setVisibility(View.VISIBLE);
				}
				if(expanded==false){
					animatePanel(recordPanel, "expand");
					recordButton.setImageResource(R.drawable.record_normal);
				}
			}
		};
		
		
		/*-----------------------HIT RECORD-------------------------*/

		/*---------------------------------------------
		 * If not recording, start the capture and set up icon blinking
		 * If recording, stop the capture, collapse the panel and set up the chrono blinking
		 ---------------------------------------------*/
		recordClickListener = new View.OnClickListener() {
			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				if(timerActive){
					chronoTimer.cancel();
					chronometer.setVisibility(View.VISIBLE);
				}
				if(recording==false){
					//STARTS NEW RECORDING
					songLoaded = false; //editing the recordingPath from now on
					// With songLoaded now false, attachPresets adds a new PresetsFragment that
					// falls back to the fixed recording and modified files.
					attachPresets(root); //updating the presets
					// The elapsed time counts from this tap.
					chronometer.setBase(SystemClock.elapsedRealtime()); //start chrono
					chronometer.start();
					recording = true;

					recordingFile = new File(recordingPath);
					recorder = new AudioRecorder();

					//set up the file for capture
					recorder.setOutput(recordingPath);

					if(blinkState==2) blinkState=0;
					iconTimer = new Timer();
					iconBlinkTask = new IconBlinkTask();
					// The record icon alternates every second while recording.
					iconTimer.schedule(iconBlinkTask, 0, 1000);

					// Only IllegalStateException is caught here; other exceptions from prepare or
					// start are not handled in this listener.
					try{
						recorder.prepare();
						recorder.start();
					}catch(IllegalStateException e){
						e.printStackTrace();
					}

				}
				else{
					//STOPS RECORDING

					if(songLoaded){
						recording = false;
						animatePanel(recordPanel, "collapse");
					}
					else{
					//Stop recording, stop chrono temporarily
					//Set up the chrono blinking, stop icon blinking
					chronoTimer = new Timer();
					chronoBlinkTask = new ChronoBlinkTask();
					recording = false;
					recorder.stop();
					recorder.release();
					animatePanel(recordPanel, "collapse");
					chronoTimer.schedule(chronoBlinkTask, 0, 500);

					timerActive = true;
					recordButton.setImageResource(R.drawable.record_normal);
					// Once collapsed, taps on the panel expand it instead of recording.
					recordPanel.setOnClickListener(expandListener);
					iconTimer.cancel();
					chronometer.stop();
					}
				}
			}
		};

		recordPanel.setOnClickListener(recordClickListener);

	    return root;   
	}
	
	
	
	/*--------------------------
	 * Setup the presets items on the screen
	 --------------------------*/
	public final void attachPresets(View view){
		// Null paths make PresetsFragment fall back to the fixed files in onCreateView; a loaded
		// song is used as both input and output path.
		if(!songLoaded)
			presetsFragment = new PresetsFragment(songLoaded, context, null, null);
		else 
			presetsFragment = new PresetsFragment(songLoaded, context, songPath, songPath);
		presetsContainer = view.findViewById(R.id.view_presets);
		fragmentController = ((Main) context).getFragmentController();
		fragmentTransaction = fragmentController.beginTransaction();
		// Each call adds another PresetsFragment through the host's FragmentController; earlier
		// ones are not removed here.
		fragmentTransaction.add(presetsFragment);
		fragmentTransaction.commit();
	}
	
	
	
	/*--------------------------
	 * Record panel animator
	 --------------------------*/
	public final void animatePanel(View view, String animType){
		WindowManager window;
		
		//Generic listener
		AnimationListener aListener = new AnimationListener() {

			@Override
			public void onAnimationEnd(Animation arg0) {
				
				//When collapsed, restore the full-size panel, otherwise shrink it and refresh the presets
				if(expanded==false){
					WindowManager window = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
					recordPanel.setLayoutParams(new LayoutParams(window.getDefaultDisplay().getWidth(), window.getDefaultDisplay().getHeight()));
					expanded = true;
					chronometer.setBase(SystemClock.elapsedRealtime());
				}
				else {
					// A collapse just finished: the panel shrinks to 30% of the display height,
					// e.g. 600 px of a 2000 px display, and the presets list is refreshed.
					WindowManager window = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
					recordPanel.setLayoutParams(new LayoutParams(window.getDefaultDisplay().getWidth(), (int) (window.getDefaultDisplay().getHeight() * 0.3f)));
					presetsFragment.refresh();
					expanded = false;
				}
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationStart(Animation arg0) {
				// When an expand begins, the presets list is hidden first.
				if(expanded==false && presetsContainer!=null)
					presetsContainer.setVisibility(View.INVISIBLE);				
			}
		};
		
		//Define the type of animation
		TranslateAnimation translateAnim = null;
		if(animType.equals("expand")){
			window = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
			recordPanel.setLayoutParams(new LayoutParams(window.getDefaultDisplay().getWidth(), window.getDefaultDisplay().getHeight()));
			
			// The panel is made full size, then slides from 0.7 of the display height above its
			// place down to 0, e.g. from -1400 px on a 2000 px display.
			translateAnim = new TranslateAnimation(0, 0, -window.getDefaultDisplay().getHeight() + window.getDefaultDisplay().getHeight()* 0.3f , 0);
			// Restores the record listener that the collapse path swapped for expandListener.
			recordPanel.setOnClickListener(recordClickListener);

		}
		else{
			window = (WindowManager) context.getSystemService(Activity.WINDOW_SERVICE);
			// The slide ends at minus the panel height plus 0.3 of the display height, so a 2000
			// px panel on a 2000 px display moves up 1400 px and leaves 600 px showing.
			translateAnim = new TranslateAnimation(0, 0, 0, -view.getHeight() + window.getDefaultDisplay().getHeight() * 0.3f);
			recordPanel.setLayoutParams(new LayoutParams(window.getDefaultDisplay().getWidth(), window.getDefaultDisplay().getHeight()));
			// The presets fill the remaining 70% below the panel and are shown as the slide
			// starts.
			LayoutParams lp = new LayoutParams(window.getDefaultDisplay().getWidth(), (int) (window.getDefaultDisplay().getHeight()  - window.getDefaultDisplay().getHeight() *0.3f));
			lp.addRule(RelativeLayout.BELOW, R.id.recordingpanel);
			presetsContainer.setLayoutParams(lp);
			presetsContainer.setVisibility(View.VISIBLE);	
		}

		translateAnim.setAnimationListener(aListener);
		// A 300 ms slide with a mild acceleration factor of 0.5.
		translateAnim.setDuration(300);
		AccelerateInterpolator interpolator = new AccelerateInterpolator(0.5f);
		translateAnim.setInterpolator(interpolator);
		view.startAnimation(translateAnim);
	}
	
	
	
	/**---------------------------------------------------
	 * CHRONOMETER BLINKING ANIMATION
	 * --------------------------------------------------*/
	final class ChronoBlinkTask extends TimerTask {
		/**
		 * Runs on the Timer thread, so the view change is posted to the UI thread.
		 */
		public void run() {
			((Activity) context).runOnUiThread(new Runnable() {  
				public void run() {
					// Each tick flips the shared blinkState and the chronometer visibility; GONE
					// also frees its layout space.
					if(blinkState==0){
						blinkState = 1; //visible
						chronometer.setVisibility(View.VISIBLE);
					}
					else{
						blinkState = 0; //invisible
						chronometer.setVisibility(View.GONE);
					}
				}
			});     
		}
	}
	
	
	
/**---------------------------------------------------
 * ICON BLINKING	ANIMATION
 * --------------------------------------------------*/
final class IconBlinkTask extends TimerTask {
	/**
	 * Runs every second while recording and posts the swap between the on and off record images to
	 * the UI thread, flipping the same blinkState as the chronometer task.
	 */
	public void run() { 
		((Activity) context).runOnUiThread(new Runnable() {  
		  public void run() {  
				if(blinkState==0){
					blinkState = 1; //long blinking when recording
					recordButton.setImageResource(R.drawable.record_press_on);
				}
				else{
					blinkState = 0;
					recordButton.setImageResource(R.drawable.record_press_off);
				}
		  }
		});     
	}
}
}
