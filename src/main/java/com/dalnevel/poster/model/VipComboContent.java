/*
 * Plain record of a VIP package. Prices and discount are held as strings, and unlike its neighbors
 * it is not Serializable.
 */
package com.dalnevel.poster.model;

public class VipComboContent {
    public long id;
    public String name;
    public int isForever;//永久(0:否 1:是)
    public String discount;
    public String price;
    public String descr1;

    public String discountPrice;
    public long discountEndTime;// 活动折扣截止时间戳

    public String descr2;
    public String ext;
}
