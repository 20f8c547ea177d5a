/*
 * Holds a user's business card details as public string fields with no accessors, and it
 * implements Serializable so the whole object can go through standard Java serialization.
 */
package com.elrebex.base.response;

import java.io.Serializable;

/**
 * 描述：用户的商业信息
 */

public class UserBusinessInfo implements Serializable{
    public String areaCode;
    public String mobile;
    public String personName;
    public String brand;
    public String company;
    public String logo;
    public String qrcode;
    public String website;
    public String telephone;
    public String qq;
    public String wechat;
    public String email;
    public String address;
}
