/*
 * Serializable snapshot of an email and phone number with their bound flags, boolean bound flags
 * for other login types, and the current login type as a string.
 */
package com.elrebex.base.model;

import java.io.Serializable;

/**
 * 第三方登录绑定信息model
 */
public class BindMessageModel implements Serializable
{
    public String email;
    public boolean isBindEmail;
    public String phoneNumber;
    public boolean isBindPhone;
    public boolean isBindWechat;//微信
    public boolean isBindQQ;//qq
    public boolean isBindSina;//新浪
    public boolean isBindGoogle;
    public boolean isBindFacebook;
    public String nowLoginType;//当前登录类型
}
