/*
 * Reads NMEA-style text from a Bluetooth serial device and turns "$PLTIT" sentences into
 * PositionRecords posted to a listener. connect opens an RFCOMM socket and starts a reader thread;
 * that thread splits incoming bytes into lines and stores complete ones in an NmeaBuffer. A poller
 * thread started by the constructor takes that text and posts records on the main handler. open
 * runs connect on an AsyncTask and reports the result to a callback. The socket field doubles as
 * the connected flag: it is set last in connect and cleared by close or a failed read.
 */
package zallavan.kensyuu.gps;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import zallavan.kensyuu.DebugLog;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.PairTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.UUID;

public class SignalControlBtCompass extends SignalControlBase {
	
    // fields
    private BluetoothAdapter adapter = null;
    private BluetoothDevice device = null;
	private BluetoothSocket socket = null;
	private InputStream inputStream = null;

    PositionPoller poller = null;

	final static int bufferSize = 2000;
    private byte[] buffer = new byte[bufferSize];
    protected Thread readerThread=null;
    public NmeaBuffer nmeaBuffer=null;

	public SignalControlBtCompass(){
        // The poller starts at once and sleeps while unconnected; the busy wait returns only once
        // its thread is alive.
        poller = new PositionPoller();
		Thread t = new Thread(poller);
		t.start();
		while (t.isAlive() == false);
	}

    public String getString(int time){
		String ret = "";
		// Before connect and after close nmeaBuffer is null; the exception is caught and an empty
		// string returned.
		try {
			ret = nmeaBuffer.takeText(time);
		}
		catch(Throwable thr) {
			DebugLog.showAndLog("ASignalControlBtCompass:GetString()"+thr.toString());
		}
        return ret;
    }

	public void  setListener(PositionRecord.PositionListener listener) {
		super.setListener(listener);
		// The poller posts through its own listener copy, so that copy must be updated too.
		poller.setListener(listener);
	}

	public boolean isConnected(){
		if(socket != null)
            return true;
        else
            return false;
	}

