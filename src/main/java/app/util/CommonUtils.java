package app.util;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPOutputStream;

/**
 * String helpers of the report service.
 */
public class CommonUtils {
    /** True for null, empty or whitespace-only text. */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Packs log text for upload: its length as 4 little-endian bytes, then the gzipped UTF-8 text,
     * all URL-safe Base64. Gives "" when packing fails.
     */
    public static String formatLogData(String logData) {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(logData.length()).array());
            try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
                gzip.write(logData.getBytes(StandardCharsets.UTF_8));
            }
            return Base64.encodeToString(out.toByteArray(), Base64.URL_SAFE);
        } catch (Exception e) {
            return "";
        }
    }

    /** The throwable's full stack trace as text. */
    public static String getThrowableMessage(Throwable throwable) {
        StringWriter writer = new StringWriter();
        throwable.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
