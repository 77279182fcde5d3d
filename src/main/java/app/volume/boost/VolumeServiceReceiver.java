/*
 * Starts VolumeBoosterService whenever the app's own service broadcast arrives, using one receiver
 * registered at runtime on the application context.
 */
package app.volume.boost;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import hf.proworks.volumebooster.pro.VolumeBoosterService;

public class VolumeServiceReceiver extends BroadcastReceiver {

    private static Context registeredContext = null;

    public static void register(Context context) {
        // One receiver per application, so repeated calls deliver the broadcast once.
        if (context.getApplicationContext() != registeredContext) {
            registeredContext = context.getApplicationContext();
            registeredContext.registerReceiver(new VolumeServiceReceiver(), new IntentFilter("hf.proworks.volumebooster.pro.SERVICE"));
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // This is an explicit intent to the service class, and the broadcast's extras are not
        // passed on to it.
        Intent serviceIntent = new Intent(context, VolumeBoosterService.class);
        context.startService(serviceIntent);
    }
}
