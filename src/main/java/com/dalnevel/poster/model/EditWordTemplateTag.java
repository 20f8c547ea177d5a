/*
 * Names a word template group by id and display name, and carries a selection flag.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class EditWordTemplateTag implements Serializable {

    /**
     * wordTemplateGroupId : 1
     * name : 分类1
     */

    public long wordTemplateGroupId;
    public String name;
    public boolean isSelected;
}
