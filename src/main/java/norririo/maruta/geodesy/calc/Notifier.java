/*
 * Defines a listener that receives an int event type, plus small nested types. These are a value
 * holder, an object callback, a string callback, and a listener implementation that keeps a
 * payload and ignores each event.
 */
package norririo.maruta.geodesy.calc;

public interface Notifier {

    class ValueHolder {
        public Object value = null;

        public ValueHolder(Object value) {
            this.value = value;
        }

        public void dispatch(Object... args) {

        }
    }

    interface ObjectCallback {
        void onValue(Object value);
    }

    interface StringCallback {
        void onText(String message);
    }

    class NoOpNotifier implements Notifier {

        public Object payload = null;

        public NoOpNotifier(Object payload) {
            this.payload = payload;
        }

        @Override
        public void onEvent(int eventType) {

        }
    }

    void onEvent(int eventType);
}
