/*
 * Callback with three values; BaseApplication passes it to UmengManager.authorize.
 */
package app;

public interface TriCallback<A, B, C> {
    void onResult(A a, B b, C c);
}
