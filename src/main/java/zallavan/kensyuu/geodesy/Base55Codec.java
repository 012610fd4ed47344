/*
 * Converts non-negative long values to and from a base-55 text form, one character per digit, and
 * can add a single leading check character. The two maps built in the constructor mirror each
 * other: encodeMap turns a digit value written as decimal text into its character, and decodeMap
 * turns the character back. encodeWithChecksum and decodeWithChecksum add a digit-sum check on top
 * of encodeValue and decodeValue. The check value is at most 15, so it always encodes to exactly
 * one character.
 */
package zallavan.kensyuu.geodesy;

import java.util.HashMap;

import zallavan.kensyuu.data2.LongHolder;

public class Base55Codec {
	/**
	 * Keys are the decimal strings "0" to "54". Any other key, such as a negative remainder, is
	 * absent and makes encodeValue fail.
	 */
	HashMap<String, String> encodeMap = new HashMap<String, String>();
	HashMap<String, String> decodeMap = new HashMap<String, String>();

    public Base55Codec() {
        encodeMap.put("0","2");
        encodeMap.put("1","3");
        encodeMap.put("2","4");
        encodeMap.put("3","5");
        encodeMap.put("4","6");
        encodeMap.put("5","7");

        encodeMap.put("6","8");
        encodeMap.put("7","9");
        encodeMap.put("8","A");
        encodeMap.put("9","B");
        encodeMap.put("10","C");

        encodeMap.put("11","D");
        encodeMap.put("12","E");
        encodeMap.put("13","F");
        encodeMap.put("14","G");

        encodeMap.put("15","H");
        encodeMap.put("16","J");
        encodeMap.put("17","K");
        encodeMap.put("18","L");

        encodeMap.put("19","M");
        encodeMap.put("20","N");
        encodeMap.put("21","P");
        encodeMap.put("22","Q");
        encodeMap.put("23","R");
        encodeMap.put("24","S");
        encodeMap.put("25","T");

        encodeMap.put("26","U");
        encodeMap.put("27","V");

        encodeMap.put("28","W");
        encodeMap.put("29","X");
        encodeMap.put("30","Y");
        encodeMap.put("31","Z");

        encodeMap.put("32","a");

        encodeMap.put("33","b");
        encodeMap.put("34","d");
        encodeMap.put("35","e");

        encodeMap.put("36","f");
        encodeMap.put("37","g");
        encodeMap.put("38","h");
        encodeMap.put("39","j");

        encodeMap.put("40","m");
        encodeMap.put("41","n");
        encodeMap.put("42","p");
        encodeMap.put("43","q");

        encodeMap.put("44","r");
        encodeMap.put("45","t");

        encodeMap.put("46","!"); //記号群
        encodeMap.put("47","#");
        encodeMap.put("48","$");
        encodeMap.put("49","%");
        encodeMap.put("50","&");

        encodeMap.put("51","=");
        encodeMap.put("52","+");
        encodeMap.put("53","*");
        encodeMap.put("54","?");


        decodeMap.put("2","0");
        decodeMap.put("3","1");
        decodeMap.put("4","2");
        decodeMap.put("5","3");
        decodeMap.put("6","4");
        decodeMap.put("7","5");

        decodeMap.put("8","6");
        decodeMap.put("9","7");
        decodeMap.put("A","8");
        decodeMap.put("B","9");
        decodeMap.put("C","10");

        decodeMap.put("D","11");
        decodeMap.put("E","12");
        decodeMap.put("F","13");
        decodeMap.put("G","14");

        decodeMap.put("H","15");
        decodeMap.put("J","16");
        decodeMap.put("K","17");
        decodeMap.put("L","18");

        decodeMap.put("M","19");
        decodeMap.put("N","20");
        decodeMap.put("P","21");
        decodeMap.put("Q","22");
        decodeMap.put("R","23");
        decodeMap.put("S","24");
        decodeMap.put("T","25");

        decodeMap.put("U","26");
        decodeMap.put("V","27");

        decodeMap.put("W","28");
        decodeMap.put("X","29");
        decodeMap.put("Y","30");
        decodeMap.put("Z","31");

        decodeMap.put("a","32");

        decodeMap.put("b","33");
        decodeMap.put("d","34");
        decodeMap.put("e","35");

        decodeMap.put("f","36");
        decodeMap.put("g","37");
        decodeMap.put("h","38");
        decodeMap.put("j","39");

        decodeMap.put("m","40");
        decodeMap.put("n","41");
        decodeMap.put("p","42");
        decodeMap.put("q","43");

        decodeMap.put("r","44");
        decodeMap.put("t","45");

        decodeMap.put("!","46"); //記号群
        decodeMap.put("#","47");
        decodeMap.put("$","48");
        decodeMap.put("%","49");
        decodeMap.put("&","50");

        decodeMap.put("=","51");
        decodeMap.put("+","52");
        decodeMap.put("*","53");
        decodeMap.put("?","54");
    }

