/*
 * Loads a 24-hex-character license text from the sdcard path and decodes it into 12 bytes. It then
 * checks the header byte, a two-byte checksum, and that the embedded ID equals a seed derived from
 * ANDROID_ID and the device serial, and exposes the decoded expiry date and permission flags.
 * loadLicense must run first, because it sets the static file name used by readLicenseFile and
 * showEditDialog and creates data, which getLicenseId, hasPermission and fillExpiry read without a
 * null check. initIds must run before parsing so that androidIdHex is set. buildHardwareCode turns
 * the same seed into a Base55 text that HardwareIdCallback displays and saves.
 */
package zallavan.kensyuu.license;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import zallavan.kensyuu.AppKensyuuApplication;
import zallavan.kensyuu.DeviceInfo;
import zallavan.kensyuu.control.DialogHelper;
import zallavan.kensyuu.control.ResultCallback;
import zallavan.kensyuu.control.ValueCallback;
import zallavan.kensyuu.data2.BinaryReader;
import zallavan.kensyuu.data2.LongHolder;
import zallavan.kensyuu.geodesy.Base55Codec;
import zallavan.kensyuu.geodesy.CalendarDate;
import zallavan.kensyuu.geodesy.CommonUtil;
import zallavan.kensyuu.geodesy.ShipmentRecord;

import java.io.File;
import java.util.ArrayList;

public class LicenseManager {

    /**
     * Static, so the edit dialog and later reads reuse the name passed to the most recent
     * loadLicense.
     */
    static String licenseFileName = "";


    /**
     * Holds the raw bytes until parseLicense reaches its end, where year, month and day are
     * converted to calendar values.
     */
    public class LicenseData
    {
        long    licenseId;
        int     year;
        int     month;
        int     day;
        public  int     flags;
        int     extraFlags;
    }
    public LicenseData  data = null;

    // ダイアログ終了時に再表示するビュー
    public View statusView = null;
    
    /**
     * Returns -1 if the file is missing, -2 if reading or parsing fails (with the message in
     * error), and 1 on success. data is replaced before parsing, so after a failure it holds a
     * partial result.
     */
    public int loadLicense(Context context, String fileName,StringBuilder error) {
        
        licenseFileName = fileName;
        error.setLength(0);
        
        String sfile = CommonUtil.getSdcardPath() + licenseFileName;
        File    file = new File(sfile);
        if(!file.exists()){
            return -1;
        }
        data = new LicenseData();
        int result = readLicenseFile(data,error);
        if( result == -1 ){
            return -2;
        }
        
        return 1;

    
    }
    /**
     * Every field is zeroed first, so an early failure leaves no values from an earlier license.
     * Only the first 24 characters of the first line are read.
     */
    public int readLicenseFile(LicenseData d, StringBuilder error) {
        error.setLength(0);
        d.licenseId = 0L;
        d.year = 0;
        d.month = 0;
        d.day = 0;
        d.flags = 0;
        d.extraFlags = 0;

        String sfile = CommonUtil.getSdcardPath() + licenseFileName;
        ArrayList<String> lines = new ArrayList<String>();

        //ライセンス読み込み
        CommonUtil.readLinesSjis(sfile, lines);
        
        if( !(lines.size() > 0 && lines.get(0).length() >= 24) ){
            error.append("error W-098");
            return -1;
        }
        // 24 hex characters give exactly 12 bytes, which matches indices 0 to 11 read by
        // parseLicense.
        byte[] licenseData = CommonUtil.hexToBytes( lines.get(0).substring(0, 24));
        boolean r = parseLicense(licenseData, d, error);
        if(r){
            return 0;
        }else{
            return -1;
        }
    }

    public long getLicenseId() {
        return data.licenseId;
    }


    //-----------------------------------------------------------------
    // ライセンス解釈コード
    //-----------------------------------------------------------------

   static String   androidIdHex = "";
   static String   serialHex = "";

   /**
    * Left-pads the ID with zeros to 16 characters, so "1a2b" becomes "0000000000001a2b". Input
    * already 16 or more characters long is kept unchanged because the loop runs zero times.
    */
   public static void setAndroidId(String aid16)
    {
        int alen = aid16.length();
        alen = 16 - aid16.length();
        String padding = "";
        for(int i=0; i< alen; i++){
            padding = padding + "0";
        }
        androidIdHex = padding + aid16;
    }

