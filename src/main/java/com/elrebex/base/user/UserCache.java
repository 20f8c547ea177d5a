/*
 * Keeps the signed-in user's state in memory for the whole process: a lazily created singleton
 * holds the UserInfo, the business info and a subscribing flag. On first creation it restores a
 * minimal UserInfo (id and token) from preferences, which is what makes isUserLogin true after a
 * restart. The user queries read that one UserInfo and fall back to false, 0, null or "" when none
 * is held; isVip also counts the subscribing flag. updateUserInfo and updateBusinessialInfo
 * refresh data from the server asynchronously and broadcast an event through
 * BroadcastEventDispatcher when they store new values.
 */
package com.elrebex.base.user;

import android.content.Intent;
import android.text.TextUtils;
import android.util.LruCache;

import androidx.annotation.NonNull;

import app.network.ApiManager;
import app.network.RequestHelper;
import app.network.ResponseSubscriber;

import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.PreferenceUtils;

import app.editor.BroadcastEventDispatcher;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 用户数据对象缓存
 */

public class UserCache
{
    /**
     * volatile so that the double-checked locking in getInstance never hands another thread a
     * partly constructed instance.
     */
    private static volatile UserCache mInstance;

    private static final String HISTORY_INFO = "historyInfo";
    private static final String USER_RECENT_TAG = "recentTagInfo";

    private static int BYTES_PER_MB = 1024 * 1024;

    private LruCache<String, Object> mLruCache;
    private UserInfo mUserInfo;
    // 用户商用信息
    private UserBusinessInfo mBusinessInfo;
    // 处于订阅状态时为true
    private boolean mIsSubscribing = false;

    public static UserCache getInstance()
    {
        if(mInstance == null)
        {
            synchronized (UserCache.class)
            {
                // Checked again inside the lock because another thread may have created the
                // instance while this one waited.
                if(mInstance == null)
                {
                    mInstance = new UserCache();
                }
            }
        }

        return mInstance;
    }

    private UserCache()
    {
        // Capacity is 5 * 1048576 = 5242880, counted in LruCache's own size units.
        mLruCache = new LruCache<>(5 * BYTES_PER_MB);
        long lastLoginUserId = PreferenceUtils.getLong2("PREF_LAST_LOGIN_USER_ID", 0L);
        String lastLoginUserToken = PreferenceUtils.getString("PREF_LAST_LOGIN_USER_TOKEN", "");

        //如果token没有丢掉，那么自动登录
        if(lastLoginUserId > 0 && !TextUtils.isEmpty(lastLoginUserToken))
        {
            // Only the id and token are restored; every other UserInfo field keeps its default
            // until updateUserInfo fetches the full record.
            mUserInfo = new UserInfo();
            mUserInfo.setUserId(lastLoginUserId);
            mUserInfo.setToken(lastLoginUserToken);
        }
    }

