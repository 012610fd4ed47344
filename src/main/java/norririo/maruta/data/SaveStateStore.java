/*
 * Persists application settings and per-tab drawing data with Java object serialization, each file
 * being a fixed sequence of objects headed by the integer from app.maxSlots(), which the loaders
 * treat as a format number. saveAppState and loadAppState share one config file, while
 * saveWoodState and loadWoodState use one file per tab, named from that tab's wood master path.
 * Each loader must read objects in exactly the order its saver writes them, copying them into the
 * live configuration held by SousekiApplication; end of stream is the normal loop exit.
 */
package norririo.maruta.data;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import norririo.maruta.ActFreedPictActivity;
import norririo.maruta.SousekiApplication;
import norririo.maruta.base.AppGlobals;
import norririo.maruta.base.FileUtil;

/**
 * 作図状態の保存/読込を管理するクラスです.
 *
 */
public class SaveStateStore
{
	ActFreedPictActivity activity = null;
	SousekiApplication app = null;

	/**
	 * コンストラクタです.
	 */
	public SaveStateStore(Context con)
	{
		// The context must be an ActFreedPictActivity whose application is a SousekiApplication,
		// or one of these casts throws ClassCastException.
		this.activity = (ActFreedPictActivity)con;
		this.app = (SousekiApplication)activity.getApplication();
	}

