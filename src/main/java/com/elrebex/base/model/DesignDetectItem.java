/*
 * One recognized field of a template that supports detection: its name, value, canvas transform
 * and an int isCutImage flag.
 */
package com.elrebex.base.model;

import com.elrebex.base.edit.model.CanvasTransform;

import java.io.Serializable;

public class DesignDetectItem implements Serializable
{
    public String name;
    public String value;
    public CanvasTransform transform;
    public int isCutImage;
}
