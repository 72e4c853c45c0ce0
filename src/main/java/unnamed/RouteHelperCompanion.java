/*
 * No fields or methods; an instance carries no state.
 */
package unnamed;

/** Companion object of RouteHelper; RouteHelper's helpers are all static, so it holds nothing. */
public final class RouteHelperCompanion {
    public RouteHelperCompanion() {
    }
}