	/**
	 * アプリケーションの状態をファイルに保存します.
	 */
	public void saveAppState()
	{
        // 状態保持.
        final String fileNameDefault = SousekiApplication.CONFIG_FILE_PATH;

        FileOutputStream outStrm = null;
        ObjectOutputStream objOut = null;
		try
		{
			// オブジェクト化と保存.
			outStrm = new FileOutputStream(fileNameDefault);
            objOut = new ObjectOutputStream(outStrm);

            // Six objects are written in the order loadAppState's steps 0 to 5 read them, and only
            // wood master entry 0 is saved whatever tab is active. Any exception is only logged;
            // unlike saveWoodState, a partly written file is not deleted.
            objOut.writeObject(app.maxSlots());										// 保存形式の番号.
           	objOut.writeObject(app.getCalcConfig().GetWoodMaster().get(0));	// 材データ.第一材データのみ固定
           	objOut.writeObject(app.getCalcConfig().GetVehicleData());		// 車データ.
           	objOut.writeObject(app.getCalcConfig().GetDumpData());				// ダンプデータ.
           	objOut.writeObject(app.getCalcConfig());							// 計算設定.
           	app.getCalcConfig().GetKijunType();
			objOut.writeObject(app.getDataStore().getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeAuto().GetOpenCVParameter());// OpenCVパラメータ.
		}
		catch(Exception e)
		{
			AppGlobals.logMessage(e.toString());
		}
        finally
        {
        	// オブジェクトのクローズ.
			try
			{
	        	if(null != objOut)
	        	{
					objOut.close();
	        	}
	        	if(null != outStrm)
	        	{
	        		outStrm.close();
	        	}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
        }
	}
	/**
	 * 作図データをファイルから読み込みます.
	 *
	 * @param tabIndex				現在操作しているタブインデックス.
	 * @param silent				未使用
	 * @param includMakeTypeData	作図方法を読み込むかのフラグ.
	 *
	 * @return 読込に成功した場合true
	 */
	public boolean loadWoodState(int tabIndex, boolean silent, boolean includMakeTypeData)
	{
        CoordMakerHolder[] holders = app.getDataStore().getCoordManage(tabIndex).GetCoordMakeManage();

        // 状態保持.
        final String fileNameDefault = SousekiApplication.PIC_DATA_PATH + "/" + FileUtil.getPathPart(((CWoodMaster)app.getCalcConfig().GetWoodMaster().get(tabIndex)).GetFilePath(), 1);

        FileInputStream inStrm = null;
        ObjectInputStream objIn = null;
    	boolean success = true;
        // step counts the objects read so far and decides how the next one is interpreted; it is
        // also logged on error to show where reading stopped.
        int step = 0;
        // 保存形式の番号. ファイルから読み込むまでは3とする.
        int fileVersion = 3;
		try
		{
			// ストリーム準備.
			inStrm = new FileInputStream(fileNameDefault);
            objIn = new ObjectInputStream(inStrm);
			while(true)
			{
				Object obj = objIn.readObject();
				switch(step)
				{
				case 0:
					// 保存形式の番号.
					fileVersion = (Integer)obj;
					SousekiApplication.selectedVehicleIndex = fileVersion;
					break;
				case 1:
					// 材データ.
					app.getCalcConfig().SerializableCopy((CWoodMaster)obj, tabIndex, fileVersion);
					break;
				case 2:
					app.getCalcConfig().GetVehicleData().SerializableCopy((CVehicle)obj, fileVersion);
					break;
				case 3:
					app.getCalcConfig().GetDumpData().SerializableCopy((CDump)obj, fileVersion);
					break;
				case 4:
					CCalcConfig cCalc = (CCalcConfig)obj;
					app.getCalcConfig().SetVehicleDumpLoadType(cCalc.GetVehicleDumpLoadType());
					app.getCalcConfig().SetSekisaiGauge(cCalc.GetSekisaiGauge());
					// Fields are copied according to the format number: format 2 or later also
					// restores ShowKeikyuu, and kijun type and rate-split mode are restored only
					// from format 3 or later and only when loading tab 0, so other tabs never
					// change those application-wide settings.
					if(fileVersion >= 2){
						app.getCalcConfig().SetShowKeikyuu(cCalc.GetShowKeikyuu());
						// 第一材データ読込時のみ有効.
						if((fileVersion >= 3) && (tabIndex == 0)){
			            	app.getCalcConfig().SetKijunType(cCalc.GetKijunType());
			            	app.getCalcConfig().SetRateSplitMode(cCalc.GetRateSplitMode());
						}
					}
					break;
				case 5:
		            // 第1片の手動データ.
		            CCoordMakeManual cMManual_1_1 = (CCoordMakeManual)obj;
		            // holders[0] and holders[1] are the first and second piece, so the tab's
		            // holder array must have at least two entries.
		            holders[0].getCoordMakeManual().Copy(cMManual_1_1, fileVersion);
					break;
				case 6:
		            // 第2片の手動データ.
		            CCoordMakeManual cMManual_1_2 = (CCoordMakeManual)obj;
		            holders[1].getCoordMakeManual().Copy(cMManual_1_2, fileVersion);
					break;
				case 7:
		            // 第1片の自動データ.
					CCoordMakeAuto cMauto_1_1 = (CCoordMakeAuto)obj;
					holders[0].getCoordMakeAuto().SerializableCopy(cMauto_1_1, fileVersion);
		            break;
				case 8:
		            // 第2片の自動データ.
					CCoordMakeAuto cMauto_1_2 = (CCoordMakeAuto)obj;
					holders[1].getCoordMakeAuto().SerializableCopy(cMauto_1_2, fileVersion);
					break;
				case 9:
		            // 材のデータ.
					app.getDataStore().getCoordManage(tabIndex).SerializableCopy((CCoordinateManage)obj);
					break;
				case 10:
		            // 作図方法のデータ.
					if(includMakeTypeData){
						// When includMakeTypeData is false the object is still read and step still
						// advances, which keeps the stream aligned.
						app.getDataStore().setMakeType((CoordSetManager.MakeType)obj);
					}
					break;
				// A twelfth object means the file does not match this layout; returning here skips
				// the circle update below, though finally still closes the streams.
				default:
					// 終端の後にもデータがある場合は失敗とする.
					return false;
				}
				step++;
			}
		}
		catch(Exception e)
		{
			// A normal end is an EOFException whose string form is exactly the class name, that
			// is, one with no message. Ending early also counts as success, so a file holding only
			// the first five objects returns true and leaves the rest untouched. Any other
			// exception, such as a missing file or a wrong cast, logs the step and fails.
			if (e.toString().equals("java.io.EOFException"))
			{
				// 終端到達.
			}
			else
			{
				// エラーが発生.
				AppGlobals.logMessage(e.toString() + "回数:" + step);
				success = false;
			}
		}
        finally
        {
        	// オブジェクトのクローズ.
			try
			{
	        	if(null != objIn)
	        	{
					objIn.close();
	        	}
	        	if(null != inStrm)
	        	{
					inStrm.close();
	        	}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
        }

		if (success)
		{
			// Circle data for the tab is recomputed only after a successful load, from the values
			// just restored.
			app.getDataStore().updateCircleKeikyuuByIndex(tabIndex, -1, false);
		}
		return success;
	}

	/**
	 * アプリケーションの状態をファイルから読み込みます.
	 *
	 * @return ファイル終端まで読み込んだ場合true
	 */
	public boolean loadAppState()
	{
		boolean nofile = false;
        // 状態保持.
        final String fileNameDefault = SousekiApplication.CONFIG_FILE_PATH;
        FileInputStream inStrm = null;
        ObjectInputStream objIn = null;
        int step = 0;
		try
		{
			// ストリーム準備.
			inStrm = new FileInputStream(fileNameDefault);
            objIn = new ObjectInputStream(inStrm);
			while(true)
			{
				Object obj = objIn.readObject();
				switch(step)
				{
				case 0:
					// 保存形式の番号.
					SousekiApplication.selectedWoodIndex = (Integer)obj;
					break;
				case 1:
					// 第1材データ.
					app.getCalcConfig().InitConfDeSerializableCopy((CWoodMaster)obj, 3);
					break;
				case 2:
					app.getCalcConfig().GetVehicleData().SerializableCopy((CVehicle)obj, 3);
					break;
				case 3:
					app.getCalcConfig().GetDumpData().SerializableCopy((CDump)obj, 3);
					break;
				case 4:
					CCalcConfig cCalc = (CCalcConfig)obj;
					app.getCalcConfig().SetVehicleDumpLoadType(cCalc.GetVehicleDumpLoadType());
					app.getCalcConfig().SetSekisaiGauge(cCalc.GetSekisaiGauge());
					// selectedWoodIndex holds the format number read at step 0, so kijun type is
					// restored only from files of format 3 or later.
					if(SousekiApplication.selectedWoodIndex >= 3){
						app.getCalcConfig().SetKijunType(cCalc.GetKijunType());
					}
					break;
				case 5:
					app.getDataStore().getCoordManage(0).GetCoordMakeManage()[0].getCoordMakeAuto().GetOpenCVParameter().Copy((COpenCVParameter)obj, false);
					break;
				default:
					// 終端の後にもデータがある場合.
					return false;
				}
				step++;
			}
		}
		catch(Exception e)
		{
			// True is returned only when reading stops at end of stream; a missing file, a bad
			// cast or an extra seventh object all give false, and none of these is logged.
			if (e.toString().equals("java.io.EOFException"))
			{
				nofile = true;
			}
		}
        finally
        {
        	// オブジェクトのクローズ.
			try
			{
	        	if(null != objIn)
	        	{
					objIn.close();
	        	}
	        	if(null != inStrm)
	        	{
					inStrm.close();
	        	}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
        }
        return nofile;
	}

	/**
	 * 作図データをファイルに保存します.
	 */
	public void saveWoodState(int tabIndex)
	{
		CoordMakerHolder[] holders = app.getDataStore().getCoordManage(tabIndex).GetCoordMakeManage();

        // 状態保持.
        final String fileNameDefault = SousekiApplication.PIC_DATA_PATH + "/" + FileUtil.getPathPart(((CWoodMaster)app.getCalcConfig().GetWoodMaster().get(tabIndex)).GetFilePath(), 1);

        FileOutputStream outStrm = null;
        ObjectOutputStream objOut = null;
		try
		{
			// オブジェクト化と保存.
			outStrm = new FileOutputStream(fileNameDefault);
            objOut = new ObjectOutputStream(outStrm);

            // Eleven objects are written in the order loadWoodState's steps 0 to 10 expect, with
            // the make type last, so adding or reordering an entry needs the same change in the
            // loader.
            objOut.writeObject(app.maxSlots());					// 保存形式の番号.
           	objOut.writeObject(app.getCalcConfig().GetWoodMaster().get(tabIndex));	// 材データ.
           	objOut.writeObject(app.getCalcConfig().GetVehicleData());	// 車データ.
           	objOut.writeObject(app.getCalcConfig().GetDumpData());				// ダンプデータ.
           	objOut.writeObject(app.getCalcConfig());							// 計算設定.
            objOut.writeObject(holders[0].getCoordMakeManual());	// 第1片の手動データ.
            objOut.writeObject(holders[1].getCoordMakeManual());	// 第2片の手動データ.
            objOut.writeObject(holders[0].getCoordMakeAuto());	// 第1片の自動データ.
            objOut.writeObject(holders[1].getCoordMakeAuto());	// 第2片の自動データ.
           	objOut.writeObject(app.getDataStore().getCoordManage(tabIndex)); // 材のデータ.
           	objOut.writeObject(app.getDataStore().getMakeType());
		}
		catch(Exception e)
		{
			AppGlobals.logMessage(e.toString());
			// 書込み途中のファイルは読込で成功扱いとならないよう削除する.
			new File(fileNameDefault).delete();
		}
        finally
        {
        	// オブジェクトのクローズ.
			try
			{
	        	if(null != objOut)
	        	{
					objOut.close();
	        	}
	        	if(null != outStrm)
	        	{
	        		outStrm.close();
	        	}
			}
			catch (IOException e)
			{
				e.printStackTrace();
			}
        }
	}

}
