/*
 * Static helpers for an Android app: splitting text into lines and delimited fields, loading and
 * saving Shift_JIS, UTF-8, binary and serialized files, polling reads from a BufferedReader with
 * sleep-based waits, hex and XOR-checksum conversion, colour packing, walks over view trees, and
 * launching browsers, installs and media scans. Most methods stand alone; the text writers end
 * each line with CRLF and encode through UnicodeToShiftJisMemory, and FileCutter3 cuts paths
 * through splitPath. Static state is shared: m_ch1 backs every _HexToMozi call, m_play is reused
 * by PlaySound, and Beep3 creates m_toneGenerator4 on first use and keeps it until Beep3Release
 * frees it.
 */
package be.solvifen.mailsousin.base;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.ToneGenerator;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import be.solvifen.mailsousin.primitive.CRect;
import be.solvifen.mailsousin.primitive.JInteger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class jbase {
    /**
     * Modes for FileCutter3, each picking parts of the splitPath result; e.g. for C:/a/b.txt
     * PATHONLY gives /a/, FILEONLY b, EXTONLY .txt, FILEEXT b.txt, CUTEXT C:/a/b and DRIVEONLY C:.
     */
    public static final int FCCUT3_PATHONLY = 0;
    public static final int FCCUT3_FILEONLY = 1;
    public static final int FCCUT3_EXTONLY = 2;
    public static final int FCCUT3_FILEEXT = 3;
    public static final int FCCUT3_CUTEXT = 4;
    public static final int FCCUT3_DRIVEONLY = 5;
    public static Object m_ThreadLockObj2 = new Object();
    /**
     * Scratch buffer that _HexToMozi fills with two hex digits before copying them into a new
     * String; one array serves every call.
     */
    static char[] m_ch1 = new char[2];
    /**
     * Created by the first Beep3 call and kept for reuse; Beep3Release frees it and sets it back
     * to null so the next Beep3 makes a new one.
     */
    static ToneGenerator m_toneGenerator4 = null;
    /**
     * Single player shared by every PlaySound call, which resets it before setting each new data
     * source.
     */
    public static MediaPlayer m_play = new MediaPlayer();

    /**
     * Unpacked colour channels, each 0..255 in use; as an inner (non-static) class it needs an
     * enclosing instance, so the converters create a throwaway jbase to build one.
     */
    public class RGB {
        int b;
        int g;
        int r;
    }

    /**
     * Splits str into lines and appends them to queue without clearing it; a final line with no
     * terminator is trimmed and kept only if non-empty. Always returns true. If lineEndString
     * matches a line exactly, that line and everything before it in queue is removed, including
     * entries that were there before the call; e.g. lines a, END, b with END leave just b.
     */
    public static boolean ToArray(String str, ArrayList<String> queue, String lineEndString) {
        int OldIndex;
        int NextIndex;
        int wIndex = -1;
        int wSpace = 0;

        int Newfind = 0;

        OldIndex = 0;
        do {
            // CRLF is searched first, so while any CRLF remains ahead, a lone CR or LF before it
            // stays inside the line; e.g. "a\nb\r\nc" yields "a\nb" and "c". Without a CRLF the
            // nearest CR wins, and LF is used only when no CR remains.
            NextIndex = str.indexOf("\r\n", OldIndex);
            wSpace = 2;
            if (NextIndex == -1) {
                Newfind = str.indexOf("\r", OldIndex);
                wIndex = str.indexOf("\n", OldIndex);
                NextIndex = Newfind;
                if (NextIndex == -1) {
                    NextIndex = wIndex;
                }
                wSpace = 1;
            }

            if (NextIndex == -1 && Newfind == -1 && wIndex == -1) {
                if (str.length() > OldIndex) {
                    String werk = str.substring(OldIndex);
                    werk = werk.trim();
                    if (werk.compareTo("") != 0)
                        queue.add(werk);
                }
                break;
            }

            // A line is kept only when the string extends past its start plus the separator width,
            // so a trailing empty line such as the second one in "a\r\n\r\n" is dropped, while the
            // inner empty line in "a\r\n\r\nb" is kept.
            if (str.length() > OldIndex + wSpace)
                queue.add(str.substring(OldIndex, NextIndex));

            OldIndex = NextIndex + wSpace;
        } while (true);

        // drop every line up to and including the end marker
        if (lineEndString != null) {
            // Only the first exact, case-sensitive match counts; later copies of the marker stay
            // in the list.
            int sz = queue.size();
            int sw = -1;
            for (int ii = 0; ii < sz; ii++) {
                if (queue.get(ii).compareTo(lineEndString) == 0) {
                    sw = ii;
                    break;
                }
            }
            if (sw != -1 && queue.size() > sw) {
                for (int ii = 0; ii <= sw; ii++) {
                    queue.remove(0);
                }
            }
        }

        return true;
    }

    // wraps index into the range 0 .. totalSize-1
    public static long AutoLoop(long index, long totalSize) {
        // Adds or subtracts one whole period per pass, so the number of passes grows with the
        // distance from the range; e.g. index 7 with size 3 gives 4 then 1, and -1 with size 3
        // gives 2. totalSize must be positive for out-of-range input to terminate.
        if (index >= totalSize) {
            while (true) {
                index -= totalSize;
                if ((index >= totalSize) == false) break;
            }
        }
        if (index < 0) {
            while (true) {
                index += totalSize;
                if ((index < 0) == false) break;
            }
        }

        return index;
    }

    /**
     * Tries each suffix from the left and parses the first one that Integer.parseInt accepts, so
     * the longest integer tail wins, returned as its absolute value; e.g. "ab-12" tries "ab-12",
     * "b-12", then "-12" and returns 12. Empty text or no parsable suffix gives 0.
     */
    public static int StringToBackSuuzi(String txt) {
        int sz = txt.length();
        int ret = 0;
        for (int ii = 0; ii < sz; ii++) {
            if (IntCheck(txt.substring(ii))) {
                ret = Integer.parseInt(txt.substring(ii));
                break;
            }
        }

        if (ret < 0) {
            ret = 0 - ret;
        }

        return ret;
    }

    /**
     * Walks backwards so each removal shifts only entries already visited; drops entries that are
     * exactly "", "\n" or "\r\n", and with aconmode also those starting with ';'. Entries holding
     * only spaces stay.
     */
    public static void StringArrayListOfSpaceNothing(ArrayList<String> array, boolean aconmode) {
        for (int ii = array.size() - 1; ii != -1; --ii) {
            if (array.get(ii).compareTo("") == 0 || array.get(ii).compareTo("\n") == 0 || array.get(ii).compareTo("\r\n") == 0) {
                array.remove(ii);
                continue;
            }
            if (aconmode) {
                if (array.get(ii).indexOf(";") == 0) {
                    array.remove(ii);
                    continue;
                }
            }
        }
    }


    /**
     * Passes -1 as MaxLen, meaning no size cap.
     */
    public static byte[] LoadBinarydata(String filename) {
        return LoadBinarydata(filename, -1);
    }

    /**
     * Returns the file's bytes in a new array, or null when the file is missing or any error
     * occurs. The array is sized to the file length, or to MaxLen when MaxLen is not -1 and
     * smaller.
     */
    public static byte[] LoadBinarydata(String filename, int MaxLen) {
        byte[] out = null;
        FileInputStream fin = null;
        try {

            File wfile = new File(filename);

            if (wfile.exists() == false)
                return null;

            long size = wfile.length();

            int fileSize = 0;
            // e.g. a 100-byte file with MaxLen 10 reads the first 10 bytes, while MaxLen 200 or -1
            // reads all 100.
            if (MaxLen != -1 && MaxLen < (int) size) {
                fileSize = MaxLen;
                out = new byte[fileSize];

            } else {
                fileSize = (int) size;
                out = new byte[fileSize];
            }

            fin = new FileInputStream(filename);
            fin.read(out, 0, fileSize);
            fin.close();

        } catch (FileNotFoundException e) {
            out = null;
            e.printStackTrace();

        } catch (IOException e) {
            out = null;
            e.printStackTrace();

        } catch (Throwable exc) {
            out = null;

        } finally {
            if (fin != null) {
                try {
                    fin.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return out;
    }


    /**
     * Deserializes one object from filename; returns null if the file is missing or on any read or
     * class-resolution error, which is printed rather than thrown.
     */
    public static Object LoadOnObject(String filename) {
        ObjectInputStream fin = null;
        FileInputStream fis = null;
        Object out = null;

        try {
            if (new File(filename).exists() == false)
                return null;

            fis = new FileInputStream(filename);
            fin = new ObjectInputStream(fis);
            out = fin.readObject();

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (InvalidClassException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } catch (ClassNotFoundException e) {
            e.printStackTrace();

        } finally {
            // If the ObjectInputStream constructor failed, for instance on a bad stream header,
            // only the raw FileInputStream is open and is closed here; otherwise closing the
            // object stream closes the file as well.
            if (fin == null && fis != null) {
                try {
                    fis.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fin != null) {
                try {
                    fin.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return out;
    }

    /**
     * Serializes in to filename, replacing its contents; any throwable, such as one from a
     * non-serializable object, returns false.
     */
    public static boolean SaveOnObject(String filename, Object in) {
        new ByteArrayOutputStream();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(filename);

            ObjectOutputStream oos = new ObjectOutputStream(fos);

            oos.writeObject(in);
        } catch (Throwable exc) {
            return false;
        } finally {

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return true;
    }

    /**
     * Overwrites the file with every byte of out2; appending is off.
     */
    public static boolean SaveBinarydata(String fileName, byte[] out2) {
        return DataWriteAppendEX(fileName, out2, out2.length, false);
    }

    /**
     * Reads the whole file, decodes it as Shift_JIS and appends its CRLF-separated lines to queue
     * without clearing it. Lone CR or LF stay inside lines, and the text after the last CRLF is
     * always added, so a file ending in CRLF yields a final empty line. Returns false if the file
     * is missing, I/O fails or the single read returns fewer bytes than the file length.
     */
    @SuppressWarnings("resource")
    public static boolean LoadTextFileAlls(String fileName, ArrayList<String> queue) {
        FileInputStream fin2 = null;
        File wfile = null;
        try {
            wfile = new File(fileName);
            if (wfile.exists() == false)
                return false;

            byte[] data = new byte[(int) wfile.length()];

            fin2 = new FileInputStream(fileName);
            int size = fin2.read(data);
            fin2.close();
            fin2 = null;

            // A short read counts as failure; queue is still untouched at this point because
            // decoding and splitting happen only after this check.
            if (size != data.length)
                return false;

            String out = new String(data, "SJIS");

            int OldIndex = 0;
            int NextIndex = 0;
            do {
                NextIndex = out.indexOf("\r\n", OldIndex);
                if (NextIndex == -1) {
                    queue.add(out.substring(OldIndex));
                    break;
                }
                queue.add(out.substring(OldIndex, NextIndex));
                OldIndex = NextIndex + 2;
            } while (true);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } finally {
            if (fin2 != null) {
                try {
                    fin2.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }


    /**
     * Clears strb first, so on any failure it is left empty; on success it holds the whole file
     * decoded as Shift_JIS with line endings unchanged.
     */
    @SuppressWarnings("resource")
    public static boolean LoadTextFileAlls(String fileName, StringBuilder strb) {
        strb.setLength(0);
        FileInputStream fin2 = null;
        File wfile = null;
        try {
            wfile = new File(fileName);
            if (wfile.exists() == false)
                return false;

            byte[] data = new byte[(int) wfile.length()];

            fin2 = new FileInputStream(fileName);
            int size = fin2.read(data);
            fin2.close();
            fin2 = null;

            if (size != data.length)
                return false;

            String out = new String(data, "SJIS");

            strb.append(out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } finally {
            if (fin2 != null) {
                try {
                    fin2.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Works like the Shift_JIS list reader but decodes UTF-8 and first turns CR, LF and CRLF
     * endings alike into CRLF, so files with mixed endings split on all of them. queue is appended
     * to, not cleared.
     */
    @SuppressWarnings("resource")
    public static boolean LoadTextFileAllsUTF8(String fileName, ArrayList<String> queue) {
        FileInputStream fin2 = null;
        File wfile = null;
        try {
            wfile = new File(fileName);
            if (wfile.exists() == false)
                return false;

            byte[] data = new byte[(int) wfile.length()];

            fin2 = new FileInputStream(fileName);
            int size = fin2.read(data);
            fin2.close();
            fin2 = null;

            if (size != data.length)
                return false;

            String out = new String(data, "UTF8");

            // normalize every line ending to CRLF
            String tmp2 = out.replace("\r\n", "\n");
            // The order matters: collapsing CRLF to LF first keeps each CRLF from becoming two
            // breaks; e.g. "a\r\nb\rc\n" becomes "a\nb\rc\n", then "a\rb\rc\r", then
            // "a\r\nb\r\nc\r\n", which splits into a, b, c and a final empty line.
            String tmp = tmp2.replace("\n", "\r");
            tmp2 = tmp.replace("\r", "\r\n");

            int OldIndex = 0;
            int NextIndex = 0;
            do {
                NextIndex = tmp2.indexOf("\r\n", OldIndex);
                if (NextIndex == -1) {
                    queue.add(tmp2.substring(OldIndex));
                    break;
                }
                queue.add(tmp2.substring(OldIndex, NextIndex));
                OldIndex = NextIndex + 2;
            } while (true);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } finally {
            if (fin2 != null) {
                try {
                    fin2.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Clears sk, then fills it with the whole file decoded as UTF-8 with endings unchanged; sk
     * stays empty whenever false is returned.
     */
    @SuppressWarnings("resource")
    public static boolean LoadTextFileAllsUTF8(String fileName, StringBuilder sk) {
        sk.setLength(0);
        FileInputStream fin2 = null;
        File wfile = null;
        try {
            wfile = new File(fileName);
            if (wfile.exists() == false)
                return false;

            byte[] data = new byte[(int) wfile.length()];

            fin2 = new FileInputStream(fileName);
            int size = fin2.read(data);
            fin2.close();
            fin2 = null;

            if (size != data.length)
                return false;

            String out = new String(data, "UTF-8");

            sk.append(out);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;

        } catch (IOException e) {
            e.printStackTrace();
            return false;

        } finally {
            if (fin2 != null) {
                try {
                    fin2.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return true;
    }

    /**
     * Returns the external storage root with a trailing slash, or its sdcard-disk0 subfolder with
     * a trailing slash when that folder exists; PlaySound and saveToFileOfView append a relative
     * file name to the result.
     */
    @SuppressLint("SdCardPath")
    public static String CheckSDCard() {
        String out = Environment.getExternalStorageDirectory().toString() + "/sdcard-disk0";

        if (new File(out).exists()) {
            out = Environment.getExternalStorageDirectory() + "/sdcard-disk0/";

        } else {
            out = Environment.getExternalStorageDirectory().toString() + "/";
        }

        return out;
    }

    /**
     * Opens URL as text/html in an explicitly named browser activity; returns false if
     * startActivity throws, for example when that package or activity is not installed.
     */
    public static boolean KidoBrowser_Chrome(Context context, String URL) {
        try {
            final Intent intent = new Intent();
            intent.setDataAndType(Uri.parse(URL), "text/html");
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.setClassName("com.android.chrome", "com.google.android.apps.chrome.Main");
            context.startActivity(intent);
        } catch (Throwable exc) {
            return false;
        }
        return true;
    }

    public static boolean KidoBrowser_DfoBrowser(Context context, String URL) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse(URL), "html/*");
            intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
            context.startActivity(intent);
        } catch (Throwable exc) {
            return false;
        }
        return true;
    }


    /**
     * True if the path already is a directory, false if it exists as anything else. Otherwise
     * mkdir creates one level (parents must already exist); on success with a non-null context a
     * makeday.txt file holding a timestamp is written inside and media-scanned. The return value
     * reflects only mkdir, and any throwable gives false.
     */
    public static boolean makeDirectry(String newFolername, Context _context) {
        try {

            File newdir = new File(newFolername);
            if (newdir.exists() && newdir.isDirectory())
                return true;
            if (newdir.exists() == false) {
                boolean out = newdir.mkdir();
                if (out && _context != null) {
                    // Adds the missing '/' so the marker file name is built inside the new folder
                    // rather than beside it.
                    if (newFolername.substring(newFolername.length() - 1).compareTo("/") != 0)
                        newFolername += "/";

                    ArrayList<String> tmp = new ArrayList<String>();
                    long d = System.currentTimeMillis();
                    Date da = new Date(d);
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
                    String date2 = sdf.format(da);
                    tmp.add(date2);
                    if (SaveTextFileAll(newFolername + "makeday.txt", tmp)) {
                        MediaScan2(_context, newFolername + "makeday.txt");
                    }
                }

                return out;
            } else {
                return false;
            }
        } catch (Throwable exc) {

        }
        return false;
    }

    /**
     * Builds a backup name in the same directory: directory, then a yyyyMMdd-HHmmss stamp, then
     * the base name, extension and "-bak"; e.g. /d/log.txt becomes /d/<stamp>log.txt-bak. The
     * drive part from splitPath is not included.
     */
    public static String FileNameRenamer(String beforName) {
        String drive = FileCutter3(beforName, FCCUT3_PATHONLY);
        String pass = FileCutter3(beforName, FCCUT3_FILEONLY);
        String ext = FileCutter3(beforName, FCCUT3_EXTONLY);
        String afterName = String.format("%s%s%s%s-bak", drive, GetLocalTimeString(), pass, ext);

        return afterName;
    }

    /**
     * Returns File.renameTo's result, or false if it throws.
     */
    public static boolean RenameFile(String befor, String after) {
        boolean ret = false;
        File good = new File(befor);
        File good2 = new File(after);
        try {
            ret = good.renameTo(good2);
        } catch (Throwable exc) {

        }
        return ret;

    }

    public static void ApkInstaller(Context context, String GSPath) {
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        Uri apkUri = Uri.fromFile(new File(GSPath));
        intent.setData(apkUri);
        context.startActivity(intent);
    }

    /**
     * Formats the current local time as yyyyMMdd-HHmmss with zero padding.
     */
    public static String GetLocalTimeString() {
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        // Calendar months start at 0, hence the +1.
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        int hour = c.get(Calendar.HOUR_OF_DAY);
        int minute = c.get(Calendar.MINUTE);
        int second = c.get(Calendar.SECOND);
        String str = String.format("%04d%02d%02d-%02d%02d%02d",
                year, month, day, hour, minute, second);
        return str;
    }

    /**
     * Same zero-padded formatting for the date alone, yyyyMMdd.
     */
    public static String GetLocalDateString() {
        Calendar c = Calendar.getInstance();

        int year = c.get(Calendar.YEAR);
        int month = c.get(Calendar.MONTH) + 1;
        int day = c.get(Calendar.DAY_OF_MONTH);

        String str = String.format("%04d%02d%02d", year, month, day);
        return str;
    }

    /**
     * Same instant as GetLocalTimeString but with '_' between date and time, formatted by
     * SimpleDateFormat in the default time zone.
     */
    public static String GetDateTimeOfName() {
        long d = System.currentTimeMillis();
        Date da = new Date(d);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String date2 = sdf.format(da);
        return date2;
    }

    /**
     * Date part only, yyyyMMdd, through SimpleDateFormat.
     */
    public static String GetDateOfName() {
        long d = System.currentTimeMillis();
        Date da = new Date(d);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
        String date2 = sdf.format(da);
        return date2;
    }

    /**
     * Streams srFile into dtFile in 4 KB chunks; returns true only when the copy and both closes
     * complete.
     */
    public static boolean copyFile(String srFile, String dtFile) {
        boolean ret = false;
        File f1 = new File(srFile);
        File f2 = new File(dtFile);

        // The old destination is deleted before the source is opened, so a missing source still
        // leaves dtFile gone.
        if (f2.exists()) {
            f2.delete();
        }

        InputStream in = null;
        OutputStream out = null;
        try {

            in = new FileInputStream(f1);


            out = new FileOutputStream(f2);

            byte[] buf = new byte[1024 * 4];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            // Closing here, before ret is set, makes an error while closing the output count as a
            // failed copy.
            in.close();
            out.close();
            ret = true;

        } catch (Throwable exc) {
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
        // remove a partly written copy
        if (ret == false) {
            if (f2.exists()) {
                f2.delete();
            }
        }

        return ret;

    }

    /**
     * Inserts separators after fixed groups of 3, 2 and 2 characters, then '.' before the rest: ""
     * gives "0", up to 3 characters come back unchanged, "12345" gives "123-45", "1234567" gives
     * "123-45-67" and "123456789" gives "123-45-67.89". Characters are not validated.
     */
    public static String DohunbyoStringToSeikika(String srcs) {
        if (srcs.length() == 0) {
            return "0";
        } else if (srcs.length() <= 3) {
            return srcs;
        }
        String dsts = "";
        String front = srcs.substring(0, 3);
        String tail = srcs.substring(3);

        if (tail.length() <= 2) {
            dsts = String.format("%s-%s", front, tail);
            return dsts;
        }

        String t1 = tail.substring(0, 2);
        String t2 = tail.substring(2);

        if (t2.length() <= 2) {
            dsts = String.format("%s-%s-%s", front, t1, t2);
            return dsts;
        }

        String t3 = t2.substring(0, 2);
        String t4 = t2.substring(2);
        dsts = String.format("%s-%s-%s.%s", front, t1, t3, t4);

        return dsts;
    }

    /**
     * Asks MediaScannerConnection to scan one path as application/octet-stream with no completion
     * callback; any throwable is shown as a short toast on the given context.
     */
    public static void MediaScan2(Context application, String fileName) {

        try {

            File wfile = new File(fileName);
            wfile.exists();
            String[] scanfile = {fileName};
            String[] scanmime = {"application/octet-stream"};
            MediaScannerConnection.scanFile(application, scanfile, scanmime, null);

        } catch (Throwable exc) {
            Toast.makeText(application, exc.toString(), Toast.LENGTH_SHORT).show();
        }
        return;
    }


    // checks the XOR checksum that follows '*' in an NMEA sentence
    public static boolean GGA_CheckSumCheck(String inbuf) {
        // Encodes inbuf with MS932 and XORs the bytes after the first byte up to the first '*',
        // then compares the result as two uppercase hex digits with the two characters after '*';
        // e.g. "$AB*03" XORs 0x41 and 0x42 to 0x03 and matches. False when there is no '*', it is
        // the first byte, or fewer than two characters follow it; a lowercase checksum never
        // matches.
        boolean ret = false;
        byte[] tmp = UnicodeToShiftJisMemory(inbuf);
        int sz = tmp.length;
        byte[] wbuf = null;
        for (int pp = 0; pp < sz; ++pp) {
            if (tmp[pp] != '*')
                continue;
            if (pp == 0 || pp + 2 >= sz)
                return false;

            wbuf = new byte[pp - 1];
            System.arraycopy(tmp, 1, wbuf, 0, pp - 1);

            break;
        }
        if (wbuf == null)
            return false;

        // The '*' is found again in the String because substring works on char positions, which
        // equal the byte positions when the text is single-byte.
        int rc = inbuf.indexOf("*");

        String wks = inbuf.substring(rc + 1, rc + 3);
        byte cksm = _GetCalBCC(wbuf);

        String owks = _HexToMozi(cksm);

        if (wks.compareTo(owks) != 0)
            return false;

        ret = true;

        return ret;
    }


    /**
     * Accumulates reads into one string. After each read it polls ready() up to timeOut times,
     * sleeping 334 ms between polls, and stops once nothing arrives in that window, so timeOut 3
     * waits about one second; 0 or less stops after a single read. Any throwable ends reading and
     * returns what was gathered.
     */
    public static String BufferReaderToString(BufferedReader br, int timeOut) {
        StringBuilder s = new StringBuilder();
        try {
            int rSize = 0;
            char[] buffer = new char[1024 * 64];

            do {
                String wstr = "";
                jbase.ClearChars(buffer);
                rSize = br.read(buffer);
                if (rSize > 0) {
                    wstr = new String(buffer, 0, rSize);
                }

                s.append(wstr);

                // With timeOut 3, once at least 4 characters are buffered, text ending in CRLF
                // ends the loop; otherwise the next read starts at once, blocking, without the
                // ready() wait.
                if (timeOut == 3) {
                    String strc = s.toString();
                    if (strc.length() >= 4) {
                        if (s.substring(s.length() - 2, s.length()).compareTo("\r\n") == 0)
                            break;
                        continue;
                    }
                }

                // ii survives the loop so the check below can tell whether ready() came true
                // before the polls ran out.
                int ii;
                for (ii = 0; ii < timeOut; ++ii) {
                    if (br.ready())
                        break;

                    try {
                        Thread.sleep(334);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                // nothing more arrived within the wait
                if (ii >= timeOut) {
                    break;
                }

            } while (true);


        } catch (Throwable exc) {
        }
        String str = s.toString();

        return str;
    }

    /**
     * Sleeps 4 s once, then performs at most one read if ready() is true; returns that read's
     * text, or "" when nothing was ready or an error occurred.
     */
    public static String BufferReaderToStringC(BufferedReader br) {
        StringBuilder s = new StringBuilder();
        try {
            String wstr = "";
            char[] buffer = new char[1024 * 64];
            ClearChars(buffer);

            for (int ii = 0; ii < 1; ++ii) {

                try {
                    Thread.sleep(4000);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (br.ready()) {
                    int rSize = br.read(buffer);
                    if (rSize > 0) {
                        wstr = new String(buffer, 0, rSize);
                    }
                    int qLen = s.toString().length();
                    s.append(wstr);


                } else {
                    if (s.toString().length() > 0)
                        break;
                }
            }

        } catch (Throwable exc) {
        }
        String str = s.toString();

        return str;
    }


    /**
     * Two phases. First it polls ready() every 500 ms up to 12 times (18 in loadMode, about 6 or 9
     * s) and returns "" if data never appears. Then it runs up to 16 passes (22 in loadMode),
     * reading whatever is ready after each sleep. Any throwable returns what was read so far.
     */
    public static String BufferReaderToStringC2(BufferedReader br, boolean loadMode) {
        StringBuilder s = new StringBuilder();
        try {

            char[] buffer = new char[1024 * 64];

            ClearChars(buffer);


            int xp = 12;
            if (loadMode == true)
                xp = 18;
            for (int ii = 0; ii < xp; ++ii) {

                try {
                    Thread.sleep(500);
                    if (br.ready()) {
                        break;
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            if (br.ready() == false) {
                return "";
            }

            // The first pass sleeps 3 s (3.4 s in loadMode) to let a reply build up, later passes
            // 200 ms. From the seventh pass on (ii of 6 or more) text ending in '\n' ends the
            // loop; before that a newline does not stop reading.
            xp = 16;
            if (loadMode == true)
                xp = 22;
            for (int ii = 0; ii < xp; ++ii) {

                try {
                    if (ii == 0) {
                        if (loadMode == true) {
                            Thread.sleep(3400);
                        } else {
                            Thread.sleep(3000);
                        }
                    } else {
                        Thread.sleep(200);
                    }

                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if (br.ready() == false) {

                    if (ii >= 6 && s.substring(s.length() - 1, s.length()).compareTo("\n") == 0) {
                        break;
                    }
                    continue;

                } else {
                    int rSize = br.read(buffer);
                    String wstr = "";
                    if (rSize > 0) {
                        wstr = new String(buffer, 0, rSize);
                    }
                    int qLen = s.toString().length();
                    s.append(wstr);

                    if (ii >= 6 && wstr.substring(wstr.length() - 1, wstr.length()).compareTo("\n") == 0) {
                        break;
                    }
                }
            }

        } catch (Throwable e) {

        }
        String str = s.toString();

        return str;
    }


    /**
     * Polls ready() every 500 ms up to 14 times (22 in loadMode) and, once data is ready, returns
     * the text of one read of at most 4096 characters; a timeout, end of stream or any throwable
     * gives "".
     */
    public static String BufferReaderToStringCCheak2(BufferedReader br, boolean loadMode) {
        try {
            char[] buffer = new char[1024 * 4];
            ClearChars(buffer);
            int xp = 14;
            if (loadMode == true)
                xp = 22;
            for (int ii = 0; ii < xp; ++ii) {

                try {
                    Thread.sleep(500);
                    if (br.ready())
                        break;
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (br.ready() == false)
                return "";

            // Runs exactly once: only the first read counts, and any further pending input is left
            // in the reader.
            for (int ii = 0; ii < 1; ++ii) {
                int rSize = br.read(buffer);
                if (rSize > 0) {
                    return new String(buffer, 0, rSize);
                }
            }

        } catch (Throwable exc) {

        }
        return "";
    }


    /**
     * Discards pending input. Returns true as soon as ready() is false, checked immediately and
     * again after a 4 s pause; returns false if data is still pending after the second drain or an
     * exception occurs.
     */
    public static boolean BufferReaderToStringDataClear(BufferedReader br) {
        try {
            char[] buffer = new char[1024 * 16];
            ClearChars(buffer);
            for (int ii = 0; ii < 2; ++ii) {

                if (ii != 0) {
                    try {
                        Thread.sleep(4000);

                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }

                if (br.ready() == false) {
                    return true;
                }

                // Keeps reading 16K-character blocks while each read fills the whole buffer; a
                // shorter read is taken as the end of what was pending.
                do {
                    if (br.read(buffer) != buffer.length)
                        break;
                } while (true);
            }
        } catch (Throwable exc) {

        }
        return false;
    }

    // reads CRLF-terminated lines until the last line has a space in its fourth column
    public static ArrayList<String> BufferReaderToStringTrank(BufferedReader br) {

        // Collects the raw text; it is split into lines only once it ends in CRLF.
        StringBuilder s = new StringBuilder();

        try {
            long ts = SYSTEMTIME.GetLocalTimeF();

            char[] buffer = new char[64];

            do {
                // The elapsed count from SYSTEMTIME.GetLocalTimeF, divided by 10,000,000, must
                // stay below 10; otherwise the timeout RuntimeException is thrown and rethrown
                // unchanged by the catch below.
                int text = (int) ((SYSTEMTIME.GetLocalTimeF() - ts) / 10000000L);
                if (text >= 10) {
                    throw new RuntimeException("TimeOut(BRT 10sec)");
                }
                // Reads up to 64 characters only when ready() is true, and sleeps 400 ms on every
                // pass, so the deadline is checked roughly every 400 ms.
                if (br.ready()) {

                    jbase.ClearChars(buffer);
                    int rSize = br.read(buffer);

                    if (rSize > 0) {
                        s.append(new String(buffer, 0, rSize));

                        // e.g. "250-a\r\n250 b\r\n" returns both lines, since the last one has a
                        // space as its fourth character, while "250-a\r\n" keeps waiting. A last
                        // line shorter than 4 characters makes substring throw
                        // StringIndexOutOfBoundsException, which the RuntimeException branch
                        // rethrows.
                        if (s.substring(s.length() - 2, s.length()).compareTo("\r\n") == 0) {
                            ArrayList<String> tank = new ArrayList<String>();
                            jbase.ToArray(s.toString(), tank, null);

                            int sz = tank.size();
                            if (sz == 0)
                                return null;
                            String tails = tank.get(sz - 1);
                            String aa = tails.substring(3, 4);
                            if (aa.compareTo(" ") == 0) {
                                return tank;
                            }
                        }
                    }
                }
                Thread.sleep(400);
            } while (true);

        } catch (IOException e) {
            // The original IOException leaves without a throws clause through rethrowUnchecked;
            // other checked throwables, such as InterruptedException from the sleep, end in null.
            throw rethrowUnchecked(e);
        } catch (RuntimeException exc) {
            throw exc;

        } catch (Throwable exc) {
            return null;
        }

    }



    /**
     * True when Double.parseDouble accepts text, which includes surrounding whitespace, "NaN",
     * "Infinity" and type suffixes such as "1d"; null or empty text gives false.
     */
    public static boolean DoubleCheck(String text) {

        boolean ret = false;

        try {
            double temp = Double.parseDouble(text);

            ret = true;

        } catch (Exception e) {
            ret = false;

        }
        return ret;
    }

    /**
     * Returns the TextView text as a Double, or null when DoubleCheck rejects it; the text is
     * parsed twice.
     */
    public static Double DoubleCheckControl(TextView txt) {

        String temp = txt.getText().toString();

        if (DoubleCheck(temp) == false) {
            return null;
        }

        double temp2 = Double.parseDouble(temp);

        Double wk = new Double(temp2);

        return wk;
    }

    /**
     * True when Integer.parseInt accepts text: an optional sign and decimal digits within int
     * range with no whitespace, so "2147483648" and " 1" give false, as does null.
     */
    public static boolean IntCheck(String text) {

        boolean ret = false;

        try {
            int temp = Integer.parseInt(text);

            ret = true;

        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }

    /**
     * Same test against the long range with Long.parseLong.
     */
    public static boolean LongCheck(String text) {

        boolean ret = false;

        try {
            long temp = Long.parseLong(text);

            ret = true;

        } catch (Exception e) {
            ret = false;
        }

        return ret;
    }


    /**
     * Converts an Integer or Double to double; any other type, and null, gives 0.
     */
    public static double DoubleOfCast(Object cast) {
        double ret = 0;
        try {
            Class<?> targetInteger = Class.forName("java.lang.Integer");
            Class<?> targetDouble = Class.forName("java.lang.Double");

            // The for(;;) only serves as a block that break can leave; every branch breaks on the
            // first pass.
            for (; ; ) {
                if (targetInteger.isInstance(cast)) {
                    Integer temp = (Integer) cast;
                    ret = (double) temp;
                    break;
                } else if (targetDouble.isInstance(cast)) {
                    Double temp = (Double) cast;
                    ret = temp.doubleValue();
                    break;
                } else {
                    break;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


        return ret;
    }

    /**
     * Returns the TextView text as an Integer, or null when IntCheck rejects it.
     */
    public static Integer IntCheckControl(TextView txt) {

        String temp = txt.getText().toString();

        if (IntCheck(temp) == false) {
            return null;
        }

        int temp2 = Integer.parseInt(temp);

        Integer wk = new Integer(temp2);

        return wk;
    }


    /**
     * Locks the activity to its current orientation: landscape or portrait comes from the
     * configuration, and the normal or reverse variant from the display rotation. Other
     * configuration orientations leave the request unchanged.
     */
    public static void FixScreenAngle(Activity activity) {

        Configuration config = activity.getResources().getConfiguration();

        int rotation = getRotationValue(activity);

        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int ui = activity.getRequestedOrientation();

            // Rotation 0 or 90 picks the normal variant and 180 or 270 the reverse; the -1 that
            // getRotationValue returns for an unknown rotation also picks reverse.
            if (rotation == 0 || rotation == 90) {
                ui = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                ui = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
            }
            activity.setRequestedOrientation(ui);


        } else if (config.orientation == Configuration.ORIENTATION_PORTRAIT) {

            if (rotation == 0 || rotation == 90) {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            } else {
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
            }

            return;

        }

    }

    /**
     * Maps the Surface rotation constants to degrees, returning -1 for any value outside the four
     * known constants.
     */
    public static int getRotationValue(Activity activity) {

        int rotation = -1;

        WindowManager wm = activity.getWindowManager();
        Display display = wm.getDefaultDisplay();

        switch (display.getRotation()) {
            case Surface.ROTATION_0:
                rotation = 0;
                break;
            case Surface.ROTATION_90:
                rotation = 90;
                break;
            case Surface.ROTATION_180:
                rotation = 180;
                break;
            case Surface.ROTATION_270:
                rotation = 270;
                break;
        }

        return rotation;
    }

    /**
     * Sums getTop() of the view with id cid and each ancestor up to and including Toppoint, so the
     * result is relative to Toppoint's parent. If the id is missing or Toppoint is not an
     * ancestor, the walk ends in a caught exception and the partial sum is returned (0 for a
     * missing id). Values come from the last layout pass, so before layout they are 0.
     */
    public static int GetControlYpixcel(View Toppoint, int cid) {
        View w = Toppoint.findViewById(cid);
        int Top = 0;
        try {
            do {

                Top += w.getTop();

                if (w == Toppoint)
                    break;

                w = (View) w.getParent();

            } while (true);

        } catch (Throwable exc) {

        }
        return Top;
    }

    /**
     * Same upward sum of getTop() starting from the given view instead of an id lookup.
     */
    public static int GetControlYpixcel(View Toppoint, View w) {

        w.getTop();
        int Top = 0;
        try {
            do {

                w.getId();
                Top += w.getTop();

                if (w == Toppoint)
                    break;

                w = (View) w.getParent();

            } while (true);

        } catch (Throwable exc) {

        }
        return Top;

    }

    /**
     * Same upward walk summing getLeft(), giving the left edge relative to Toppoint's parent.
     */
    public static int GetControlXpixcel(View Toppoint, View w) {

        int Left = 0;
        try {
            do {
                Left += w.getLeft();
                if (w == Toppoint)
                    break;

                w = (View) w.getParent();
            } while (true);

        } catch (Throwable exc) {

        }
        return Left;
    }

    /**
     * Copies the view's drawing cache into a new Bitmap and writes it as PNG to CheckSDCard() +
     * filename; every failure is swallowed, so nothing is written when the cache cannot be built.
     */
    public static void saveToFileOfView(String filename, View view) {

        Bitmap bitmap = null;

        try {
            view.setDrawingCacheEnabled(true);
            bitmap = null;

            try {

                bitmap = Bitmap.createBitmap(view.getDrawingCache());

            } catch (Throwable exc) {

            }
            if (bitmap != null) {
                FileOutputStream out = new FileOutputStream(CheckSDCard()
                        + filename);

                // The bitmap is a copy of the cache, so the cache can be switched off before
                // compressing.
                view.setDrawingCacheEnabled(false);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);

                out.close();
            }

        } catch (Throwable exc) {

        }
    }


    /**
     * Recursively multiplies layout sizes, margins, AbsoluteLayout x/y positions and padding by
     * keisuu, processing children before their parent.
     */
    public static void GetAllViewsOfResizeingWH(View view, float keisuu) {
        try {
            Class<?> getBTN_ClassName = Class.forName("android.widget.Button");
            if (true == getBTN_ClassName.isInstance(view)) {
                Button wk2 = (Button) view;

                String wkstrss = wk2.getText().toString();

                wkstrss.compareTo("樹種");
                wkstrss.compareTo("材長");
            }
        } catch (ClassNotFoundException e) {

        }


        try {
            Class<?> vg1 = Class.forName("android.view.ViewGroup");
            if (vg1.isInstance(view)) {
                ViewGroup v1 = (ViewGroup) view;

                int childCount = v1.getChildCount();


                for (int i = 0; i < childCount; ++i) {
                    View w = v1.getChildAt(i);
                    GetAllViewsOfResizeingWH(w, keisuu);
                }
            }

            // A GridView returns after its children are processed, so its own size, margins and
            // padding keep their values.
            Class<?> _gridView = Class.forName("android.widget.GridView");
            if (_gridView.isInstance(view)) {
                return;
            }

            // New sizes come from the measured size, not the old layout value, and only when the
            // layout width or height is a positive pixel value, so MATCH_PARENT (-1) and
            // WRAP_CONTENT (-2) are kept; e.g. a view laid out 100 px wide with width 90 and
            // keisuu 1.5 gets width 150. Unmeasured views (size 0) are left as they are.
            float dW = view.getWidth();
            float dH = view.getHeight();

            ViewGroup.LayoutParams v20 = view.getLayoutParams();

            if (v20 != null) {

                if (v20.width > 0 && dW != 0)
                    v20.width = (int) (dW * keisuu);

                if (v20.height > 0 && dH != 0)
                    v20.height = (int) (dH * keisuu);

                view.setLayoutParams(v20);


                // true keeps the view's padding unscaled
                boolean fcare = false;
                try {
                    Class<?> RibonClass1 = Class
                            .forName("android.view.ViewGroup$MarginLayoutParams");

                    if (RibonClass1.isInstance(v20)) {

                        ViewGroup.MarginLayoutParams m1 = (ViewGroup.MarginLayoutParams) view
                                .getLayoutParams();
                        if (m1 != null) {
                            // Margins scale from their layout values and are truncated toward
                            // zero, e.g. 7 × 1.5 gives 10.
                            m1.leftMargin = (int) (m1.leftMargin * keisuu);
                            m1.topMargin = (int) (m1.topMargin * keisuu);

                            m1.rightMargin = (int) (m1.rightMargin * keisuu);
                            m1.bottomMargin = (int) (m1.bottomMargin * keisuu);

                            view.setLayoutParams(m1);


                        }
                    }

                    Class<?> AbsoluteClass1 = Class
                            .forName("android.widget.AbsoluteLayout$LayoutParams");
                    // AbsoluteLayout positions scale with the same factor so scaled views keep
                    // their relative placement.
                    if (AbsoluteClass1.isInstance(v20)) {

                        AbsoluteLayout.LayoutParams m3 = (AbsoluteLayout.LayoutParams) view
                                .getLayoutParams();

                        m3.x = (int) (m3.x * keisuu);
                        m3.y = (int) (m3.y * keisuu);

                        view.setLayoutParams(m3);

                    }

                    Class<?> raidoButton = Class.forName("android.widget.RadioButton");
                    if (raidoButton.isInstance(view)) {
                        RadioButton wkbtn = (RadioButton) view;

                        String strs = wkbtn.getText().toString();

                        // a radio button is scaled only when its background is a state list
                        fcare = true;
                        Drawable drw = view.getBackground();
                        if (drw != null) {
                            String ccbs = drw.toString();

                            // The test matches the class name at the start of the drawable's
                            // toString() text.
                            if (ccbs.indexOf("android.graphics.drawable.StateListDrawable") == 0) {
                                fcare = false;
                            }
                        }
                    }

                    // CheckBox padding is never scaled, whatever its background.
                    Class<?> CheckBox1 = Class.forName("android.widget.CheckBox");
                    if (CheckBox1.isInstance(view)) {
                        fcare = true;
                    }

                } catch (Throwable exc) {

                }

                // Padding scales with the same truncation as margins; any exception in the type
                // checks above leaves fcare as set so far.
                if (fcare == false) {

                    int sL = view.getPaddingLeft();
                    int sT = view.getPaddingTop();
                    int sR = view.getPaddingRight();
                    int sB = view.getPaddingBottom();

                    view.setPadding((int) (sL * keisuu), (int) (sT * keisuu),
                            (int) (sR * keisuu), (int) (sB * keisuu));
                }

            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }


    }


    /**
     * Recursively multiplies the text size of every TextView, including subclasses such as Button,
     * by keisuu, children first; a GridView's children are scaled and then the method returns.
     */
    public static void GetAllViewsOfResizeingFontsize(View views, float keisuu) {
        {
            try {
                Class<?> vg1 = Class.forName("android.view.ViewGroup");
                if (vg1.isInstance(views)) {
                    ViewGroup v1 = (ViewGroup) views;
                    int childCount = v1.getChildCount();
                    for (int i = 0; i < childCount; ++i) {
                        View w = v1.getChildAt(i);
                        GetAllViewsOfResizeingFontsize(w, keisuu);
                    }
                }
                Class<?> _gridView = Class.forName("android.widget.GridView");
                if (_gridView.isInstance(views)) {
                    return;
                }
            } catch (ClassNotFoundException e) {
            }
            try {
                Class<?> raidoButton = Class.forName("android.widget.RadioButton");
                if (raidoButton.isInstance(views)) {
                    RadioButton wt = (RadioButton) views;
                    String strs = wt.getText().toString();
                }
                Class<?> textView = Class.forName("android.widget.TextView");
                if (textView.isInstance(views)) {
                    TextView wt = (TextView) views;
                    float dd = wt.getTextSize();

                    if (dd > 0) {
                        // getTextSize returns pixels, so setting the result back in
                        // COMPLEX_UNIT_PX avoids applying the density scaling twice; e.g. 42 px ×
                        // 0.5 becomes 21 px.
                        wt.setTextSize(TypedValue.COMPLEX_UNIT_PX, dd * keisuu);
                    }
                }
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Depth-first pre-order search for the first view that is an instance of the class named
     * aText, subclasses included; returns null when aText is null, names no loadable class, or
     * nothing matches. The class is looked up again at every node.
     */
    public static View GetViewSerchOfClassName(View views, String aText) {
        if (aText == null) {
            return null;
        }
        {
            try {
                Class<?> processViewGroup3 = Class.forName(aText);
                if (processViewGroup3.isInstance(views)) {
                    return views;
                }
            } catch (ClassNotFoundException e) {
            }
        }
        {
            try {
                Class<?> vg1 = Class.forName("android.view.ViewGroup");
                if (vg1.isInstance(views)) {
                    ViewGroup v1 = (ViewGroup) views;
                    int childCount = v1.getChildCount();
                    for (int i = 0; i < childCount; ++i) {
                        View w = v1.getChildAt(i);
                        View w20 = GetViewSerchOfClassName(w, aText);
                        if (w20 != null) {
                            return w20;
                        }
                    }
                }
            } catch (ClassNotFoundException e) {
            }
        }
        return null;
    }

    /**
     * Returns a copy of the view's drawing cache, or null if creating it fails, e.g. before the
     * view has a size; the cache is switched off afterwards either way.
     */
    public static Bitmap GetViiewDrawCacheBitmap(View KOJINDialog) {
        Bitmap x5 = null;
        try {
            KOJINDialog.setDrawingCacheEnabled(true);
            try {
                x5 = Bitmap.createBitmap(KOJINDialog.getDrawingCache());
            } catch (Throwable exc) {
            }
            KOJINDialog.setDrawingCacheEnabled(false);

        } catch (Throwable exc) {
        }
        return x5;
    }

    /**
     * Sends a GET to webName and appends the body, decoded as UTF-8, to ret, which is not cleared
     * first; returns true only when the whole body was read. An error status of 400 or above makes
     * getInputStream throw, giving false, and an interrupted read can leave a partial body in ret.
     * The connection is disconnected in every case.
     */
    public static boolean WebrequestDownloadInitial(String webName, StringBuilder ret) {

        boolean tret = false;
        HttpURLConnection tr = null;
        try {

            URL url;

            url = new URL(webName);
            char[] buffer = new char[1024 * 64];

            tr = (HttpURLConnection) url.openConnection();
            tr.setDoOutput(false);
            tr.connect();
            int code = tr.getResponseCode();
            String code2 = tr.getResponseMessage();
            int ca = tr.getContentLength();

            int cl = tr.getHeaderFields().size();
            for (int ii = 0; ii < cl; ++ii) {
                String fafs;
                fafs = tr.getHeaderFieldKey(ii) + "::" + tr.getHeaderField(ii) + "\r\n";
            }
            // The response code, message, length and header loop above only query the connection;
            // the body is read from this stream.
            InputStream is = tr.getInputStream();

            BufferedReader response = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            do {
                jbase.ClearChars(buffer);
                int mnnm = response.read(buffer);

                String wstr = "";
                if (mnnm > 0) {
                    wstr = new String(buffer, 0, mnnm);
                }

                // read returns -1 at end of stream, which ends the loop; a 0-length read appends
                // nothing.
                if (mnnm < 0)
                    break;
                ret.append(wstr);

            } while (true);

            tret = true;

        } catch (MalformedURLException e) {
            e.printStackTrace();

        } catch (IOException exc) {
            exc.printStackTrace();

        } catch (Throwable exc) {

        } finally {

            if (tr != null)
                tr.disconnect();
        }

        return tret;
    }

    /**
     * Packs channels as 0x00BBGGRR with red in the low byte; e.g. r 0x12, g 0x34, b 0x56 gives
     * 0x563412. Inputs are not masked, so a value above 255 spills into the next channel.
     */
    public static int RGBtoColorref(int r, int g, int b) {
        return b * 0x10000 + g * 0x100 + r;
    }

    /**
     * Reverses RGBtoColorref: red from the low byte, green from bits 8–15, blue from bits 16–23;
     * the top byte is ignored.
     */
    public static RGB ColorrefToRGB(int in) {
        RGB ret = (new jbase()).new RGB();
        ret.r = (in) & 0xFF;
        ret.g = (in >> 8) & 0xFF;
        ret.b = (in >> 16) & 0xFF;
        return ret;
    }

    /**
     * Reorders 0x00BBGGRR into the opaque Android color 0xFFRRGGBB.
     */
    public static int ColorrefToJavaColor(int in) {
        RGB wrgb = ColorrefToRGB(in);
        return RGBtoJavaColor(wrgb.r, wrgb.g, wrgb.b);
    }

    /**
     * Drops alpha and reorders 0xAARRGGBB into 0x00BBGGRR.
     */
    public static int JavaColorToColorref(int in) {
        RGB wrgb = JavaColortoRGB(in);
        return RGBtoColorref(wrgb.r, wrgb.g, wrgb.b);
    }

    /**
     * Builds 0xFFRRGGBB; the OR with 0xFF000000 forces full alpha, e.g. (0x12, 0x34, 0x56) gives
     * 0xFF123456.
     */
    public static int RGBtoJavaColor(int r, int g, int b) {
        return r * 0x10000 + g * 0x100 + b | 0xFF000000;

    }

    /**
     * Splits the low 24 bits by division; masking off alpha first keeps the quotients
     * non-negative. e.g. 0xFF123456 gives tmp 0x123456, r 0x12, g 0x34, b 0x56.
     */
    public static RGB JavaColortoRGB(int in) {
        RGB ret = (new jbase()).new RGB();

        int tmp = in & 0x00FFFFFF;
        ret.r = (tmp / 0x10000);
        tmp = tmp - ret.r * 0x10000;
        ret.g = tmp / 0x100;
        tmp = tmp - ret.g * 0x100;
        ret.b = tmp;
        return ret;
    }



    /**
     * Puts copyText on the primary clipboard as plain text with the label text_data; failures are
     * ignored.
     */
    public static void ClipBordCopy(Context evt, String copyText) {
        try {
            ClipData.Item wk = new ClipData.Item(copyText);
            ClipData d = null;
            String[] mdt = new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipDescription mc = new ClipDescription("text_data", mdt);
            d = new ClipData(mc, wk);

            ClipboardManager cm = (ClipboardManager) evt.getSystemService(
                    Context.CLIPBOARD_SERVICE);
            cm.setPrimaryClip(d);

        } catch (Throwable exc) {
        }

    }


    /**
     * True when the active network reports isConnected(); false when there is no active network or
     * the query throws, e.g. for a missing permission.
     */
    public static boolean netWorkCheck(Context aval) {
        boolean out = false;
        try {
            ConnectivityManager con = (ConnectivityManager) aval.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = con.getActiveNetworkInfo();
            if (ni != null) {
                out = ni.isConnected();
            }
        } catch (Throwable exc) {

        }
        return out;
    }

    // true when the SIM is absent or ready
    public static boolean GetTelephneMode(Context activity) {
        // Each listed SIM state maps to a code 0–5 and unlisted states keep -1.
        int _mode = -1;
        boolean wk1 = false;
        Context aval = activity;

        TelephonyManager tm = (TelephonyManager) aval.getSystemService(Context.TELEPHONY_SERVICE);
        switch (tm.getSimState()) {

            case TelephonyManager.SIM_STATE_UNKNOWN:
                _mode = 0;
                break;
            case TelephonyManager.SIM_STATE_ABSENT:
                _mode = 1;
                break;
            case TelephonyManager.SIM_STATE_PIN_REQUIRED:
                _mode = 2;
                break;
            case TelephonyManager.SIM_STATE_PUK_REQUIRED:
                _mode = 3;
                break;
            case TelephonyManager.SIM_STATE_NETWORK_LOCKED:
                _mode = 4;
                break;
            case TelephonyManager.SIM_STATE_READY:
                _mode = 5;
                break;
        }

        // Only 1 (absent) and 5 (ready) give true, so a locked, unknown or unlisted SIM state
        // gives false.
        if (_mode == 5 || _mode == 1) {
            wk1 = true;
        }

        return wk1;
    }

    /**
     * Returns field ArrayAdress (0-based) of apath split on cLin, parsed as a double, with the
     * flag in mojiCountS2 set to 0; when the index is past the last field it returns 0 and sets
     * the flag to 1. e.g. "1.5,2,3" with ',' and index 1 gives 2.0. A field that does not parse
     * throws NumberFormatException to the caller.
     */
    public static double FindSearchEX_ER2(String apath, char cLin,
                                          int ArrayAdress, JInteger mojiCountS2) {

        double wRet = 0.0f;
        mojiCountS2.SetValue(0);

        int wLen = apath.length();
        int cIndex = 0;
        int cIndex2 = 0;

        int Myount = 0;

        // Each pass takes the text from cIndex up to the next cLin or the end of the string; the
        // loop stops once cIndex passes the last character, so an empty field after a trailing
        // separator is never visited.
        do {
            cIndex2 = apath.indexOf(cLin, cIndex);
            if (cIndex2 == -1)
                cIndex2 = wLen;

            if (Myount == ArrayAdress) {

                StringBuffer tmp2 = new StringBuffer(apath);

                CharSequence cs = tmp2.subSequence(cIndex, cIndex2);

                wRet = Double.parseDouble(cs.toString());

                return wRet;
            }

            ++Myount;
            cIndex = cIndex2 + 1;

        } while (cIndex < wLen);

        mojiCountS2.SetValue(1);
        return wRet;
    }

    /**
     * Integer form of the same field lookup: the selected field goes through Integer.parseInt, and
     * an index past the last field returns 0 with no error flag.
     */
    public static int FindSearchEX_ER2B(String apath, char cLin,
                                        int ArrayAdress) {

        int wRet = 0;

        int wLen = apath.length();
        int cIndex = 0;
        int cIndex2 = 0;

        int Myount = 0;

        do {
            cIndex2 = apath.indexOf(cLin, cIndex);
            if (cIndex2 == -1)
                cIndex2 = wLen;

            if (Myount == ArrayAdress) {

                wRet = Integer.parseInt(apath.substring(cIndex, cIndex2));

                return wRet;
            }

            ++Myount;
            cIndex = cIndex2 + 1;

        } while (cIndex < wLen);

        return wRet;
    }

    /**
     * String form: returns the selected field, or "" when the index is past the end, negative, or
     * anything throws; e.g. "a,,c" with ',' gives "a", "" and "c" for indexes 0, 1 and 2.
     */
    public static String FindSearchEX(String apath, char cLin, int ArrayAdress) {

        String wRet = "";

        try {

            int wLen = apath.length();
            int cIndex = 0;
            int cIndex2 = 0;

            int Myount = 0;

            do {
                cIndex2 = apath.indexOf(cLin, cIndex);
                if (cIndex2 == -1)
                    cIndex2 = wLen;

                if (Myount == ArrayAdress) {

                    wRet = apath.substring(cIndex, cIndex2);

                    return wRet;
                }

                ++Myount;
                cIndex = cIndex2 + 1;

            } while (cIndex < wLen);


        } catch (Throwable exc) {
            wRet = "";
        }

        return wRet;
    }

    /**
     * String lookup with an error flag in mojiCountS2: 0 when the field is found, 1 when the index
     * runs past the fields.
     */
    public static String FindSearchEX_ER(String apath, char cLin,
                                         int ArrayAdress, JInteger mojiCountS2) {

        String wRet = "";
        mojiCountS2.SetValue(0);

        int wLen = apath.length();
        int cIndex = 0;
        int cIndex2 = 0;

        int Myount = 0;

        do {
            cIndex2 = apath.indexOf(cLin, cIndex);
            if (cIndex2 == -1)
                cIndex2 = wLen;

            if (Myount == ArrayAdress) {
                wRet = apath.substring(cIndex, cIndex2);
                return wRet;
            }

            ++Myount;
            cIndex = cIndex2 + 1;

        } while (cIndex < wLen);

        // an empty last field after a trailing separator is not an error
        if (cIndex == wLen && Myount == ArrayAdress) {
            return wRet;
        }

        // Reached only when the index lies past the last field; e.g. for "a,b," index 2 returns ""
        // with the flag 0 through the trailing-separator rule, while index 3, or index 2 of "a,b",
        // sets the flag to 1.
        mojiCountS2.SetValue(1);
        return wRet;
    }

    /**
     * Decodes bSj from index to the end as Shift_JIS; index must lie within 0..length, and null
     * comes back only if the charset is unsupported.
     */
    public static String ShiftJisMemoryToUnicode2(byte[] bSj, int index) {
        try {
            String str = new String(bSj, index, bSj.length - index, "SJIS");
            return str;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Decodes the whole array as Shift_JIS; null only if the charset is unsupported.
     */
    public static String ShiftJisMemoryToUnicode(byte[] bSj) {
        try {
            String str = new String(bSj, "SJIS");
            return str;

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Encodes with MS932, the Windows variant of Shift_JIS; characters it cannot map become the
     * encoder's replacement byte, and null is returned only if the charset is unavailable.
     */
    public static byte[] UnicodeToShiftJisMemory(String src) {
        byte[] rett = null;
        try {

            rett = src.getBytes("MS932");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return rett;
    }

    /**
     * Returns the MS932 bytes followed by one zero byte, e.g. "AB" gives 41 42 00.
     */
    public static byte[] UnicodeToShiftJisMemory_EOFPLAN(String wUni) {
        return UnicodeToShiftJisMemoryMaxSizeB(wUni, strlenB(wUni) + 1);
    }

    /**
     * Length in MS932 bytes, or -1 when encoding fails; a full-width character counts 2.
     */
    public static int strlenB(String str) {
        byte[] bs = UnicodeToShiftJisMemory(str);
        if (null == bs)
            return -1;
        else
            return bs.length;
    }

    // true for a Shift_JIS lead byte
    public static boolean iskanji1(byte _2byte) {

        // Masks to 0..255 because Java bytes are signed, so (byte) 0x82, which is -126, is tested
        // as 130.
        int tmp = _2byte & 0xFF;

        if ((0xE0 <= (int) tmp) && (tmp <= 0xFC)) {
            return true;
        } else
            return (0x81 <= tmp) && (tmp <= 0x9F);
    }

    /**
     * Returns the full MS932 bytes, unpadded, when they fit in MaxSize; otherwise copies into a
     * zeroed MaxSize array, taking a two-byte character only when both of its bytes fit, so no
     * character is split. e.g. bytes 41 82 A0 with MaxSize 2 give 41 00.
     */
    public static byte[] UnicodeToShiftJisMemoryMaxSize(String wUni, int MaxSize) {

        byte[] w = UnicodeToShiftJisMemory(wUni);

        if (null == w)
            return null;

        byte[] tmp = new byte[MaxSize];

        java.util.Arrays.fill(tmp, (byte) 0);

        // The zeroed array is built first but is only used when the text is longer than MaxSize.
        if (w.length <= MaxSize) {
            return w;
        }

        int cPos = 0;
        do {
            if (jbase.iskanji1(w[cPos])) {
                if (cPos + 2 <= MaxSize) {
                    tmp[cPos] = w[cPos];
                    ++cPos;
                    tmp[cPos] = w[cPos];
                    ++cPos;

                } else {
                    break;
                }

            } else {
                tmp[cPos] = w[cPos];
                ++cPos;
            }

        } while ((cPos != MaxSize));

        return tmp;
    }

    /**
     * Always returns a new zero-filled array of exactly MaxSize bytes holding as many whole MS932
     * characters as fit, so shorter text is padded; e.g. "A" with MaxSize 4 gives 41 00 00 00.
     */
    public static byte[] UnicodeToShiftJisMemoryMaxSizeB(String wUni, int MaxSize) {
        byte[] w = UnicodeToShiftJisMemory(wUni);
        if (null == w)
            return null;
        byte[] tmp = new byte[MaxSize];

        java.util.Arrays.fill(tmp, (byte) 0);

        int cPos = 0;
        do {
            if (w.length <= cPos)
                return tmp;

            if (jbase.iskanji1(w[cPos])) {
                if (cPos + 2 <= MaxSize) {
                    tmp[cPos] = w[cPos];
                    ++cPos;
                    tmp[cPos] = w[cPos];
                    ++cPos;

                } else {
                    break;
                }

            } else {
                tmp[cPos] = w[cPos];
                ++cPos;
            }

        } while ((cPos != MaxSize));

        return tmp;
    }

    // XOR of all bytes
    protected static byte _GetCalBCC(byte[] buff)
    {
        byte CSUM = 0;
        int sz = buff.length;

        for (int ii = 0; ii < sz; ++ii) {
            // Masking both sides to 8 bits keeps sign extension out of the int arithmetic; an
            // empty array gives 0.
            int a4 = buff[ii] & 0x00FF;
            int a41 = CSUM & 0x00FF;

            a41 = a4 ^ a41;

            int a5 = a41 & 0x00FF;

            CSUM = (byte) a5;

        }

        return CSUM;
    }

    /**
     * Hex-encodes the bytes in order as uppercase pairs, e.g. {0x0A, 0xFF} gives "0AFF"; an empty
     * array gives "".
     */
    public static String _MemoryToMozi(byte[] adr) {
        StringBuilder ret = new StringBuilder(64);

        for (int ii = 0; ii < adr.length; ++ii) {

            String w = _HexToMozi(adr[ii]);
            ret.append(w);
        }

        return ret.toString();
    }

    /**
     * Decodes consecutive two-character hex pairs into bytes, e.g. "0AFF" gives {0x0A, (byte)
     * 0xFF}; the result has moji.length()/2 bytes, and moji must have an even length.
     */
    public static byte[] _MoziToMemory(String moji) {

        byte[] ret = null;

        int pLinn = 0;
        int pOldLinn = 0;
        int Len = moji.length();
        ret = new byte[Len / 2];
        int aPls = 0;
        int pp = 0;
        while (pLinn < Len) {

            pLinn += 2;
            pOldLinn += 2;
            ret[pp++] = _MoziToHex(moji.substring(aPls, pOldLinn));
            aPls = pLinn;
        }

        return ret;
    }

    /**
     * Splits the byte into two nibbles and maps each to '0' plus the value for 0–9 or 'A' plus
     * value minus 10 for 10–15; e.g. 0xB7 gives high 11 → 'B' and low 7 → '7'.
     */
    public static String _HexToMozi(byte Hex) {


        m_ch1[1] = '\0';
        m_ch1[0] = '\0';

        int Hexs = (Hex) & 0x000000FF;

        int high = Hexs / 16;
        int los = Hexs - high * 16;

        if (high < 10) {
            high += 48;
            m_ch1[0] = (char) (high);
        } else {
            high += 65;
            high -= 10;
            m_ch1[0] = (char) (high);
        }

        if (los < 10) {

            los += 48;
            m_ch1[1] = (char) (los);
        } else {
            los += 65;
            los -= 10;
            m_ch1[1] = (char) (los);
        }
        String strss = new String(m_ch1);

        return strss;
    }

    /**
     * Reads the first two characters as hex digits in either case; any other character counts as
     * digit 0, so "G1" gives 0x01. ch must have at least two characters.
     */
    public static byte _MoziToHex(String ch) {


        char[] ch1 = new char[ch.length()];
        ch.getChars(0, ch.length(), ch1, 0);

        int ii = 0;

        for (ii = 0; ii < 2; ++ii) {
            if (ch1[ii] >= '0' && ch1[ii] <= '9') {
                ch1[ii] -= '0';
            } else if (ch1[ii] >= 'A' && ch1[ii] <= 'F') {

                ch1[ii] -= 'A';
                ch1[ii] += 10;

            } else if ((ch1[ii] >= 'a') && (ch1[ii] <= 'f')) {
                ch1[ii] -= 'a';
                ch1[ii] += 10;

            } else {
                ch1[ii] = 0;
            }
        }

        int ret = (ch1[0] * 16) + ch1[1];

        return (byte) (ret & 0xFF);
    }

    /**
     * Resets every element in place; the readers call it before each read.
     */
    public static void ClearChars(char[] ch) {
        int ss = ch.length;
        for (int ii = 0; ii < ss; ++ii) {
            ch[ii] = 0;
        }
    }

    public static void ClearBytes(byte[] ch) {
        int ss = ch.length;
        for (int ii = 0; ii < ss; ++ii) {

            ch[ii] = 0;
        }
    }


    /**
     * Returns the map's values, duplicates kept and keys discarded, sorted by length first and
     * then lexicographically, which matches numeric order for digit strings without leading zeros;
     * e.g. 10, 9, 100 sort as 9, 10, 100.
     */
    public static String[] StringSortVaule(HashMap<String, String> in) {
        ArrayList<String> tmp = new ArrayList<String>();

        tmp.addAll(in.values());

        String[] ss = tmp.toArray(new String[0]);

        Arrays.sort(ss, new Comparator<String>() {

            @Override
            public int compare(String lhs, String rhs) {
                int ret = 0;

                if (lhs.length() < rhs.length()) {
                    ret = -1;

                } else if (lhs.length() > rhs.length()) {
                    ret = 1;

                } else {
                    ret = lhs.compareTo(rhs);
                }
                return ret;
            }
        });

        return ss;
    }

    static class JFileDateCompareTest implements Comparator<File> {
        boolean m_mode = false;

        public JFileDateCompareTest(boolean afasc) {
            m_mode = afasc;
        }

        @Override
        public int compare(File lhs, File rhs) {
            return 0;
        }

    }

    /**
     * Sorts a copy of the entries by key with the same length-then-text order and returns only
     * their values; e.g. keys 2, 10, 1 with values b, c, a give a, b, c. The input list keeps its
     * order.
     */
    public static String[] StringSortHR(ArrayList<HshmapResult> in) {
        ArrayList<HshmapResult> tmp = new ArrayList<HshmapResult>();
        tmp.addAll(in);

        HshmapResult[] ss = tmp.toArray(new HshmapResult[0]);

        Arrays.sort(ss, new Comparator<HshmapResult>() {

            @Override
            public int compare(HshmapResult lhs, HshmapResult rhs) {
                int ret = 0;

                if (lhs.m_key.length() < rhs.m_key.length()) {
                    ret = -1;

                } else if (lhs.m_key.length() > rhs.m_key.length()) {
                    ret = 1;

                } else {
                    ret = lhs.m_key.compareTo(rhs.m_key);
                }
                return ret;
            }
        });

        int length = ss.length;
        ArrayList<String> ret2 = new ArrayList<String>();
        for (int ii = 0; ii < length; ++ii) {
            ret2.add(ss[ii].m_value);
        }

        String[] ret3 = ret2.toArray(new String[0]);
        return ret3;
    }


    /**
     * Returns the requested part or combination of splitPath's pieces; an unknown aMode returns
     * null.
     */
    public static String FileCutter3(String pathinit, int aMode) {

        // drive, directory, base name, extension
        String[] parts = splitPath(pathinit);

        switch (aMode) {
            case FCCUT3_PATHONLY:
                return parts[1];
            case FCCUT3_EXTONLY:
                return parts[3];
            case FCCUT3_FILEONLY:
                return parts[2];
            case FCCUT3_FILEEXT:
                return parts[2] + parts[3];
            case FCCUT3_CUTEXT:
                return parts[0] + parts[1] + parts[2];
            case FCCUT3_DRIVEONLY:
                return parts[0];


        }

        return null;
    }

    /**
     * Appends the MS932 bytes of queue exactly as given, adding no line ending and creating the
     * file if needed; I/O failure returns false.
     */
    public static boolean SaveTextFileAllAppendNR(String filename, String queue) {

        boolean ret = true;
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(filename, true);

            String warray = queue;
            fos.write(UnicodeToShiftJisMemory(warray));

        } catch (FileNotFoundException e) {
            ret = false;
            e.printStackTrace();

        } catch (IOException e) {
            ret = false;
            e.printStackTrace();


        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Appends queue as one MS932-encoded line, adding CRLF unless it already ends with one; e.g.
     * "abc" becomes "abc\r\n" and "" becomes "\r\n".
     */
    public static boolean SaveTextFileAllAppend(String filename, String queue) {

        boolean ret = true;
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(filename, true);

            String warray = queue;
            // Text shorter than 2 characters cannot end in CRLF, so it always gets one; the check
            // also keeps the substring below from a negative index.
            if ((warray.length() - 2) < 0) {
                warray += "\r\n";

            } else {
                String a1 = warray.substring(warray.length() - 2);
                if (a1.compareTo("\r\n") != 0) {
                    warray += "\r\n";
                }
            }
            fos.write(UnicodeToShiftJisMemory(warray));

        } catch (FileNotFoundException e) {
            ret = false;
            e.printStackTrace();

        } catch (IOException e) {
            ret = false;
            e.printStackTrace();


        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Same CRLF handling as the append form, but the file is truncated first.
     */
    public static boolean SaveTextFileAll(String filename, String queue) {

        boolean ret = true;
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(filename);

            String warray = queue;
            if ((warray.length() - 2) < 0) {
                warray += "\r\n";

            } else {
                String a1 = warray.substring(warray.length() - 2);
                if (a1.compareTo("\r\n") != 0) {
                    warray += "\r\n";
                }
            }
            fos.write(UnicodeToShiftJisMemory(warray));

        } catch (FileNotFoundException e) {
            ret = false;
            e.printStackTrace();

        } catch (IOException e) {
            ret = false;
            e.printStackTrace();


        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }


    /**
     * Truncates the file and writes each entry as its own CRLF-terminated MS932 line, so an empty
     * list leaves an empty file; line breaks inside an entry are written as they are.
     */
    public static boolean SaveTextFileAll(String filename, ArrayList<String> queue) {

        boolean ret = true;
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(filename);


            for (int ii = 0, max = queue.size(); ii < max; ++ii) {
                String warray = queue.get(ii);

                if ((warray.length() - 2) < 0) {
                    warray += "\r\n";

                } else {
                    String a1 = warray.substring(warray.length() - 2);

                    if (a1.compareTo("\r\n") != 0) {
                        warray += "\r\n";
                    }
                }
                fos.write(UnicodeToShiftJisMemory(warray));

            }

        } catch (FileNotFoundException e) {
            ret = false;
            e.printStackTrace();

        } catch (IOException e) {
            ret = false;
            e.printStackTrace();


        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }


    /**
     * Array form of the same line writer.
     */
    public static boolean SaveTextFileAll(String filename, String[] queue) {

        boolean ret = true;
        FileOutputStream fos = null;
        try {

            fos = new FileOutputStream(filename);


            for (int ii = 0, max = queue.length; ii < max; ++ii) {
                String warray = queue[ii];
                if ((warray.length() - 2) < 0) {
                    warray += "\r\n";

                } else {

                    String a1 = warray.substring(warray.length() - 2);
                    if (a1.compareTo("\r\n") != 0) {
                        warray += "\r\n";
                    }
                }

                fos.write(UnicodeToShiftJisMemory(warray));

            }

        } catch (FileNotFoundException e) {
            ret = false;
            e.printStackTrace();

        } catch (IOException e) {
            ret = false;
            e.printStackTrace();


        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * Appends the first Size bytes of data.
     */
    public static boolean DataWriteAppend(String filename, byte[] data, int Size) {
        return DataWriteAppendEX(filename, data, Size, true);
    }

    /**
     * Writes data[0..Size) to filename, appending when appendModed is true and truncating
     * otherwise; true only if the write and close succeed. A Size beyond data.length throws
     * IndexOutOfBoundsException to the caller.
     */
    public static boolean DataWriteAppendEX(String filename, byte[] data, int Size, boolean appendModed) {

        boolean ret = false;
        FileOutputStream fOut = null;

        try {
            fOut = new FileOutputStream(filename, appendModed);

            fOut.write(data, 0, Size);

            {
                fOut.close();
                ret = true;
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();

        } finally {
            if (fOut != null) {
                try {
                    fOut.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return ret;
    }


    /**
     * Copies each entry into a new HshmapResult in the map's iteration order, which HashMap leaves
     * unspecified; a null map returns null, and every value must be non-null for new
     * String(value).
     */
    public static ArrayList<HshmapResult> HashMapToStringsOfAll(HashMap<String, String> tnk) {
        if (tnk == null)
            return null;
        Object[] keyss = tnk.keySet().toArray(new String[0]);
        int kss = keyss.length;
        ArrayList<HshmapResult> ret = new ArrayList<HshmapResult>();
        for (int ii = 0; ii < kss; ++ii) {
            String value = (String) tnk.get(keyss[ii]);

            HshmapResult aval = new HshmapResult();
            aval.m_key = new String((String) keyss[ii]);
            aval.m_value = new String(value);
            ret.add(aval);
        }
        return ret;
    }

    /**
     * Same copy for a raw map whose keys must all be Strings for the array conversion; values are
     * stored as the same object references.
     */
    @SuppressWarnings("rawtypes")
    public static ArrayList<HshmapResultS> HashMapToStringsOfAll_ObjectS(
            HashMap tnk) {
        if (tnk == null)
            return null;
        Object[] keyss = tnk.keySet().toArray(new String[0]);
        int kss = keyss.length;
        ArrayList<HshmapResultS> ret = new ArrayList<HshmapResultS>();

        for (int ii = 0; ii < kss; ++ii) {
            Object value = tnk.get(keyss[ii]);

            HshmapResultS aval = new HshmapResultS();
            aval.m_key = new String((String) keyss[ii]);
            aval.m_value = value;
            ret.add(aval);
        }

        return ret;
    }

    /**
     * Key/value pair produced by HashMapToStringsOfAll and ordered by key in StringSortHR.
     */
    public static class HshmapResult {
        public String m_key;
        public String m_value;
    }

    /**
     * Pair with an arbitrary value object, produced by HashMapToStringsOfAll_ObjectS.
     */
    public static class HshmapResultS {
        public String m_key;
        public Object m_value;

    }


    /**
     * Encodes in as Shift_JIS and writes each byte as two lowercase hex digits, masked so high
     * bytes stay positive; e.g. "A1" gives "4131". Returns "" if the charset is unsupported.
     */
    public static String ChanegOfCharcodeSJISToHex(String in) {
        String ret = "";
        byte[] tmp = null;
        try {
            tmp = in.getBytes("SJIS");

        } catch (UnsupportedEncodingException e) {
            return ret;
        }

        int tt = tmp.length;
        StringBuilder wstrb = new StringBuilder();

        for (int ii = 0; ii < tt; ++ii) {
            byte aa = tmp[ii];
            wstrb.append(String.format("%02x", (int) (aa & 0x00FF)));
        }

        return wstrb.toString();
    }

    public static String ChanegOfCharcodeToHex(String in) {
        char[] tmp2 = in.toCharArray();
        int tt = tmp2.length;
        StringBuilder wstrb = new StringBuilder();
        for (int ii = 0; ii < tt; ++ii) {
            wstrb.append(String.format("%02x", (int) tmp2[ii]));
        }
        return wstrb.toString();
    }

    public static boolean ChechHexMoji(char in) {
        if (in >= '0' && in <= '9') {
            return true;
        }
        if (in >= 'A' && in <= 'F') {
            return true;
        }
        return in >= 'a' && in <= 'f';
    }

    /**
     * True when every character is a hex digit in either case; an empty string gives true.
     */
    public static boolean ChechHexString(String in) {
        char[] wks = new char[in.length()];
        in.getChars(0, in.length(), wks, 0);
        for (char wm : wks) {
            if (ChechHexMoji(wm) == false) {
                return false;
            }
        }
        return true;
    }

    /**
     * Clears err, then plays CheckSDCard() + filename through the shared m_play; a missing file or
     * any failure leaves a message in err instead of throwing.
     */
    public static void PlaySound(String filename, StringBuilder err) {
        err.setLength(0);

        try {
            String fullstr = jbase.CheckSDCard() + filename;
            if (new File(fullstr).exists() == false) {
                err.append("音声ファイルがありません");
                return;
            } else {
                // reset() returns the player to its idle state so setDataSource is accepted
                // whatever the previous playback left; prepare() runs synchronously on the
                // caller's thread.
                m_play.reset();
                m_play.setDataSource(fullstr);
                m_play.prepare();
                m_play.start();

            }

        } catch (Throwable exc) {
            err.append("音声の出力に失敗");
        }
    }

    /**
     * Returns the text between the first two double quotes, or from the first quote to the end
     * when there is no second; "" without any quote. e.g. ab"cd"ef and ab"cd both give cd.
     */
    public static String DoubleQutationCut(String fres) {
        int f = fres.indexOf("\"");
        int f2 = fres.indexOf("\"", f + 1);

        if (f == -1 && f2 == -1)
            return "";

        if (f2 == -1)
            f2 = fres.length();

        int rs = f2 - f;

        if (rs <= 0)
            return "";

        return new String(fres.substring(f + 1, f2));
    }

    /**
     * Splits with String.split, so pattern is a regular expression and trailing empty fields are
     * dropped, then trims each piece; e.g. "a , b" with "," gives a and b. Returns null if split
     * throws, as on an invalid pattern or null input.
     */
    public static String[] splitAndTrims(String in, String pattern) {
        String[] ret = null;
        try {
            ret = in.split(pattern);
            int sz = ret.length;
            for (int ii = 0; ii < sz; ++ii) {
                ret[ii] = ret[ii].trim();
            }
        } catch (Throwable exc) {
        }
        return ret;
    }

    /**
     * Copies an asset to CoppyAfileName in 4 KB chunks and returns true when the copy completes;
     * exceptions give false.
     */
    public static boolean copyAsetToStrage(Activity activity, String assetFileName, String CoppyAfileName) {

        boolean ret = false;

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            final AssetManager assetManager = activity.getAssets();

            // The destination is opened and truncated before the asset is opened, so a missing
            // asset still leaves an empty destination file.
            outputStream = new FileOutputStream(CoppyAfileName);



            int size = 0;


            {
                File file = new File(assetFileName);

                inputStream = assetManager.open(assetFileName);

                byte[] buffer = new byte[4 * 1024];


                while ((size = inputStream.read(buffer)) > 0) {
                    outputStream.write(buffer, 0, size);
                }

            }

            ret = true;
        } catch (Exception e) {

        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();

                } catch (Throwable exc) {

                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();

                } catch (Throwable exc) {

                }
            }
        }

        return ret;
    }

    /**
     * Creates a new ToneGenerator for the given type (0–6) and starts its tone; the Handler below
     * releases it 4 s later. new Handler() binds to the calling thread's Looper, so this must run
     * on a thread that has one.
     */
    public static void Beep2(int type) {
        ToneGenerator toneGenerator = null;
        if (type == 0) {
            toneGenerator = new ToneGenerator(1, 70);
            toneGenerator.startTone(24);
        }
        if (type == 1) {
            toneGenerator = new ToneGenerator(1, 100);
            toneGenerator.startTone(26);
        }
        if (type == 2) {
            toneGenerator = new ToneGenerator(1, 70);
            toneGenerator.startTone(28);
        }
        if (type == 3) {
            toneGenerator = new ToneGenerator(1, 70);
            toneGenerator.startTone(27);
        }
        if (type == 4) {
            toneGenerator = new ToneGenerator(1, 70);
            toneGenerator.startTone(25);
        }
        if (type == 5) {
            toneGenerator = new ToneGenerator(1, 100);
            toneGenerator.startTone(19);
        }
        if (type == 6) {
            toneGenerator = new ToneGenerator(1, 100);
            toneGenerator.startTone(20);
        }

        // release the generator once the tone has played
        new Handler().postDelayed(new Runnable2(toneGenerator) {
            @Override
            public void run() {
                ((ToneGenerator) m_HolderObject).release();
            }
        }, 4000);
    }

    /**
     * Plays the same type-to-tone table as Beep2 through one generator kept between calls; the
     * generator is created even for a type outside 0–6, which then returns without sound, and it
     * always uses volume 100.
     */
    public static void Beep3(int type) {
        if (m_toneGenerator4 == null) {
            m_toneGenerator4 = new ToneGenerator(1, 100);
        }
        int tone;
        if (type == 0) {
            tone = 24;
        } else if (type == 1) {
            tone = 26;
        } else if (type == 2) {
            tone = 28;
        } else if (type == 3) {
            tone = 27;
        } else if (type == 4) {
            tone = 25;
        } else if (type == 5) {
            tone = 19;
        } else if (type == 6) {
            tone = 20;
        } else {
            return;
        }
        m_toneGenerator4.startTone(tone);
    }

    /**
     * A second call, or one before any Beep3, does nothing.
     */
    public static void Beep3Release() {
        if (m_toneGenerator4 != null) {
            m_toneGenerator4.release();
            m_toneGenerator4 = null;
        }
    }

    // parses "yyyy:MM:dd HH:mm:ss"; falls back to 1970 on bad input
    public static SYSTEMTIME ExifTimeToSystemTime(String exifTime) {
        // Starts from the 1970 fallback so a rejected string still returns a usable value.
        SYSTEMTIME systemtime = new SYSTEMTIME();
        systemtime.Free1970();
        if (exifTime != null && exifTime.length() >= 19) {
            // Spaces become colons so "YYYY:MM:DD hh:mm:ss" splits into six fields; the -1 limit
            // keeps empty fields, so extra separators change the count and skip parsing.
            String[] parts = exifTime.replace(" ", ":").split("\\:", -1);
            if (parts.length == 6) {
                try {
                    systemtime.wYear = (short) Integer.parseInt(parts[0], 10);
                    systemtime.wMonth = (short) Integer.parseInt(parts[1], 10);
                    systemtime.wDay = (short) Integer.parseInt(parts[2], 10);
                    systemtime.wHour = (short) Integer.parseInt(parts[3], 10);
                    systemtime.wMinute = (short) Integer.parseInt(parts[4], 10);
                    systemtime.wSecond = (short) Integer.parseInt(parts[5], 10);
                } catch (Throwable exc) {
                    // A parse error in any field, e.g. trailing ".000" after the seconds, calls
                    // Free1970 again over the partly parsed value; values are not range-checked,
                    // so month 13 passes.
                    systemtime.Free1970();
                }
            }
        }
        return systemtime;
    }

    /**
     * Collects Buttons depth-first in child order and does not descend into a found Button;
     * subclasses such as CheckBox and RadioButton are collected too.
     */
    public static void GetButtonFromInnnerResources(View views, ArrayList<Button> buttons) {
        try {
            if (Class.forName("android.widget.Button").isInstance(views)) {
                buttons.add((Button) views);
                return;
            }
            Class<?> vg1 = Class.forName("android.view.ViewGroup");
            if (vg1.isInstance(views)) {
                ViewGroup v1 = (ViewGroup) views;
                int childCount = v1.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    GetButtonFromInnnerResources(v1.getChildAt(i), buttons);
                }
            }
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Returns the first ScrollView in pre-order, or null; HorizontalScrollView is not a ScrollView
     * subclass and is never matched.
     */
    public static ScrollView GetScrollViewFromInnnerResource(View views) {
        try {
            if (Class.forName("android.widget.ScrollView").isInstance(views)) {
                return (ScrollView) views;
            }
            Class<?> vg1 = Class.forName("android.view.ViewGroup");
            if (vg1.isInstance(views)) {
                ViewGroup v1 = (ViewGroup) views;
                int childCount = v1.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    ScrollView w20 = GetScrollViewFromInnnerResource(v1.getChildAt(i));
                    if (w20 != null) {
                        return w20;
                    }
                }
            }
        } catch (ClassNotFoundException e) {
        }
        return null;
    }

    /**
     * Collects every outermost ScrollView; scroll views nested inside one already found are not
     * searched.
     */
    public static void GetScrollViewFromInnnerResources(View views, ArrayList<ScrollView> scrollViews) {
        try {
            if (Class.forName("android.widget.ScrollView").isInstance(views)) {
                scrollViews.add((ScrollView) views);
                return;
            }
            Class<?> vg1 = Class.forName("android.view.ViewGroup");
            if (vg1.isInstance(views)) {
                ViewGroup v1 = (ViewGroup) views;
                int childCount = v1.getChildCount();
                for (int i = 0; i < childCount; ++i) {
                    GetScrollViewFromInnnerResources(v1.getChildAt(i), scrollViews);
                }
            }
        } catch (ClassNotFoundException e) {
        }
    }

    /**
     * Appends each input file's Shift_JIS text to outFileName in list order, adding CRLF after any
     * text that does not already end with one. strb is reset by each load, so a missing file adds
     * a lone CRLF; the result is always true.
     */
    public static boolean LoadsOfAppendSave(List<String> fileNames, String outFileName) {
        int sz = fileNames.size();
        StringBuilder strb = new StringBuilder(16000);
        for (int ii = 0; ii < sz; ++ii) {
            LoadTextFileAlls(fileNames.get(ii), strb);
            SaveTextFileAllAppend(outFileName, strb.toString());
        }
        return true;
    }

    /**
     * Encodes the bitmap as PNG and writes it beside fileName with the extension replaced, e.g.
     * /d/pic.jpg becomes /d/pic.png; errors are logged or swallowed.
     */
    public static void PictureSaveButton(Bitmap bitmap, String fileName) {
        try {
            byte[] data = bmp2data(bitmap, Bitmap.CompressFormat.PNG, 100);
            writeDataFile(FileCutter3(fileName, FCCUT3_CUTEXT) + ".png", data);
        } catch (Exception e) {
            Log.e("", e.toString());
        } catch (Throwable exc) {
        }
    }

    /**
     * Fills the rectangle and strokes its outline 1 px wide in color, using a path from the
     * top-left corner round the four sides and back to the start.
     */
    public static void RectDrawRectH(Canvas canvas, CRect rect, int color) {
        Path path = new Path();
        path.moveTo(rect.left, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.lineTo(rect.left, rect.top);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
    }

    /**
     * Draws only the 1 px outline of the same rectangle path.
     */
    public static void RectPolyLineH(Canvas canvas, CRect rect, int color) {
        Path path = new Path();
        path.moveTo(rect.left, rect.top);
        path.lineTo(rect.right, rect.top);
        path.lineTo(rect.right, rect.bottom);
        path.lineTo(rect.left, rect.bottom);
        path.lineTo(rect.left, rect.top);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(1.0f);
        paint.setAntiAlias(true);
        canvas.drawPath(path, paint);
    }

    /**
     * Both static entry points create a jbase instance to call the private helpers that build the
     * delayed runnables.
     */
    public static Runnable StopOfMultPushing(Handler handler, View view) {
        return new jbase().__StopOfMultPushing(handler, view);
    }

    public static Runnable StopOfMultPushing21(Handler handler, View view) {
        return new jbase().__StopOfMultPushing21(handler, view);
    }

    // disables the view for a moment to block repeated taps
    private Runnable __StopOfMultPushing(Handler handler, View view) {
        // A new Handler binds to the current thread's Looper, so without a handler this must run
        // on a Looper thread such as the UI thread.
        if (handler == null) {
            handler = new Handler();
        }
        // A view that is already disabled returns null without scheduling anything; otherwise the
        // returned runnable is what re-enables the view 500 ms later.
        if (!view.isEnabled()) {
            return null;
        }
        view.setEnabled(false);
        Runnable2 runnable = new Runnable2(view) {
            @Override
            public void run() {
                ((View) m_HolderObject).setEnabled(true);
            }
        };
        handler.postDelayed(runnable, 500);
        return runnable;
    }

    // marks the view through its tag for a moment to block repeated taps
    private Runnable __StopOfMultPushing21(Handler handler, View view) {
        Handler wHandler = handler == null ? new Handler() : handler;
        // Any earlier tag on the view is overwritten here and set to null after 500 ms.
        view.setTag(Boolean.valueOf(true));
        Runnable2 runnable = new Runnable2(view) {
            @Override
            public void run() {
                ((View) m_HolderObject).setTag(null);
            }
        };
        wHandler.postDelayed(runnable, 500);
        return runnable;
    }

    /**
     * True while no tag is set, i.e. outside the 500 ms window started by StopOfMultPushing21; a
     * non-Boolean tag set elsewhere makes the cast throw ClassCastException.
     */
    public static boolean isStopOfMultPushing21(View view) {
        return (Boolean) view.getTag() == null;
    }

    /**
     * Compresses the bitmap into memory and returns the encoded bytes.
     */
    private static byte[] bmp2data(Bitmap bitmap, Bitmap.CompressFormat format, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(format, quality, out);
        return out.toByteArray();
    }

    /**
     * Overwrites fileName with data; on failure it closes the stream and rethrows, which Java's
     * precise rethrow lets pass under the IOException clause.
     */
    private static void writeDataFile(String fileName, byte[] data) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(fileName);
            out.write(data, 0, data.length);
            out.close();
        } catch (Exception e) {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception exc) {
                }
            }
            throw e;
        }
    }

    /**
     * True only if the file existed and File.delete succeeded; a directory is removed only when it
     * is empty.
     */
    public static boolean deleteFile(String fileName) {
        File file = new File(fileName);
        boolean ret = false;
        try {
            if (file.exists()) {
                ret = file.delete();
            }
        } catch (Throwable exc) {
        }
        return ret;
    }

    // deletes a file from the app's shared_prefs directory
    public static boolean deleteFileUserArea(Context context, String fileName) {
        ApplicationInfo appInfo;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        // The directory comes from ApplicationInfo.dataDir and fileName is used as is, so it must
        // include the file's own extension, which for SharedPreferences files is .xml.
        String prefsDir = appInfo.dataDir + File.separator + "shared_prefs" + File.separator;
        String fullPath = prefsDir + fileName;
        new File(fullPath).length();
        return deleteFile(fullPath);
    }

    /**
     * Returns the external-storage folder named after the package, creating it if needed, or ""
     * when storage or the folder is not writable.
     */
    private static String getDirPath(Context context) {
        String dirPath = "";
        File extStorageDir = Environment.getExternalStorageDirectory();
        File dir = null;
        if (extStorageDir.canWrite()) {
            dir = new File(extStorageDir.getPath() + "/" + context.getPackageName());
        }
        if (dir != null) {
            if (!dir.exists()) {
                dir.mkdirs();
            }
            if (dir.canWrite()) {
                dirPath = dir.getPath();
            }
        }
        return dirPath;
    }

    // registers a photo in the media store; an empty path gets a generated file name
    public static Uri getPhotoUri(Context context, StringBuilder path) {
        long currentTimeMillis = System.currentTimeMillis();
        Date today = new Date(currentTimeMillis);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String title = sdf.format(today);
        // path doubles as output: when empty, the generated location is appended so the caller
        // learns where to write; a non-empty path is used as given.
        if (path.toString().compareTo("") == 0) {
            String dirPath = getDirPath(context);
            String fileName = "samplecameraintent_" + title + ".jpg";
            path.append(dirPath + "/" + fileName);
        }
        File file = new File(path.toString());
        ContentValues values = new ContentValues();
        values.put("title", title);
        FileCutter3(path.toString(), FCCUT3_FILEEXT);
        values.put("_display_name", FileCutter3(path.toString(), FCCUT3_FILEEXT));
        values.put("mime_type", "image/jpeg");
        values.put("_data", path.toString());
        values.put("datetaken", Long.valueOf(currentTimeMillis));
        // The size column is set only when the file already exists; insert returns the new row's
        // Uri, or null on failure.
        if (file.exists()) {
            values.put("_size", Long.valueOf(file.length()));
        }
        return context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
    }

    // splits a path into drive, directory, base name and extension
    public static String[] splitPath(String path) {
        String drive = "";
        String dir = "";
        String ext = "";
        // Only the first ':' ends the drive, and both '\\' and '/' count as separators; e.g.
        // "a.b/c" gives dir "a.b/", name "c" and no extension because the dot search runs after
        // the directory is removed, and ".rc" gives an empty name with extension ".rc".
        int colon = path.indexOf(':');
        if (colon != -1) {
            drive = path.substring(0, colon + 1);
            path = path.substring(colon + 1);
        }
        int sep = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
        if (sep != -1) {
            dir = path.substring(0, sep + 1);
            path = path.substring(sep + 1);
        }
        int dot = path.lastIndexOf('.');
        if (dot != -1) {
            ext = path.substring(dot);
            path = path.substring(0, dot);
        }
        return new String[]{drive, dir, path, ext};
    }

    // throws a checked exception without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // At call sites T is inferred as RuntimeException, so no throws clause is needed while the
        // original checked exception object is thrown unchanged; the return type only lets callers
        // write throw rethrowUnchecked(e).
        throw (T) thrown;
    }


}