    /**
     * Sums the decimal digits of the value and keeps the sum modulo 16, so the result is 0 to 15;
     * for 100 the digits 0, 0 and 1 give 1.
     */
    private int checksum(long sum) {

        long work = sum;
        long c = 0;
        do {
            long r = work % 10;
            c += r;
            // The do-while adds the last digit before testing, so a single-digit value such as 7
            // is counted once and 0 yields 0.
            if(work < 10) {
                break;
            }
            work /= 10;
        }
        while(true);
        c = c % 16;
        return (int)c;
    }

    /**
     * Reads the text from its last character to its first, multiplying each digit value by 55
     * raised to its position; "3t" gives 45 + 1*55 = 100. An empty string never enters the loop,
     * so it stores 0 and returns true.
     */
    public boolean decodeValue(String cip, LongHolder param)
    {
        long i, c, digit;

        c = cip.length();

        long d = 0;
        digit = 0;
        for(i = c - 1; i >= 0; i--) {
            String charcter = cip.substring((int)i, (int)i + 1);
            String pos = decodeMap.get(charcter);
            // Any character outside the alphabet, such as 0, 1 or a space, rejects the whole
            // string and leaves param unchanged.
            if(pos == null || pos.compareTo("") == 0) {
                return false;
            }
            long charcterPos = Integer.parseInt(pos);
            charcterPos = (long)(charcterPos * Math.pow(55, digit));
            digit++;
            d += charcterPos;
        }

        param.setValue(d);
        return true;
    }

    /**
     * Emits base-55 digits least significant first and inserts each at the front, so 100 becomes
     * "3t" (remainder 45, then 1). The do-while makes 0 encode to "2" rather than to empty text.
     */
    public boolean encodeValue(StringBuilder target, long digit)
    {
        long work = digit;
        // target is cleared first, so its old content is lost even when encoding then fails.
        target.setLength(0);
        do {
            long remain = (work % 55);

            work /= 55;

            String c = String.format("%d", remain);
            String code = encodeMap.get(c);
            // A negative input leaves a negative remainder whose text has no map key, so false is
            // returned.
            if(code == null || code.compareTo("") == 0) {
                return false;
            }
            target.insert(0, code);
        }
        while(work != 0);
        return true;
    }

    /**
     * Returns -1 for text shorter than two characters or containing an invalid character, 0 when
     * the check character disagrees with the digit sum of the rest, and 1 on success. num is
     * written only on success.
     */
    public int decodeWithChecksum(String cip, LongHolder num)
    {
        if(cip.length() == 0 || cip.length() == 1) {
            return -1;
        }

        // The first character is the check value, which always fits in one base-55 digit; the rest
        // is the number.
        String headData = cip.substring(0, 1);
        String digit = cip.substring(1);

        LongHolder checkSumLong = new LongHolder();
        LongHolder dataLong = new LongHolder();
        if(!decodeValue(headData, checkSumLong)) {
            return -1;
        }

        if(!decodeValue(digit, dataLong)) {
            return -1;
        }

        // Example: "33t" splits into check "3" (value 1) and data "3t" (value 100); checksum(100)
        // is 1, so 100 is accepted.
        int checkSumLight = checksum(dataLong.getValue());
        if(checkSumLight == (int)checkSumLong.getValue()) {
            num.setValue(dataLong.getValue());
            return 1;
        }
        return 0;
    }
/*
 * 基数変換 
 *
*/

    public boolean encodeWithChecksum(StringBuilder target, long digit)
    {
        if(!encodeValue(target, digit)) {
            return false;
        }

        long checkSumLong = checksum(digit);
        StringBuilder checkSumCode = new StringBuilder();
        if(!encodeValue(checkSumCode, checkSumLong)) {
            return false;
        }
		// Puts the check character before the digits: 100 encodes to "3t" and its checksum 1
		// encodes to "3", giving "33t".
		String s = String.format("%s%s", checkSumCode.toString(), target.toString());
		target.setLength(0);
		target.append(s);
        return true;
    }

}
