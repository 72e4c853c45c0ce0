// Stands in for Sentry 8's profile chunk (R8 name r3), built by unnamed.TaskRunner kind 1; not in the served sentry 7.14.0.
package io.sentry;

/** One profile chunk: the parts given at construction with the options it was made under, plus m. */
public final class r3 {
    public final Object a;
    public final Object b;
    public final Object c;
    public final Object d;
    public final Object e;
    public final Object f;
    public final SentryOptions options;
    public Object m;

    public r3(Object a, Object b, Object c, Object d, Object e, Object f, SentryOptions options) {
        this.a = a;
        this.b = b;
        this.c = c;
        this.d = d;
        this.e = e;
        this.f = f;
        this.options = options;
    }
}
