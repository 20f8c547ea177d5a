/*
 * Serializable AI painting style with a name, a numeric ID and a display image.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class AIPaintingStyleDetail implements Serializable
{
    public String   name;
    public int      styleId;
    public String   imgUrl;     //展示图
}
