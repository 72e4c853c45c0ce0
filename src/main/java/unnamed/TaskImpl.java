/*
 * Final subclass of BaseTask that declares no members of its own.
 */
package unnamed;

public final class TaskImpl extends BaseTask {
}
