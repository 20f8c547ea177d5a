/*
 * Callback taking five values of independent generic types through onResult.
 */
package app;

public interface QuintCallback<A, B, C, D, E> {
    void onResult(A a, B b, C c, D d, E e);
}
