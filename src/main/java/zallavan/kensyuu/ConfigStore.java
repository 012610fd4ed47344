/*
 * Keeps application settings as string pairs in a HashMap and persists the whole map with Java
 * object serialization. load resolves the file either as a plain path (no Context) or through the
 * Context's private file storage. If the file is absent, load first writes the empty map so the
 * following read has a stream to deserialize. Typed getters read the stored string and fall back
 * to 0, false or "" when it is missing or unparsable. The remaining accessors are aliases that
 * forward to getString or put.
 */
package zallavan.kensyuu;

import android.content.Context;

import zallavan.kensyuu.geodesy.CommonUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class ConfigStore {
    public static final String CONFIG_FILE_NAME 		= "kensyuuconfig.pcr";
    public static final String CONFIG_FILE_NAME_ZH 	= "検収config.pcs";
    public static String basePath = "";

    public Context context = null;
    /**
     * Single source of every setting: all getters read this map and save writes it whole, so
     * values exist only as strings until a getter parses them.
     */
    HashMap<String, String> data = null;

    /**
     * If the file cannot be read, load returns a store built here, so callers get an empty map
     * with capacity 4096 rather than null.
     */
    public ConfigStore(){
        data = new HashMap<String, String>(4096);
    }

    public ConfigStore(int iniSize){
        data = new HashMap<String, String>(iniSize);
    }

    public static ConfigStore load(String fileName, Context context){
        ConfigStore config = new ConfigStore();

        try {
            // The existence check builds FilePaths.getFilesDir() + fileName, while the read below
            // uses openFileInput; both must name the same file for the bootstrap save to help.
            String path = FilePaths.getFilesDir();

            File   file;
            if ( context == null){
                file = new File( fileName  );
            }else{
                file = new File( path + fileName  );
            }

            if (! file.exists()){
                config.save(fileName, context);
            }
        }
        catch (Throwable e){
        }

        // Any read failure leaves config.data as the empty map from the constructor, so load never
        // returns null and never throws an IOException.
        try {
            FileInputStream fis 	= null;
            if ( context == null){
                fis = new FileInputStream( fileName );
            }else{
                fis = context.openFileInput( fileName );
            }
            try {
                ObjectInputStream in 	= new ObjectInputStream(fis);
                // Unchecked cast: the stream must hold the HashMap<String, String> that save
                // wrote, otherwise a ClassCastException escapes load.
                config.data				= (HashMap<String, String>) in.readObject();
                in.close();
            } finally {
                fis.close();
            }
            
        }catch (FileNotFoundException e) {
            e.printStackTrace();
        }catch (IOException e) {
        }catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return config;
    }

    /**
     * A missing key parses the default "0" to 0.0, and an unparsable value such as "abc" also
     * yields 0, so callers cannot tell a stored zero from bad data.
     */
    public double getDouble(String name){
        String val = getString(name, "0");
    	v:{
        	try{
        		return Double.parseDouble(val);
            }catch (Throwable e) {
            	break v;
            }
    	}
    	return 0;
    }

    /**
     * Examples: null or "" give false; "2" and "-1" give true, "0" gives false; "TRUE" gives true;
     * "yes" gives false.
     */
    public static boolean parseBool(String val){
        if ( val == null)
        {
            return false;
        }else if (val.compareTo("" ) == 0)
        {
            return false;
        }

        if ( CommonUtil.isInt(val)){
            return (Integer.parseInt(val) != 0);
        }

        if (val.compareToIgnoreCase( "true" ) == 0 ){
            return true;
        }
        return false;
    }

    public static final String KEY_GPS_INFO		    = "gpsinfo";

    /**
     * 20 and 10 select their own key and default field order, and any other count shares the third
     * pair. A value stored under the key replaces the comma-separated default.
     */
    public String getVoicePreset(int dispColNum){
        String  colName;
        String  preset;

        if ( dispColNum == 20 ){
            colName   = "voice_junjo_noraml";
            preset    = "樹種,材長,番号,径級,品等,備考,次へ";
        }
        else if ( dispColNum == 10 ){
            colName   = "voice_junjo_sinrin2014";
            preset    = "番号,樹種,胸高直径,樹高,品等,備考,次へ";
        }
        else{
            colName   = "voice_junjo_hanyo2014";
            preset    = "直径,材長,備考,備考２,次へ";
        }

        String val  = getString( colName, preset);
        return val;
    }

    /**
     * Returns the value previously mapped to key, or null when there was none or the put threw.
     */
    public String put(String key, String val) {
        String oldval = null;
        try{
            oldval = data.put( key, val );
        }catch (Throwable e) {
            oldval = null;
        }
        return oldval;
    }

    public void putBool(String key, boolean state) {
        put( key, state ? "true" : "false" );
    }

    /**
     * "3.5" fails Integer.parseInt and returns 0, the same as a missing key.
     */
    public int getInt(String name){
        String val = getString(name, "0");
        try{
            return Integer.parseInt(val);
        }catch (Throwable e) {
        }
        return 0;
    }

    /**
     * A key explicitly mapped to null is treated the same as a missing key and returns iniVal.
     */
    public String getString(String name, String iniVal) {
        String val = null;
        try{
            val = data.get(name);
            if ( val == null){
                return iniVal;
            }
            return val;
        }catch (Throwable e) {
        }
        return iniVal;
    }

    /**
     * Resolves the path the same way load checks existence; all failures are swallowed, so the
     * caller gets no signal either way.
     */
    public void delete(String fileName, Context context){
        try{
            try {
                String path = FilePaths.getFilesDir();

                File   file;
                if ( context == null){
                    file = new File( fileName  );
                }else{
                    file = new File( path + fileName  );
                }

                if ( file.exists()){
                    file.delete();
                }
            }
            catch (Throwable e){
            }
        }
        catch ( Throwable e ){
        }

    }

    public String getStringOrEmpty(String name) {
        return getString(name, "");
    }

    public void setString(String name, String value) {
        put(name, value);
    }

    /**
     * getString, getValue and getSetting all return "" for a missing key, unlike the two-argument
     * getString.
     */
    public String getString(String name) {
        return getStringOrEmpty(name);
    }

    public String getValue(String name) {
        return getStringOrEmpty(name);
    }

    public String getSetting(String name) {
        return getStringOrEmpty(name);
    }

    public int getIntValue(String name) {
        return getInt(name);
    }

    public void setValue(String name, String value) {
        setString(name, value);
    }

    public void putString(String name, String value) {
        setString(name, value);
    }

    public boolean save( String fileName, Context context){
    	try {
            // The old file is removed before openFileOutput or FileOutputStream recreates it, so a
            // failed write leaves no settings file behind.
            delete( fileName, context ) ;
            FileOutputStream fos = null;
            if ( context == null ) {
                fos	= new FileOutputStream( fileName );
            } else {
                fos	= context.openFileOutput( fileName, Context.MODE_PRIVATE);
            }

    		try {
    		    ObjectOutputStream out = new ObjectOutputStream(fos);
    		    out.writeObject(data);
    		    out.close();
    		} finally {
    		    fos.close();
    		}
    		// True only once the map has been written and both streams closed; an IOException
    		// yields false.
    		return true;
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
		}
    	return false;
    }

	/**
	 * A missing key parses "" and so reads as false.
	 */
	public boolean getBool(String name) {
		return parseBool( getString(name, ""));
	}
}
