/*
 * Starts MainActivity and finishes at once, so the splash screen does not stay in the back stack.
 */
package hf.proworks.volumebooster.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opens the main screen and closes itself.
 */
public class SplashActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }
}
