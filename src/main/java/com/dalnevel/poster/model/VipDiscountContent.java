/*
 * Serializable pair of a discount string and an end time held as a long.
 */
package com.dalnevel.poster.model;

import java.io.Serializable;

public class VipDiscountContent implements Serializable {
    public String discount;
    public long endTime;
}
