/*
 * A string-to-string settings store backed by a HashMap. Its lookups fall back to defaults, and
 * its numeric getters return 0 for bad values. It is saved either as a plain Java-serialized map,
 * read by LoadMap, or through AESencrypt. SaveMapAES serializes the map to a temporary file and
 * encrypts that file to the target, and LoadMapAES decrypts to a temporary file and deserializes
 * it. Both loaders deserialize through openMapStream, which accepts only HashMap and String class
 * descriptors.
 */
package be.solvifen.time;

import android.content.Context;

import be.solvifen.time.support.SYSTEMTIME;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashMap;

// ****************************************************************
//キーとバリューのペアによる設定用ＤＢクラス
// ****************************************************************
public class JMapStringToString
{
    public static String DEF_MainPropertyName2 = "";

    public static final String DEF_PropertyName = "kensyuuconfig.pcr";

	/**
	 * The backing map; LoadMap and LoadMapAES replace it wholesale with the map they read.
	 */
	HashMap<String, String> m_neko = null;

	public static final String DEF_GpsTime_KigenKanriname = "gpsinfo";

    public JMapStringToString()
	{
		// The default initial capacity is 4096 entries.
		m_neko = new HashMap<String, String>(4096);
	}

    public JMapStringToString(int cappa)
	{
		m_neko = new HashMap<String, String>(cappa);
	}

