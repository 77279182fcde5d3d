package app.volume.boost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;

/**
 * Forwards music-stream volume changes to a single static listener.
 */
public class VolumeChangeReceiver extends BroadcastReceiver {

    private static VolumeListener listener = null;
    private static Context registeredContext = null;

    public interface VolumeListener {
        void onVolumeChanged(int streamType);
    }

    public static void register(Context context, VolumeListener volumeListener) {
        // One receiver per application, so a later register only replaces the static listener.
        if (context.getApplicationContext() != registeredContext) {
            registeredContext = context.getApplicationContext();
            registeredContext.registerReceiver(new VolumeChangeReceiver(), new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        }
        listener = volumeListener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing stream type defaults to the music stream, so such broadcasts are still
        // forwarded.
        int streamType = intent.getIntExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", AudioManager.STREAM_MUSIC);
        if (null!=listener && AudioManager.STREAM_MUSIC == streamType) {
            listener.onVolumeChanged(streamType);
        }
    }

}
