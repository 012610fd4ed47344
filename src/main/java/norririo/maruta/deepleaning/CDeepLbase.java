/*
 * Runs native circle detection on an OpenCV image and turns the result into a recognition
 * snapshot, and copies asset files into local storage. detectCircles shows a progress dialog and
 * starts a worker thread 80 ms later through a Handler. The worker calls the native method with
 * the image and three paths under the app's files directory, adds the circles as a snapshot and
 * selects snapshot 0. The native library loads once, when the class is initialised, before any
 * native call can run.
 */
package norririo.maruta.deepleaning;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;

import org.opencv.core.Mat;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.FileUtil;
import norririo.maruta.base.PayloadRunnable;
import norririo.maruta.base.primitiv.JDCircleKeikyuu;
import norririo.maruta.data.Record;

public class CDeepLbase {
    public static final String VALUE_ONE = "1";
    private ActFreedPictActivity activity = null;
    ProgressDialog progressDialog = null;

    //JNIの初期化
    static {
        // If the library cannot be loaded, initialising this class throws UnsatisfiedLinkError.
        System.loadLibrary("native-lib");
    }
    //コンストラクトメソッド
    public CDeepLbase(ActFreedPictActivity Activity)
    {
        activity = Activity;
    }

    /**
     * Re-encodes each line as MS932 and ends it with "\n" whatever the source used. On any error
     * the partly written copy is deleted.
     */
    public static void copyAssetText(String srcFile, String outPath, Activity activity) {
        // Static, so it works without an instance: the asset comes from the given activity.
        // InputStreamReader decodes with the platform default charset.
        try (InputStream is = activity.getAssets().open(srcFile);
             FileOutputStream fos = new FileOutputStream(outPath);
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {
            StringBuilder builder = new StringBuilder();
            String str;
            String NL = "\n";
            while ((str = br.readLine()) != null) {
                str += NL;
                byte[] outStr = FileUtil.encodeMs932(str);
                fos.write(outStr);
            }
        } catch (Throwable t) {
            new File(outPath).delete();
        }
    }

        /**
         * Copies in chunks of up to 400 × 1024 = 409600 bytes through the instance's activity.
         */
        public void copyAssetBinary (String srcFile, String dstFile){
            try {
                byte[] byteBuff = new byte[400 * 1024];

                int readBytes = 0;

                // 読み込み域、書き込み域の準備
                try (DataInputStream in = new DataInputStream(
                        new BufferedInputStream(
                                activity.getAssets().open(srcFile)));

                DataOutputStream out = new DataOutputStream(
                        new BufferedOutputStream(
                                new FileOutputStream(dstFile)))) {

                // ファイルコピー
                while (true) {
                    readBytes = in.read(byteBuff);
                    if (-1 == readBytes) {
                        break;
                    }
                    // read may return fewer bytes than the buffer holds, so only readBytes are
                    // written.
                    out.write(byteBuff, 0, readBytes);
                }

                // 読み込み域、書き込み域を閉じる
                in.close();
                out.close();
                }
            }
            catch(Throwable t){
                // The error is logged and the partial file removed without rethrowing, so callers
                // cannot tell that the copy failed.
                AppGlobals.logMessage(t.toString());
                new File(dstFile).delete();
            }
        }
        /**
         * new Handler() below binds to the calling thread's Looper, so this must be called on a
         * thread that has one.
         */
        public void detectCircles(final Mat mat)
        {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setTitle("検出中");
            progressDialog.setMessage("丸太を検出しています");
            progressDialog.setCancelable(false);
            // PayloadRunnable carries the dialog into run as payload, so the worker dismisses the
            // dialog it was created with.
            Thread runnable = new Thread( new PayloadRunnable(progressDialog) {
                @Override
                public void run() {
                    ProgressDialog dialog = (ProgressDialog)payload;
                    try {
                        File externalPath = activity.getFilesDir();
                        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);

                        // objnames、cfg、weightのパス準備
                        String nameFile = externalPath.getPath();
                        String objname = nameFile + "/objnames";
                        String cfg = nameFile + "/yolov3cfg";
                        String weight = nameFile + "/yolov3obj";

                        //JNI処理
                        double[] circles = yolov3FromJNI(mat.x(), "", objname, cfg, weight);

                        final ArrayList<JDCircleKeikyuu> detected = new ArrayList<>();
                        // [100, 50, 20, 300, 60, 25] gives two circles. A length that is not a
                        // multiple of three runs past the end; the throwable is logged and no
                        // snapshot is added.
                        for (int setting = 0; setting < circles.length; setting += 3) {
                            JDCircleKeikyuu circle = new JDCircleKeikyuu();
                            circle.x = circles[setting];
                            circle.y = circles[setting + 1];
                            circle.radius = circles[setting + 2];
                            circle.Keikyuu = 0.0;
                            detected.add(circle);
                        }
                        Record record = new Record();
                        record.setKeikyuuList(detected);

                        activity.getEditMode().getOptionStore().addSnapshot(record);

                        // Index 0 is the first snapshot in the list, which is this one only if the
                        // list was empty before.
                        activity.getEditMode().getOptionStore().selectStep(0);
                    }
                    catch(Throwable t){
                        AppGlobals.logMessage(t.toString());
                    }

                    // Runs after both success and failure, so the dialog always closes.
                    dialog.dismiss();
                }
            }); // end of runnable

            Handler handler = new Handler();
            handler.postDelayed( new PayloadRunnable(runnable) {
                @Override
                public void run() {
                    ((Thread)payload).start();
                }
            },80);
            // show runs before the delayed post fires, so the dialog is visible before the worker
            // starts.
            progressDialog.show();
        }
        //JNIのメソッド定義
        public native double[] yolov3FromJNI(long inputImage, String tempFileName, String aname, String cfg, String weight);
}
