/*
 * Checks the boost path under Robolectric. A touch on the boost bar, or an effect-control
 * broadcast, must store the boost and create audio effects whose settings scale with it. Each
 * effect is read back through EffectEngine's record of created effects.
 */
package hf.proworks.volumebooster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.LoudnessEnhancer;
import android.view.MotionEvent;
import android.widget.SeekBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BoostTest {

    @Test
    public void boostBarAppliesEffectsAtItsPercentAndRefreshesTheNotificationWhenTheDragEnds() throws Exception {
        MainActivity main = (MainActivity) AppStart.launch();
        SeekBar bar = main.findViewById(R.id.boostSeekBar);
        // A down touch at 60% of the width moves the bar without ending the drag; the progress is
        // then read back rather than assumed.
        AppStart.touch(bar, MotionEvent.ACTION_DOWN, bar.getWidth() * 0.6f, bar.getHeight() / 2f);
        AppStart.runServices();
        int boost = bar.getProgress();
        assertEquals(boost, main.getSharedPreferences("HFSVolPro", 0).getInt("boost", -1));
        // Per boost point, band 4 gets 15 mB and the loudness target gain 80, so a boost of 60
        // gives 900 and 4800.
        assertEquals((short) (boost * 15), EffectEngine.latest(Equalizer.class, 0).getBandLevel((short) 4));
        assertEquals(boost * 80, EffectEngine.latest(LoudnessEnhancer.class, 0).getTargetGain(), 1f);
        // Still OFF mid-drag: the notification text changes only after the ACTION_UP.
        assertEquals("Boost: OFF", AppStart.notificationText(main));
        AppStart.touch(bar, MotionEvent.ACTION_UP, bar.getWidth() * 0.6f, bar.getHeight() / 2f);
        AppStart.runServices();
        assertEquals("Boost: " + boost + "%", AppStart.notificationText(main));
    }

    @Test
    public void playerSessionGetsLoudnessEqualizerAndBassBoostReplacingItsOldOnesAndNoSessionExtraClearsIt() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        SharedPreferences prefs = context.getSharedPreferences("HFSVolPro", 0);
        // Boost 50 should give session 42 a gain of 4000 (50 × 80), band 0 at 750 (50 × 15) and
        // bass strength 500 (50 × 10).
        prefs.edit().putInt("boost", 50).commit();
        Intent open = new Intent(AudioEffect.ACTION_OPEN_AUDIO_EFFECT_CONTROL_SESSION);
        context.sendBroadcast(new Intent(open).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 42));
        AppStart.runServices();
        assertEquals(4000, EffectEngine.latest(LoudnessEnhancer.class, 42).getTargetGain(), 1f);
        assertEquals(750, EffectEngine.latest(Equalizer.class, 42).getBandLevel((short) 0));
        assertEquals(500, EffectEngine.latest(BassBoost.class, 42).getRoundedStrength());
        int created = EffectEngine.effects.size();
        // Reopening session 42 must release its earlier effects; a released effect throws
        // IllegalStateException from getEnabled.
        context.sendBroadcast(new Intent(open).putExtra(AudioEffect.EXTRA_AUDIO_SESSION, 42));
        AppStart.runServices();
        for (int i = 0; i < created; i++) {
            if (EffectEngine.sessions.get(i) == 42) {
                assertThrows(IllegalStateException.class, EffectEngine.effects.get(i)::getEnabled);
            }
        }
        created = EffectEngine.effects.size();
        // With no session extra, the stored session becomes 0 and no effect is created; the
        // session-0 equalizer still holds 750.
        context.sendBroadcast(open);
        AppStart.runServices();
        assertEquals(0, prefs.getInt("audioSession", -1));
        assertEquals(750, EffectEngine.latest(Equalizer.class, 0).getBandLevel((short) 0));
        assertEquals(created, EffectEngine.effects.size());
    }
}
