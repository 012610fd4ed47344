/*
 * Encrypts or decrypts a whole file with AES in CBC mode with PKCS5 padding, keyed by the UTF-8
 * bytes of the two public fields, and writes the output to a second file. Each method returns the
 * output path, or "error" if any step throws.
 */
package be.solvifen.time;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESencrypt {

	/**
	 * For AES its UTF-8 length must be 16, 24 or 32 bytes, and the IV's must be 16; otherwise
	 * cipher.init throws and the method returns "error".
	 */
	public String ENCRYPT_KEY = "REPLACE_WITH_32_BYTE_AES_KEY_000";
	public String ENCRYPT_IV  = "REPLACE_WITH_IV_";
	
	
	public String decrypt(String tiProcessFile,
			String tiOutFile){
        try {
     	   byte[] m_encryptData = jbasesubset.LoadBinarydata(tiProcessFile);
     		
     	   byte[] raw = ENCRYPT_KEY.getBytes("UTF-8");
         byte[] iv  = ENCRYPT_IV .getBytes("UTF-8");
     	    
            SecretKeySpec skeySpec  = new SecretKeySpec(raw, "AES");
    		
     		
     		IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding" );
            cipher.init( Cipher.DECRYPT_MODE, skeySpec, ivParameterSpec);
            
    		
            
            byte[] m_descryptData = cipher.doFinal(m_encryptData);

            
            // With no output path given, the input path plus "K" is used.
            if(tiOutFile == null){
            	tiOutFile = tiProcessFile + "K";
            }
            jbasesubset.SaveBinarydata(tiOutFile, m_descryptData );
            
            return tiOutFile;
            
        } catch (Throwable e) {
            e.printStackTrace();
            return "error";
        }
	}		


    public String encryptF(String tiProcessFile,
							String tiOutFile){
		try {
			byte[] m_encryptData = jbasesubset.LoadBinarydata(tiProcessFile);

			byte[] raw = ENCRYPT_KEY.getBytes("UTF-8");
			byte[] iv  = ENCRYPT_IV .getBytes("UTF-8");

			SecretKeySpec skeySpec  = new SecretKeySpec(raw, "AES");


			IvParameterSpec ivParameterSpec = new IvParameterSpec(iv);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding" );
			cipher.init( Cipher.ENCRYPT_MODE, skeySpec, ivParameterSpec);



			byte[] m_descryptData = cipher.doFinal(m_encryptData);


			// The default output is the input path plus "aes"; unlike decrypt, this method prints
			// nothing when it fails.
			if(tiOutFile == null){
				tiOutFile = tiProcessFile + "aes";
			}
			jbasesubset.SaveBinarydata(tiOutFile, m_descryptData );

			return tiOutFile;

		} catch (Throwable e) {
			return "error";
		}
    }

	
	
}
