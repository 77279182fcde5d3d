/*
 * Background service with static helpers that store a boost level and apply audio effects for it.
 * setBoost saves the level, wakes the service by a broadcast or by startService, and sets the
 * music volume from a percentage. Each service start reads the saved level back and applies
 * equalizer and loudness effects. It adds session effects when SessionIdReceiver has stored a
 * nonzero session id.
 */
package hf.proworks.volumebooster.pro;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.IBinder;

import app.volume.boost.AudioEffects;

public class VolumeBoosterService extends Service {

    /**
     * These are static so the static helpers can use them, and initManagers must run before either
     * is read.
     */
    private static AudioManager audioManager;
    private static SharedPreferences preferences;

    private static void applyAudioEffects(int boost){
        int audioSessionId = preferences.getInt("audioSession", 0);

        AudioEffects.applyEqualizer(boost);
        AudioEffects.applyLoudness(boost);

        if(audioSessionId != 0) {
            AudioEffects.applyEffects(boost, audioSessionId);
        }

    }

    public static void setBoost(int volume, int boost, Context context, boolean force) {

        initManagers(context);

        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("boost", boost);
        editor.apply();

        if(force){
            context.sendBroadcast(new Intent("hf.proworks.volumebooster.pro.SERVICE"));
        }else{
            context.startService(new Intent(context, VolumeBoosterService.class));
        }

        // Scales a 0 to 100 percentage to the stream's range: 50 with a maximum of 15 gives 7.5,
        // which rounds to 8.
        float volumeFloat = (float)volume/100f;
        float maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        volumeFloat = volumeFloat * maxVolume;

        int volumeInt = Math.round(volumeFloat);

        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumeInt, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);

    }

    public static void initManagers(Context context){
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        preferences = context.getSharedPreferences("HFSVolPro", MODE_PRIVATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        initManagers(this);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {

        try{
            initManagers(this);

            int lastBoost = preferences.getInt("boost", 0);

            applyAudioEffects(lastBoost);

        }catch (Exception e){
            e.printStackTrace();
        }

        // START_STICKY asks the system to restart the service if it is killed, which reapplies the
        // saved boost.
        return START_STICKY;
    }
}
