/*
 * Gets the time from network time servers for a transparent activity. ExecNtp starts a worker
 * thread that queries two time servers and accepts the second server's time only when the two
 * answers are no more than 10 seconds apart. It then builds a display string and a comma-separated
 * string. The worker waits until exactly one instance of the activity is live, or stops when
 * ActStarter.KickOffActCompare returns false for that activity. It then posts the result to the
 * static handler, which updates ViewSubNtpReceiver's static texts through the registered
 * LinearLayoutMahoIku window and writes extras to ActStarter.m_ResultIntent. finish() resets those
 * static texts for the next run.
 */
package be.solvifen.time;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import be.solvifen.time.support.JTerminalEnviron;
import be.solvifen.time.support.Runnable2;
import be.solvifen.time.support.SYSTEMTIME;
import be.solvifen.time.support.smallbase;

import java.util.Calendar;
import java.util.Locale;

public class ActSubNtpReceive extends Activity
{
	/**
	 * The worker thread posts its view and result updates through this handler, so they run on the
	 * looper the handler was created on.
	 */
	static Handler m_handler = new Handler();

	/**
	 * Count of live instances: onCreate increments it and onDestroy decrements it, and the worker
	 * posts its result only while it equals 1.
	 */
	public static int m_Actcnt = 0;

