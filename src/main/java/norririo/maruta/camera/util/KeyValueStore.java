/*
 * Keeps string settings in a HashMap and persists the whole map with Java object serialization.
 * Typed getters read through getOr and fall back to 0, empty or false when a key is missing or
 * does not parse. load replaces the map with the file's contents, first writing a file with one
 * default entry if none exists. load calls the overridable save, and save calls the overridable
 * deleteFile, so subclasses can remap paths.
 */
package norririo.maruta.camera.util;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;

public class KeyValueStore {

    public Context context = null;

    HashMap<String, String> map = null;

    public KeyValueStore() {
        // Reserves a table for 300000 entries up front; the int constructor sets a smaller
        // capacity.
        map = new HashMap<>(300000);
    }

    public KeyValueStore(int n) {
        map = new HashMap<>(n);
    }

    /**
     * Null and empty give false; a value CommonUtils.isInteger accepts is true when nonzero, and
     * anything else only when it equals "true" ignoring case: "2" and "TRUE" are true, "yes" is
     * false.
     */
    public static boolean parseBoolean(String s) {
        if (s == null) return false;
        if (s.compareTo("") == 0) return false;


        if (CommonUtils.isInteger(s)) {
            return Integer.parseInt(s) != 0;
        } else {
            return s.compareToIgnoreCase("true") == 0;
        }
    }

    public Object asObject() {
        return map;
    }


    public String put(String name, String value) {
        try {
            return map.put(name, value);
        } catch (Throwable t) {

        }
        return null;
    }

    public void deleteFile(String path) {
        try {
            File f0 = new File(path);
            if (f0.exists()) {
                f0.delete();
            }
        } catch (Throwable t) {

        }
    }

    public void putBoolean(String name, boolean value) {
        put(name, value ? "true" : "false");
    }

    /**
     * The cast checks only that the object is a HashMap, so a non-map returns false while entries
     * of other types go unchecked.
     */
    public boolean setMap(Object map) {
        try {
            this.map = (HashMap<String, String>) map;
            return true;
        } catch (Throwable t) {
        }
        return false;
    }

    /**
     * The map is cleared before anything else, so after any failure the store is empty or holds
     * only the default entry; errors are appended to errorMessage with an "LMP:" prefix.
     */
    public boolean load(String path, StringBuilder errorMessage) {
        if (errorMessage != null) errorMessage.setLength(0);

        map.clear();
        try {
            if ((new File(path)).exists() == false) {
                this.putString("serverselect", "0");
                save(path);
            }
        } catch (Throwable t) {
            if (errorMessage != null)
                errorMessage.append("LMP:" + t.toString());
            return false;
        }

        try (FileInputStream fis = new FileInputStream(path);
             ObjectInputStream ois = new ObjectInputStream(fis)) {

            // Swaps the map reference, so maps returned earlier by getMap or asObject stop
            // tracking the store.
            map = (HashMap<String, String>) ois.readObject();

            ois.close();

            return true;
        } catch (FileNotFoundException e) {
            if (errorMessage != null)
                errorMessage.append("LMP:" + e.toString());
            return false;
        } catch (IOException e) {
            if (errorMessage != null)
                errorMessage.append("LMP:" + e.toString());
            return false;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            if (errorMessage != null)
                errorMessage.append("LMP:" + e.toString());
            return false;
        } catch (Throwable t) {
            if (errorMessage != null)
                errorMessage.append("LMP:" + t.toString());

            return false;
        }
    }

    /**
     * Also returns defaultValue for a key stored with a null value, since HashMap.get cannot tell
     * that apart from a missing key.
     */
    public String getOr(String name, String defaultValue) {
        String result = null;
        try {
            result = map.get(name);

            if (result == null) {
                result = defaultValue;
            }
        } catch (Throwable t) {
            result = defaultValue;
        }

        return result;
    }

    public HashMap<String, String> getMap() {
        return map;
    }

    /**
     * Deletes any existing file first; returns true only when both the write and the
     * CommonUtils.scanMediaFile call complete without an IOException.
     */
    public boolean save(String path) {
        boolean status = false;

        deleteFile(path);

        try (FileOutputStream fos = new FileOutputStream(path);
             ObjectOutputStream oos = new ObjectOutputStream(fos)) {

            oos.writeObject(this.map);

            oos.close();

            CommonUtils.scanMediaFile(context, path);
            status = true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
        }

        return status;
    }

    public double getDouble(String name) {
        String value = getOr(name, "0");
        try {
            return Double.parseDouble(value);
        } catch (Throwable t) {
            return 0;
        }
    }

    public void clear() {
        map.clear();
    }

    public void putString(String name, String value) {
        put(name, value);
    }

    public int getInt(String name) {
        String value = getOr(name, "0");
        try {
            return Integer.parseInt(value);
        } catch (Throwable t) {
            return 0;
        }
    }

    public String getStringOrEmpty(String name) {
        String value = getOr(name, "");
        return value;
    }

    public boolean getBoolean(String name) {
        String value = getStringOrEmpty(name);
        return parseBoolean(value);
    }

}