    /**
     * Blocks until the socket connects or fails, so it has to run off the UI thread, as open
     * arranges. On success the order matters. A fresh NmeaBuffer exists before the reader writes
     * to it. readerThread is set before start so the loop condition holds. socket is set last, so
     * isConnected turns true only once data can flow.
     */
    public boolean connect(String toAddress){
        BluetoothSocket tempSocket = null;
        try {
            DebugLog.logCaller("ASignalControlBtCompass:Open2()通過");
            // Clears the shared read buffer left over from an earlier connection.
            clearBuffer();
            adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter == null) {
                return false;//アダプタがnullの時はfalseを返す
            }
            // getRemoteDevice throws for a malformed address; that lands in the catch below, which
            // returns false.
            device = adapter.getRemoteDevice(toAddress);
        }
        catch(Exception thr){
            adapter = null;
            device = null;
            DebugLog.showAndLog("ASignalControlBtCompass.Open2()#1" + thr.toString());
            return false;
        }
        try {
            // connect() blocks until the link with the given service UUID is up or fails.
            tempSocket = device.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB"));
            tempSocket.connect();
            inputStream = tempSocket.getInputStream();
        }
        catch (IOException e) {
            e.printStackTrace();
            // The half-open socket is closed so a failed attempt does not keep it.
            try{
                if(tempSocket != null)
                    tempSocket.close();
            }
            catch(IOException f){
                f.printStackTrace();
                DebugLog.showAndLog("ASignalControlBtCompass.Open2()#4" + f.toString());
            }
            this.inputStream = null;
            this.socket = null;
            // Failures whose text mentions "timeout" are only printed, not shown.
            if(e.toString().indexOf("timeout")==-1)
                DebugLog.showAndLog("ASignalControlBtCompass.Open2()#2" + e.toString());
            return false;
        }
        catch(Throwable e){
            this.socket = null;
            e.printStackTrace();
            DebugLog.showAndLog("ASignalControlBtCompass.Open2()#3" + e.toString());
            return false;
        }
        nmeaBuffer = new NmeaBuffer();
        readerThread = new Thread(readLoop);
        readerThread.start();
        this.socket = tempSocket;
        return true;
    }
	/**
	 * Returns as soon as the task is queued; the real outcome arrives later through
	 * callback.onResult on the UI thread. Without a callback nothing is started and false is
	 * returned.
	 */
	public boolean open(String toAddress, Context context, final OpenCallback callback ){
		super.open(toAddress,context,callback);
        if(callback == null)
           return false;
		final String toAddressFinal = toAddress;
        try {
            (new CallbackTask<Object, Object, Object>(callback) {
				@Override protected Object doInBackground(Object... params) {
					// 非同期で実行したい処理
					String adr = (String)(params[0]);
					// connect's boolean is boxed here and unboxed by the cast in onPostExecute.
					Object ret = connect(adr);
					return ret;
				}
				@Override protected void onPostExecute(Object result) {
					// 非同期処理終了後の処理
					((OpenCallback) callback).onResult((Boolean)result);
				}
				@Override protected void onPreExecute() {
					Thread.currentThread().toString();
				}
            }).execute(toAddressFinal);
            return true;
        }
        catch(Throwable thr){
            DebugLog.showAndLog("ASignalControlBtCompass:Open()" + thr.toString());
            return false;
        }
    }

	public void close(){

        try {
			DebugLog.logCaller("ASignalControlBtCompass:Close()（開始）通過");
            try {
                // Closing the stream and socket makes a read blocked in the reader thread throw,
                // which ends that thread.
                BluetoothSocket s = socket;
                if(s!=null) {
                    inputStream.close();
                    inputStream = null;
                    s.close();
                    socket = null;
                }
            }
            catch(Throwable thr){
                DebugLog.showAndLog("ASignalControlBtCompass:Close()" + thr.toString());
            }

            Thread t = readerThread;
            // Clearing readerThread stops the reader loop at its next check. The wait below polls
            // every 10 ms until that thread has ended.
            readerThread = null;

            while(t!=null && t.isAlive()==true){

            try{Thread.sleep(10);}
                catch(InterruptedException e){
                    DebugLog.showAndLog("ASignalControlBtCompass:Close()#2"+e.toString());
                    e.printStackTrace();
                }
            }
            // By now the reader may already have cleared socket; anything still open is closed
            // here.
            try {
                if(inputStream != null)
                    inputStream.close();
                if(socket != null)
                    socket.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                DebugLog.showAndLog("ASignalControlBtCompass:Close()#3"+e.toString());
            }
        }
		catch(Throwable thr) {
            DebugLog.showAndLog("ASignalControlBtCompass:Close()#4"+thr.toString());
		}
		// Fields are cleared even when closing threw, so isConnected reports false afterwards and
		// getString returns empty text.
		inputStream = null;
		socket = null;
		nmeaBuffer = null;
	}

    public void finish(){
        super.finish();
    }

    /*** メンバーメソッド *******************************************************************************************************/
    Runnable readLoop=new Runnable() {
        @Override
        public void run() {
			// CalendarDate.initialize is called on this thread before any work and again on every
			// pass.
			CalendarDate.initialize();//重要
            // Holds the partial line left from the previous read; it is prepended to the next
            // chunk.
            String scrap="";
			try {
                while(readerThread!=null) {
					CalendarDate.initialize();//重要
					int bytes;
                    try {
                        // Read from the InputStream
						bytes = inputStream.read(buffer);
                    } catch (IOException e) {
                        // A failed read means the link is gone. The loop is marked stopped and the
                        // socket is cleared and closed, so isConnected turns false and the poller
                        // goes back to waiting.
                        e.printStackTrace();
                        readerThread = null;
						DebugLog.showAndLog("ASignalControlBtCompass:MugenLoopRun.run() " + e.toString());
                        readerThread = null;
                        BluetoothSocket lost = socket;
                        socket = null;
                        try {
                            if (lost != null)
                                lost.close();
                        } catch (IOException f) {
                            f.printStackTrace();
                        }
                        return;
                    }
                    catch(Throwable e){
                        DebugLog.showAndLog("ASignalControlBtCompass:MugenLoopRun.run()#2 "+e.toString());
                        readerThread = null;
                        return;
                   }
					// A read that fills all 2000 bytes, or returns 0, is skipped whole; only
					// shorter reads are decoded.
					if(bytes==buffer.length) {
					}
					else if(bytes==0){
					}
					else {
						byte[] bt = new byte[bytes];
						System.arraycopy(buffer, 0, bt, 0, bytes);
						// Bytes are decoded as Shift_JIS after the leftover piece. CR LF, LF and
						// CR all become a single CR before splitting.
						String sentence = scrap + CommonUtil.decodeSjis(bt);
						sentence=sentence.replace("\n", "\r").replace("\r\r", "\r");
						scrap = "";
						// Example: "$PLTIT,1*5A\r\n$PLT" becomes "$PLTIT,1*5A\r$PLT" and splits
						// into "$PLTIT,1*5A" and "$PLT". split drops trailing empty pieces, so
						// text ending in CR leaves no empty last piece.
						String[] temp=sentence.split("\\\r");
                        int sl=temp.length;
						for(int i=0;i<sl;i++){
							// A piece counts as complete when its third-from-last character is
							// '*'. It is stored with the fixed stamp 9999 and CR LF appended. An
							// incomplete last piece becomes scrap; incomplete earlier pieces are
							// dropped.
							if(temp[i].length()>=3 && temp[i].substring(temp[i].length()-3,temp[i].length()-2).compareTo("*")==0){
								nmeaBuffer.onNmeaReceived(9999,temp[i]+"\r\n");
								temp[i].indexOf("$");
							}
							else if(i+1==sl){
								scrap=temp[temp.length-1];
							}
						}
					}// else
				}// while(readerThread!=null)
			}
			catch(Throwable e){
	            readerThread = null;
				DebugLog.showAndLog("ASignalControlBtCompass:MugenLoopRun.run()#3 "+e.toString());
			}
		}
    };

    /**
     * Zeroes all 2000 bytes; reads only use the counted prefix, so this just wipes old data.
     */
    protected void clearBuffer() {
        for(int i=0;i<(bufferSize);i++)
            buffer[i] = 0;
    }

	/**
	 * Runs forever on its own thread, pausing 500 ms while unconnected and 60 ms between polls. It
	 * ends only when an exception reaches the outer catch, which logs it.
	 */
	class PositionPoller extends ListenerRunnable
	{
		@Override public void run()
		{
			try{
				CalendarDate timestamp=new CalendarDate();
				// Time of the last posted record; it starts at the current time.
				timestamp.copyFrom(CalendarDate.now());
				while(true) {
					if (selfRef.isConnected() == false) {
						Thread.sleep(500);
						continue;
					}
					final PositionRecord record = new PositionRecord();
					Thread.currentThread().toString();
					String gbvrec2 = selfRef.getString(144);
					boolean recordUpdated = false;
					// Only text that begins with "$PLTIT" makes a record; when the text holds
					// several, the last one is taken through to the end.
					int pos = gbvrec2.indexOf("$PLTIT");
					if (pos == 0) {
						pos = gbvrec2.lastIndexOf("$PLTIT");
						String gpvtg1 = gbvrec2.substring(pos);
						record.sentence = new String(gpvtg1);

						recordUpdated = true;
					}
					if (recordUpdated) {
						final CalendarDate nowTime = CalendarDate.now();
						// No position fields are parsed; the record carries the raw sentence and a
						// stamp from CalendarDate.now().
						record.timestamp = nowTime;
						record.speed = 0;
						record.bearing = 0;
						record.source = "gps";

						// A record is posted only when its time is not the same as the last posted
						// time. This gives at most one record per distinct time.
						if(timestamp.matches(nowTime,false)==false){
							long t1 = CalendarDate.toTicks(timestamp);
							long t2 = CalendarDate.toTicks(nowTime);
							timestamp = nowTime;
							// Runs on the main handler's looper. record is final and new on each
							// poll, so each posted task sees its own object.
							SignalControlBase.mainHandler.post((new PairTask(record, 2) {
								@Override
								public void run() {
									try {
										int means = (int) second;
										// listener is the poller's copy set through setListener;
										// when it is null, records are dropped.
										if (listener != null)
											listener.onPosition(means, record);
									}
									catch(Throwable thr){
										DebugLog.showAndLog("ASignalControlBtCompass:run()"+thr.toString());
									}
								}
							}));// runnable
						}
					}
					try {
						// An interrupt is logged and polling goes on.
						Thread.sleep(60);
					} catch (InterruptedException e) {
						e.printStackTrace();
						DebugLog.showAndLog("ASignalControlBtCompass:特例認定の真上:" + e.toString());
					}
				}//while(true)
			}
			catch(Throwable e1){
				DebugLog.logCaller("ASignalControlBtCompass:特例認定:"+e1.toString());
			}
		}
	}
}
