package util;

/**
 * Builds the message of a failed one-key login authorization.
 */
public class AuthErrorFormatter {
    /** The operator type, the error code and the SDK's JSON reply, in one line. */
    public static String format(int type, String jsonString, String errorCode) {
        return "operatorType=" + type + ", errorCode=" + errorCode + ", result=" + jsonString;
    }
}
