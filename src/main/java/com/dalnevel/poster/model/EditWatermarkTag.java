/*
 * Names a watermark template category by id and display name; the id defaults to 0.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class EditWatermarkTag implements Serializable {

    /**
     * watermarkTemplateTagId : 4
     * name : mmm
     */

    public long watermarkTemplateTagId = 0;
    public String name;
}
