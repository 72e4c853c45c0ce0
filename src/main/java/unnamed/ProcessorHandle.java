/*
 * An immutable holder that gives a start request a fixed reference to its processor.
 */
package unnamed;

/**
 * Holds the work processor a start request goes to (RunnableTask kind 6).
 */
public final class ProcessorHandle {
    public final WorkProcessor processor;

    public ProcessorHandle(WorkProcessor processor) {
        this.processor = processor;
    }
}
