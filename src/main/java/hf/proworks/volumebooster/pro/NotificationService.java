/*
 * A short-lived started service that handles notification actions. Each start intent carries an
 * action. The service saves or reads the "boost" preference, rebuilds and posts the notification,
 * may apply a preset through VolumeBoosterService.setBoost, informs stateListener, and then stops
 * itself. The Mute, Normal and Boost buttons in the notification start this same service again
 * with their action, so control always returns to onStartCommand.
 */
package hf.proworks.volumebooster.pro;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.media.app.NotificationCompat.MediaStyle;

public class NotificationService extends Service {
	
	/**
	 * Actions are compared case-insensitively in onStartCommand.
	 */
	public static final String ACTION_START = "action_start";
    public static final String ACTION_STOP = "action_stop";
    public static final String ACTION_INIT = "action_init";
    public static final String ACTION_MUTE = "action_mute";
    public static final String ACTION_NORMAL = "action_normal";
    public static final String ACTION_BOOST = "action_boost";
    
    /**
     * MainActivity sets this in onResume and clears it in onPause, so callbacks reach the screen
     * only while it is in the foreground.
     */
    public static StateListener stateListener = null;
    
    /**
     * This is static because the service stops after every command. It keeps the last text for the
     * next notification build.
     */
    private static String notificationText = null;
        
	private SharedPreferences prefs = null;
    
    public static void sendAction(Context ctx, String action) {
		Intent i = new Intent(ctx, NotificationService.class);
		i.setAction(action);
		ctx.startService(i);
    }
    
    @SuppressLint("InlinedApi")
	private void showNotification() {
		    NotificationCompat.Builder notificationBuilder = null;
		    
		    // Set Notification Channel for Android O and higher
		    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
		    	NotificationManager mNotificationManager = (NotificationManager)
                        this.getSystemService(Context.NOTIFICATION_SERVICE);
		        // This id must match the one passed to the builder below, or the notification has
		        // no channel.
		        String channelId = "100.5.proworks";
		        String channelName = "Volume Booster Pro";
		        int importance = NotificationManager.IMPORTANCE_LOW;
		        NotificationChannel mChannel = new NotificationChannel(channelId, channelName, importance);
		        mChannel.enableLights(true);
		        mChannel.enableVibration(true);
		        mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
		        mNotificationManager.createNotificationChannel(mChannel);
		    }
	    
		    Intent muteIntent = new Intent(this, NotificationService.class);
		    muteIntent.setAction(NotificationService.ACTION_MUTE);
		    // All three pending intents use request code 0. They differ only by action, so each
		    // button keeps its own intent.
		    PendingIntent pendingMuteIntent = PendingIntent.getService(this, 0, muteIntent, 0);
        
		    Intent normalIntent = new Intent(this, NotificationService.class);
		    normalIntent.setAction(NotificationService.ACTION_NORMAL);
		    PendingIntent pendingNormalIntent = PendingIntent.getService(this, 0, normalIntent, 0);
		    
		    Intent boostIntent = new Intent(this, NotificationService.class);
		    boostIntent.setAction(NotificationService.ACTION_BOOST);
		    PendingIntent pendingBoostIntent = PendingIntent.getService(this, 0, boostIntent, 0);
	    
			NotificationCompat.WearableExtender wearableExtender = 
					new NotificationCompat.WearableExtender();	
			
