/*
 * Serializable pair of a typeface URL and its PSD typeface name.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class TypefaceUrlInfo implements Serializable {
    public String url;
    public String psdTypefaceName;
}
