/*
 * Runtime-retained annotation holding one lifecycle event, so reflection can read it.
 */
package unnamed;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(value= RetentionPolicy.RUNTIME)
public @interface ActionAnnotation {
    androidx.lifecycle.Lifecycle.Event value();
}
