/*
 * Describes one sticker: its id, image URL, tag id, and integer VIP and purchase flags.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class EditStickyContent implements Serializable {

    /**
     * stickyId : 2
     * isVip : 0
     * isBuy : 0
     * stickyTagId : 1
     */

    public long stickyId;
    public String imgUrl;
    public int isVip;
    public int isBuy;
    public long stickyTagId;

}
