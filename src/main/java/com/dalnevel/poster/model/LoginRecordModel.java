/*
 * Records one login of a user: the record id, user id, login type code and creation time as text.
 */
package com.dalnevel.poster.model;

/*
用户登录记录
 */
public class LoginRecordModel {
    /**
     * Values for loginType; one-key phone login uses 8, not the next number 5.
     */
    public static final int LOGIN_TYPE_QQ = 1;
    public static final int LOGIN_TYPE_WECHAT = 2;
    public static final int LOGIN_TYPE_SINA = 3;
    public static final int LOGIN_TYPE_PHONE = 4;
    public static final int LOGIN_TYPE_PHONE_ONE_KEY = 8;

    public long loginRecordId;

    public long userId;
    public int loginType;
    public String createDatetime;

}
