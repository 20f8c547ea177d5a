/*
 * Pairs an image domain with a list of design ids.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;
import java.util.List;

public class DesignIDDetail implements Serializable {
    public String imgDomain;
    public List<Long> idList;
}
