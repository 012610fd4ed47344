/*
 * Copies one bundled asset, opened by name through the context's AssetManager, into a file path in
 * 125 KiB chunks. Any exception makes it return false, and both streams are closed in every case.
 */
package zallavan.kensyuu.geodesy;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class AssetCopier {

	public static boolean copyAsset(Context context, String assetName, String filename)
	{
		InputStream in = null;
		FileOutputStream out = null;
		try {
			AssetManager assetManager = context.getAssets();
              // The output file is created before the asset is opened, so a missing asset returns
              // false and leaves an empty file at filename.
              out = new FileOutputStream(filename);
			File assetFile = new File(assetName);
			in = assetManager.open(assetName);
			byte[] buff = new byte[1024 * 125];
	        int read;
	        while ((read = in.read(buff)) > 0) {
	               out.write(buff, 0, read);
	        }
        } catch(Exception e) {
			return false;
		} finally {
	        if(in != null) {
	            try {
	            	in.close();
	            } catch(Throwable g) {
	            }
	        }
	        if(out != null) {
	           	try {
	           		out.close();
	           	} catch(Throwable g) {
	           	}
	        }
		}
		return true;
	}

}
