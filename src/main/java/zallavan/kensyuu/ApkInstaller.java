/*
 * Starts installing an APK file and then closes the calling activity. openApkFile picks how to
 * launch the installer from DeviceInfo.sdkVersion. From API 24 it sends an ACTION_VIEW intent with
 * a FileProvider content URI; older versions hand the path to CommonUtil.installApk. Either way, a
 * finish is scheduled two seconds later on the activity's shared uiHandler.
 */
package zallavan.kensyuu;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import zallavan.kensyuu.geodesy.CommonUtil;

import java.io.File;

public class ApkInstaller {

    /**
     * Goes through finishSuper on the activity, after a log entry, when the delayed post in
     * openApkFile fires.
     */
    private static void finishActivity(ActKensyuuSystemActivity activity) {
        DebugLog.logCaller("sfinish");
        activity.finishSuper();
    }

    public static  void openApkFile(ActKensyuuSystemActivity activity, String apkPath) {

        try {

            if (DeviceInfo.sdkVersion >= 24) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                String data = Uri.fromFile(new File(apkPath)).toString();

                Context ctx = activity.getApplicationContext();
                //os7.0対応 fileURIをパッケージ内限定に対応
                File ff = new File(Uri.parse(data.toString()).getPath());
                // The authority is the package name plus ".provider", so the manifest must declare
                // a provider with that authority whose paths cover the APK location; otherwise
                // getUriForFile throws and the catch below reports it.
                Uri unvi = FileProvider.getUriForFile(activity, ctx.getPackageName()+".provider", ff);
                intent.setDataAndType(unvi, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);

                DebugLog.logCaller("intent+A");
                activity.startActivity(intent);
            } else {
                CommonUtil.installApk(activity, apkPath);
            }

            DebugLog.logCaller("intent+Staract");
            // Runs on both branches; the 2000 ms delay gives the installer time to start before
            // the activity finishes.
            ActKensyuuSystemActivity.uiHandler.postDelayed(() -> finishActivity(activity), 2000);
        } catch (Throwable th) {
            // Any failure is shown and logged, and the finish is then never scheduled.
            DebugLog.showAndLog(th.toString());
        }
    }
}
