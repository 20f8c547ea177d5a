/*
 * Serializable pair of an image domain and a list of numeric ids.
 */
package com.elrebex.base.model;

import java.io.Serializable;
import java.util.List;

public class DesignIDDetail implements Serializable
{
    public String imgDomain;
    public List<Long> idList;
}