	/**
	 * Counts worker runs; each run increments it at its start.
	 */
	static int runCount = 0;
	/**
	 * 問い合わせる2つの時刻サーバ（設定）。システムプロパティ be.solvifen.time.ntp.host1 / host2 で変えられる。
	 */
	public static String m_NtpHost1 = System.getProperty("be.solvifen.time.ntp.host1", "ntp.nict.jp");
	/**
	 * Both host fields are read once when the class loads, so a property changed later has no
	 * effect unless the fields are reassigned.
	 */
	public static String m_NtpHost2 = System.getProperty("be.solvifen.time.ntp.host2", "ats1.e-timing.ne.jp");
	/**
	 * Holds the most recently started worker; a second ExecNtp call replaces it.
	 */
	private static Thread  thread;
	/**
	 * Starts the query on a new thread and returns a fixed string at once; the real result reaches
	 * the screen and the result intent later through the handler.
	 */
	public static String ExecNtp(Activity iActivity)
	{
		thread = new Thread(
				new Runnable2(iActivity){
					@Override
					 public void run()
					 {
                        try
                        {
                            int tt = runCount;
                            runCount++;
                            // This is the activity passed to ExecNtp, carried through Runnable2
                            // and compared by ActStarter in the wait loop.
                            Activity nn_ActivitySelf = (Activity) m_HolderObject;
                            SntpClient client = new SntpClient();
                            SntpClient client2 = new SntpClient();

                            String outs = "";
                            // Each server gets a 3000 ms timeout, and host2 is asked only if host1
                            // answers. Each failure yields its own error text, and all of them
                            // begin with the prefix the handler tests for.
                            if (client.requestTime(m_NtpHost1, 3000) == true)
                            {
                                final String formatStr = "yyyy.MM.dd hh:mm:ss.sss a";

                                DateFormat.format(formatStr, client.mtransmitTime).toString();
                                // The time difference is divided by 1000 in integer math before
                                // the test, so 10999 ms gives 10 and passes, while 11000 ms gives
                                // 11 and is rejected.
                                if (client2.requestTime(m_NtpHost2, 3000) == true)
                                {
                                    // 2つのサーバの時刻差が10秒を超える場合はエラー
                                    if ((Math.abs(client.mtransmitTime - client2.mtransmitTime)) / 1000 > 10)
                                    {
                                        outs = "通信エラー3";
                                    } else
                                    {
                                        Calendar n_Cal = Calendar.getInstance(Locale.JAPAN);

                                        // host2's time becomes the result; Calendar.getInstance
                                        // with Locale.JAPAN still uses the device's default time
                                        // zone.
                                        n_Cal.setTimeInMillis(client2.mtransmitTime);

                                        SYSTEMTIME nn_SYSTEMTIME = smallbase.SetSystemTime(n_Cal);

                                        // The display form and the comma form are joined by '_'
                                        // into one string, which the handler splits back apart;
                                        // neither form contains '_'.
                                        String mm_TimeStringCheckValue = String.format("%4d/%02d/%02d %02d:%02d:%02d", nn_SYSTEMTIME.wYear, nn_SYSTEMTIME.wMonth, nn_SYSTEMTIME.wDay, nn_SYSTEMTIME.wHour, nn_SYSTEMTIME.wMinute, nn_SYSTEMTIME.wSecond) + String.format("_%4d,%02d,%02d,%02d,%02d,%02d", nn_SYSTEMTIME.wYear, nn_SYSTEMTIME.wMonth, nn_SYSTEMTIME.wDay, nn_SYSTEMTIME.wHour, nn_SYSTEMTIME.wMinute, nn_SYSTEMTIME.wSecond);

                                        outs = mm_TimeStringCheckValue;
                                    }
                                } else
                                    outs = "通信エラー2";
                            } else
                                outs = "通信エラー１";
                            try
                            {
                                // A fixed one-second pause comes before the result can be
                                // delivered, even when a query failed quickly.
                                Thread.sleep(1000L); //1000ミリ秒Sleepする
                            } catch (InterruptedException e)
                            {
                                e.printStackTrace();
                            }
                            // The loop polls every 122 ms. It returns without posting when
                            // KickOffActCompare is false, leaves the loop once exactly one
                            // instance is live, and keeps waiting while there are zero or several.
                            while (true)
                            {
                                if (ActStarter.KickOffActCompare(nn_ActivitySelf) == false) return;
                                if (m_Actcnt == 1) break;
                                try
                                {
                                    Thread.sleep(122L); //122ミリ秒Sleepする
                                } catch (InterruptedException e)
                                {
                                    e.printStackTrace();
                                }
                            }
                            // The result is copied to a final local so the posted Runnable can
                            // read it.
                            final String m_outext1 = outs;
                            m_handler.post(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    String nn_outext1 = m_outext1;
                                    // If the view already shows text that starts with the timeout
                                    // message, this late result is dropped rather than overwriting
                                    // it.
                                    int tt1 = ViewSubNtpReceiver.m_outext1.indexOf("通信エラー(TimeOut)");
                                    if (tt1 == 0) return; //タイムアウト表示済みなので、何もしない。

                                    String nn_StringSendB = "";
                                    try
                                    {
                                        String nn_outext2;
                                        String nn_StringSendA;
                                        // Every error text from the worker starts with this
                                        // prefix, while a success string starts with the year.
                                        if (nn_outext1.indexOf("通信") == 0)// 通信エラーで始まる場合はエラー
                                        {
                                            nn_outext2 = "----/--/-- --:--:--";
                                            nn_StringSendA = "error";
                                            // Sets button state 2 with the retry caption; the
                                            // success branch below uses state 1.
                                            UpdateTextView2(2,"リトライ");
                                        }
                                        else
                                        {
                                            // items1[0] is the display form and items1[1] is the
                                            // comma form.
                                            String[] items1 = nn_outext1.split("_");
                                            nn_outext2 = items1[0];
                                            nn_StringSendA = items1[0];
                                            nn_StringSendB = items1[1];
                                            UpdateTextView2(1, "ＯＫ");
                                            // After splitting, the status line shows a success
                                            // message in place of the raw string.
                                            nn_outext1 = "通信成功";
                                        }
                                        UpdateTextView(nn_outext1, nn_outext2);
                                        // On the error path the second string stays empty.
                                        SendBundle(nn_StringSendA, nn_StringSendB);
                                    } catch (Throwable e)
                                    {
                                        // A failure in the updates above still sends an error
                                        // result. This includes the main window not being a
                                        // ViewSubNtpReceiver, and any comma form already split out
                                        // is kept.
                                        try
                                        {
                                            UpdateTextView("エラー４", "----/--/-- --:--:--");
                                        } catch (Throwable e2) {}
                                        SendBundle("error", nn_StringSendB);

                                    }
                                }
                            });
                        }catch (Throwable e) {}
					}
				});
		thread.start();
		return "とくにありません";
	}

	/**
	 * Returns the latest worker started by ExecNtp, or null before the first call.
	 */
	public static Thread GetThread()
    {
        return (thread);
    }
	/**
	 * Adds both result strings and the current local time from SYSTEMTIME.GetLocalTimeF to the
	 * shared result intent; any failure is ignored.
	 */
	private static void SendBundle(String iStringSendA, String iStringSendB) {
        try
        {
            Bundle extras = new Bundle();
            extras.putString("key.StringData", iStringSendA);
            extras.putString("key.StringData2", iStringSendB);
            extras.putLong("Key.Long.Nowdatetime", SYSTEMTIME.GetLocalTimeF());
            ActStarter.m_ResultIntent.putExtras(extras);
        }catch (Throwable e) {}
	}

    /**
     * The retry flag is written as the string "1" when isRetry is true and "0" otherwise.
     */
    public static void SendBundleRetry(boolean isRetry)
    {
        try
        {
            Bundle extras = new Bundle();
            extras.putString("key.RetryMode", "0");
            if (isRetry) extras.putString("key.RetryMode", "1");
            ActStarter.m_ResultIntent.putExtras(extras);
        }catch (Throwable e) {}
    }

	/**
	 * Stores both texts in ViewSubNtpReceiver's static fields, then passes the registered main
	 * window to SetDisptext.
	 */
	private static void UpdateTextView(String iStringSendA, String iStringSendB) {
	    ViewSubNtpReceiver.m_outext1 = iStringSendA;
	    ViewSubNtpReceiver.m_outext2 = iStringSendB;
		LinearLayoutMahoIku nn_MainLayout = LinearLayoutMahoIku.GetEnableMainWindow();
		ViewSubNtpReceiver.SetDisptext((ViewSubNtpReceiver) nn_MainLayout);
	}

    /**
     * Passes the state number and caption to ButtonCaptionResetter for the registered main window;
     * the cast assumes that window is a ViewSubNtpReceiver.
     */
    private static void UpdateTextView2(int n_stator, String iStringSendB) {
        LinearLayoutMahoIku nn_MainLayout = LinearLayoutMahoIku.GetEnableMainWindow();
        ViewSubNtpReceiver.ButtonCaptionResetter((ViewSubNtpReceiver) nn_MainLayout,n_stator, iStringSendB);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Raised here and lowered in onDestroy; the worker delivers its result only while the
        // count is 1.
        m_Actcnt++;

        JTerminalEnviron.isHardInitInfo(this);

	   m_mainwind = new ViewSubNtpReceiver(this);
	   m_mainwind.setBackgroundColor(Color.parseColor("#00000000"));
	   LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	   setContentView(m_mainwind, l_params);
	}

    public ViewSubNtpReceiver m_mainwind = null;

    @Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		return true;
	}

	/**
	 * Calls Activity.finish directly, bypassing the override below.
	 */
	public void appEnd()
	{
		super.finish();
	}

	@Override
	public void finish()
	{
        // Resets the shared static texts to their initial in-progress values, so the next instance
        // does not start with this run's result.
        ViewSubNtpReceiver.m_outext1 = "時刻サーバ通信中";
        ViewSubNtpReceiver.m_outext2 = "----/--/-- --:--:--";
        m_mainwind.setVisibility(View.INVISIBLE);
        // ReSetkichOff runs before the real finish.
        ActStarter.ReSetkichOff();
        appEnd();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The count is decremented only on destroy, so between finish and onDestroy the closing
		// instance still counts toward m_Actcnt.
		m_Actcnt--;
	}
}