   /**
    * An empty serial becomes the marker "fe" and a non-hex serial becomes "ff"; any other serial
    * is padded to 16 characters as in setAndroidId.
    */
   public static void setSerial(String serial)
    {
        String xid = "";
        if(serial.compareTo("")==0){
            xid = "fe";
        } else if( ! CommonUtil.isHexString(serial)){
            xid = "ff";
        }else {
            xid = serial;
            int alen = serial.length();
            alen = 16 - serial.length();
            String padding = "";
            for(int i=0; i< alen; i++){
                padding = padding + "0";
            }
            xid = padding + serial;
        }
        serialHex = xid;
    }

    // ハードウェアIDの作成
    public void initIds(Context context)
    {
        int sdkVersion = Build.VERSION.SDK_INT;

        String id = "";

        // ANDROID_ID
        id = android.provider.Settings.Secure.getString(context.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);
        setAndroidId(id);
        
        //serial
        String serial = Build.UNKNOWN;
        // Build.SERIAL is read only above SDK 8; on older systems Build.UNKNOWN goes through
        // setSerial's marker rules.
        if(sdkVersion > 8){
            serial = Build.SERIAL;
        }
        setSerial(serial);
    }

    /**
     * When the dialog is dismissed, the entered code is copied to the clipboard, rejected unless
     * it is 24 characters long, and then written over the license file. A restart is needed
     * because the file is only read by loadLicense.
     */
    public void showEditDialog(Context context, ResultCallback callback){
        DialogHelper instDialogHelper = new DialogHelper(context);
        //ダイアログ表示
        instDialogHelper.new EditWithIdDismissListener(
                "起動セキュリティ　確認", licenseFileName , callback, new ValueCallback(context) {
            @Override
            public void DissmasFunction(Bundle bundle, boolean bChoice) {
                // statusView is made visible again before any early return, so it is restored even
                // when the dialog is cancelled.
                if(statusView != null) {
                    statusView.setVisibility(View.VISIBLE);
                }
                Context context = (Context) value;
                if (bundle == null) {
                    return;
                }
                String sLicenseCode = bundle.getString("editOfString");
                CommonUtil.copyToClipboard(context, sLicenseCode);
                if(sLicenseCode.length() != 24){
                    DialogHelper.showMessage(context,"確認","文字列長が正しくありません");
                    return;
                }
                CommonUtil.writeTextFile( CommonUtil.getSdcardPath() + licenseFileName, sLicenseCode );
                CommonUtil.scanMediaFile( context, CommonUtil.getSdcardPath() + licenseFileName );
                DialogHelper.showMessage(context,"確認","保存しました。アプリの再起動を行ってください");
            }
        },null);
        instDialogHelper.show();
    }

    // 権限フラグテスト
    public boolean hasPermission(int opt)
    {
        // opt 0 to 5 maps to bits 0x80 down to 0x04; for example, opt 2 tests 0x20. Any other opt
        // value returns false.
        if(opt == 0 && (data.flags & 0x80) !=0 ) {
            return true;
        }
        if(opt == 1 && (data.flags & 0x40) !=0 ) {
            return true;
        }
        if(opt == 2 && (data.flags & 0x20) !=0 ) {
            return true;
        }
        if(opt == 3 && (data.flags & 0x10) !=0 ) {
            return true;
        }

        if(opt == 4 && (data.flags & 0x08) !=0 ) {
            return true;
        }
        if(opt == 5 && (data.flags & 0x04) !=0 ) {
            return true;
        }
        return  false;
    }

    /**
     * Returns false when there is no expiry, which is the case after decoding when the raw year
     * byte was 71. Otherwise ltime, if given, is set to the last second of the expiry day.
     */
    public boolean fillExpiry(CalendarDate ltime){
        if(data.year == 0){
            return false;
        }
        if(ltime != null){
            ltime.year = (short)data.year;
            ltime.month = (short)data.month;
            ltime.day = (short)data.day;
            ltime.hour = 23;
            ltime.minute = 59;
            ltime.second = 59;
            ltime.millisecond = 0;
        }
        return true;
    }


