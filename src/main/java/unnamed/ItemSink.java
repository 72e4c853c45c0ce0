/*
 * Callback interface that receives one ResultItem per accept call.
 */
package unnamed;

public interface ItemSink {
    void accept(ResultItem result);
}
