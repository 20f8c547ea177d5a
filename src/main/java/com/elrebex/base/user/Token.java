/*
 * Holds one user's token set (uid, access token, refresh token, expiry, source, openId and
 * unionid) as a mutable, serializable record. Instances come only from Builder, because the
 * constructor is private. Callers chain the Builder setters and call build(), which copies every
 * Builder field through the public setters. After building, those setters still let callers change
 * any field in place.
 */
package com.elrebex.base.user;

import java.io.Serializable;

/**
 * Token保存类
 */
public class Token implements Serializable
{
    private String uid;
    private String token;
    private String refreshToken;
    /**
     * Stored exactly as passed; the code fixes no unit for it and never compares it with the
     * current time.
     */
    private long expiresTime;
    private String source;
    private String openId;
    private String unionid;

    /**
     * No defaults or checks are applied, so any unset Builder field arrives as null, or as 0 for
     * expiresTime.
     */
    private Token(Builder builder) {
        setUid(builder.uid);
        setToken(builder.token);
        setRefreshToken(builder.refreshToken);
        setExpiresTime(builder.expiresTime);
        setSource(builder.source);
        setOpenId(builder.openId);
        setUnionid(builder.unionid);
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public String getOpenId() {
        return openId;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public String getSource() {
        return source;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    @Override
    public String toString() {
        // openId and unionid are left out of this text, while token and refreshToken appear in
        // full.
        return "Token{" +
                "uid='" + uid + '\'' +
                ", token='" + token + '\'' +
                ", refreshToken='" + refreshToken + '\'' +
                ", expiresTime=" + expiresTime +
                ", source='" + source + '\'' +
                '}';
    }

    /**
     * Each setter returns this so calls can be chained; build() may be called more than once, and
     * each call gives a separate Token with the same values.
     */
    public static final class Builder
    {
        private String uid;
        private String token;
        private String refreshToken;
        private long expiresTime;
        private String source;
        private String openId;
        private String unionid;

        public Builder() {
        }

        public Token build() {
            return new Token(this);
        }

        public Builder expiresTime(long val) {
            expiresTime = val;
            return this;
        }

        public Builder openId(String val) {
            openId = val;
            return this;
        }

        public Builder refreshToken(String val) {
            refreshToken = val;
            return this;
        }

        public Builder source(String val) {
            source = val;
            return this;
        }

        public Builder token(String val) {
            token = val;
            return this;
        }

        public Builder uid(String val) {
            uid = val;
            return this;
        }

        public Builder unionid(String val) {
            unionid = val;
            return this;
        }
    }
}
