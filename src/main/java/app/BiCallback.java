/*
 * Callback with two values; BaseApplication.registerLoginCallback hands one to OneKeyLoginHelper.
 */
package app;

public interface BiCallback<A, B> {
    void onResult(A a, B b);
}
