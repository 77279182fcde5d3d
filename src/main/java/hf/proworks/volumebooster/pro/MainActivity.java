/*
 * Main screen for controlling music volume and boost. Two fields hold the state. volume (0 to 100)
 * is shown on the potentiometer in tenths, and boost (0 to 100) is shown on the seek bar. Any user
 * change goes through applyVolume to VolumeBoosterService.setBoost and refreshes the info text.
 * Three preset buttons set both values together. The activity keeps NotificationService in step
 * through ACTION_INIT requests and through a static state listener that exists only between
 * onResume and onPause, and it reloads the system music volume when a volume broadcast arrives.
 * Media buttons send key events, refresh the play icon later, and every third use may prompt for a
 * rating.
 */
package hf.proworks.volumebooster.pro;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import app.volume.boost.helper.ActivityHelper;
import app.volume.boost.AppRater;
import app.volume.boost.MediaKeySender;
import app.volume.boost.MessageLoader;
import app.volume.boost.VolumeChangeReceiver;
import app.volume.boost.VolumeServiceReceiver;

public class MainActivity extends Activity {
	/**
	 * Restored from the "boost" preference in onCreate, and re-read from it whenever
	 * NotificationService reports a change.
	 */
	private int boost = 0;
	/**
	 * The potentiometer works in tenths of this value, so 80 is shown as progress 800.
	 */
	private int volume = 100;
	/**
	 * Counts control uses. It is reset to 0 after every third use and on each resume.
	 */
	private int clickCount = 0;
	private Dialog popupDialog;
	private PotentiometerView potentiometer = null;
	private SeekBar boostSeekBar = null;
	private AppRater rateHelper = null;
	private ActivityHelper activityHelper = null;
	private SharedPreferences prefs = null;
	private AudioManager audioManager = null;
	private Vibrator vibrator = null;
	private ImageView muteImage = null;
	private ImageView normalImage = null;
	private ImageView boostImage = null;
	private TextView muteLabel = null;
	private TextView normalLabel = null;
	private TextView boostLabel = null;
	private String headline = null;
	private String subline = null;
	private TextView infoText = null;
	private Handler handler = null;
	/**
	 * Each delay gets its own Runnable so the three refreshes can be posted separately.
	 * onControlUsed cancels only the first one before posting again.
	 */
	private Runnable hideInfoTask = null;
	private Runnable refreshPlayTask = null;
	private Runnable refreshPlayTaskSecond = null;
	private Runnable refreshPlayTaskThird = null;

	/**
	 * A lit mode shows button_on with a white label; the others show button_off with a 0xFF999999
	 * grey label.
	 */
	private void updateButtons(boolean mute, boolean normal, boolean boost) {		
        muteImage.setImageResource(mute?R.drawable.button_on:R.drawable.button_off);
        normalImage.setImageResource(normal?R.drawable.button_on:R.drawable.button_off);
        boostImage.setImageResource(boost?R.drawable.button_on:R.drawable.button_off);
        muteLabel.setTextColor(mute?Color.WHITE:0xFF999999);
        normalLabel.setTextColor(normal?Color.WHITE:0xFF999999);
        boostLabel.setTextColor(boost?Color.WHITE:0xFF999999);
        
	}
	
	/**
	 * Maps the current values to a preset: 100/100 lights boost, 80/0 lights normal and 0/0 lights
	 * mute. Any other pair, for example volume 80 with boost 10, lights none.
	 */
	private void updateModeIndicators() {
		if (100==volume && 100==boost) {
			updateButtons(false,false,true);
		} else if (80==volume && 0==boost) {
			updateButtons(false,true,false);
		} else if (0==volume && 0==boost) {
			updateButtons(true,false,false);
		} else {
			updateButtons(false,false,false);
		}
	}	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window features must be requested before setContentView, otherwise
		// requestWindowFeature throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		activityHelper = new ActivityHelper(this, null);
		setContentView(R.layout.activity_main);
		vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
		audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		prefs = getSharedPreferences("HFSVolPro", MODE_PRIVATE);
		rateHelper = new AppRater(this);
		// Called before any listener below can reach VolumeBoosterService.setBoost.
		VolumeBoosterService.initManagers(this);
		
