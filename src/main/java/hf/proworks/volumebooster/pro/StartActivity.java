/*
 * Launcher entry that opens SplashActivity and finishes at once, so it does not stay on the back
 * stack.
 */
package hf.proworks.volumebooster.pro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class StartActivity extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SplashActivity.class));
        finish();
    }
}
