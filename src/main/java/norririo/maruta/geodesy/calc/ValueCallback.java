/*
 * Callback that delivers a status code and one result, with a nested variant that delivers two
 * results.
 */
package norririo.maruta.geodesy.calc;

public interface ValueCallback {

    void onResult(int statusCode, Object result);

    interface PairValueCallback {
        void onResultPair(int statusCode, Object result1, Object result2);
    }
}
