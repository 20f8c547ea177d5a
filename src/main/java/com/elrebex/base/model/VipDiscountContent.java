/*
 * Serializable pair of a discount string and a long end time.
 */
package com.elrebex.base.model;

import java.io.Serializable;

public class VipDiscountContent implements Serializable
{
    public String discount;
    public long endTime;
}
