/*
 * Checks the notification and its service under Robolectric. Actions sent through
 * NotificationService.sendAction, or fired from the notification's own intents, must post the
 * right text, store the boost, set the music volume and update an open main screen. AppStart runs
 * the started services and reads the posted notification back.
 */
package hf.proworks.volumebooster.pro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.audiofx.Equalizer;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NotificationServiceTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("HFSVolPro", 0);

    /**
     * Sends the action, runs the services it starts and returns the posted text; with no
     * notification posted, notificationText throws NullPointerException.
     */
    private String send(String action) throws Exception {
        NotificationService.sendAction(context, action);
        AppStart.runServices();
        return AppStart.notificationText(context);
    }

    @Test
    public void notificationShowsTheBoostWithThreeCompactActionsAndOpensTheStart() throws Exception {
        // With no boost stored, the text reads OFF. The actions MUTE, NORMAL and BOOST all appear
        // in the compact view, and tapping the body opens StartActivity.
        assertEquals("Boost: OFF", send(NotificationService.ACTION_INIT));
        Notification n = AppStart.notification(context);
        assertEquals("Volume Booster Pro", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("MUTE NORMAL BOOST", n.actions[0].title + " " + n.actions[1].title + " " + n.actions[2].title);
        assertArrayEquals(new int[] {0, 1, 2}, n.extras.getIntArray(Notification.EXTRA_COMPACT_ACTIONS));
        assertEquals(StartActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // A stored boost of 60 shows as 60% on the next INIT.
        prefs.edit().putInt("boost", 60).commit();
        assertEquals("Boost: 60%", send(NotificationService.ACTION_INIT));
    }

    @Test
    public void notificationActionsSetVolumeAndBoostAndUpdateTheOpenMainScreen() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch();
        AudioManager audio = main.getSystemService(AudioManager.class);
        Notification n = AppStart.notification(main);
        // Action 2 is BOOST: music goes to 15 and the bar to 100. The Boost label turns white, and
        // both the readout and the notification show 100%.
        n.actions[2].actionIntent.send();
        AppStart.runServices();
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(100, ((SeekBar) main.findViewById(R.id.boostSeekBar)).getProgress());
        assertEquals(0xFFFFFFFF, ((TextView) main.findViewById(R.id.boostLabel)).getCurrentTextColor());
        String info = ((TextView) main.findViewById(R.id.infoTextView)).getText().toString();
        assertTrue(info, info.endsWith("Volume: 100%   Boost: 100%"));
        assertEquals("Boost: 100%", AppStart.notificationText(main));
        // Action 1 is NORMAL: level 12, the bar back to 0, and Normal lit.
        n.actions[1].actionIntent.send();
        AppStart.runServices();
        assertEquals(12, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(0, ((SeekBar) main.findViewById(R.id.boostSeekBar)).getProgress());
        assertEquals(0xFFFFFFFF, ((TextView) main.findViewById(R.id.normalLabel)).getCurrentTextColor());
    }

    @Test
    public void startAndStopStoreTheBoostAndRunTheBoosterService() throws Exception {
        // START stores boost 100 and sets session-0 band 0 to 1500, the top of EffectEngine's
        // range; STOP stores 0 and sets the band back to 0.
        assertEquals("Boost: 100%", send(NotificationService.ACTION_START));
        assertEquals(100, prefs.getInt("boost", -1));
        assertEquals(1500, EffectEngine.latest(Equalizer.class, 0).getBandLevel((short) 0));
        assertEquals("Boost: OFF", send(NotificationService.ACTION_STOP));
        assertEquals(0, prefs.getInt("boost", -1));
        assertEquals(0, EffectEngine.latest(Equalizer.class, 0).getBandLevel((short) 0));
    }
}
