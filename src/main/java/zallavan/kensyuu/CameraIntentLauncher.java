/*
 * Launches the system camera to take a photo into a file named "p" plus a timestamp, then, when
 * the photo comes back, writes EXIF data (current date and time, focal length, stored position)
 * into it, triggers a media scan and passes the final path to the callback. setActivity must be
 * called before capturePhoto, since the activity supplies the FileProvider context, the listener
 * registry and startActivityForResult. The path and user name go into a context array registered
 * with the listener, and the activity hands that array back to onResult. The camera start is
 * posted to the UI handler rather than called directly.
 */
package zallavan.kensyuu;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.data.ExifEditor;
import zallavan.kensyuu.data.Session2;
import zallavan.kensyuu.data2.NumberCodec;
import zallavan.kensyuu.data2.PackedRecord;
import zallavan.kensyuu.geodesy.ActivityResultListener;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.PairTask;
import zallavan.kensyuu.geodesy.ToastHelper;
import zallavan.kensyuu.geodesy.Callback.ResultCallback;

import java.io.File;

/**
 * カメラ起動クラス
 */
public class CameraIntentLauncher {
    protected ActKensyuuSystemActivity activity = null;
    /**
     * Starts as a fresh PackedRecord, so position EXIF is written unless setPosition(null) is
     * called, which leads to the warning toast instead.
     */
    protected PackedRecord position = new PackedRecord();
    protected ResultCallback callback = null;
    /**
     * When true, the EXIF save target and the reported path become a fixed sample file name joined
     * to CommonUtil.getPathPart(tmpPath, 0).
     */
    public boolean useSampleName = false;
    /**
     * Null means capturePhoto falls back to the BearuqPhots folder under the SD card path.
     */
    private String saveDirectory = null;

    public void setActivity(ActKensyuuSystemActivity tmpActivity) {
        activity = tmpActivity;
    }

    public void setCallback(ResultCallback tmpCallback) {
        callback = tmpCallback;
    }

    /**
     * 撮影時の緯度経度・高さをセットする
     *
     * @param packedPosition
     */
    public void setPosition(PackedRecord packedPosition) {
        this.position = packedPosition;
    }

    /**
     * 写真の保存先フォルダをセットする
     *
     * @param directory
     */
    public void setSaveDirectory(String directory) {
        this.saveDirectory = directory;
    }

