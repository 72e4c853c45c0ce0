/*
 * Declares channel creation, which returns a Disposer, and publishing flags to a result sink.
 */
package unnamed;

public interface ChannelFactory {
    Disposer createChannel(long flags, ChannelSpec spec, CoroutineContextOps opaqueHandle);

    void publish(long flags, ResultSink module);
}
