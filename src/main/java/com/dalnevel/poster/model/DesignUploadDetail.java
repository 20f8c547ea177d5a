/*
 * Upload description of a design: version, size type, plain and millimetre sizes, bleed, and a
 * list of UploadItem entries, each with a template page id, design id, index and name.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;
import java.util.List;

public class DesignUploadDetail implements Serializable {
    public String version;
    public int sizeType;
    public int width;
    public int height;
    public int mmWidth;
    public int mmHeight;
    public int mmBleed;

    public static class UploadItem implements Serializable {
        public long typeTemplateId;
        public long designId;
        public int index;
        public String name;
    }

    public List<UploadItem> items;
}
