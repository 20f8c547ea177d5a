/*
 * Copies a range of an object array into a new array that keeps the original's runtime element
 * type.
 */
package com.elrebex.base.util;

import java.lang.reflect.Array;

public class ArrayUtils
{
    /**
     * 数组截取
     * @param from
     * @param to
     */
    public static <T> T[] copyOfRange(T[] original, int from, int to)
    {
        int originalLength = original.length;

        // from == to is allowed and gives an empty array; from > to is rejected before any bounds
        // check.
        if (from > to)
        {
            throw new IllegalArgumentException();
        }

        // from may equal the length, which yields an array of to - from nulls.
        if (from < 0 || from > originalLength)
        {
            throw new ArrayIndexOutOfBoundsException();
        }

        int newLength = to - from;
        // to may exceed the length and the tail stays null, e.g. length 3, from 1, to 5 gives
        // newLength 4, copyLength 2 and [o1, o2, null, null].
        int copyLength = Math.min(newLength, originalLength - from);
        @SuppressWarnings("unchecked") T[] copy = (T[]) Array.newInstance(original.getClass().getComponentType(), newLength);

        System.arraycopy(original, from, copy, 0, copyLength);

        return copy;
    }
}
