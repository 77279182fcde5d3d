/*
 * Drives the launched main screen under Robolectric as a user and the system would: dial touches,
 * preset and media clicks, volume broadcasts, Back presses and dialog buttons. Results are read
 * back from the screen, AudioManager's shadow, the stored preferences and the posted notification.
 * Each test starts after the launch path AppStart follows from StartActivity.
 */
package hf.proworks.volumebooster.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private MainActivity main;
    private AudioManager audio;

    /**
     * Runs before every test, so each one starts from a fresh launch with volume and boost at 0%.
     */
    @Before
    public void launch() throws Exception {
        main = (MainActivity) AppStart.launch();
        audio = (AudioManager) main.getSystemService(AudioManager.class);
    }

    /**
     * findViewsWithText matches any view whose text contains the string, ignoring case; the first
     * match is returned, and no match throws IndexOutOfBoundsException.
     */
    private View view(String text) {
        ArrayList<View> found = new ArrayList<>();
        main.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    private String info() {
        return ((TextView) main.findViewById(R.id.infoTextView)).getText().toString();
    }

    /** The labels of the lit mode indicators. */
    private String litModes() {
        String lit = "";
        for (int id : new int[] {R.id.muteLabel, R.id.normalLabel, R.id.boostLabel}) {
            TextView label = main.findViewById(id);
            // A label counts as lit when its text colour is opaque white; names are joined with no
            // separator, so no lit mode gives the empty string.
            lit += label.getCurrentTextColor() == 0xFFFFFFFF ? label.getText() : "";
        }
        return lit;
    }

    private int image(int id) {
        // Maps the drawable back to the resource id it was created from, so it can be compared
        // with R.drawable ids.
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    /** One touch on the dial: down at `from` degrees, then `moves` moves of `step` degrees each. */
    private void turn(float from, float step, int moves) {
        View dial = main.findViewById(R.id.potentiometerView);
        for (int i = 0; i <= moves; i++) {
            double a = Math.toRadians(from + i * step);
            // Points lie on a 50-pixel circle around the dial centre; screen y grows downward, so
            // a positive step turns clockwise.
            AppStart.touch(dial, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    dial.getWidth() / 2f + 50 * (float) Math.cos(a), dial.getHeight() / 2f + 50 * (float) Math.sin(a));
        }
    }

    private void systemVolume(int stream, int level) {
        // The broadcast names the stream, and idling the main looper lets the receiver run before
        // the screen is read.
        audio.setStreamVolume(stream, level, 0);
        main.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION")
                .putExtra("android.media.EXTRA_VOLUME_STREAM_TYPE", stream));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Dialog rateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The rate dialog is the latest dialog only if it holds the i_love_it button; otherwise
        // this returns null.
        return dialog.findViewById(R.id.i_love_it) == null ? null : dialog;
    }

    @Test
    public void launchShowsDialBarModesMediaControlsAndInfoWithTheStoredBoost() {
        for (int id : new int[] {R.id.potentiometerView, R.id.boostSeekBar, R.id.muteImageView,
                R.id.normalImageView, R.id.boostImageView, R.id.playImageView, R.id.infoTextView}) {
            assertTrue(main.findViewById(id).isShown());
        }
        assertTrue(view("Prev").isShown() && view("Next").isShown() && view("Player").isShown());
        assertEquals(0, ((SeekBar) main.findViewById(R.id.boostSeekBar)).getProgress());
        assertEquals("Volume Booster Pro \nVolume: 0%   Boost: 0%", info());
        assertEquals("Boost: OFF", AppStart.notificationText(main));
    }

    @Test
    public void dialTurnedClockwiseRaisesMusicVolumeFromEachTouchsFirstMove() {
        // Thirty 2-degree moves give 33%, which is music level 5 out of the 15 that 100% reaches.
        turn(100, 2, 30);
        assertTrue(info(), info().contains("Volume: 33%"));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // A new touch does not jump the dial to its angle; only its one move counts, giving 34%.
        turn(10, 2, 1);
        assertTrue(info(), info().contains("Volume: 34%"));
    }

    @Test
    public void dialStopsAtItsEndsAndSnapsAbove990ToFullVolume() {
        // Counterclockwise at 0% stays at 0; 180 degrees clockwise saturates at 100%.
        turn(100, -2, 1);
        assertTrue(info(), info().contains("Volume: 0%"));
        turn(100, 2, 90);
        assertTrue(info(), info().contains("Volume: 100%"));
        assertEquals(15, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    @Test
    public void presetsSetVolumeAndBoostLightTheirOwnIndicatorAndRefreshTheNotification() throws Exception {
        String[] modes = {"Boost", "Normal", "Mute"};
        int[] buttons = {R.id.boostImageView, R.id.normalImageView, R.id.muteImageView};
        int[][] volumeAndBoost = {{15, 100}, {12, 0}, {0, 0}};
        for (int p = 0; p < 3; p++) {
            main.findViewById(buttons[p]).performClick();
            AppStart.runServices();
            assertEquals(volumeAndBoost[p][0], audio.getStreamVolume(AudioManager.STREAM_MUSIC));
            assertEquals(volumeAndBoost[p][1], main.getSharedPreferences("HFSVolPro", 0).getInt("boost", -1));
            // Exactly one label is lit and one button shows button_on, matching the clicked
            // preset; only Boost changes the notification from OFF.
            assertEquals(modes[p], litModes());
            for (int b = 0; b < 3; b++) {
                assertEquals(b == p ? R.drawable.button_on : R.drawable.button_off, image(buttons[b]));
            }
            assertEquals(p == 0 ? "Boost: 100%" : "Boost: OFF", AppStart.notificationText(main));
        }
    }

    @Test
    public void systemVolumeChangeMovesTheDialAndUpdatesIndicatorsAndInfo() {
        // Level 12 of 15 reads 80% and matches Normal; the next dial move continues from there to
        // 81%.
        systemVolume(AudioManager.STREAM_MUSIC, 12);
        assertTrue(info(), info().contains("Volume: 80%"));
        assertEquals("Normal", litModes());
        turn(100, 2, 1);
        assertTrue(info(), info().contains("Volume: 81%"));
    }

    @Test
    public void indicatorsLightOnlyForTheThreeExactPresetsAndOtherStreamsAreIgnored() throws Exception {
        // Level 14 gives 93% and lights nothing. A ring-stream change leaves the readout at 93%.
        systemVolume(AudioManager.STREAM_MUSIC, 14);
        assertEquals("", litModes());
        systemVolume(AudioManager.STREAM_RING, 0);
        assertTrue(info(), info().contains("Volume: 93%"));
        systemVolume(AudioManager.STREAM_MUSIC, 0);
        assertEquals("Mute", litModes());
        // After ACTION_START stores boost 100, levels 0 and 12 light nothing; only 15, which pairs
        // with boost 100, lights Boost.
        NotificationService.sendAction(main, NotificationService.ACTION_START);
        AppStart.runServices();
        assertEquals("", litModes());
        systemVolume(AudioManager.STREAM_MUSIC, 12);
        assertEquals("", litModes());
        systemVolume(AudioManager.STREAM_MUSIC, 15);
        assertEquals("Boost", litModes());
    }

    @Test
    public void mediaButtonsSendKeyPressesAndThePlayIconFollowsPlayback() {
        // Each button must dispatch a down then an up key event: six events in click order.
        shadowOf(audio).setIsMusicActive(true);
        view("Prev").performClick();
        main.findViewById(R.id.playImageView).performClick();
        view("Next").performClick();
        List<KeyEvent> keys = shadowOf(audio).getDispatchedMediaKeyEvents();
        int[] codes = {KeyEvent.KEYCODE_MEDIA_PREVIOUS, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_NEXT};
        assertEquals(6, keys.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(codes[i / 2], keys.get(i).getKeyCode());
            assertEquals(i % 2 == 0 ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP, keys.get(i).getAction());
        }
        // The play icon is refreshed only after a delay: it still shows play right after the
        // clicks, and shows pause after one second of main-looper time.
        assertEquals(R.drawable.play, image(R.id.playImageView));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(R.drawable.pause, image(R.id.playImageView));
    }

    @Test
    public void playerButtonOpensTheMusicPlayerOrSaysNoneWasFound() {
        // checkActivities(true) makes unresolved intents fail, so the toast appears; once a
        // music-player resolver is added, the click starts that intent.
        shadowOf(main.getApplication()).checkActivities(true);
        view("Player").performClick();
        assertEquals("No music player found", ShadowToast.getTextOfLatestToast());
        ResolveInfo player = new ResolveInfo();
        player.activityInfo = new ActivityInfo();
        player.activityInfo.packageName = "player";
        player.activityInfo.name = "Player";
        Intent open = new Intent("android.intent.action.MUSIC_PLAYER");
        shadowOf(main.getPackageManager()).addResolveInfoForIntent(open, player);
        view("Player").performClick();
        assertEquals(open.getAction(), shadowOf(main.getApplication()).getNextStartedActivity().getAction());
    }

    @Test
    public void headphonesPopupShowsWithoutHeadsetUntilTurnedOff() throws Exception {
        // Got it only dismisses: a relaunch with a headset shows no new dialog, and one without a
        // headset shows it again. Stop it keeps it away on later launches.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.gotItButton).performClick();
        assertFalse(popup.isShowing());
        audio.setWiredHeadsetOn(true);
        AppStart.launch();
        assertSame(popup, ShadowDialog.getLatestDialog());
        audio.setWiredHeadsetOn(false);
        AppStart.launch();
        popup = ShadowDialog.getLatestDialog();
        assertTrue(popup.isShowing());
        popup.findViewById(R.id.stopItButton).performClick();
        assertFalse(popup.isShowing());
        AppStart.launch();
        assertSame(popup, ShadowDialog.getLatestDialog());
    }

    @Test
    public void backShowsTheRateDialogOncePerSessionThenClosesTheScreenAndSaysWhenNoStoreOpens() throws Exception {
        main.onBackPressed();
        Dialog rate = rateDialog();
        assertTrue(rate.isShowing());
        assertFalse(main.isFinishing());
        rate.findViewById(R.id.maybe_later).performClick();
        assertFalse(rate.isShowing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
        MainActivity next = (MainActivity) AppStart.launch();
        shadowOf(next.getApplication()).checkActivities(true);
        next.onBackPressed();
        rateDialog().findViewById(R.id.i_love_it).performClick();
        assertEquals("No app store found", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void everyThirdControlUseAsksTheRaterAndILoveItOpensTheStoreForGood() throws Exception {
        View play = main.findViewById(R.id.playImageView);
        // The third control use brings up the rater. Accepting opens this package's store page and
        // ends the prompt, so the next launch finishes on the first Back.
        play.performClick();
        play.performClick();
        assertNull(rateDialog());
        play.performClick();
        Dialog rate = rateDialog();
        assertTrue(rate.isShowing());
        rate.findViewById(R.id.i_love_it).performClick();
        assertFalse(rate.isShowing());
        assertEquals("market://details?id=hf.proworks.volumebooster.pro",
                shadowOf(main.getApplication()).getNextStartedActivity().getDataString());
        MainActivity next = (MainActivity) AppStart.launch();
        next.onBackPressed();
        assertTrue(next.isFinishing());
    }

    @Test
    public void infoTextReturnsToTheLoadedMessageTwoSecondsAfterAVolumeReadout() {
        // After the readout, the loaded subline comes first, then a newline and the headline.
        assertTrue(info(), info().startsWith("Volume Booster Pro \nVolume: "));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(main.getString(R.string.message_sub) + "\n" + main.getString(R.string.message_head), info());
    }

    @Test
    public void typefacedTextViewUsesTheAssetFontItsAttributeNamesElseTheDefault() {
        Typeface font = ((TextView) main.findViewById(R.id.infoTextView)).getTypeface();
        // The info view's asset font is read back as the typeface family name; with no attributes,
        // TypefacedTextView keeps the default typeface.
        assertEquals("fonts/DejaVuSans.ttf", shadowOf(font).getFontDescription().getFamilyName());
        assertEquals(new TextView(main).getTypeface(), new TypefacedTextView(main, null).getTypeface());
    }
}
