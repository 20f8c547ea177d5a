/*
 * One banner entry: id, name, numeric type, image URL and a free-form JSON object in content.
 */
package com.dalnevel.poster.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

public class BannerContent implements Serializable {
    public long bannerId;
    public String name;
    public int type;
    public String imgUrl;
    public JsonObject content;
}
