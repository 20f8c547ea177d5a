/*
 * Records one login event: the user, the record ID, the sign-in method and the time. loginType
 * holds one of the LOGIN_TYPE codes, and createDatetime is kept as text without being parsed.
 */
package com.elrebex.base.model;

public class LoginRecordModel
{
    // 登录方式
    public static final int LOGIN_TYPE_QQ = 1;
    public static final int LOGIN_TYPE_WECHAT = 2;
    public static final int LOGIN_TYPE_SINA = 3;
    public static final int LOGIN_TYPE_PHONE = 4;
    public static final int LOGIN_TYPE_EMAIL = 5;
    public static final int LOGIN_TYPE_PHONE_ONE_KEY = 8;
    public static final int LOGIN_TYPE_FACEBOOK = 10;
    public static final int LOGIN_TYPE_GOOGLE = 11;

    // 登录用户ID
    public long userId;
    // 登录记录ID
    public long loginRecordId;
    // 登录方式
    public int loginType;
    // 登录时间
    public String createDatetime;
}
