/*
 * Reads text lines from a Bluetooth serial device and posts each newly stored line to a listener
 * as a PositionRecord carrying the raw sentence. connect opens an RFCOMM socket and starts a
 * reader thread that stores each line with a millisecond stamp in an NmeaBuffer. A poller thread
 * started by the constructor takes that text, drops repeats by stamp and posts records on the main
 * handler. open runs connect on an AsyncTask and reports the result to a callback. The socket
 * field doubles as the connected flag: it is set last in connect and cleared by close or a failed
 * read.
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

public class SignalControlBtYamoyoMS extends SignalControlBase {
	
    // fields
    private BluetoothAdapter adapter = null;
    private BluetoothDevice device = null;
	private BluetoothSocket socket = null;
	private InputStream inputStream = null;
	final static int bufferSize = 2000;
    private byte[] buffer = new byte[bufferSize];

    PositionPoller poller = null;

    protected Thread readerThread=null;
    public NmeaBuffer nmeaBuffer=null;

	public SignalControlBtYamoyoMS(){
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
			DebugLog.showAndLog("ASignalControlBtYamoyoMS:GetString()"+thr.toString());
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
     * arranges. On success a fresh NmeaBuffer exists before the reader writes to it. readerThread
     * is set before start so the loop condition holds. socket is set last, so isConnected turns
     * true only once data can flow.
     */
    public boolean connect(String toAddress){

        BluetoothSocket tempSocket = null;
        try {
            DebugLog.logCaller("ASignalControlBtYamoyoMS:Open2()通過");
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
            DebugLog.showAndLog("ASignalControlBtYamoyoMS.Open2()#1" + thr.toString());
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
                DebugLog.showAndLog("ASignalControlBtYamoyoMS.Open2()#4" + f.toString());
            }
            this.inputStream = null;
            this.socket = null;
            // Failures whose text mentions "timeout" are only printed, not shown.
            if(e.toString().indexOf("timeout")==-1)
                DebugLog.showAndLog("ASignalControlBtYamoyoMS.Open2()#2" + e.toString());
            return false;
        }
        catch(Throwable e){
            this.socket = null;
            e.printStackTrace();
            DebugLog.showAndLog("ASignalControlBtYamoyoMS.Open2()#3" + e.toString());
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
            DebugLog.showAndLog("ASignalControlBtYamoyoMS:Open()" + thr.toString());
            return false;
        }
    }

	public void close(){

        try {
			DebugLog.logCaller("ASignalControlBtYamoyoMS:Close()（開始）通過");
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
                DebugLog.showAndLog("ASignalControlBtYamoyoMS:Close()" + thr.toString());
            }

            Thread t = readerThread;
            // Clearing readerThread stops the reader loop at its next check. The wait below polls
            // every 10 ms until that thread has ended.
            readerThread = null;

            while(t!=null && t.isAlive()==true){

            try{Thread.sleep(10);}
                catch(InterruptedException e){
                    DebugLog.showAndLog("ASignalControlBtYamoyoMS:Close()#2"+e.toString());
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
                DebugLog.showAndLog("ASignalControlBtYamoyoMS:Close()#3"+e.toString());
            }
        }
		catch(Throwable thr) {
            DebugLog.showAndLog("ASignalControlBtYamoyoMS:Close()#4"+thr.toString());
		}
		// Fields are cleared even when closing threw, so isConnected reports false afterwards.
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
                        // On a failed read the socket field is cleared before the socket is
                        // closed, so isConnected turns false at once and the poller stops taking
                        // text.
                        e.printStackTrace();
                        readerThread = null;
                        BluetoothSocket s = socket;
                        socket = null;
                        try { if(s != null) s.close(); } catch (IOException f) { f.printStackTrace(); }
						DebugLog.showAndLog("ASignalControlBtYamoyoMS:MugenLoopRun.run() " + e.toString());
                        readerThread = null;
                        return;
                    }
                    catch(Throwable e){
                        DebugLog.showAndLog("ASignalControlBtYamoyoMS:MugenLoopRun.run()#2 "+e.toString());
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
						// Example: "A,1*00\r\nB,2" becomes "A,1*00\rB,2". Because it does not end
						// in CR, "B,2" is kept as scrap and only "A,1*00" is stored. Had it ended
						// in CR, split would drop the trailing empty piece and both would be
						// stored.
						String[] temp=sentence.split("\\\r");
                        int sl=temp.length;
						for(int i=0;i<sl;i++){
							// Every complete piece of three or more characters is passed on with the
							// current epoch millis. setText replaces the stored text, so only the
							// last piece of a read survives.
							if(i+1==sl && !sentence.endsWith("\r")){
								scrap=temp[i];
							}
							else if(temp[i].length()>=3){
								long milli = CalendarDate.nowMillis();
								nmeaBuffer.onNmeaReceived(milli,temp[i]);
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
				DebugLog.showAndLog("ASignalControlBtYamoyoMS:MugenLoopRun.run()#3 "+e.toString());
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

	class PositionPoller extends ListenerRunnable
	{
		/**
		 * Loops until an exception reaches the outer catch. While connected it takes and clears
		 * the stored text on every pass, pausing 60 ms only after a post.
		 */
		@Override public void run()
		{
			try{
				// Stamp of the last posted line; a take carrying the same stamp is skipped.
				long recNumber = 0;
				while(true) {
					if (selfRef.isConnected() == false) {
						Thread.sleep(500);
						continue;
					}
					final PositionRecord record = new PositionRecord();
					Thread.currentThread().toString();
					// Category 145 makes takeText return the stored text and clear it.
					String gbvrec2 = selfRef.getString(145);
					// Empty text means nothing new was stored since the last take.
					if(gbvrec2!=null&&gbvrec2.compareTo("")!=0) {
						// Text has the form "<millis>#<sentence>"; a sentence that itself holds
						// '#' splits into more than two parts and is skipped.
						String[] temp = gbvrec2.split("#");
						if (temp.length != 2)
							continue;
						// A non-numeric stamp throws NumberFormatException, which ends the poller
						// through the outer catch.
						long receivedNumber = Long.parseLong(temp[0]);
						if (receivedNumber == recNumber)
							continue;
						// 受信データ
						record.sentence = temp[1];
						// Only the raw sentence is set; the other position fields keep their reset
						// values. The listener runs on the main handler's looper with this poll's
						// own record.
						SignalControlBase.mainHandler.post((new PairTask(record, 2) {
							public void run() {
								try {
									int means = (int) second;
									if (listener != null)
										listener.onPosition(means, record);
								} catch (Throwable thr) {
									DebugLog.showAndLog("ASignalControlBtYamoyoMS:run()" + thr.toString());
								}
							}
						}));// runnable
						try {
							Thread.sleep(60);
						} catch (InterruptedException e) {
							e.printStackTrace();
							DebugLog.showAndLog("ASignalControlBtYamoyoMS:特例認定の真上:" + e.toString());
						}
						// Saved after the post and the pause, so the same stamp is never posted
						// twice in a row.
						recNumber = receivedNumber ;
					}
				}//while(true)
			}
			catch(Throwable e1){
				DebugLog.logCaller("ASignalControlBtYamoyoMS:特例認定:"+e1.toString());
			}
		}
	}
}
