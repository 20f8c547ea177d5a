/*
 * Serializable holder of a URL and a PSD typeface name.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class TypefaceUrlInfo implements Serializable {

    public String url;
    public String psdTypefaceName;
}
