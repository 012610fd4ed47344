/*
 * Holds no widgets and no state. Constructing it is all that is needed, because the constructor
 * registers it with LinearLayoutMahoIku and exec keeps the inherited behaviour.
 */
package be.solvifen.time;

import android.app.Activity;

/**
 * GPS時刻取得画面（ActSubGpsReceiverの中身）。表示はJGpsTimeGetLocationの待ち画面が受け持つので空。
 * 生成時に自分をメインウィンドウに登録する（ActStarterはこれを待つ）。取得はActSubGpsReceiver.onCreateで始まるのでexecは何もしない。
 */
public class ViewSubGpsReceiver extends LinearLayoutMahoIku
{
	public ViewSubGpsReceiver(Activity context)
	{
		super(context);
		LinearLayoutMahoIku.SetMainWindow(this);
	}
}
