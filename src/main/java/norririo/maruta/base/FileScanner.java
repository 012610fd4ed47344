/*
 * Lists a directory's entries, filtered by extension and by whether each is a file or a directory.
 * It also collects name, size and modification time for the chosen names. listFiles stores its
 * filter settings in fields that the anonymous FilenameFilter reads during dir.list.
 */
package norririo.maruta.base;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Date;

public class FileScanner {

  public class FileInfo {
    public String name;
    public long size;
    public long lastModified;
  }

  private String extFilter = "";
  private int filterMode = 0;

  public Date toDate(long filetime) {
    return null;
  }

  public FileInfo fileInfo(String baseDirPath, String fname) {
    File file = new File(baseDirPath + "/" + fname);
    FileInfo fi = new FileInfo();
    fi.name = FileUtil.getPathPart(fname, 3);
    // File.length and lastModified return 0 for a missing file rather than throwing.
    fi.size = file.length();
    fi.lastModified = file.lastModified();
    return fi;
  }


  public String[] listFiles(String baseDirPath, final String ext, int mode) {
    extFilter = null;
    filterMode = mode;
    if (ext != null) {
      // Pass ext without a leading dot, since the filter compares the name's extension part with a
      // dot plus ext, ignoring case. A null ext skips this check.
      extFilter = ext.toLowerCase();
    }
    File dir = new File(baseDirPath);
    String[] names = dir.list(new FilenameFilter() {

      @Override
      public boolean accept(File dir, String file) {
        String fileExt = FileUtil.getPathPart(file, 2);
        boolean canAccept = true;
        if (extFilter != null) {
          if (fileExt.compareToIgnoreCase("." + extFilter) != 0) {
            canAccept = false;
          }
        }

        if (canAccept == false) {
          return false;
        }

        // Mode 0 keeps only non-directories and mode 2 only directories. Any other mode keeps
        // both.
        if (filterMode == 0) {
          // only files
          String fullPath = dir.toString()+"/"+file;
          File f = new File(fullPath);
          if (f.isDirectory()) {
            return false;
          }
        } else if (filterMode == 2) {
          // only directory
          String fullPath = dir.toString()+"/"+file;
          File f = new File(fullPath);
          if (f.isDirectory()) {
            return true;
          }
          return false;
        }

        return true;
      }
    });

    // dir.list returns null when the path is not a readable directory, and that becomes an empty
    // array.
    if (names == null) {
      return new String[] {};
    }
    return names;
  }

  public FileInfo[] fileInfos(String baseDirPath, String[] fnames) {
    int n = fnames.length;
    try {
      FileInfo[] fis = new FileInfo[n];
      for (int i = 0; i < n; i++) {
        fis[i] = fileInfo(baseDirPath, fnames[i]);
      }
      return fis;
    } catch (Exception e) {

    } catch (Throwable e) {

    }
    // Any failure discards the partial results and yields an empty array.
    return new FileInfo[] {};
  }

}
