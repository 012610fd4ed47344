/*
 * Wraps a String-to-String HashMap as a property store whose typed getters fall back to defaults
 * on missing or unparsable values, and persists the whole map to a file by Java serialization.
 * LoadMap first creates an absent file holding one "serverselect" entry of "0", then replaces the
 * map with the object read back. SaveMap deletes the old file before writing and then passes
 * m_context and the file name to jbase.MediaScan2.
 */
package be.solvifen.mailsousin.base;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class JMapStringToString {

	public static final String DEF_MainPropertyName = "kensyuuconfig.pcr";

	public Context m_context = null;

	public JMapStringToString() {
		// Initial capacity of 300000.
		m_neko = new HashMap< String ,String >( 1000 * 300 );
	}

	public JMapStringToString(int capacity) {
		m_neko = new HashMap< String ,String >( capacity );
	}

	/**
	 * Linear search over all pairs: first an exact match on pValue, then a second pass with pValue
	 * trimmed, while stored values are never trimmed. When several keys share the value, the first
	 * in the order returned by jbase.HashMapToStringsOfAll wins. A null pValue throws inside the
	 * try, so the result is null.
	 */
	public String GetKeyFromValue( String pValue ) {
		try {
			ArrayList< jbase.HshmapResult > pItem = jbase.HashMapToStringsOfAll(m_neko);
			int t = pItem.size();
			for(int loop = 0 ; loop < t ; loop++) {
				if(pItem.get(loop).m_value.compareTo(pValue) == 0) return pItem.get(loop).m_key;
			}
			pValue = pValue.trim();
			for(int loop = 0 ; loop < t ; loop++) {
				if(pItem.get(loop).m_value.compareTo(pValue) == 0) return pItem.get(loop).m_key;
			}
		} catch (Throwable e) {}
		return null;
	}

	public void SetPropVal(String pKey, String pValue) {
		put(pKey, pValue);
	}
	/**
	 * Adopts pInstance itself as the backing map, not a copy. The unchecked cast only fails for
	 * objects that are not a HashMap, so entries of the wrong type surface later, when get catches
	 * the failed cast and returns its default.
	 */
	public boolean SetChangeUpdate(Object pInstance) {
		try {
			@SuppressWarnings("unchecked")
			HashMap <String ,String > m_neko2 = (HashMap<String,String>)pInstance;
			m_neko = m_neko2;
		} catch (Throwable e) {
			return false;
		}
		return true;
	}

	/**
	 * Returns the previous value for the key, or null if there was none or if the put throws.
	 */
	public String put(String pKey, String pValue) {
		try {
			return m_neko.put(pKey, pValue);
		} catch (Throwable e) {
			return	null;
		}
	}
	public boolean GetPropBoolean(String pKey)  		{
		String	s = get(pKey, "");
		return GetPropBooleanStc(s);
	}
	/**
	 * Text that jbase.IntCheck accepts is parsed as an int and is true when non-zero, so "2" and
	 * "-1" are true. Other text is true only for "true" in any case, so "yes" is false.
	 */
	public static boolean GetPropBooleanStc(String s)	{
		if( s == null ) return false;
		if( s.compareTo("") == 0 ) return false;
		if( jbase.IntCheck(s) ) {
			if( Integer.parseInt(s) != 0) return true;
			return false;
		} else {
			if(s.compareToIgnoreCase("true") == 0) return true;
			return false;
		}
	}
	public void SetPropBoolean(String pKey, boolean json) {
		put(pKey,json ? "true" : "false" );
	}
	/**
	 * A missing key reads as "0" and unparsable text returns 0, so a stored zero cannot be told
	 * apart from an error.
	 */
	public double GetPropDouble(String pKey) {
		String	s = get(pKey, "0");
		try {
			double n = Double.parseDouble(s);
			return n;
		} catch (Throwable e) {
			return	0;
		}
	}
	/**
	 * Same fallback as GetPropDouble; text outside the int range, such as "3000000000", also gives
	 * 0.
	 */
	public int GetPropInt(String pKey) {
		String	s = get(pKey, "0");
		try {
			int n = Integer.parseInt(s);
			return n;
		} catch (Throwable e) {
			return	0;
		}
	}
	public String GetPropString(String pKey) {
		return get(pKey,"");
	}

	/**
	 * Any throwable during lookup is swallowed and yields defValue.
	 */
	public String get(String pKey, String defValue) {
		try {
			String c = (String)m_neko.get(pKey);
			if(c == null) return defValue;
			return c;
		} catch (Throwable e) {}
		return defValue;
	}
	/**
	 * The map is cleared first, so a failed load leaves it empty. outerror is reset and, on
	 * failure, receives the exception text prefixed "LMP:". The file must hold one serialized
	 * HashMap, as SaveMap writes.
	 */
	@SuppressWarnings("unchecked")
	public boolean LoadMap(String filename, StringBuilder outerror) {
		if( outerror != null ) outerror.setLength(0);
		m_neko.clear();
		try {
			File ff = new File(filename);
			if(ff.exists() == false){
				// Seeds a missing file with one entry and writes it, so the read below has a file
				// to open.
				SetPropVal("serverselect", "0");
				SaveMap(filename);
			}
		} catch (Throwable e) {
			if( outerror != null ) outerror.append( "LMP:" + e.toString() );
			return false;
		}
		try (FileInputStream fis = new FileInputStream(filename)) {
			ObjectInputStream in = new ObjectInputStream(fis);
			m_neko = (HashMap<String,String>)in.readObject() ;
			in.close();
		} catch(FileNotFoundException e) {
			if( outerror != null ) outerror.append( "LMP:" + e.toString() );
			return false;
		} catch(IOException e) {
			if( outerror != null ) outerror.append( "LMP:" + e.toString() );
			return false;
		} catch(ClassNotFoundException e) {
			e.printStackTrace();
			if( outerror != null ) outerror.append( "LMP:" + e.toString() );
			return false;
		}
		return true;
	}
	/**
	 * Deleting first means a failed write leaves no file at all. Any IOException returns false.
	 */
	public boolean SaveMap(String filenames) {
		DeleteMap(filenames);
		try (FileOutputStream fos = new FileOutputStream(filenames)) {
			ObjectOutputStream out = new ObjectOutputStream(fos);
			out.writeObject(m_neko);
			out.close();
			jbase.MediaScan2(m_context,filenames);
			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {}
		return false;
	}
	public void DeleteMap(String filenames) {
		try {
			File ff = new File(filenames);
			if( ff.exists() == true ) ff.delete();
		} catch (Throwable e) {}
	}
	/**
	 * Returns the live map, so changes through it alter this store.
	 */
	public Object GetObject() {
		return m_neko;
	}
	public void Clear() {
		m_neko.clear();
	}
	public HashMap<String, String> GetHashMapStringString() {
		return m_neko;
	}
	HashMap<String, String> m_neko = null;
}
