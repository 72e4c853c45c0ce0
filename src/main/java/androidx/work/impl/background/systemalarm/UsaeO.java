/*
 * Declares an empty subclass of ConstraintProxy, which inherits all its behavior unchanged.
 */
package androidx.work.impl.background.systemalarm;

public class UsaeO extends ConstraintProxy {
}
