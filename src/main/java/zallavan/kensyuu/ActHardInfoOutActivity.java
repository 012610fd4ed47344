/*
 * Checks the license file when the activity starts and reports the outcome through the activity
 * result. onCreate initialises the ids of the shared LicenseManager and then runs
 * checkSecurityFile. That method shows a status layout with its view hidden and loads the license.
 * A result of 1 sets RESULT_OK and finishes; -1 opens the license edit dialog after two seconds;
 * any other value shows the status text and offers to delete the license file.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import zallavan.kensyuu.control.DeferredSizeLayout;
import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.license.LicenseManager;

public class ActHardInfoOutActivity extends Activity {

    // ライセンスファイル名
    final static String securityFile = "kensyuusecurity.sc5";

    // ライセンス管理変数
    public static LicenseManager securityChecker = new LicenseManager();

    // ハンドラを作成
    static Handler handler = new Handler();

    @Override
    public void finish() {
        super.finish();
    }

    // ライセンスファイル確認
    protected boolean checkSecurityFile() {

        // The result is set to canceled first, so any exit other than a successful load reports
        // RESULT_CANCELED.
        setResult(RESULT_CANCELED, new Intent());

        ViewGroup baseLayout = new DeferredSizeLayout(this);
        getLayoutInflater().inflate(R.layout.secu_reboot,baseLayout);
        setContentView(baseLayout,new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        //一旦隠す
        baseLayout.findViewById(R.id.secu_reboot_view).setVisibility(View.INVISIBLE);

        // ライセンスファイル読み込み----
        StringBuilder status = new StringBuilder();  // ステータス
        // loadLicense writes its status text into status, which becomes the error message in the
        // last branch.
        int isok = securityChecker.loadLicense(this, securityFile, status);
        if (isok == 1) {
            // 成功
            setResult(RESULT_OK, new Intent());
            finish();
            return true;
        }
        else if(isok == -1){
            // 少し待ってからダイアログを表示
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Hands the hidden status view to the manager, then opens the edit dialog with
                    // a hardware-id callback bound to this activity.
                    securityChecker.statusView = findViewById(R.id.secu_reboot_view);
                    securityChecker.showEditDialog(ActHardInfoOutActivity.this,
                            new LicenseManager.HardwareIdCallback(ActHardInfoOutActivity.this));
                }
            },2000);
        }
        else {
            String sMess = status.toString();
            DialogHelper.showWithCallback(
                    ActHardInfoOutActivity.this,
                    "セキュリティエラー",
                    sMess,
                    new ResultCallback() {
                        public void DissmasFunction(Bundle params, boolean m_Cancel) {
                            // Only after the error message is dismissed does it ask whether to
                            // delete the license file.
                            DialogHelper.showTwoButtons(ActHardInfoOutActivity.this,
                                    "消去確認",
                                    securityFile+ "を削除しますか？",
                                    "はい",
                                    "いいえ",
                                    new ResultCallback() {
                                        public void DissmasFunction(Bundle params, boolean m_Cancel) {
                                            if (params == null) {
                                                return;
                                            }
                                            boolean isAnswerYes = params.getBoolean("result");
                                            if (isAnswerYes) {
                                                // ライセンスファイルを削除
                                                String sFileName =
                                                        CommonUtil.getSdcardPath() + securityFile;
                                                // Deletes the file under the sdcard path and asks
                                                // for a restart, since the license is loaded only
                                                // from onCreate.
                                                CommonUtil.deleteFile(sFileName);
                                                Toast.makeText(
                                                        ActHardInfoOutActivity.this,
                                                        "アプリを再起動してください",
                                                        Toast.LENGTH_SHORT).show();
                                            }
                                        }
                                    });
                        }
                    }
            );
        }

        // Both the -1 branch and the error branch return false here while their dialogs are still
        // open.
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        securityChecker.initIds(this);

        // The return value is not used; the outcome is reported only through setResult.
        checkSecurityFile();

    }
}
