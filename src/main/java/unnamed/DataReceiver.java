/*
 * A single-method callback. data is untyped, so receivers must know what to cast it to.
 */
package unnamed;

/** Receives the data an EventQueue delivers to the SDK's users. */
public interface DataReceiver {
    void onData(Object data);
}
