/*
 * This activity checks the GPS provider when it is created. When GPS is enabled, it starts a
 * JGpsTimeGetLocation fetch; the fetch's callback turns the returned time and position into extras
 * on the shared ActStarter.m_ResultIntent and then finishes the activity. When there is no
 * LocationManager or GPS is off, a dialog is posted through the static handler instead, and its
 * dismiss handler may open the location settings screen before finishing. Every path ends in
 * finish(), so any result is already on m_ResultIntent before the activity closes.
 */
package be.solvifen.time;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import be.solvifen.time.gpsstate.JGpsTimeGetLocation;
import be.solvifen.time.gpsstate.JGpssubsetPrimin;
import be.solvifen.time.support.Dismiss2;
import be.solvifen.time.support.JAlertDialog2;
import be.solvifen.time.support.JTerminalEnviron;
import be.solvifen.time.support.Runnable2;
import be.solvifen.time.support.SYSTEMTIME;
import be.solvifen.time.support.smallbase;

public class ActSubGpsReceiver extends Activity
{
    /**
     * Set on each fetch attempt and handed to JGpsTimeGetLocation; being static, it is shared by
     * every instance of this activity.
     */
    public static LocationManager st_LocationManager = null;
    /**
     * Bound to the looper of the thread that loads the class; posting through it defers the dialog
     * until the current message, such as onCreate, has finished.
     */
    static Handler m_handler = new Handler();

    public ViewSubGpsReceiver m_mainwind = null;
    /**
     * Keeps the running fetch referenced by the activity; each call to TimeLimitCheckFromGPS
     * replaces it.
     */
    JGpsTimeGetLocation m_GpsTimeLoc = null;

    //**************************************************
    //GPSが利用可能かチェックする
    //引数　なし
    //返値
    //  -2 LocationManagerがない
    //  -1 GPSは非サポートモード
    //   1   利用可能モード
    //***************************************************
    int CheckisGPS()
    {
        // onCreate starts the fetch only when this returns 1 and otherwise picks which dialog to
        // show from the returned code.
        LocationManager l_lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (l_lm == null) return (-2);
        boolean ll_isEnabled = l_lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
        if (ll_isEnabled == false) return (-1);
        return (1);   //利用可能モード
    }

