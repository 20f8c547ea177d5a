/*
 * Declares an empty final class with no members or behavior.
 */
package com.elrebex.base.util;

public final class PlaceholderUtils
{
}
