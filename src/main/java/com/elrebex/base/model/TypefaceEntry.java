/*
 * Pairs a typeface record with its local file name, its download progress and a state taken from
 * the three constants below.
 */
package com.elrebex.base.model;

public class TypefaceEntry
{
    public String fileName;
    public int state;
    public TypefaceDetail detail;
    public int downloadProgress;

    public static final int TYPEFACE_STATE_NULL = 0;
    public static final int TYPEFACE_STATE_DOWNLOADING = 1;
    public static final int TYPEFACE_STATE_EXIST = 2;
}
