/*
 * Collects a body line and attachments for each used wood row that has a photo path, turns each
 * existing file into a FileProvider content URI and hands them to a chooser for apps accepting
 * message/rfc822. Any failure is logged and shown as a toast instead of being thrown.
 */
package norririo.maruta.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;

import norririo.maruta.SousekiApplication;
import norririo.maruta.data.CWoodMaster;

/**
 * 写真計測のデータをメールで送ります(メニューの「メール」).
 * 使用中の列の写真、検証データ(VERIFI_DATA/&lt;写真名&gt;.txt)と認識ログ(PIC_DATA/OpenCV_Result.txt)を
 * 添付し、端末のメールアプリを選ばせます. 送信先はメールアプリで入力します.
 */
public class MailSender {

	public static final String SUBJECT = "写真計測データ";

	private Activity activity = null;

	public MailSender(Activity activity) {
		this.activity = activity;
	}

	/**
	 * 添付ファイルと本文を集めてメールアプリを起動します.
	 *
	 * @return 起動した場合true
	 */
	public boolean execute() {
		try {
			SousekiApplication app = (SousekiApplication) activity.getApplication();
			ArrayList<File> files = new ArrayList<File>();
			StringBuilder body = new StringBuilder();
			ArrayList<CWoodMaster> woods = app.getCalcConfig().GetWoodMaster();
			for (int i = 0; i < woods.size(); i++) {
				CWoodMaster wood = woods.get(i);
				// Skipped rows add no body line and no files, but i still counts them, so the
				// column number matches the list position.
				if (!wood.GetUseFlg() || wood.GetFilePath().equals("")) {
					continue;
				}
				body.append(String.format("%d列目: %s\n", i + 1, FileUtil.getPathPart(wood.GetFilePath(), 3)));
				addFile(files, wood.GetFilePath());
				// Built from getPathPart(photo, 1); addFile drops it when the file is absent.
				addFile(files, SousekiApplication.VERIFY_DATA_PATH + "/" + FileUtil.getPathPart(wood.GetFilePath(), 1) + ".txt");
			}
			addFile(files, SousekiApplication.PIC_DATA_PATH + "/" + SousekiApplication.OPENCV_RESULT_FILE);

			ArrayList<Uri> uris = new ArrayList<Uri>();
			for (File f : files) {
				// The authority is the package name plus ".provider", which must match the
				// provider declared for the app; otherwise getUriForFile throws and the catch
				// below reports failure.
				uris.add(FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", f));
			}
			Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
			intent.setType("message/rfc822");
			intent.putExtra(Intent.EXTRA_SUBJECT, SUBJECT);
			intent.putExtra(Intent.EXTRA_TEXT, body.toString());
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
			// Lets the receiving mail app read the content URIs.
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
			activity.startActivity(Intent.createChooser(intent, "メール送信"));
			return true;
		} catch (Throwable t) {
			AppGlobals.logMessage(t.toString());
			Toast.makeText(activity, "メールを送信できません", Toast.LENGTH_SHORT).show();
			return false;
		}
	}

	/**
	 * 存在するファイルだけを重複なしで加えます.
	 */
	private static void addFile(ArrayList<File> files, String path) {
		File f = new File(path);
		// File.equals compares paths, so the same path added twice is kept once.
		if (f.isFile() && !files.contains(f)) {
			files.add(f);
		}
	}
}
