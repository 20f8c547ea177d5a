/*
 * Two public mutable flags, both false until other code sets them.
 */
package app.config;

public class FeatureFlags {
    public static boolean isSupported = false;

    public static boolean isEnabled = false;
}
