/*
 * Broadcast receiver that stores the audio session id from an incoming intent in the preferences
 * file VolumeBoosterService reads. If the intent has an action, it then starts that service so the
 * service can apply its effects to that session.
 */
package hf.proworks.volumebooster.pro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;

public class SessionIdReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        String action = null;
        int sessionId = 0;

        try{
            action = intent.getAction();
            // A missing extra, or a failure while reading the intent, leaves 0, and the service
            // then skips session effects.
            sessionId = intent.getIntExtra(AudioEffect.EXTRA_AUDIO_SESSION, 0);
        }catch (Exception e){
            e.printStackTrace();
            sessionId = 0;
        }

        SharedPreferences preferences = context.getSharedPreferences("HFSVolPro", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("audioSession", sessionId);
        editor.apply();

        if(action != null){
            try{
                context.startService(new Intent(context, VolumeBoosterService.class));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }
}
