/*
 * Reads and writes raw byte files and encrypts or decrypts them with AES/CBC/PKCS5Padding, using
 * the key and IV strings in the fields encoded as Shift_JIS bytes. The static helpers handle
 * whole-file reads and writes. Each instance method builds a fresh cipher, passes the file bytes
 * through doFinal, and writes the result with overwriteBytes or its own streams. Written output
 * files are passed to the media scanner through scanFile, using the constructor's Context. Errors
 * are swallowed and reported as null or false.
 */
package zallavan.kensyuu.geodesy;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.widget.Toast;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class FileCrypto {

	//Simple crypto
	public String aesKey = "PLACEHOLDER_AES_KEY_0123456789AB";
	/**
	 * AES accepts only 16, 24 or 32 key bytes and CBC needs a 16-byte IV. Changing either string
	 * must keep its encoded length valid, or every cipher init throws and the methods report
	 * failure.
	 */
	public String aesIv  = "PLACEHOLDER_IV00";

    Context context = null;

    public FileCrypto(Context context)
    {
        this.context = context;
    }

    /**
     * Asks the media scanner to index the path as a generic binary file; any failure is shown as a
     * short toast instead of being thrown.
     */
    public static void scanFile(final Context context, final String absolutPath)
    {
            try {
                File file = new File(absolutPath);
                file.exists();

                MediaScannerConnection.scanFile(context,
                        new String[]{absolutPath},
                        new String[]{"application/octet-stream"}, null);

            } catch (Throwable e) {
                Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
            }
    }

	public static boolean writeBytes(String fileName, byte[] bytes, int length)
	{
        return writeBytesFlagged(fileName, bytes, length, true);
	}

	/**
	 * append true adds to the end of an existing file, and false truncates it first. true is
	 * returned only after the write succeeds.
	 */
	public static boolean writeBytesFlagged(String fileName, byte[] bytes, int length, boolean append)
	{
        FileOutputStream fs = null;
		boolean success = false;
		try {
			fs = new FileOutputStream(fileName, append);
		    fs.write(bytes, 0, length);
		    success = true;
        	fs.close();
            fs = null;
            return success;
        }
		catch (FileNotFoundException e) {
            e.printStackTrace();
            return success;
        }
		catch (IOException e) {
            e.printStackTrace();
            return success;
        } finally {
            if (fs != null) {
                try {
                    fs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
	}

	public static boolean overwriteBytes(String fileName, byte[] bytes)
	{
        return writeBytesFlagged(fileName, bytes, bytes.length, false);
	}

	public static byte[] readAllBytes(String fileName)
	{
		return readBytes(fileName, -1);
	}

	/**
	 * maxLength -1 reads the whole file. A smaller limit caps the array, so a 10-byte file with
	 * maxLength 4 yields 4 bytes, while a limit above the file size yields the whole file. A
	 * missing file or any exception gives null.
	 */
	public static byte[] readBytes(String fileName, int maxLength)
	{
		FileInputStream fis = null;
		byte[] bytes = null;

	    try {
		    File file = new File(fileName);
		    if ( file.exists() == false ) {
		        return null;
		        }
		    long fileSizeLong = file.length();
		    int fileSize = 0;
		    if(maxLength != -1 && maxLength < (int)fileSizeLong) {
		        fileSize = maxLength;
		        fileSizeLong = maxLength;
		        bytes = new byte[(int)maxLength];
		    }
		    else {
		        fileSize = (int)fileSizeLong;
		        bytes = new byte[(int)fileSize];
		    }

    		fis = new FileInputStream(fileName); 
    		fis.read(bytes, 0, (int)fileSize);
            fis.close();
            fis = null;
            return bytes;
		}
		catch(java.io.FileNotFoundException e) {
            e.printStackTrace();
		}
		catch(IOException e) 
	    {
	        e.printStackTrace();
	    } 
		catch(Throwable e)
		{
		    // その他の例外もnullを返す
		}
		finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
		}
		return null;
	}

	/**
	 * Decrypts numbered chunk files (srcFileName0, srcFileName1 and so on) from the app files
	 * directory, stopping when one cannot be opened or decrypted. doFinal resets the cipher to its
	 * initialized state, so every chunk is a separate ciphertext that starts again from the same
	 * IV. Plaintext goes both to destFileName plus the index and, concatenated, to destFileName,
	 * which is used as given rather than under the files directory.
	 */
	public void decryptChunkedFiles(String srcFileName, String destFileName)
	{
		try {
		    DataOutputStream dos = new DataOutputStream(
		   		       new BufferedOutputStream(
		   		       new FileOutputStream(destFileName)));
		    //デコードする

		    byte[] byteKey = aesKey.getBytes("SJIS");
		    byte[] byteIv = aesIv.getBytes("SJIS");
		    SecretKeySpec keySpec = new SecretKeySpec(byteKey, "AES");
		    IvParameterSpec ivSpec = new IvParameterSpec(byteIv);
		    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);
		    String path = context.getFilesDir().getPath();
		    int l = 0;

		    try {
		    	// The loop has no exit test. The exception thrown for the first missing or
		    	// undecryptable chunk ends it, after which dos is still closed and scanned.
		    	for(;;){

		    		String destFileName2 = destFileName + l;
			    	String srcFileName2 = path + "/" + srcFileName + l;
		    		FileInputStream fi = new FileInputStream(srcFileName2);
		    		try {

		    		int fileSize = fi.available();
					byte[] bytes  = new byte[fileSize];
		    		fi.read(bytes, 0, fileSize);
		    		byte[] decData = cipher.doFinal(bytes);

		    		DataOutputStream dos2 = new DataOutputStream(
		  		       		       		  new BufferedOutputStream(
		  		       		       		  new FileOutputStream(destFileName2)));
		    		
		    		try {
		    			dos.write(decData, 0, decData.length);
		    			dos2.write(decData, 0, decData.length);
		    		} finally {
		    			dos2.close();
		    		}
		    		} finally {
		    			fi.close();
		    		}
	                l++;
		    	}
		    }
	        catch(Throwable g)
	        {
	        }

		    dos.close();
	        scanFile(context, destFileName);

		} catch(Throwable e) {
		    e.toString();
		}
	}

	/**
	 * Returns the decrypted content of the whole file, or null if the file cannot be read or
	 * decrypted.
	 */
	public byte[] decryptFile(String srcFileName)
	{
        try {
		    byte[] decData = null;

		    //デコードする

		    byte[] byteKey = aesKey.getBytes("SJIS");
		    byte[] byteIv = aesIv.getBytes("SJIS");
		    SecretKeySpec keySpec = new SecretKeySpec(byteKey, "AES");
		    IvParameterSpec ivSpec = new IvParameterSpec(byteIv);
		    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

	    	FileInputStream fi = new FileInputStream(srcFileName);

	    	int fileSize = fi.available();
			byte[] bytes  = new byte[fileSize];
	    	try {
	    		fi.read(bytes, 0, fileSize);
	    	} finally {
	    		fi.close();
	    	}
	    	decData = cipher.doFinal(bytes);

	        return decData;
	    }
        catch(Throwable g)
        {
	    	g.toString();
		    return null;
        }
	}


    // 暗号化して書き込み
    public byte[] encryptBytes(String dstFileName, byte[] srcData)
    {
        // Encrypts srcData and, when dstFileName is non-null and non-empty, overwrites that file
        // with the result; a null or empty name only encrypts in memory. Returns the ciphertext,
        // or null if encryption or the write fails.
        try {

            byte[] encData = null;

            //エンコードする

            byte[] byteKey = aesKey.getBytes("SJIS");
            byte[] byteIv = aesIv.getBytes("SJIS");
            SecretKeySpec keySpec = new SecretKeySpec(byteKey, "AES");
            IvParameterSpec ivSpec = new IvParameterSpec(byteIv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);
            encData = cipher.doFinal(srcData);

            if (dstFileName != null && !dstFileName.equals("")) {
                if (!overwriteBytes(dstFileName, encData)) {
                    return null;
                }
            }
            return encData;
        } catch (Throwable e) {
        }
        return null;
    }

	// 復号したファイルを r_ 付きの名前で書き出す
	public String decryptToRenamedFile(String srcFileName)
	{
		// Writes the decrypted file beside the source with "r_" inserted after the last slash, so
		// "/sd/a.bin" becomes "/sd/r_a.bin". A name with no slash, where lastIndexOf gives -1,
		// becomes "r_a.bin". Returns the new path, or null when reading, decryption or the write
		// fails.
		String destFileName = null;
    	
		try {

			// readAllBytes returns null for a missing file; doFinal then throws and the catch
			// returns null.
			byte[] encData = readAllBytes(srcFileName);
		    byte[] decData = null;

		    //デコードする

		    byte[] byteKey = aesKey.getBytes("SJIS");
		    byte[] byteIv = aesIv.getBytes("SJIS");
		    SecretKeySpec keySpec = new SecretKeySpec(byteKey, "AES");
		    IvParameterSpec ivSpec = new IvParameterSpec(byteIv);
		    Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		    cipher.init(Cipher.DECRYPT_MODE, keySpec, ivSpec);

	    	decData = cipher.doFinal(encData);

	    	int i = srcFileName.lastIndexOf("/");
			StringBuilder sb = new StringBuilder(srcFileName);
			sb.insert(i + 1, "r_");
			destFileName = new String(sb);
			if (!overwriteBytes(destFileName, decData)) {
				return null;
			}
			scanFile(context, destFileName);
    	    return destFileName;
		}
		catch(Throwable g)
		{
		    g.printStackTrace();
		}
	    return destFileName;
	}
}
