/*
 * Simulates a press of a media button (previous, next or play/pause) by sending a key-down and
 * then a key-up event through AudioManager, so that whichever app currently receives media keys
 * acts on it. The three methods differ only in key code. The static fields hold only the latest
 * events and manager, and each call overwrites them.
 */
package app.volume.boost;

import android.content.Context;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.KeyEvent;

public class MediaKeySender {

	private static KeyEvent keyDownEvent = null;
	private static KeyEvent keyUpEvent = null;
	private static AudioManager audioManager = null;

	public static void sendPreviousKey(Context ctx) {
		long eventtime = SystemClock.uptimeMillis();

		// Both events share one timestamp and have repeat count 0, which makes a single instant
		// press. The down event has to be sent before the up event for the press to be complete.
		keyDownEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);
		keyUpEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_MEDIA_PREVIOUS, 0);

		audioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);

		audioManager.dispatchMediaKeyEvent(keyDownEvent);
		audioManager.dispatchMediaKeyEvent(keyUpEvent);
	}

	public static void sendNextKey(Context ctx) {
		long eventtime = SystemClock.uptimeMillis();

		keyDownEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_MEDIA_NEXT, 0);
		keyUpEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_MEDIA_NEXT, 0);

		audioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);

		audioManager.dispatchMediaKeyEvent(keyDownEvent);
		audioManager.dispatchMediaKeyEvent(keyUpEvent);
	}

	public static void sendPlayPauseKey(Context ctx) {
		long eventtime = SystemClock.uptimeMillis();

		keyDownEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_DOWN,
				KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);
		keyUpEvent = new KeyEvent(eventtime, eventtime, KeyEvent.ACTION_UP,
				KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, 0);

		audioManager = (AudioManager) ctx
				.getSystemService(Context.AUDIO_SERVICE);

		audioManager.dispatchMediaKeyEvent(keyDownEvent);
		audioManager.dispatchMediaKeyEvent(keyUpEvent);
	}

}