	/**
	 * Any class descriptor in the stream other than HashMap or String raises
	 * InvalidClassException, which the loaders catch as an IOException.
	 */
	private static ObjectInputStream openMapStream(InputStream in) throws IOException
	{
		return new ObjectInputStream(in)
		{
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				String n_name = desc.getName();
				if (!n_name.equals(HashMap.class.getName()) && !n_name.equals(String.class.getName()))
				{
					throw new InvalidClassException(n_name, "unexpected class");
				}
				return super.resolveClass(desc);
			}
		};
	}



	/**
	 * With a null context the path is used as given; otherwise it names a file in the app's
	 * private files directory. Any failure leaves the empty map from the constructor, so the
	 * returned object is never null.
	 */
	static public JMapStringToString LoadMap(String i_filepath, Context i_context)//i_contextはnullでいい
	{
		JMapStringToString nn_new = new JMapStringToString();
		try
		{
			String pp_localFilebasePath = null;
			File pp_inputfile_Native = null;
			if (i_context == null)
			{
				pp_inputfile_Native = (new File( i_filepath));
			} else
			{
				pp_localFilebasePath = i_context.getFilesDir().toString() + "/";
				pp_inputfile_Native  = (new File(pp_localFilebasePath + i_filepath));
			}
			boolean mm_tt = pp_inputfile_Native.exists();
		}catch (Throwable e) {}

		FileInputStream in = null;
		try {
			// openFileInput resolves the name inside the app's files directory, matching the path
			// computed above.
			if (i_context == null) in = new FileInputStream(i_filepath);
			else in = i_context.openFileInput(i_filepath);
			ObjectInputStream obin = openMapStream(in);
			nn_new.m_neko = (HashMap<String, String>)obin.readObject();
			obin.close();
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		catch (ClassNotFoundException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (in != null) try { in.close(); } catch (IOException e) {}
		}
		return(nn_new);
	}

	/**
	 * Unlike LoadMap, this returns null on any decrypt or read failure, so callers must check for
	 * null.
	 */
	static public JMapStringToString LoadMapAES(String i_filepath_native2, Context i_context)//i_contextはnullでいい
	{
        String i_filepath = i_filepath_native2;
        // A context is used only to build an absolute path; it is then cleared so the code below
        // takes the plain-path branches.
        if (i_context != null) {
            i_filepath = i_context.getFilesDir().toString() + "/" + i_filepath_native2;
            i_context = null;
        }


		JMapStringToString nn_new = new JMapStringToString();
        try
        {
			String pp_localFilebasePath = null;
			File pp_inputfile_Native = null;
			if (i_context == null)
			{
				pp_inputfile_Native = (new File(i_filepath));
			} else
			{
				pp_localFilebasePath = i_context.getFilesDir().toString() + "/";
				pp_inputfile_Native  = (new File(pp_localFilebasePath + i_filepath));
			}
			boolean mm_tt = pp_inputfile_Native.exists();

            // A missing file is first written as an encrypted empty map, so when that save
            // succeeds a first run decrypts it and returns an empty map.
            if (mm_tt == false)
            {
                nn_new.SaveMapAES(i_filepath,i_context); //中味がないデフォルト値を保存する
            }
        }catch (Throwable e) {}

        FileInputStream in = null;
        String mm_dest = null;
        try
        {
            AESencrypt a_AESencrypt = new AESencrypt();
            // The plaintext goes to a temporary file named with the current local time. It is
            // deleted once reading ends, whether or not the read succeeded.
            mm_dest = jbasesubset.CheckSDCard() + "decode_" + SYSTEMTIME.GetLocalTimeF() + ".bin";
            // decrypt returns the string "error" on failure, which makes this method return null.
            String  mm_retstr = a_AESencrypt.decrypt(i_filepath, mm_dest);
            if (mm_retstr.compareTo("error") != 0)
            {
                in = new FileInputStream(mm_dest);

                ObjectInputStream obin = openMapStream(in);
                nn_new.m_neko = (HashMap<String, String>) obin.readObject();
                obin.close();
                (new File(mm_dest)).delete();
                return(nn_new);
            } else return null;
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();
            return null;
        }
        catch (IOException e)
        {
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
        }
        catch (Throwable e)
        {
            return null;
        }
        finally
        {
            if (in != null) try { in.close(); } catch (IOException e) {}
            if (mm_dest != null) (new File(mm_dest)).delete();
        }
        return null;
	}

	/**
	 * Deletes the file if it exists, using the same context rule as LoadMap; errors are ignored.
	 */
	public void DeleteMap(String i_filepath, Context i_context)
	{
        try
        {
			File pp_inputfile_Native = null;
			if (i_context == null)
			{
				pp_inputfile_Native  = (new File(i_filepath));
			} else
			{
				String pp_localFilebasePath = i_context.getFilesDir().toString() + "/";
				pp_inputfile_Native = (new File(pp_localFilebasePath + i_filepath));
			}
            boolean mm_tt = pp_inputfile_Native.exists();
            if (mm_tt)
            {
                pp_inputfile_Native.delete();
            }
        }catch (Throwable e) {}

	}

    /**
     * A missing key reads as "0" and an unparsable value gives 0, so a stored 0 and an absent key
     * look the same.
     */
    public double GetPropDouble(String i_keyname)
    {
        String native2ret = this.get(i_keyname, "0");
        try
        {
            return (Double.parseDouble(native2ret));
        } catch (Throwable e)
        {
            return (0);
        }
    }

    /**
     * The same rule applies here: a value such as "1.5" fails Integer.parseInt and returns 0.
     */
    public int GetPropInt(String i_keyname)
    {
        String native2ret = this.get(i_keyname, "0");
        try
        {
            return (Integer.parseInt(native2ret));
        } catch (Throwable e)
        {
            return (0);
        }
    }

    /**
     * A missing key gives an empty string.
     */
    public String GetPropString(String i_keyname)
    {
        return (this.get(i_keyname, ""));
    }

    public void SetPropVal(String i_keyname, String i_valbuf)
    {
        this.put(i_keyname, i_valbuf);
    }

	/**
	 * Returns an empty string for any index.
	 */
	public String GetVoiceJunjoDef(int i_differindex)
	{
		return "";
	}
	//
	public boolean SaveMapAES(String i_filepath_native2, Context i_context)//i_contextはnullでいい
	{
		// Returns true only when the map was serialized and the encryption did not report "error".
		// The existing target is deleted before the new one is written.
		String i_filepath = i_filepath_native2;
		if (i_context != null)
		{
			i_filepath = i_context.getFilesDir().toString() + "/" + i_filepath_native2;
			i_context = null;
		}

		try
		{
			this.DeleteMap(i_filepath, i_context);

			String pp_Path = jbasesubset.CheckSDCard() + "encodesrc_" + SYSTEMTIME.GetLocalTimeF() + ".bin";
			FileOutputStream out = null;
			// i_context has been cleared above, so the stream is opened on every call.
			if (i_context == null) out = new FileOutputStream(pp_Path);

			ObjectOutputStream obout = new ObjectOutputStream(out);
			obout.writeObject(m_neko);
			obout.close();

			AESencrypt a_AESencrypt = new AESencrypt();
			// encryptF reads the serialized temporary file and writes the encrypted result to the
			// target path. The temporary file is deleted right after, and a returned "error" makes
			// this method return false.
			String mm_new = a_AESencrypt.encryptF(pp_Path, i_filepath);
			(new File(pp_Path)).delete();

			if (mm_new.compareTo("error") == 0) return(false);   //暗号化エラーの場合
		}
		catch (FileNotFoundException e)
		{
			e.printStackTrace();
			return(false);
		}
		catch (IOException   e) {return(false);}
		return(true);
	}

	/**
	 * Returns defo when the key is absent or mapped to null, and also if the lookup throws.
	 */
	public String get(String name, String defo)
	{
		try
		{
			String n_ret_string = m_neko.get(name);
			if (n_ret_string == null) return(defo);
			return(n_ret_string);
		} catch (Throwable e) {}
		return defo;
	}

	/**
	 * Returns the value previously stored under the key, or null if there was none.
	 */
	public String put(String iname,String ival)
	{
		try
		{
			return (m_neko.put(iname, ival));
		} catch (Throwable e) {}
		return null;
	}




}
