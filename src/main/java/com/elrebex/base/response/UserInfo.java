/*
 * Plain data holder for a user account: id, profile fields, session token, int-valued flags,
 * expiry times, cloud storage sizes and per-feature quota counters, each read through a getter and
 * most also written through a setter. Expiry times and storage sizes are boxed Long and start as
 * null, while every other numeric field starts at 0 and bindPhone starts false.
 */
package com.elrebex.base.response;

public class UserInfo
{
    private int isVip;
    private long userId;
    private int sex;
    private String userName;
    private String userImg;
    private String source;
    private String ua;
    private long updateDatetime;
    private String token;
    private int isRegister;
    private boolean bindPhone;
    private String userDesc;
    /**
     * Exposed as getTotalCloudSize rather than under its own name, with no setter; useSize below
     * is likewise read only through getUsedCloudSize.
     */
    private Long totalVolume;
    private Long useSize;
    private int userAge;
    /**
     * Boxed so an absent value can stay null; setVipExpireTime takes a primitive long, so once
     * written through it this field is never null again.
     */
    private Long vipExpireTime;
    /**
     * professionalVipExpireTime, companyVipExpireTime and teamVipExpireTime have getters but no
     * setters here, so they stay null unless the field itself is written.
     */
    private Long professionalVipExpireTime;
    private Long companyVipExpireTime;
    private int isForeverVip;
    private Long teamVipExpireTime;
    private int isAgent;
    /**
     * Like the expiry times above, isTeamUserVip has a getter only and keeps its default 0 unless
     * the field is written directly.
     */
    private int isTeamUserVip;

    /**
     * Quota counters are plain ints with getter and setter pairs; the two aiPortrait quotas use
     * the capitalised AIPortrait prefix in their accessor names.
     */
    private int creationQuota;
    private int photo2cartoonQuota;
    private int backgroundQuota;
    private int superResolutionQuota;
    private int aiPortraitQuota1;
    private int aiPortraitQuota2;
    private int txt2ImageQuota;
    private int h5DesignQuota;


    public int getIsVip()
    {
        return isVip;
    }

    public void setIsVip(int isVip)
    {
        this.isVip = isVip;
    }

    public long getUserId()
    {
        return userId;
    }

    public void setUserId(long userId)
    {
        this.userId = userId;
    }

    public int getSex()
    {
        return sex;
    }

    public void setSex(int sex)
    {
        this.sex = sex;
    }

    public String getUserName()
    {
        return userName;
    }

    public void setUserName(String userName)
    {
        this.userName = userName;
    }

    public String getUserImg()
    {
        return userImg;
    }

    public void setUserImg(String userImg)
    {
        this.userImg = userImg;
    }

    public String getSource()
    {
        return source;
    }

    public void setSource(String source)
    {
        this.source = source;
    }

    public String getUa()
    {
        return ua;
    }

    public void setUa(String ua)
    {
        this.ua = ua;
    }

    public long getUpdateDatetime()
    {
        return updateDatetime;
    }

    public void setUpdateDatetime(long updateDatetime)
    {
        this.updateDatetime = updateDatetime;
    }

    public String getToken()
    {
        return token;
    }

    public void setToken(String token)
    {
        this.token = token;
    }

    public int getIsRegister()
    {
        return isRegister;
    }

    public void setIsRegister(int isRegister)
    {
        this.isRegister = isRegister;
    }

    /**
     * bindPhone is the only boolean field, so its getter uses the is prefix while the int flags
     * use getIs.
     */
    public boolean isBindPhone()
    {
        return bindPhone;
    }

    public void setBindPhone(boolean bindPhone)
    {
        this.bindPhone = bindPhone;
    }

    public String getUserDesc()
    {
        return userDesc;
    }

    public void setUserDesc(String userDesc)
    {
        this.userDesc = userDesc;
    }

    /**
     * Returns the boxed field unchanged; assigning it to a primitive long throws
     * NullPointerException while the value is still null, and the same holds for each Long getter
     * here.
     */
    public Long getTotalCloudSize()
    {
        return totalVolume;
    }

    public Long getUsedCloudSize()
    {
        return useSize;
    }

    public int getUserAge()
    {
        return userAge;
    }

    public void setUserAge(int userAge)
    {
        this.userAge = userAge;
    }

    public int getIsForeverVip()
    {
        return isForeverVip;
    }

    public void setIsForeverVip(int isForeverVip)
    {
        this.isForeverVip = isForeverVip;
    }

    /**
     * Returns null until setVipExpireTime has been called or the field was filled some other way.
     */
    public Long getVipExpireTime()
    {
        return vipExpireTime;
    }

    /**
     * The long argument is autoboxed into the Long field.
     */
    public void setVipExpireTime(long vipExpireTime)
    {
        this.vipExpireTime = vipExpireTime;
    }

    public Long getProfessionalVipExpireTime()
    {
        return professionalVipExpireTime;
    }

    public Long getCompanyVipExpireTime()
    {
        return companyVipExpireTime;
    }

    public int getIsAgent()
    {
        return isAgent;
    }

    public void setIsAgent(int isAgent)
    {
        this.isAgent = isAgent;
    }

    public int getIsTeamUserVip()
    {
        return isTeamUserVip;
    }

    public Long getTeamVipExpireTime()
    {
        return teamVipExpireTime;
    }


    public int getCreationQuota()
    {
        return creationQuota;
    }

    public void setCreationQuota(int creationQuota)
    {
        this.creationQuota = creationQuota;
    }


    public int getPhoto2cartoonQuota()
    {
        return photo2cartoonQuota;
    }

    public void setPhoto2cartoonQuota(int photo2cartoonQuota)
    {
        this.photo2cartoonQuota = photo2cartoonQuota;
    }

    public int getBackgroundQuota()
    {
        return backgroundQuota;
    }

    public void setBackgroundQuota(int backgroundQuota)
    {
        this.backgroundQuota = backgroundQuota;
    }

    public int getSuperResolutionQuota()
    {
        return superResolutionQuota;
    }

    public void setSuperResolutionQuota(int superResolutionQuota)
    {
        this.superResolutionQuota = superResolutionQuota;
    }


    public int getAIPortraitQuota1()
    {
        return aiPortraitQuota1;
    }

    public void setAIPortraitQuota1(int aiPortraitQuota1)
    {
        this.aiPortraitQuota1 = aiPortraitQuota1;
    }

    public int getAIPortraitQuota2()
    {
        return aiPortraitQuota2;
    }

    public void setAIPortraitQuota2(int aiPortraitQuota2)
    {
        this.aiPortraitQuota2 = aiPortraitQuota2;
    }

    public int getTxt2ImageQuota()
    {
        return txt2ImageQuota;
    }

    public void setTxt2ImageQuota(int txt2ImageQuota)
    {
        this.txt2ImageQuota = txt2ImageQuota;
    }

    public int getH5DesignQuota()
    {
        return h5DesignQuota;
    }

    public void setH5DesignQuota(int h5DesignQuota)
    {
        this.h5DesignQuota = h5DesignQuota;
    }
}
