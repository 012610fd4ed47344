/*
 * Declares an int-message dispatch callback with nested helpers: Payload and NoOpDispatcher each
 * keep one Object given at construction, NoOpDispatcher ignores every message, and two callbacks
 * carry a String or an Object.
 */
package norririo.maruta.camera.util;

public interface Dispatcher {
    void dispatch(int message);

    public class Payload {
        public Object value = null;

        public Payload(Object v) {
            this.value = v;
        }

        public void deliver(Object... args) {

        }
    }

    interface StringCallback {
        void onString(String value);
    }

    interface ObjectCallback {
        void onObject(Object value);
    }

    class NoOpDispatcher implements Dispatcher {
        public Object value = null;

        public NoOpDispatcher(Object v) {
            this.value = v;
        }

        @Override
        public void dispatch(int message) {

        }
    }

}
