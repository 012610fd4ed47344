/*
 * An activity that only sets the activity_ntp_time layout as its content on creation.
 */
package be.solvifen.time;

import android.app.Activity;
import android.os.Bundle;

public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ntp_time);
    }

}