    //-----------------------------------------------------------------
    // ライセンス解釈コード
    //-----------------------------------------------------------------
    /***
     バイナリフォーマット
     [0]      ヘッダ (1)
     [1..4]   ID
     [5..7]   有効年月日
     [8]      機能フラグ
     [9]      機能エクステンションフラグ
     [10]     チェック1
     [11]     チェック2
     ****/
    public boolean parseLicense(
            byte[] licenseData,
            LicenseData d,
            StringBuilder error) {
        error.setLength(0);
        // Byte 0 must be 1. Any other value stops parsing before the checksum is checked.
        if(licenseData[0] != 1){
            error.append("ヘッダ不良です。");
            return false;
        }

        // [1..4]
        byte    time[] = {0,0,0,0,0,0,0,0};
        time[0] = 0;
        time[1] = 0;
        time[2] = 0;
        time[3] = 0;
        // The ID bytes 1 to 4 go into the last four slots in reverse order and the upper four
        // slots stay zero, so tmp is built only from these four bytes.
        time[4] = licenseData[4];
        time[5] = licenseData[3];
        time[6] = licenseData[2];
        time[7] = licenseData[1];
        long tmp = BinaryReader.bytesToLong(time);

        int lId0 =  (int)((byte)licenseData[1] & 0xff);
        int lId1 =  (int)((byte)licenseData[2] & 0xff);
        int lId2 =  (int)((byte)licenseData[3] & 0xff);
        int lId3 =  (int)((byte)licenseData[4] & 0xff);

        //有効期限
        d.year = (int)((byte)licenseData[5] & 0xff);
        d.month =   (int)(licenseData[6] & 0xff);
        d.day =    (int)(licenseData[7] & 0xff);
        //権限フラグ
        d.flags = (int)(licenseData[8] & 0xff);
        d.extraFlags = (int)(licenseData[9] & 0xff);

        //チェックサム
        int chk1 = (int)(licenseData[10] & 0xff);
        int chk2 = (int)(licenseData[11] & 0xff);

        // チェックサムの確認
        {
            // チェック1のチェック
            int xoffset = 91;
            // chk1 must equal f = (id0 + id3 + raw year + 91) mod 256. chk2 must equal the low 8
            // bits of the bitwise NOT of (sum mod 255), where f/3 uses integer division. For
            // example, id0 1, id3 2 and year 80 give f 174.
            int head = lId0 + lId3 + d.year +  xoffset;
            int f = head % 256;
            int sum = lId1 + lId2 + d.month + d.day + d.flags + d.extraFlags - f / 3;
            int xstr = 0xff;
            int ichk1 = f;
            int ichk2 = ~(sum % xstr) & 0xff;
            if(chk1 != ichk1 || chk2 != ichk2){
                error.append("IDｽﾃｰﾀｽが破壊されています。");
                return false;
            }
        }

        //ライセンスIDとハードウェア識別子の比較
        {
            long uniqueId = computeSeed();
            long licenseId = 0;
            licenseId = tmp;
            d.licenseId = licenseId;

            // In debug mode the device ID match is skipped, but the header and checksum checks
            // still apply.
            if( !AppKensyuuApplication.isDebugMode() && d.licenseId != uniqueId){
                error.append("IDの相違です。起動できません(2)");
                return false;
            }
        }
        // The date bytes are stored with offsets. A raw year of 95 becomes 2024, while a raw year
        // of 71 gives 0, meaning no expiry; raw month 162 and raw day 60 both become 1.
        d.year = d.year - 71;
        d.month = d.month - 161;
        d.day = d.day - 59;
        if(d.year != 0) {
            d.year = d.year + 2000;
        }

        return true;
    }

    // ANDROID_IDとシリアルから端末固有のIDを算出
    public long computeSeed()
    {
        // seedA is 255 or 254 for the serial markers, and otherwise the serial value mod 255.
        // seedB is the absolute ANDROID_ID value mod 0xffffffff. If their sum reaches the divider,
        // seedB alone is returned, so the result stays below 0xffffffff.
        long seedA = 0;
        long seedB = 0;
        long seed0 = 0;
        long divider = 0xffffffffL;
        if(DeviceInfo.paddedSerial.compareTo("ff")==0){
            seedA = (long)255l;
        } else if(DeviceInfo.paddedSerial.compareTo("fe")==0){
            seedA = (long)254l;
        }  else {
            seedA = (long) ( BinaryReader.stringToLong(DeviceInfo.paddedSerial) % 255l );
        }
        seedB = (long)BinaryReader.stringToLong( androidIdHex );
        if(seedB < 0){
            seedB = -seedB;
        }
        seedB = seedB % divider;
        seed0 = seedA + seedB;
        if(seed0 >= divider){
            return seedB;
        }
        return seed0;
    }

