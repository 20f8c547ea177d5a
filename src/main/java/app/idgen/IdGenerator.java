/*
 * Builds ids from an optional "type." prefix and an optional name plus a process-wide counter,
 * e.g. ("layer", "text") first gives "layer.text1".
 */
package app.idgen;

import java.util.concurrent.atomic.AtomicInteger;

public class IdGenerator {
    private static AtomicInteger s_counter = new AtomicInteger(0);

    public static String generateId(String type, String name) {
        StringBuilder idBuilder = new StringBuilder(16);

        // 类型
        if (type != null)
        {
            idBuilder.append(type);
            idBuilder.append('.');
        }

        // 命名
        if (name != null)
        {
            idBuilder.append(name);
            // The counter advances only when a name is given; the mask clears the sign bit,
            // keeping numbers non-negative after wraparound.
            int number = s_counter.incrementAndGet() & 0x7FFFFFFF;
            idBuilder.append(number);
        }

        return idBuilder.toString();
    }
}
