/*
 * Holds the most recent NMEA text and its timestamp for one consumer to pick up, and checks
 * sentence checksums. onNmeaReceived and setText overwrite the stored text under the object lock.
 * takeText reads and clears it under the same lock, so a reader thread can store while a polling
 * thread takes. Only the latest text survives between two takes; earlier text is replaced, not
 * queued.
 */
package zallavan.kensyuu.gps;

import android.location.GpsStatus;

import zallavan.kensyuu.geodesy.CommonUtil;

public class NmeaBuffer implements GpsStatus.NmeaListener {
	//
	protected StringBuilder buffer = new StringBuilder();
    /*****************************************************************************************************
	 * 配列byteの排他的論理和を返す
	 ****************************************************************************************************/
	protected static byte checksum(final byte[] data) {
		final int size = data.length;
		// Running XOR of every byte; an empty array gives 0. The 0xFF masks keep each byte value
		// as it is.
		byte sum = 0;
		for (int i = 0; i < size; i++) {
            byte data1U = (byte)(data[i] & 0xFF);
            byte sum1U = (byte)(sum & 0xFF);
            byte xorRet = (byte)((sum1U ^ data1U) & 0xFF);
			sum = xorRet;
		}
		return sum;
	}
    /********************************************************************************************************
	 * センテンスのチェックサムが一致するか調べる
	 ******************************************************************************************************/
	public static boolean isValidSentence(String mnmeaToValidate
	) {
		//
        final byte[] bytesFromReceived = CommonUtil.encodeMs932(mnmeaToValidate);
        // The checksum covers the bytes after the first one and before the first '*'. For "$AB*03"
        // that is 'A' (0x41) and 'B' (0x42), whose XOR is 0x03.
        byte[] dataSectionForCheckSum = null;//部分配列を作る
		int i;
        final int inputLength = bytesFromReceived.length;
		for (i = 0; i < inputLength; i++) {
			if (bytesFromReceived[i] == '*') {
				// A '*' at the very start, or one with fewer than two bytes after it, cannot carry
				// a checksum, so the sentence is rejected.
				if (i == 0 || i + 2 >= inputLength) {
					return false;
				}
				dataSectionForCheckSum = new byte[i - 1];
				System.arraycopy(bytesFromReceived, 1, dataSectionForCheckSum,
						0, i - 1);
				break;
			}
		}
		// No '*' was found anywhere in the sentence.
		if(dataSectionForCheckSum == null){
			return false;
		}
		// The two characters after the first '*' in the string are the received checksum. They
		// must equal exactly the hex text CommonUtil.toHex makes from the computed XOR, with no
		// case folding.
		final int checkindex = mnmeaToValidate.indexOf("*");
		final String xor1 = mnmeaToValidate.substring(checkindex+1, checkindex+3);
		final byte estimate = checksum(dataSectionForCheckSum);
		String xor2 = CommonUtil.toHex(estimate);
		String castStringHexFormatted = String.format("%X", estimate);
		if (xor1.compareTo(xor2) == 0)
			return true;
		else{
			return false;
		}
	}
	public String takeText(int timeCategory) {
        String ret="";
		synchronized (this) {
            // Text is handed out and cleared only for category 145. Any other value returns an
            // empty string and leaves the stored text in place.
            if(timeCategory == 145){
                ret = buffer.toString();
                buffer.setLength(0);
            }
        }
        return new String(ret);
    }
	public void setText(String str) {
		synchronized (this) {
            buffer.setLength(0);
            buffer.append(str);
		}
	}
	@Override public void onNmeaReceived(long timestamp, String nmea) {

        // Stored as "<timestamp>#<sentence>", the form a poller splits on '#' to get the stamp
        // back.
        setText(String.valueOf(timestamp)+"#"+nmea);
    }
}