    //**************************************************
    //GPS時刻の取得を試みる
    //引数　p_callbackjump 結果の通知先
    //***************************************************
    protected void TimeLimitCheckFromGPS(JGpssubsetPrimin.JObjectCallback2 p_callbackjump)
    {
        // The callback is given to the fetch before the LocationManager is looked up, so the catch
        // below can still report through the same callback if that lookup fails.
        m_GpsTimeLoc = new JGpsTimeGetLocation(this, p_callbackjump);
        try
        {
            st_LocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            st_LocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);

            // setLocationManager must come before LocationStart, which starts the fetch with the
            // given arguments.
            m_GpsTimeLoc.setLocationManager(st_LocationManager);
            //ここでGPSスレッド起動
            m_GpsTimeLoc.LocationStart(0, 0, "GPS時刻チェック");
        } catch (Throwable e)
        {
            // The failure is shown as a toast and then reported through p_callbackjump as an error,
            // so the result extras are written and the activity finishes.
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            p_callbackjump.CallbackJump2(-1, null, null);
        }
    }

    public void execAct(Activity iActivity)
    {
        // The callback gets cmdcode 1 with a SYSTEMTIME and a JLatLonDb on success. Code 2 leaves
        // the result intent unchanged and any other code writes an error marker, and every branch
        // then reaches finish().
        TimeLimitCheckFromGPS(
                new JGpssubsetPrimin.JObjectCallback2()
                {
                    @Override
                    public void CallbackJump2(int cmdcode, Object retobject, Object param1)
                    {
                        try
                        {
                            if (cmdcode == 1)//時刻が帰ってきた
                            {
                                // The casts assume code 1 carries these two types; a mismatch
                                // throws and is handled as an error by the catch below.
                                SYSTEMTIME n_cst = (SYSTEMTIME) retobject;
                                JGpssubsetPrimin.JLatLonDb nn_latlondb = (JGpssubsetPrimin.JLatLonDb) param1;
                                // These are two renderings of the same time: a slash-and-colon
                                // form for display and a comma-separated form. Each field is zero
                                // padded, so month 3 becomes 03 and second 7 becomes 07.
                                String ss = String.format("%4d/%02d/%02d %02d:%02d:%02d", n_cst.wYear, n_cst.wMonth, n_cst.wDay, n_cst.wHour, n_cst.wMinute, n_cst.wSecond);
                                String ss2 = String.format("%4d,%02d,%02d,%02d,%02d,%02d", n_cst.wYear, n_cst.wMonth, n_cst.wDay, n_cst.wHour, n_cst.wMinute, n_cst.wSecond);

                                //インテントリターン処理
                                Bundle extras = new Bundle();
                                extras.putString("key.StringData", ss);
                                extras.putString("key.StringData2", ss2);
                                extras.putDouble("key.FloatDataLat", nn_latlondb.m_Latdb);
                                extras.putDouble("key.FloatDataLon", nn_latlondb.m_Londb);
                                // putExtras merges into the shared static intent, so keys from an
                                // earlier run that are not overwritten here stay on it.
                                ActStarter.m_ResultIntent.putExtras(extras);
                            } else if (cmdcode != 2)//コード2の場合は何も返さない
                            {
                                // Any code other than 1 and 2, including the -1 sent when starting
                                // the fetch throws, marks the result as error.
                                Bundle extras = new Bundle();
                                extras.putString("key.StringData", "error");
                                ActStarter.m_ResultIntent.putExtras(extras);
                            }
                        } catch (Throwable e2)
                        {
                            // A failure while building the result, such as a null retobject making
                            // String.format throw, falls back to the same error marker.
                            Bundle extras = new Bundle();
                            extras.putString("key.StringData", "error");
                            ActStarter.m_ResultIntent.putExtras(extras);
                        }
                        // This runs after every branch and after the catch, so each callback
                        // closes the activity once.
                        ActSubGpsReceiver.this.finish();
                    }

                }
        );
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        JTerminalEnviron.isHardInitInfo(this);
        m_mainwind = new ViewSubGpsReceiver(this);
        // Alpha 0 makes the view's background fully transparent.
        m_mainwind.setBackgroundColor(Color.parseColor("#00000000"));
        LinearLayout.LayoutParams l_params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        setContentView(m_mainwind, l_params);

        smallbase.FixScreenAngle(this);
        {
            // GPS availability is checked once at creation; the fetch is started only for a result
            // of 1.
            int ll_realGPSstate = CheckisGPS();
            if (ll_realGPSstate != 1)
            {
                // The state code is passed into the Runnable2 and read back as m_HolderObject
                // inside run.
                m_handler.post(new Runnable2(ll_realGPSstate)
                {
                    @Override
                    public void run()
                    {
                        // -1 means a LocationManager exists but GPS is disabled, so the user is
                        // offered the settings screen. The remaining case, -2, gets a notice with
                        // a single button.
                        if ((Integer)m_HolderObject == -1)
                        {
                            Dismiss2 l_Dismasser =
                                    new Dismiss2()
                                    {
                                        @Override
                                        public void DissmasFunction(Bundle params, boolean iscansel)
                                        {
                                            if (params != null)
                                            {
                                                // A missing result key reads as false, so only an
                                                // explicit true opens the location settings.
                                                boolean ll_flag = params.getBoolean("result");
                                                if (ll_flag)//ダイアログでＯＫが押された　位置情報の設定アプリを起動
                                                {
                                                    try
                                                    {
                                                        // If no activity handles the settings action, the
                                                        // exception is swallowed and the activity still
                                                        // finishes below.
                                                        startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                                                    } catch (ActivityNotFoundException e)
                                                    {
                                                    }
                                                }
                                            }
                                            // The activity finishes whether or not settings were
                                            // opened, and also when params is null.
                                            ActSubGpsReceiver.this.finish();
                                        }
                                    };
                            JAlertDialog2.showMessageType2Dismiss(ActSubGpsReceiver.this, "位置情報設定", "現在、GPSでの位置情報取得がOFFになっています。\nGPS位置情報をONにし、再起動してください。", "設定", "終了", l_Dismasser);
                        }
                        else
                        {
                            JAlertDialog2.showHaiDismiss(ActSubGpsReceiver.this, "位置情報設定", "位置情報機能がないため、使用できません",
                            new Dismiss2()
                            {
                                @Override
                                public void DissmasFunction(Bundle params, boolean iscansel)
                                {
                                    // This path only closes the activity; it writes no extras.
                                    ActSubGpsReceiver.this.finish();
                                }
                            });
                        }
                    }
                    });
            } else
            {
                //初期化
                execAct(this);
            }
        }
    }
}