			wearableExtender.addAction(new NotificationCompat.Action(R.drawable.watch_mute,"MUTE", pendingMuteIntent));
			wearableExtender.addAction(new NotificationCompat.Action(R.drawable.watch_normal,"NORMAL", pendingNormalIntent));
			wearableExtender.addAction(new NotificationCompat.Action(R.drawable.watch_boost,"BOOST", pendingBoostIntent));
			
			Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), R.drawable.icon);			
			Bitmap wearBackground = BitmapFactory.decodeResource(this.getResources(), R.drawable.bgr);
			
			notificationBuilder =new NotificationCompat.Builder(this, "100.5.proworks")
	    		.setSmallIcon(R.drawable.icon)
	    		.setLargeIcon(largeIcon)
	    		.setContentTitle("Volume Booster Pro")
	    		.setContentText(notificationText)
	    		.extend(
	    				wearableExtender.setBackground(wearBackground));			
						    
		    notificationBuilder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);		    
		    NotificationCompat.Action muteAction = new NotificationCompat.Action.Builder(R.drawable.notify_mute, "MUTE", pendingMuteIntent).build();
		    notificationBuilder.addAction(muteAction);
		    NotificationCompat.Action normalAction = new NotificationCompat.Action.Builder(R.drawable.notify_normal, "NORMAL", pendingNormalIntent).build();
		    notificationBuilder.addAction(normalAction);        
		    NotificationCompat.Action boostAction = new NotificationCompat.Action.Builder(R.drawable.notify_boost, "BOOST", pendingBoostIntent).build();
		    notificationBuilder.addAction(boostAction);
		    
		    // Show the three actions in the compact view
		    MediaStyle mediaStyle = new MediaStyle();
		    // The indices follow the addAction order: 0 is mute, 1 is normal and 2 is boost.
		    mediaStyle.setShowActionsInCompactView(0,1,2);
		    notificationBuilder.setStyle(mediaStyle);
		    
		    // Launch Action
		    Intent intent = new Intent(this, StartActivity.class);
		    // Tapping the notification opens StartActivity in a new task and clears any existing
		    // task first.
		    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
		    				Intent.FLAG_ACTIVITY_CLEAR_TASK);
		    PendingIntent pendingLaunchIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		    notificationBuilder.setContentIntent(pendingLaunchIntent);
		    
		    NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		    // A fixed id means each call replaces the notification that is already shown instead
		    // of adding another.
		    notificationManager.notify(710927, notificationBuilder.build());
	}
	
	@Override
	public void onCreate() {
		// This is the same preferences file that MainActivity uses, so both read and write the
		// same "boost" value.
		prefs = getSharedPreferences("HFSVolPro", MODE_PRIVATE);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null!=intent) {			
			String action = intent.getAction();
			if (null!=action) {
				// Read for every action but used only by ACTION_INIT. For example, 40 gives
				// "Boost: 40%" and 0 gives "Boost: OFF".
				int boost = prefs.getInt("boost",0);
				if (action.equalsIgnoreCase(ACTION_START)) {
					// Start and stop only save a boost and then start VolumeBoosterService. They
					// never call setBoost here, so the listener is told the stream volume is
					// unchanged.
					saveBoost(100);
					notificationText = "Boost: 100%";
					showNotification();
					if (stateListener!=null) {
						stateListener.onStateChanged(false);
					}
					Intent i = new Intent(this, VolumeBoosterService.class);
					startService(i);
				} else if (action.equalsIgnoreCase(ACTION_STOP)) {
					saveBoost(0);
					notificationText = "Boost: OFF";
					showNotification();
					if (stateListener!=null) {
						stateListener.onStateChanged(false);
					}
					Intent i = new Intent(this, VolumeBoosterService.class);
					startService(i);
				} else if (action.equalsIgnoreCase(ACTION_INIT)) {
					notificationText = "Boost: " + (boost>0 ? boost + "%" : "OFF");
					showNotification();
				} else if (action.equalsIgnoreCase(ACTION_MUTE)) {
					// Normal also shows OFF because its preset applies boost 0.
					notificationText = "Boost: OFF";
					showNotification();
					VolumeBoosterService.setBoost(0, 0, this, false);
					if (stateListener!=null) {
						stateListener.onStateChanged(true);
					}
				} else if (action.equalsIgnoreCase(ACTION_NORMAL)) {
					notificationText = "Boost: OFF";
					showNotification();
					VolumeBoosterService.setBoost(80, 0, this, false);
					if (stateListener!=null) {
						stateListener.onStateChanged(true);
					}			
				} else if (action.equalsIgnoreCase(ACTION_BOOST)) {
					notificationText = "Boost: 100%";
					showNotification();
					VolumeBoosterService.setBoost(100, 100, this, false);
					if (stateListener!=null) {
						stateListener.onStateChanged(true);
					}			
				} 
			}			
		}	
		// Every command ends here, including a null intent or an unknown action, so state outlives
		// the service only in preferences and the static fields.
		stopSelf();
		return START_STICKY;
	}
	
	/**
	 * apply() writes asynchronously, but the value can be read back from prefs right away.
	 */
	private void saveBoost(int boost) {
		SharedPreferences.Editor editor = prefs.edit();
	    editor.putInt("boost",boost);
	    editor.apply();
	    
	}

	@Override
	public IBinder onBind(Intent i) {
		return null;
	}
	
	@Override
	public void onDestroy() {
	}
	
	public static interface StateListener {
		void onStateChanged(boolean update);		
	}
}
