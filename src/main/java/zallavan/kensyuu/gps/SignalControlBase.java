/*
 * Base for position sources: it holds the listener, address and context. It supplies do-nothing
 * defaults that the Bluetooth subclasses override to connect, report connection state and hand out
 * received text.
 */
package zallavan.kensyuu.gps;

import android.content.Context;
import android.location.Location;
import android.os.Handler;

import zallavan.kensyuu.DebugLog;

public class SignalControlBase {
	/**
	 * Used by subclass pollers to call this object's overridden methods; finish sets it to null.
	 */
	SignalControlBase selfRef = this;
    public interface OpenCallback {
        public void onResult(boolean ok); // コールバック関数
    }


	/**
	 * Created when the class is initialised, so it posts to the looper of that thread, and
	 * listeners are called there.
	 */
	public static Handler mainHandler = new Handler();	// 下位クラスも利用する
	public PositionRecord.PositionListener listener = null;
	public String address = "";
	public Context context = null;
	Location location = null;

	public String getString(int time){
		return "";
	}
	public void  setListener(PositionRecord.PositionListener listener) {
		this.listener = listener;
	}

	/**
	 * The default reports no connection; the subclasses decide from their socket.
	 */
	public boolean isConnected() { return false; };

	/**
	 * Only stores the address and context; returns false because there is nothing to open.
	 */
	public boolean open(String address, Context context,OpenCallback callback){
		this.address = address;
		this.context = context;
		return false;
	}
	public Location getLocation() {
		return location;
	}

	public void close(){
	}
	public void finish(){
        DebugLog.logCaller("super(ASignalControlBase)::Runnablefinish（開始）通過");
        // After this, a subclass poller's next selfRef call throws, which ends its loop through
        // its outer catch.
        selfRef = null;
	}
	public static class ListenerRunnable implements Runnable{
		public boolean running = false;
		PositionRecord.PositionListener listener = null;
		public void setListener(PositionRecord.PositionListener listener) {
			this.listener = listener;
		}
		@Override public void run(){}
	}
}
