/*
 * Callback interfaces taking an int event code, a value and optionally an extra.
 */
package norririo.maruta.camera.util;

public interface Listener {
    void onEvent(int what, Object value);

    interface DetailListener {
        void onDetailedEvent(int what, Object value, Object extra);
    }
}
