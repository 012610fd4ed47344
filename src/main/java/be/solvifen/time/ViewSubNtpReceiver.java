/*
 * Builds a centred white panel with a title, two status lines and one button, and runs an NTP time
 * request with a timeout. The static m_outext1 and m_outext2 are the shared status text. The
 * timeout compares m_outext1 with the in-progress text to learn whether a result has already
 * arrived, so code reporting a result must change m_outext1 first. The button's action follows
 * m_ButtonState, set through ButtonCaptionResetter. The retry flag in ActSubNtpReceive is cleared
 * on construction and set only by pressing the retry button.
 */
package be.solvifen.time;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * NTP時刻取得画面（ActSubNtpReceiveの中身）。
 * 状態表示2行とボタン1つ。ボタンは状態で働きが変わる: 0 キャンセル / 1 ＯＫ で終了、2 リトライ で再試行を指示して終了。
 * 生成時に自分をメインウィンドウに登録し、ActStarterから呼ばれるexecで時刻取得を始める。
 */
public class ViewSubNtpReceiver extends LinearLayoutMahoIku
{
	/**
	 * 通信の待ち時間（ミリ秒）。これを過ぎても結果が無ければ「通信エラー(TimeOut)」とする。
	 */
	public static long m_TimeOutMsec = 10000;

	public static String m_outext1 = "時刻サーバ通信中";
	public static String m_outext2 = "----/--/-- --:--:--";

	Activity pappPointa = null;
	TextView m_text1 = null;
	TextView m_text2 = null;
	Button m_button = null;
	int m_ButtonState = 0;

	//タイムアウト処理
	Runnable m_TimeOut = new Runnable()
	{
		@Override
		public void run()
		{
			// 結果が既に出ている場合は何もしない
			if (m_outext1.compareTo("時刻サーバ通信中") != 0) return;

			m_outext1 = "通信エラー(TimeOut)";
			m_outext2 = "----/--/-- --:--:--";
			SetDisptext(ViewSubNtpReceiver.this);
			// State 2 makes the next button press request a restart instead of only closing.
			ButtonCaptionResetter(ViewSubNtpReceiver.this, 2, "リトライ");

			Bundle extras = new Bundle();
			extras.putString("key.StringData", "error");
			// The error marker goes into the shared result Intent's extras, so the caller sees
			// key.StringData=error even if the user then closes without retrying.
			ActStarter.m_ResultIntent.putExtras(extras);
		}
	};

	public ViewSubNtpReceiver(Activity context)
	{
		super(context);
		pappPointa = context;

		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.CENTER);

		LinearLayout panel = new LinearLayout(context);
		panel.setOrientation(LinearLayout.VERTICAL);
		panel.setGravity(Gravity.CENTER_HORIZONTAL);
		panel.setBackgroundColor(Color.WHITE);
		panel.setPadding(40, 30, 40, 30);

		TextView title = new TextView(context);
		title.setText("NTP時刻取得");
		title.setTextColor(Color.BLACK);
		title.setTextSize(20);
		panel.addView(title);

		m_text1 = new TextView(context);
		m_text1.setTextColor(Color.BLACK);
		m_text1.setTextSize(18);
		panel.addView(m_text1);

		m_text2 = new TextView(context);
		m_text2.setTextColor(Color.BLACK);
		m_text2.setTextSize(18);
		panel.addView(m_text2);

		m_button = new Button(context);
		m_button.setText("キャンセル");
		m_button.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// リトライの場合はActStarterが同じ画面を起動し直す
				if (m_ButtonState == 2) ActSubNtpReceive.SendBundleRetry(true);
				// States 0 and 1 only close the screen. In state 2 the retry flag is already set
				// when the screen ends.
				pappPointa.finish();
			}
		});
		panel.addView(m_button);

		addView(panel, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));

		// 前回のリトライ指示を消しておく
		ActSubNtpReceive.SendBundleRetry(false);
		// Shows the current static texts at once, before exec starts the request.
		SetDisptext(this);

		LinearLayoutMahoIku.SetMainWindow(this);
	}

	//**************************************************
	//ActStarterから呼ばれる　時刻取得開始
	//引数　iActivity ActStarter
	//***************************************************
	@Override
	public void exec(Activity iActivity)
	{
		ActSubNtpReceive.ExecNtp(iActivity);
		// The timeout is armed after the request starts, using m_TimeOutMsec as it stands at this
		// moment.
		postDelayed(m_TimeOut, m_TimeOutMsec);
	}

	@Override
	protected void onDetachedFromWindow()
	{
		// Removing the pending timeout keeps it from touching the views and the result Intent
		// after the screen is gone.
		removeCallbacks(m_TimeOut);
		super.onDetachedFromWindow();
	}

	//表示文字の更新（viewがnullなら何もしない）
	static void SetDisptext(ViewSubNtpReceiver view)
	{
		if (view == null) return;
		view.m_text1.setText(m_outext1);
		view.m_text2.setText(m_outext2);
	}

	//ボタンの状態と表示の更新　1:ＯＫ 2:リトライ（viewがnullなら何もしない）
	static void ButtonCaptionResetter(ViewSubNtpReceiver view, int state, String caption)
	{
		if (view == null) return;
		view.m_ButtonState = state;
		view.m_button.setText(caption);
	}
}