    // 游客身份转为普通用户
    public void changeVisitorToNormal()
    {
        // Requires a cached user: with mUserInfo null the setUa call throws. Clearing ua makes
        // isVisitor return false from then on.
        UserInfo userInfo = getUserInfo();
        userInfo.setUa(null);
        saveUserInfo(userInfo);

        // 通知用户信息变更
        BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 6666);
    }

    public void clearUserInfo() {
        mUserInfo = null;

        // Removing the stored id and token stops a later UserCache construction from restoring
        // this user; business info and the subscribing flag are not touched here.
        PreferenceUtils.remove("PREF_LAST_LOGIN_USER_ID");
        PreferenceUtils.remove("PREF_LAST_LOGIN_USER_TOKEN");
        PreferenceUtils.remove("PREF_KEY_IS_RECEIVE_VIP");
    }

    /**
     * 获取用户Token
     * @return
     */
    public String getToken()
    {
        String token = (getUserInfo() != null) ? getUserInfo().getToken() : null;
        // Never returns null: a missing user and a missing token both yield "", so callers can
        // append it directly.
        return token == null ? "" : token;
    }

    /**
     * 获取用户id
     */
    public long getUserId()
    {
        // 0 means no user, matching the id > 0 test used when restoring from preferences.
        return getUserInfo() != null ? getUserInfo().getUserId() : 0;
    }

    /**
     * 获取用户昵称
     * @return
     */
    public String getUserName()
    {
        // Returns null, not "", when no user is cached.
        if (mUserInfo == null)
        {
            return null;
        }

        return mUserInfo.getUserName();
    }

    /**
     * 是否是代理商
     */
    public boolean isAgent()
    {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null)
        {
            return false;
        }
        // The agent flag counts only when it equals exactly 1.
        return 1 == userInfo.getIsAgent();
    }

    /**
     * 当前用户是否是登录用户
     * @return
     */
    public boolean isCurrentLoginUser(UserInfo userInfo)
    {
        if(userInfo == null)
        {
            return false;
        }

        UserInfo currentLoginUser = getUserInfo();
        if(currentLoginUser == null)
        {
            return false;
        }

        // Identity is decided by user id alone; tokens and other fields are not compared.
        return userInfo.getUserId() == currentLoginUser.getUserId();
    }

    /**
     * 用户是否是企业授权
     */
    public boolean isEnterpriseVip() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }
        return 1 == userInfo.getIsTeamUserVip();
    }

    public boolean isPersonalForeverVip() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }
        // Both the VIP flag and the forever flag must equal 1; a forever flag without the VIP flag
        // gives false.
        return 1 == userInfo.getIsVip() && 1 == userInfo.getIsForeverVip();
    }

    public boolean isPersonalVip() {
        UserInfo userInfo = getUserInfo();
        if (userInfo == null) {
            return false;
        }
        return 1 == userInfo.getIsVip();
    }

    /**
     * 是否是游客
     * @return
     */
    public boolean isVisitor()
    {
        if (!isUserLogin())
        {
            return false;
        }

        // isUserLogin has just confirmed a non-null UserInfo, so this dereference cannot fail.
        String ua = getUserInfo().getUa();

        // A visitor's ua is the device id with "v" appended, e.g. device id "abc" matches ua
        // "abcv". getDeviceId may generate and persist an id on its first call.
        String deviceId = AppUtils.getDeviceId() + "v";
        if(!TextUtils.isEmpty(ua) && ua.equals(deviceId))
        {
            return true;
        }
        
        return false;
    }

    /**
     * 更新用户商用信息
     */
    public void updateBusinessialInfo() {
        if (!isUserLogin()) {
            return;
        }
        // Runs asynchronously; the current business info stays until a successful response
        // replaces it, and errors or unsuccessful responses leave it unchanged.
        ApiManager.getInstance().getUserBusinessInfo().subscribe(new ResponseSubscriber<BaseResponse<UserBusinessInfo>>() {
            @Override
            public void onResponse(BaseResponse<UserBusinessInfo> response) {
                if (response == null || !response.isSucceed()) {
                    return;
                }
                // The result is stored as-is, so a successful response carrying no result sets the
                // business info to null.
                UserCache.getInstance().setBusinessInfo(response.getResult());

                Intent intent = new Intent();
                // 通知商用信息变更
                BroadcastEventDispatcher.getInstance().sendEvent(intent, 8888);
            }

            @Override
            public void onCompleted() {
                super.onCompleted();
            }

            @Override
            public void onError(Throwable e) {
                super.onError(e);
            }
        });
    }

    /**
     * 更新用户信息，token沿用本地保存的值
     */

    public void updateUserInfo() {
        if (!isUserLogin()) {
            return;
        }

        // Runs asynchronously; on failure nothing changes and no event is sent.
        RequestHelper.request(ApiManager.getInstance().getApiService().getUserInfo(), new RequestHelper.RequestCallback() {
            @Override
            public void onResponse(Call call, Response response, Object result, Object error) {
                // saveUserInfo writes no preferences, so this reads the token persisted by other
                // code; if none is stored, the default "" is set and isUserLogin returns false
                // afterwards.
                String token = PreferenceUtils.getString("PREF_LAST_LOGIN_USER_TOKEN", "");
                // The server copy replaces the old object whole, so local changes such as a
                // cleared ua are not carried over.
                UserInfo userInfo = (UserInfo) result;
                userInfo.setToken(token);
                saveUserInfo(userInfo);
                BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 6666);
            }

            @Override
            public void onFailure(Call call, Throwable error, Object extra) {

            }
        });
    }

    public void clearBusinessInfo() {
        this.mBusinessInfo = null;
    }

    public UserBusinessInfo getBusinessInfo() {
        return mBusinessInfo;
    }

    public boolean getIsSubscribing() {
        return mIsSubscribing;
    }

    public UserInfo getUserInfo()
    {
        return mUserInfo;
    }

    /**
     * 用户是否已经登录
     * @return
     */
    public boolean isUserLogin()
    {
        // Requires both a cached UserInfo and a non-empty token; an id alone is not enough.
        return getUserInfo() != null && !TextUtils.isEmpty(getUserInfo().getToken());
    }

    public boolean isVip() {
        // The subscribing flag alone makes this true, and clearUserInfo does not reset that flag.
        return isPersonalVip() || isEnterpriseVip() || mIsSubscribing;
    }

    /**
     * 保存用户信息
     */
    public void saveUserInfo(@NonNull UserInfo userInfo)
    {
        // Memory only: after a restart, only the id and token held in preferences come back.
        this.mUserInfo = userInfo;
    }

    /**
     * 保存用户授权信息
     * @param businessInfo
     */
    public void setBusinessInfo(UserBusinessInfo businessInfo)
    {
        this.mBusinessInfo = businessInfo;
    }

    public void setIsSubscribing(boolean isSubscribing) {
        this.mIsSubscribing = isSubscribing;
    }
}
