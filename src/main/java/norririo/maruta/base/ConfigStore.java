/*
 * Keeps string settings in a HashMap and writes the whole map to a single file with Java
 * serialization. load replaces the map with the file's contents, first creating the file with a
 * default entry if it is absent. save deletes and rewrites the file from the current map. Typed
 * getters read through getStringOrDefault and fall back to zero or an empty string.
 */
package norririo.maruta.base;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class ConfigStore {
  public  static final String CONFIG_FILE_NAME="kensyuuconfig.pcr";
  public Context context=null;
  HashMap<String, String> values=null;

  public ConfigStore() {
    values = new HashMap<String, String>(30*10000) ;
  }

  public ConfigStore(int maxParams) {
    values = new HashMap<String, String>(maxParams) ;
  }

  public Object exportState() {
    // Returns the live map, not a copy, so later setValue calls show through the exported object.
    return values;
  }

  public String putValue(String key, String value) {
    try {
      return values.put(key, value);
    } catch(Throwable t) {
    }
    return null;
  }

  public boolean importState(Object state) {
    try {
      // A state that is not a HashMap throws ClassCastException, which makes this return false and
      // keeps the current map.
      values  = (HashMap<String, String>) state;
      return true;
    } catch(Throwable t) {
      return false;
    }
  }

  public boolean load(String fname) {
    // If the read below fails, the map keeps whatever it held after this clear and load still
    // returns true. Only an exception in the existence check returns false.
    values.clear();
    try {
      File file=new File(fname);
      if (!file.exists()) {
        // A missing file is seeded with serverselect set to 0 and written out, so the read below
        // can find a file.
        setValue("serverselect", "0");
        save(fname);
      }
    } catch (Throwable e) {
      return false;
    }

    try (FileInputStream in = new FileInputStream(fname);
        ObjectInputStream objIn = new ObjectInputStream(in)) {
      values = (HashMap<String, String>) objIn.readObject();
      objIn.close();
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {
    } catch (ClassNotFoundException e) {
      e.printStackTrace();
    }
    return true;
  }

  public String getStringOrDefault(String name, String DefaultTo) {
    try {
      String v = values.get(name);
      if (v == null) {
        return DefaultTo;
      }
      return v;
    } catch (Throwable t) {

    }
    return DefaultTo;
  }

  public HashMap<String,String> getValues() {
    return values;
  }

  public void deleteFile(String conffile) {
    try {
      File file=new File(conffile);
      if (file.exists()) {
        file.delete();
      }
    } catch (Throwable e) {
    }
  }

  public void clear() {
    values.clear();
  }

  public void setValue(String name, String value) {
    putValue(name, value);
  }

  public boolean save(String conffile) {
    try {
      // The old file is removed first, so a failed write leaves no file rather than the previous
      // one.
      deleteFile(conffile);
      try (FileOutputStream out = new FileOutputStream(conffile);
          ObjectOutputStream objOut = new ObjectOutputStream(out)) {
        objOut.writeObject(values);
        objOut.close();
      }
      FileUtil.scanMediaFile(context, conffile);
      return true;
    } catch (FileNotFoundException e) {
      e.printStackTrace();
    } catch (IOException e) {

    }
    return false;
  }

  public double getDouble(String name) {
    String v = getStringOrDefault(name, "0");
    try {
      return Double.parseDouble(v);
    } catch(Throwable t) {
    }
    return 0;
  }

  public int getInt(String name) {
    // A missing key yields 0. A stored value such as 12.5 also yields 0 here, while getDouble
    // returns 12.5.
    String v = getStringOrDefault(name, "0");
    try {
      return Integer.parseInt(v);
    } catch(Throwable t) {
    }
    return 0;
  }

  public String getString(String name) {
    return getStringOrDefault(name,"");
  }

  /**
   * Reverse lookup. It returns the key of the first entry, in toStringEntries order, whose value
   * equals the query, and tries the trimmed query on a second pass. A null query ends in the catch
   * and returns null.
   */
  public String findValue(String value) {
    try {
      ArrayList<FileUtil.StringEntry> z = FileUtil.toStringEntries(values);
      int n = z.size();
      for (int i = 0; i < n; i++) {
        if (z.get(i).value.compareTo(value) == 0) {
          return z.get(i).key;
        }
      }
      String value2 = value.trim();

      for (int i = 0; i < n; i++) {
        if (z.get(i).value.compareTo(value2) == 0) {
          return z.get(i).key;
        }
      }
      return null;
    } catch (Throwable t) {

    }
    return null;
  }

}
