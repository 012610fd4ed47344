/*
 * Splits path strings into a prefix up to the first colon, a directory, a base name and an
 * extension, and lists or describes files in a directory. splitPath does the parsing and
 * getPathPart picks or joins its parts. listFiles filters names by extension and by file or
 * directory kind through an anonymous FilenameFilter that reads instance fields set at the start
 * of each call. getFileInfos returns an empty array on any failure.
 */
package norririo.maruta.camera.util;

import java.io.File;
import java.io.FilenameFilter;

public class FileHelper {

    public static final int DIRECTORY = 0;
    public static final int BASE_NAME = 1;
    public static final int EXTENSION = 2;
    public static final int NAME_AND_EXTENSION = 3;
    public static final int PATH_WITHOUT_EXTENSION = 4;
    public static final int PREFIX = 5;

    private String[] extensions = null;
    private int filterMode = 0;

    /**
     * Returns one element of splitPath's result or a join of elements; for "C:/dir/name.txt",
     * NAME_AND_EXTENSION gives "name.txt" and PATH_WITHOUT_EXTENSION gives "C:/dir/name". An
     * unknown selector returns null.
     */
    public static String getPathPart(String path, int part) {
        String[] splited = splitPath(path);

        if (part == PREFIX) {
            return splited[0];
        } else if (part == EXTENSION) {
            return splited[3];
        } else if (part == DIRECTORY) {
            return splited[1];
        } else if (part == BASE_NAME) {
            return splited[2];
        } else if (part == NAME_AND_EXTENSION) {
            return splited[2] + splited[3];
        } else if (part == PATH_WITHOUT_EXTENSION) {
            return splited[0] + splited[1] + splited[2];
        } else {
            return null;
        }
    }

    /**
     * Cuts in order: prefix through the first colon, directory through the last slash or
     * backslash, then extension from the last dot. Each part keeps its delimiter, so joining all
     * four rebuilds the input: "C:/a/b.tar.gz" gives "C:", "/a/", "b.tar", ".gz". Missing parts
     * are empty strings, and a name with no dot is all base.
     */
    public static String[] splitPath(String path0) {

        String prefix = "";
        String dir = "";
        String base = "";
        String ext = "";

        int p1 = path0.indexOf(':');
        String path = "";
        if (p1 != -1) {
            path = path0.substring(p1 + 1);
            prefix = path0.substring(0, p1 + 1);
        } else {
            path = path0;
        }

        int p2 = Math.max(path.lastIndexOf('\\'), path.lastIndexOf('/'));
        if (p2 != -1) {
            dir = path.substring(0, p2 + 1);
            path = path.substring(p2 + 1);
        }

        int p3 = path.lastIndexOf('.');
        if (p3 != -1) {
            ext = path.substring(p3);
            base = path.substring(0, p3);
        } else {
            base = path;
        }

        return new String[]{prefix, dir, base, ext};
    }

    public class FileInfo {
        public String fileName;
        public long length;
        public long lastModified;
    }

    /**
     * Builds the File from dir and fileName joined by a slash but records only the last name
     * component; File.length and lastModified return 0 when the file does not exist.
     */
    public FileInfo getFileInfo(String dir, String fileName) {
        File f = new File(dir + "/" + fileName);

        FileInfo fi = new FileInfo();
        fi.fileName = getPathPart(fileName, NAME_AND_EXTENSION);
        fi.length = f.length();
        fi.lastModified = f.lastModified();

        return fi;
    }

    /**
     * Returns the names in dir whose extension, with a dot added and compared ignoring case,
     * matches an entry of excludingExtensions, or every name when that is null; "jpg" matches
     * "A.JPG". Mode 0 keeps only non-directories, mode 2 only directories, and any other mode
     * both.
     */
    public String[] listFiles(String dir, String[] excludingExtensions, int mode) {
        extensions = null;
        filterMode = mode;

        if (excludingExtensions != null) {
            extensions = new String[excludingExtensions.length];
            for (int i = 0, iup = excludingExtensions.length; i < iup; i++) {
                extensions[i] = new String(excludingExtensions[i].toLowerCase());
            }

        }

        File fd = new File(dir);
        FilenameFilter filter = new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {

                String ext = getPathPart(name, EXTENSION);         // 拡張子
                boolean flag = false;
                if (extensions != null) {
                    for (int i = 0, iup = extensions.length; i < iup; i++) {
                        if (ext.compareToIgnoreCase("." + extensions[i]) == 0) {
                            flag = true;
                            break;
                        }
                    }
                } else {
                    flag = true;
                }

                if (flag) {
                    // ディレクトリか通常ファイルかで判別する
                    if (filterMode == 0) {
                        String p = dir.toString() + "/" + name;    // パスを作成
                        File f = new File(p);
                        if (f.isDirectory()) {                    // ディレクトリか？
                            return false;                        // はいの場合は、出力しない
                        } else {
                            return true;                        // 出力する
                        }
                    } else if (filterMode == 2) {
                        String p = dir.toString() + "/" + name;    // パスを作成
                        File f = new File(p);
                        if (f.isDirectory()) {                    // ディレクトリか？
                            return true;                        // はいの場合は、出力
                        } else {
                            return false;                        // 出力しない
                        }
                    } else {
                        return true;
                    }
                } else {
                    return false;
                }
            }
        };

        // File.list returns null when dir is not a directory or cannot be read; that case becomes
        // an empty array so callers can iterate without a check.
        String[] sub = fd.list(filter);

        if (sub == null) {
            sub = new String[0];
        }

        return sub;
    }

    public FileInfo[] getFileInfos(String dir, String[] fileNames) {

        // fileNames.length is read before the try, so a null array throws instead of giving the
        // empty result; a failure inside the loop discards the partial array.
        int nFiles = fileNames.length;
        FileInfo[] fis = null;

        try {
            fis = new FileInfo[nFiles];

            for (int i = 0; i < nFiles; i++) {
                fis[i] = getFileInfo(dir, fileNames[i]);
            }
        } catch (Exception e) {
            fis = new FileInfo[0];
        } catch (Throwable t) {
            fis = new FileInfo[0];
        }

        return fis;
    }
}