    public void capturePhoto(String userName) {
        StringBuilder path = new StringBuilder();
        String date = CommonUtil.getTimestamp();

        // This local shadows the field; the field wins whenever it is non-null.
        String saveDirectory = CommonUtil.getSdcardPath() + "BearuqPhots";
        if (this.saveDirectory != null) {
            // Strips one trailing slash and stores the result back in the field, so "/x/pics/"
            // becomes "/x/pics" and the joined path has no double slash on this call or any later
            // one.
            if (this.saveDirectory.substring(this.saveDirectory.length() - 1).compareTo("/") == 0)
                this.saveDirectory = this.saveDirectory.substring(0, this.saveDirectory.length() - 1);
            saveDirectory = this.saveDirectory;
        }

        path.append(saveDirectory + "/" + "p" + date + ".jpg");

        Uri uriImage;
        // 保存先パスからURIを取得
        uriImage = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path.toString()));

        Intent intentCamera = new Intent();
        intentCamera.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.addCategory(Intent.CATEGORY_DEFAULT);
        intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, uriImage);

        // Index 0 holds the target path and index 1 the user name; onResult reads them back in
        // that order.
        Object[] contexts = new Object[]{path.toString(), userName};
        int requestCode = activity.registerCallbackWithObject(contexts, new ActivityResultListener() {
            @Override
            public void onResult(int requestCode, int resultCode, Intent data, Object context) {
                String tmpPath = "";
                String userName = "";

                // On cancel or failure, an empty file left at the target path is deleted; any
                // error while doing so is ignored, and no callback fires.
                if (resultCode != Activity.RESULT_OK) {
                    // カメラのインテントが失敗して、保存ファイルが0バイトなら、そのファイルを削除
                    if (context != null) {
                        try {
                            Object[] contexts = (Object[]) context;
                            tmpPath = (String) contexts[0];
                            File f = new File(tmpPath);
                            if (f.exists() && f.length() == 0) {
                                CommonUtil.deleteFile(tmpPath);
                            }
                        } catch (Throwable ee) {

                        }
                    }

                    return;
                }

                if (resultCode != Activity.RESULT_OK)
                    return;

                // インテントのobjectで保存パスを受け取る
                Object[] contexts = (Object[]) context;
                tmpPath = (String) contexts[0];

                File f = new File(tmpPath);
                // If the camera wrote nothing, it returns without a scan or a callback.
                if (f.exists() == false)
                    return;

                userName = (String) contexts[1];
                ExifEditor exif = new ExifEditor();

                // 写真からEXIF情報を読み込む
                NumberCodec codec = new NumberCodec();
                try {
                    // Any read failure is swallowed, so codec keeps its starting value and the
                    // zero check below warns about a missing focal length.
                    exif.readFocalLength(tmpPath, codec);
                } catch (Throwable ex) {

                }

                if (codec.getValue() == 0)
                    ToastHelper.showToast(activity, "Exifに焦点距離がありません", Toast.LENGTH_SHORT);

                Session2 s = new Session2();
                // The EXIF date is the time the result arrives, not the timestamp used in the file
                // name.
                CalendarDate c = ExifEditor.currentDateTime();

                s.config.year = c.year;
                s.config.month = c.month;
                s.config.day = c.day;
                s.config.hour = c.hour;
                s.config.minute = c.minute;
                s.config.second = c.second;
                s.distance = Double.MAX_VALUE;
                s.ratio = codec.getValue();
                s.metrics.spread = Double.MAX_VALUE;
                s.metrics.total = Double.MAX_VALUE;
                s.metrics.maximum = Double.MAX_VALUE;
                s.metrics.average = Double.MAX_VALUE;

                // EXIF is written only when userName is null; for a non-null name the file goes
                // straight to the media scan and the callback.
                if (userName == null) {
                    StringBuilder sb = new StringBuilder();

                    if (sb.toString().compareTo("") != 0) {
                        DialogHelper.showMessage(activity, "EXIFタグセット", sb.toString());
                    } else {
                        s.metrics.first.enabled = false;

                        // 撮影中の位置を写真のEXIFに書き込む
                        // GPSのEXIF情報の位置情報タグに現在の緯度・経度・高さをセット
                        if (position != null) {
                            // Copies the six position fields into metrics.first; enabled is set
                            // true only on this branch, so no position is written when position is
                            // null.
                            s.metrics.first.count = position.sizeX;
                            s.metrics.first.index = position.sizeY;
                            s.metrics.first.weight = position.scale;

                            s.metrics.first.mode = position.left;
                            s.metrics.first.level = position.top;
                            s.metrics.first.scale = position.angle;

                            s.metrics.first.enabled = true;
                            // The dilution of precision is written as 0 (the writer sets AltitudeRef 0 itself).
                            s.metrics.minX = 0.0;
                            s.metrics.minY = position.alpha;
                        }
                        else {
                            ToastHelper.showToast(activity, "現在の緯度経度を把握していません。Exifに緯度経度は書かれません。", Toast.LENGTH_LONG);
                        }

                        if (useSampleName)
                            tmpPath = CommonUtil.getPathPart(tmpPath, 0) + "samplecameraintent_20141028_153027.jpg";

                        // Source and destination are the same path, so the EXIF is written in
                        // place; any return other than 1 counts as failure, and the scan and
                        // callback still run.
                        if (exif.saveExif(s, tmpPath, tmpPath) != 1) {
                            Toast.makeText(activity, "Exif追加エラー", Toast.LENGTH_SHORT).show();
                        }
                    }
                }

                CommonUtil.scanMediaFile(activity, tmpPath);

                if (callback != null) {
                    // Receives tmpPath, which is the sample-name path when useSampleName is set.
                    callback.onResult(tmpPath);
                }
            }
        });

        // PairTask carries the intent as first and the boxed request code as second, and run
        // unpacks them.
        Runnable task = new PairTask(intentCamera, Integer.valueOf(requestCode)) {
            @Override
            public void run() {
                Intent intent = (Intent) first;
                int requestCode = (Integer) second;

                try {
                    // A failed start, such as having no camera app, only shows a toast.
                    activity.startActivityForResult(intent, requestCode);
                } catch (Throwable ex) {
                    ToastHelper.showToast(activity, "カメラ機能呼び出しができません", Toast.LENGTH_SHORT);
                }
            }
        };

        // A zero delay still defers the start until the UI handler's next turn, after capturePhoto
        // has returned.
        ActKensyuuSystemActivity.uiHandler.postDelayed(task, 0);
    }
}
