/*
 * Serializable banner entry whose parameters are kept as a raw Gson JsonObject instead of typed
 * fields.
 */
package com.elrebex.base.model;

import com.google.gson.JsonObject;

import java.io.Serializable;

/**
 * banner信息
 */
public class BannerContent implements Serializable
{
    public long bannerId;
    public String imgUrl;       //banner URL
    public String name;         //banner名
    public JsonObject content;  //banner参数
    public int type;            //banner类型
}
