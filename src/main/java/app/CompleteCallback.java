/*
 * Callback with no arguments, invoked through its single onComplete method.
 */
package app;

public interface CompleteCallback {
    void onComplete();
}
