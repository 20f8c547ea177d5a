/*
 * Holds one VIP option row: an id, a name, two description strings, a price and an isForever flag,
 * all set and read through plain accessors with no logic.
 */
package com.dalnevel.poster.response;

public class VipListResponseModel {

    private String descr1;
    private String descr2;
    private long id;
    /**
     * Kept as an int rather than a boolean, so callers compare its value; it reads 0 until set.
     */
    private int isForever;
    private String name;
    /**
     * Price is stored as text, so no numeric parsing or rounding happens here.
     */
    private String price;

    public String getDescr1() {
        return descr1;
    }

    public String getDescr2() {
        return descr2;
    }

    public long getId() {
        return id;
    }

    public int getIsForever() {
        return isForever;
    }

    public String getName() {
        return name;
    }

    public String getPrice() {
        return price;
    }

    public void setDescr1(String descr1) {
        this.descr1 = descr1;
    }

    public void setDescr2(String descr2) {
        this.descr2 = descr2;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIsForever(int isForever) {
        this.isForever = isForever;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPrice(String price) {
        this.price = price;
    }
}
