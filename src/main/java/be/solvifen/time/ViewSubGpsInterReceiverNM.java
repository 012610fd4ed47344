/*
 * Runs GPS (NMEA) time acquisition inside a modal AlertDialog rather than with widgets in the view
 * itself. The static m_outext1 and m_outext2 hold the dialog's two message lines. Package code can
 * change them and call SetDisptext to refresh the dialog. Detaching the view dismisses the dialog
 * so it does not outlive its window.
 */
package be.solvifen.time;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * GPS(NMEA)時刻取得画面（ActSubGpsInterReceiverNMの中身）。
 * 取得状況は待ちダイアログ m_ProgressDialog に表示する。そのボタン（キャンセル、取得後はOK）で画面を終了する。
 * 生成時に自分をメインウィンドウに登録し、ActStarterから呼ばれるexecで取得を始める。
 */
public class ViewSubGpsInterReceiverNM extends LinearLayoutMahoIku
{
	public static String m_outext1 = "取得中";
	public static String m_outext2 = "----/--/-- --:--:--";

	public AlertDialog m_ProgressDialog = null;
	Activity pappPointa = null;

	public ViewSubGpsInterReceiverNM(Activity context)
	{
		super(context);
		// exec casts this context to ActSubGpsInterReceiverNM, so this view must be created by
		// that Activity.
		pappPointa = context;
		LinearLayoutMahoIku.SetMainWindow(this);
	}

	//**************************************************
	//ActStarterから呼ばれる　取得開始
	//引数　iActivity ActStarter
	//***************************************************
	@Override
	public void exec(Activity iActivity)
	{
		// GPSがOFFの場合は位置情報設定のダイアログが出ているので、待ちダイアログも取得もしない
		if (((ActSubGpsInterReceiverNM) pappPointa).direct_messageBoxInitial) return;

		DialogInterface.OnClickListener l_end = new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				pappPointa.finish();
			}
		};
		m_ProgressDialog = new AlertDialog.Builder(pappPointa)
				.setTitle("GPS時刻取得")
				.setMessage(m_outext1 + "\r\n" + m_outext2)
				.setNegativeButton("キャンセル", l_end)
				.setCancelable(false)
				.create();
		m_ProgressDialog.show();

		// The dialog exists before acquisition starts; SetDisptext calls made before this point
		// found no dialog and changed nothing.
		ActSubGpsInterReceiverNM.ExecGps(iActivity);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		if (m_ProgressDialog != null) m_ProgressDialog.dismiss();
		super.onDetachedFromWindow();
	}

	//表示文字の更新（viewかダイアログがnullなら何もしない）
	static void SetDisptext(ViewSubGpsInterReceiverNM view)
	{
		if (view == null || view.m_ProgressDialog == null) return;
		view.m_ProgressDialog.setMessage(m_outext1 + "\r\n" + m_outext2);
	}
}
