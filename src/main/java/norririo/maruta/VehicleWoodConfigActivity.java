/*
 * Reads vehicle and wood data from the launching intent into configData, then shows
 * VehicleWoodConfigView full size inside a ScreenManager. Because finish is overridden, finishing
 * goes through returnResult: on success it returns configData packed into a result intent, and on
 * failure it returns code 0 with no intent. Then it closes via super.finish.
 */
package norririo.maruta;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import norririo.maruta.data.CDNZDataMaster;
import norririo.maruta.screen.ScreenManager;
import norririo.maruta.vehiclewood.VehicleWoodConfigView;

public class VehicleWoodConfigActivity extends Activity {
    private VehicleWoodConfigView contentView = null;
    private CDNZDataMaster configData = new CDNZDataMaster();

    private void returnResult() {
        try {
            Intent intent = new Intent();
            intent.putExtras(this.configData.SetSmzIntentData());
            // -1 is Activity.RESULT_OK.
            setResult(-1, intent);
            closeActivity();
        } catch (Throwable e) {
            e.toString();
            setResult(0, null);
            closeActivity();
        }
    }

    public CDNZDataMaster getConfigData() {
        return this.configData;
    }

    protected void finishWithResult() {
        returnResult();
    }

    public void closeActivity() {
        super.finish();
    }

    @Override
    public void finish() {
        finishWithResult();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        try {
            Intent startIntent = getIntent();
            this.configData.SetSmzIntentData(startIntent, "Vehicle");
            this.configData.SetSmzIntentData(startIntent, "Wood");
        } catch (Throwable e) {
            e.toString();
        }
        // Theme and window flags are set before super.onCreate and setContentView, so they apply
        // to the first layout.
        setTheme(android.R.style.Theme_Light_NoTitleBar);
        getWindow().setFlags(1024, 1024);
        super.onCreate(bundle);
        this.contentView = new VehicleWoodConfigView(this);
        DeviceScreen.initFromActivity(this);
        ScreenManager screenManager = new ScreenManager(this);
        screenManager.addView(this.contentView, new ViewGroup.LayoutParams(-1, -1));
        setContentView(screenManager, new LinearLayout.LayoutParams(-1, -1));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
