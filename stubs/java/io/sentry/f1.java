// Stands in for Sentry 8's scopes (R8 name f1), the receiver of a profile chunk in unnamed.TaskRunner kind 1; not in the served sentry 7.14.0.
package io.sentry;

/** Takes a finished profile chunk to send it (h). */
public interface f1 {
    void h(r3 chunk);
}
