/*
 * Callback taking four values of independent generic types in one accept call.
 */
package app;

public interface QuadCallback<A, B, C, D> {
    void accept(A a, B b, C c, D d);
}
