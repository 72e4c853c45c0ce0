/*
 * Immutable holder of one integer code, fixed at construction.
 */
package unnamed;

public final class ErrorCode {
    public final int code;

    public ErrorCode(int code) {
        this.code = code;
    }
}