		// Prepare bottom section
		boostLabel = findViewById(R.id.boostLabel);
		normalLabel = findViewById(R.id.normalLabel);
		muteLabel = findViewById(R.id.muteLabel);
		muteImage = findViewById(R.id.muteImageView);
		normalImage = findViewById(R.id.normalImageView);
		boostImage = findViewById(R.id.boostImageView); 	
		
		// Prepare middle section
		boost = prefs.getInt("boost", 0);
		boostSeekBar = findViewById(R.id.boostSeekBar);
		boostSeekBar.setMax(100);
		boostSeekBar.setProgress(boost);
		// When the user lets go of the seek bar, ACTION_INIT rebuilds the notification text from
		// the saved boost.
		boostSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {					
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				NotificationService.sendAction(MainActivity.this, NotificationService.ACTION_INIT);
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Only drags by the user apply a change. setProgress calls from the presets and
				// listeners reach this method with fromUser false, so they do not apply again.
				if (fromUser) {
					boost = progress;
					updateButtons(false,false,false);
					applyVolume();
				}
			}
		});
				
		// Prepare top section
		potentiometer = findViewById(R.id.potentiometerView);
		
		potentiometer.setPotentiometerListener(new PotentiometerView.PotentiometerListener() {			
			@Override
			public void onProgressChanged(int progress) {
				// Progress above 990 snaps to 1000 so that the top of the knob gives 100.
				// Otherwise integer division rounds down, for example 985 gives 98.
				int progressWrap = progress>990?1000:progress;
				volume = progressWrap / 10;
				updateButtons(false,false,false);
				applyVolume();
			}			
		});
		
		infoText = findViewById(R.id.infoTextView);
		handler = new Handler();
		hideInfoTask = new Runnable(){
			public void run() {
				showInfoText();
			}			
		};
		refreshPlayTask = new Runnable(){
			public void run() {
				updatePlayIcon();
			}			
		};
		refreshPlayTaskSecond = new Runnable(){
			public void run() {
				updatePlayIcon();
			}			
		};
		refreshPlayTaskThird = new Runnable(){
			public void run() {
				updatePlayIcon();
			}			
		};
		
		// Once the message arrives it replaces whatever the info text shows. showVolumeInfo then
		// switches back to it 2 seconds after each volume update.
		MessageLoader.load(this, new MessageLoader.MessageListener() {				
			@Override
			public void onMessageLoaded(String head, String sub) {
				headline = head;
				subline = sub;
				showInfoText();
			}
		});
		
		// Posts the notification with the currently saved boost as soon as the screen opens.
		NotificationService.sendAction(this, NotificationService.ACTION_INIT);
		VolumeServiceReceiver.register(this);
		
		// The receiver's static listener holds this activity after it is gone; the receiver itself
		// is registered once, on the application.
		VolumeChangeReceiver.register(this, new VolumeChangeReceiver.VolumeListener() {
			@Override
			public void onVolumeChanged(int streamType) {				
				// Reads the volume of the reported stream, which is always the music stream. For
				// example, 7 of 15 gives 0.466, then volume 46 and potentiometer 460.
				int streamVolume = audioManager.getStreamVolume(streamType);
				int maxStreamVolume = audioManager.getStreamMaxVolume(streamType);
				float curVol = (float)streamVolume / (float)maxStreamVolume;	
				volume = (int)(curVol * 100.0f); 
				potentiometer.setProgress(volume*10);
				updateModeIndicators();
				showVolumeInfo();
			}
		});
		
		activityHelper.onCreate();
		
		showPopupIfNeeded();
	}

	/**
	 * A new dialog is built on each call, and its dismissal is reported to activityHelper.
	 */
	private void createPopupDialog() {
		popupDialog = new Dialog(this, R.style.CustomAlertDialog); 	    
		popupDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		popupDialog.setContentView(R.layout.popup_dialog);
		popupDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {			
			@Override
			public void onDismiss(DialogInterface dialog) {
				activityHelper.onPopupDismissed();				
			}
		});

		TextView tv = popupDialog.findViewById(R.id.textView1);
		tv.setText(Html.fromHtml(getString(R.string.for_maximum_results_2_colors)));

		Button gotItButton = popupDialog.findViewById(R.id.gotItButton);
		gotItButton.setOnClickListener(new View.OnClickListener() {							

			public void onClick(View view) {									
				popupDialog.dismiss();
			}
		});

		Button stopItButton = popupDialog.findViewById(R.id.stopItButton);
		stopItButton.setOnClickListener(new View.OnClickListener() {							

			public void onClick(View view) {	
				// Saves the opt-out that showPopupIfNeeded checks, so the popup is not built again
				// on later launches.
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean("showPopupDialog",false);
				editor.apply();
				popupDialog.dismiss();
			}

		});
		
	}
	
	/**
	 * Passes true as the last argument, whereas NotificationService passes false when it applies
	 * its presets.
	 */
	private void applyVolume() {
		VolumeBoosterService.setBoost(volume, boost, this, true);
		showVolumeInfo();		
	}	
	
	public void onNextButtonClick(View v) {
		MediaKeySender.sendNextKey(this);
    	onControlUsed();
    }	
	
	public void onPlayButtonClick(View v) {
		MediaKeySender.sendPlayPauseKey(this);
    	onControlUsed();
    }
	
	public void onPrevButtonClick(View v) {
		MediaKeySender.sendPreviousKey(this);
    	onControlUsed();
    }
	
	/**
	 * Opens a music player through the MUSIC_PLAYER intent action. If none can be started, a toast
	 * is shown and the use is still counted.
	 */
	public void onSettingsButtonClick(View v) {
		try {
			Intent iPlayMusic = new Intent("android.intent.action.MUSIC_PLAYER");
			startActivity(iPlayMusic);		
		} catch (Exception e) {
			Toast.makeText(this, "No music player found",Toast.LENGTH_LONG).show();
		}
    	onControlUsed();
    }
	
	private void updatePlayIcon() {
        // isMusicActive reports whether any music is playing, not just the app the keys went to.
        boolean isPlaying = audioManager.isMusicActive();

        ImageView imageView = findViewById(R.id.playImageView);
        imageView.setImageResource(isPlaying?R.drawable.pause:R.drawable.play);  
	}
	
	/**
	 * Puts the subline above the headline. With only a headline, the text starts with a blank
	 * line.
	 */
	private void showInfoText() {		
		String infoTextStr = "";
		if (null!=subline) {
			infoTextStr += subline;
		}
		if (null!=headline) {
			infoTextStr += "\n";
			infoTextStr += headline;
		}
		infoText.setText(infoTextStr);
	}
	
	/**
	 * For example, volume 80 and boost 0 show "Volume Booster Pro", then "Volume: 80%   Boost:
	 * 0%". The text is set back to the message after 2 seconds only when a message has loaded, and
	 * each call pushes that timer back.
	 */
	private void showVolumeInfo() {
		String infoTextStr = "Volume Booster Pro \n";
		infoTextStr += "Volume: " + volume + "%";
		infoTextStr += "   Boost: " + boost + "%";
		infoText.setText(infoTextStr);
		if ((null!=subline) || (null!=headline)) {
			handler.removeCallbacks(hideInfoTask);
			handler.postDelayed(hideInfoTask, 2000);
		}
	}

	protected void showPopupIfNeeded() {        
        boolean show = prefs.getBoolean("showPopupDialog",true);

        // The popup shows only when no wired headset is plugged in and the user has not opted out.
        if (!audioManager.isWiredHeadsetOn() && show) {
        	createPopupDialog();
    	    popupDialog.show();
        }
    }
	    
	@Override
	public void onPause() {		
		// Clearing the listener stops notification actions from updating this screen's views while
		// it is paused. onResume installs a new one.
		NotificationService.stateListener = null;
		super.onPause();	
		activityHelper.onPause();
	}
	
	/**
	 * The play icon is checked 1, 2 and 3 seconds later, because playback changes only after the
	 * media app handles the key. On every third use the rating check runs: when shouldShowRate
	 * returns true, because the prompt is turned off or already answered, activityHelper is told
	 * it was skipped.
	 */
	public void onControlUsed() {	
		handler.removeCallbacks(refreshPlayTask);
		handler.postDelayed(refreshPlayTask, 1000);
		handler.postDelayed(refreshPlayTaskSecond, 2000);
		handler.postDelayed(refreshPlayTaskThird, 3000);
		++clickCount;
		if (3==clickCount) {
			if (rateHelper.shouldShowRate()) {
				activityHelper.onRateSkipped();
			}
			clickCount = 0;
		}
		vibrator.vibrate(10);
	}
	
	public void onBackPressed() {
		// activityHelper decides whether the back press finishes the activity; it also receives
		// the rating helper.
		if (activityHelper.onBackPressed(rateHelper)) {
			super.onBackPressed();
		}
	}
	
	/**
	 * Each preset sets both fields, moves both controls, lights its button, applies the values,
	 * refreshes the notification and counts as a control use.
	 */
	public void onBoostClicked(View view) {
		volume = 100;
		boost = 100;
		potentiometer.setProgress(volume*10);	
		boostSeekBar.setProgress(boost);
        updateButtons(false,false,true);
        applyVolume();
        NotificationService.sendAction(this, NotificationService.ACTION_INIT);
        onControlUsed();
	}

	public void onNormalClicked(View view) {
		volume = 80;
		boost = 0;
		potentiometer.setProgress(volume*10);	
		boostSeekBar.setProgress(boost);
        updateButtons(false,true,false);
        applyVolume();
        NotificationService.sendAction(this, NotificationService.ACTION_INIT);
        onControlUsed();
    }

	public void onMuteClicked(View view) {
		volume = 0;
		boost = 0;
		potentiometer.setProgress(volume*10);
		boostSeekBar.setProgress(boost);
        updateButtons(true,false,false);
        applyVolume();
        NotificationService.sendAction(this, NotificationService.ACTION_INIT);
        onControlUsed();
    }	    

	@Override
	protected void onResume() {
		super.onResume();
				
		// The system music volume may have changed while the activity was paused, so it is read
		// again here. boost keeps its value from before.
		clickCount = 0;				
		int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		int maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		float curVol = (float)streamVolume / (float)maxStreamVolume;	
		volume = (int)(curVol * 100.0f); 
		potentiometer.setProgress(volume*10);
		updateModeIndicators();
		showVolumeInfo();
		 
		// update is true for the mute, normal and boost actions, which change the stream volume.
		// It is false for start and stop, which only save a boost. boost is re-read from
		// preferences in both cases.
		NotificationService.stateListener = new NotificationService.StateListener() {
			@Override
			public void onStateChanged(boolean update) {
				if (update) {
					int streamVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
					int maxStreamVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
					float curVol = (float)streamVolume / (float)maxStreamVolume;	
					volume = (int)(curVol * 100.0f); 
					potentiometer.setProgress(volume*10);
				}
				boost = prefs.getInt("boost", 0);
				boostSeekBar.setProgress(boost);
				updateModeIndicators();
				showVolumeInfo();
			}
		};		
		
		activityHelper.onResume();
    	updatePlayIcon();
	}
}
