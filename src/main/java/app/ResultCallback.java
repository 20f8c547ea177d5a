/*
 * Callback handing one result of type T to onComplete.
 */
package app;

public interface ResultCallback<T> {
    void onComplete(T result);
}
