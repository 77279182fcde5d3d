package app.volume.boost.helper;

import android.app.Activity;

import app.volume.boost.AppRater;

/**
 * Lifecycle hooks of the main screen; on Back the rate prompt gets its turn first.
 */
public class ActivityHelper {

    /**
     * Neither argument is kept, and every lifecycle hook below is empty.
     */
    public ActivityHelper(Activity activity, Object extra) {
    }

    public void onCreate() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onPopupDismissed() {
    }

    public void onRateSkipped() {
    }

    /**
     * Returns true when the activity may close: the rater showed no dialog.
     */
    public boolean onBackPressed(AppRater rateHelper) {
        // The rater's answer is passed through unchanged; this class adds no condition of its own.
        return rateHelper.shouldShowRate();
    }
}
