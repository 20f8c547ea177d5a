/*
 * Holds a single client tag in a public, non-final static field.
 */
package app.config;

public class AppKeys {
    public static String clientTag = "cl_jm_a1";
}
