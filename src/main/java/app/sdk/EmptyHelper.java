/*
 * Static no-op; calling doNothing has no effect.
 */
package app.sdk;

public class EmptyHelper {
    public static void doNothing() {
    }
}
