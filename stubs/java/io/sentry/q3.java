// Stands in for Sentry 8's profile-chunk builder (R8 name q3), read by unnamed.TaskRunner kind 1; not in the served sentry 7.14.0.
package io.sentry;

/** The collected parts of one profile chunk (a to g), handed to r3 when the chunk is built. */
public final class q3 {
    public Object a;
    public Object b;
    public Object c;
    public Object d;
    public Object e;
    public Object f;
    public Object g;
}
