/*
 * Mutable holder for one String, null until assigned.
 */
package norririo.maruta.camera.util;

public class StringHolder {
    public String value = null;
}
