package hf.proworks.volumebooster.pro;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start, not a test: launches StartActivity under Robolectric as the launcher would, follows
 * each activity and service that is started, and prints what the main screen then shows.
 * Run it with `mvn -q test -Dtest=AppStart`. The tests reach the app through its helpers below.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    /** Launches StartActivity, follows each started activity and service; returns the last activity. */
    static Activity launch() throws Exception {
        Activity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        // Robolectric only records started activities, so each one is built and set up here until
        // none is pending. This follows chains such as StartActivity to MainActivity.
        while ((next = shadowOf(app).getNextStartedActivity()) != null) {
            Class<? extends Activity> type =
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            activity = Robolectric.buildActivity(type, next).setup().get();
        }
        // Services run after the activities because the screens may start them.
        runServices();
        return activity;
    }

    /** Delivers pending broadcasts and runs each service started since, as the system would. */
    static void runServices() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent next;
        do {
            // Idling first delivers queued broadcasts, whose receivers may start services. The
            // loop repeats until a pass starts none.
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(app).getNextStartedService();
            if (next != null) {
                Class<? extends Service> type =
                        Class.forName(next.getComponent().getClassName()).asSubclass(Service.class);
                // Each intent gets a freshly created service, with flags 0 and startId 1.
                Robolectric.buildService(type, next).create().startCommand(0, 1);
            }
        } while (next != null);
    }

    /** The app's notification, or null while none is posted. */
    static Notification notification(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The id must match the one the app posts under, or this returns null.
        return shadowOf(nm).getNotification(710927);
    }

    static String notificationText(Context context) {
        // Throws NullPointerException while no notification is posted.
        return notification(context).extras.getString(Notification.EXTRA_TEXT);
    }

    /** Hands the view a touch event at (x, y), as a finger would. */
    static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    @Test
    public void start() throws Exception {
        Activity main = launch();
        System.out.println("Screen: " + main.getClass().getSimpleName());
        System.out.println("Info text: " + ((TextView) main.findViewById(R.id.infoTextView)).getText());
        for (int id : new int[] {R.id.muteLabel, R.id.normalLabel, R.id.boostLabel}) {
            TextView label = main.findViewById(id);
            // Only opaque white text counts as a lit mode label.
            boolean lit = label.getCurrentTextColor() == Color.WHITE;
            System.out.println("Mode " + label.getText() + (lit ? ": lit" : ": off"));
        }
        System.out.println("Boost bar: " + ((SeekBar) main.findViewById(R.id.boostSeekBar)).getProgress());
        Dialog popup = ShadowDialog.getLatestDialog();
        System.out.println("Headphones popup: " + (popup != null && popup.isShowing() ? "up" : "not shown"));
        Notification n = notification(main);
        System.out.println("Notification: " + (n == null ? "none"
                : n.extras.getString(Notification.EXTRA_TITLE) + " / " + n.extras.getCharSequence(Notification.EXTRA_TEXT)));
    }
}
