/*
 * Reflection helpers that reduce a Type to its Class and test whether a class is a primitive,
 * String or boxed primitive.
 */
package reflect;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public final class TypeUtils {
    /**
     * Unwraps parameterized types until a Class is reached, so List<String> gives List.class; type
     * variables, wildcards and generic arrays throw IllegalArgumentException.
     */
    public static Class<?> getRawClass(Type type) {
        Type current = type;
        while (true) {
            if ((current instanceof Class))
                return (Class) current;
            if ((current instanceof ParameterizedType)) {
                current = ((ParameterizedType) current).getRawType();
            } else {
                throw new IllegalArgumentException("TODO");
            }
        }
    }

    /**
     * void.class passes through isPrimitive, and Void.class is listed explicitly. For example,
     * Integer.class is simple, while Object.class and BigDecimal.class are not.
     */
    public static boolean isSimpleType(Class<?> clazz) {
        if (clazz.isPrimitive())
            return true;
        if (clazz.equals(String.class))
            return true;
        if (clazz.equals(Integer.class))
            return true;
        if (clazz.equals(Long.class))
            return true;
        if (clazz.equals(Double.class))
            return true;
        if (clazz.equals(Float.class))
            return true;
        if (clazz.equals(Boolean.class))
            return true;
        if (clazz.equals(Short.class))
            return true;
        if (clazz.equals(Character.class))
            return true;
        if (clazz.equals(Byte.class))
            return true;
        if (clazz.equals(Void.class))
            return true;
        return false;
    }
}
