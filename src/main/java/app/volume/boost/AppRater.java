package app.volume.boost;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import hf.proworks.volumebooster.pro.R;

public class AppRater {
    /**
     * With both thresholds at zero, the first counted launch already meets the launch and day
     * checks.
     */
    private final static int LAUNCHES_UNTIL_PROMPT = 0;		// Number of launches to show Rate popup
    private final static int DAYS_UNTIL_PROMPT = 0;			// Number of days to throttle rate actions after first (no matter how many user launches of the app)
    private boolean rateEnabled = true;							// Temp variable to indicate if rate needs to be disabled indefinitely for current session

    private Context context = null;
    private SharedPreferences prefs = null;

    public AppRater(Context context)  {
        this.context = context;
        prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
    }

    /**
     * Returns true when no dialog was shown this call, false when the dialog was shown or launches
     * are still short.
     */
    public boolean shouldShowRate() {

        // Check if Rate feature is enabled
        if (!rateEnabled) return true;

        // Check if already decided not to show rate in previous launches
        if (prefs.getBoolean("dontshowagain", false)) {
            return true;
        }

        SharedPreferences.Editor editor = prefs.edit();

        // The counter is bumped and saved before any threshold check, so every call counts as a
        // launch.
        long launch_count = prefs.getLong("launch_count", 0);
        launch_count++;
        editor.putLong("launch_count", launch_count);
        editor.apply();

        // Check if Sufficient Launches count
        if (LAUNCHES_UNTIL_PROMPT > launch_count) {
            return false;
        }

        // Check Sufficient days
        long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);

        if (launch_count >= LAUNCHES_UNTIL_PROMPT) {
            if (System.currentTimeMillis() >= date_firstLaunch +
                    (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000)) {

                showRateDialog(editor);

                // temporary register the first launch date
                editor.putLong("date_firstlaunch", System.currentTimeMillis());
                editor.commit();

                rateEnabled = false;
                return false;
            }
        }

        return true;
    }

    private void showRateDialog(final SharedPreferences.Editor editor) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(R.layout.rate_dialog);


        Button okButton = dialog.findViewById(R.id.i_love_it);

        okButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
                } catch (ActivityNotFoundException e) {
                    Toast.makeText(context, "No app store found", Toast.LENGTH_LONG).show();
                }

                // Only this button sets dontshowagain; dismissing with maybe_later leaves
                // prompting active for later sessions.
                SharedPreferences.Editor clickEditor = prefs.edit();
                clickEditor.putBoolean("dontshowagain", true);
                clickEditor.apply();
                dialog.dismiss();
            }
        });

        Button cancelButton = dialog.findViewById(R.id.maybe_later);

        cancelButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                dialog.dismiss();
            }
        });

        Button anotherCoolApp = dialog.findViewById(R.id.another_cool_app_btn);

        anotherCoolApp.setVisibility(View.GONE);

        dialog.show();
    }

}