    //ハードウェアコード(serial等生成)
    public String buildHardwareCode()
    {
        // Each stage maps its failure to its own error code, and callers test for the "error"
        // prefix.
        long id;
        try {
            id = computeSeed();
        }catch (Throwable e) {
            return "error:89";
        }
        Base55Codec codec = new Base55Codec();
        StringBuilder outBuf = new StringBuilder();
        try {
            codec.encodeWithChecksum(outBuf, id);
        }catch (Throwable e) {
            return "error:90";
        }
        long reId = 0;
        try {
            LongHolder value = new LongHolder();
            codec.decodeWithChecksum(outBuf.toString(), value);
            reId = value.getValue();
        }catch (Throwable e) {
            return "error:91";
        }
        if(reId < id){
            int ccc = 3;
        }else if (reId == id){
            int ccc = 4;
        }else {
            int ccc = 5;;
        }
        return outBuf.toString();
    }



    public static class ExpiryChecker
    {
        public static final int RESULT_CANCEL = 0;
        public static final int RESULT_OK = 1;
        public static final int RESULT_ERROR = -1;

        
        public CalendarDate    expiry = new CalendarDate();
        

        public ExpiryChecker( CalendarDate expire){
            expiry = expire;
        }

        /**
         * "error" is checked before "cancel", so a message containing both words yields
         * RESULT_ERROR.
         */
        public static int  resultFromMessage(String msg){
            if(msg.indexOf("error") != -1){
                return RESULT_ERROR;
            }else if(msg.indexOf("cancel") != -1){
                return RESULT_CANCEL;
            }
            return RESULT_OK;
        }
        /**
         * Returns the raw difference of the two fieldsToMillis values, which is negative once cur
         * is past the expiry.
         */
        public long remainingDays(CalendarDate cur){
            long ccur = CommonUtil.fieldsToMillis(cur);
            long cend = CommonUtil.fieldsToMillis( expiry);
            return cend - ccur;
        }
                /**
                 * 有効期限が切れていないかどうかをチェック。
                 * @param cur
                 * @param error
                 * @return  true ok  false
                 */
        public boolean checkExpiry(CalendarDate cur, StringBuilder error){
            if(cur == null){
                error.append("エラーが発生しました。\n当アプリは起動できません。");
                return false;
            }
            long ccur = CommonUtil.fieldsToMillis(cur);
            long cend = CommonUtil.fieldsToMillis( expiry);

            // The comparison is strict, so a current time equal to the expiry already counts as
            // expired.
            if(cend > ccur){
                return true;
            }
            error.append("有効期限を過ぎています。\n当アプリは起動できません。\n");
            error.append(String.format("期限[%4d/%02d/%02d]", expiry.year,expiry.month,expiry.day));
            return false;
        }
    }

    /**
     * A listener that ignores every event, for callers that need a ShipmentRecord.Listener but
     * react to nothing.
     */
    public static class EmptyListener implements ShipmentRecord.Listener
    {
        @Override
        public void onEvent(int kind, Object arg1, Object arg2) {}
    }

    // ハードウェアIDを生成して表示・保存する
    public static class HardwareIdCallback implements ResultCallback
    {
        private Context context = null;

        public HardwareIdCallback(Context context){
            this.context = context;
        }

        /**
         * A fresh LicenseManager is enough because computeSeed reads only static IDs. A code
         * starting with "error" is shown as a toast and nothing is written.
         */
        @Override
        public void DissmasFunction(Bundle bundle, boolean bChoice) {
            LicenseManager manager = new LicenseManager();
            String code = "";
            try {
                code = manager.buildHardwareCode();
                if(code.indexOf("error") == 0){
                    Toast.makeText(context, code, Toast.LENGTH_SHORT).show();
                    return;
                }
            }catch (Throwable e) {
                Toast.makeText(context, "error-111", Toast.LENGTH_SHORT).show();
            }
            try {
                CommonUtil.writeTextFile( CommonUtil.getSdcardPath() + "hardinfo.txt", code );
                CommonUtil.scanMediaFile( context, CommonUtil.getSdcardPath() + "hardinfo.txt" );
                DialogHelper.showMessage(context,"ハードウェアID", code + "\n(strage/hardinfo.txtにも保存しました)");
            }catch (Throwable e) {
                Toast.makeText(context, "error-121", Toast.LENGTH_SHORT).show();
            }
            Toast.makeText(context, "success", Toast.LENGTH_SHORT).show();
        }
    }
}
