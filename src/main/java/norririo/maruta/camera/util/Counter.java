/*
 * Mutable int counter starting at zero that callers can share.
 */
package norririo.maruta.camera.util;

public class Counter {
    public int count = 0;
}
