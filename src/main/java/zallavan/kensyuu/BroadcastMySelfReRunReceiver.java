/*
 * Relaunches an activity named by the broadcast's "appname" extra, which holds a package name at
 * index 0 and a class name at index 1.
 */
package zallavan.kensyuu;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;

public class BroadcastMySelfReRunReceiver extends BroadcastReceiver {
    public BroadcastMySelfReRunReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
//      自分自身を再起動する。
        String[] nameArray = intent.getStringArrayExtra("appname");
        // Ignores broadcasts whose extra is missing, too short or has a null element.
        if (nameArray == null || nameArray.length < 2 || nameArray[0] == null || nameArray[1] == null) {
            return;
        }

        Intent autoStartIntent = new Intent();
        autoStartIntent.setClassName(nameArray[0], nameArray[1]);
        // NEW_TASK is required because a receiver's context is not an activity.
        autoStartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            ActivityInfo info = context.getPackageManager().getActivityInfo(
                    new ComponentName(nameArray[0], nameArray[1]), 0);
            // Launches only activities that are exported.
            if (!info.exported) {
                return;
            }
            context.startActivity(autoStartIntent);
        } catch (Throwable t){

        }
    }
}
