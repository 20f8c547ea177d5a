/*
 * Serializable bundle of a user's business-card details, such as name, phone numbers, QR code,
 * chat handles, company, address, logo, website and email. Every field is a public String that
 * callers read and write directly.
 */
package com.dalnevel.poster.response;

import java.io.Serializable;

public class UserBusinessInfo implements Serializable {
    public String personName;
    public String areaCode;
    public String mobile;
    public String qrcode;
    public String telephone;
    public String qq;
    public String wechat;
    public String company;
    public String brand;
    public String address;
    public String logo;
    public String website;
    public String email;
}
