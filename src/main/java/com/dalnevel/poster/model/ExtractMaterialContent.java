/*
 * Holds extracted material: lists of image URLs, video URLs and text, plus extra data with the
 * referring page.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;
import java.util.List;

public class ExtractMaterialContent implements Serializable {

    /**
     * images : ["http://hbimg.huabanimg.com/302971eb7f3d5ed143579d7576916d1826f1c5b84a263-Erl3zp?x-oss-process=image/format,jpg"]
     * ext : {"referer":"http://huaban.com/explore/stationery"}
     */

    public ExtData ext;
    public List<String> images;
    public List<String> videos;
    public List<String> text;

    /**
     * Serializable so the outer object can be serialized with ext set.
     */
    public static class ExtData implements Serializable{
        public String referer;
    }
}
