// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, not served), with only the members the program calls.
// One-key login needs the carrier's service, which is not reachable here: init, phone info and the login page
// all answer through their listeners with a failure code and a result whose innerDesc says so.
package com.chuanglan.shanyan_sdk;

import android.content.Context;

import com.chuanglan.shanyan_sdk.listener.ActionListener;
import com.chuanglan.shanyan_sdk.listener.GetPhoneInfoListener;
import com.chuanglan.shanyan_sdk.listener.InitListener;
import com.chuanglan.shanyan_sdk.listener.OneKeyLoginListener;
import com.chuanglan.shanyan_sdk.listener.OpenLoginAuthListener;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class OneKeyLoginManager {
    private static final int NOT_AVAILABLE = 1023;
    private static final OneKeyLoginManager INSTANCE = new OneKeyLoginManager();
    private ShanYanUIConfig uiConfig;
    private ActionListener actionListener;
    private boolean checkBoxValue;

    public static OneKeyLoginManager getInstance() {
        return INSTANCE;
    }

    private static String notAvailable() {
        try {
            return new JSONObject().put("innerCode", NOT_AVAILABLE).put("innerDesc", "One-key login is not available").toString();
        } catch (JSONException e) {
            return "";
        }
    }

    public void init(Context context, String appId, InitListener listener) {
        listener.getInitStatus(NOT_AVAILABLE, notAvailable());
    }

    public void getPhoneInfo(GetPhoneInfoListener listener) {
        listener.getPhoneInfoStatus(NOT_AVAILABLE, notAvailable());
    }

    /** No carrier is known, so there is no operator info. */
    public String getOperatorInfo(Context context) {
        return null;
    }

    public void setAuthThemeConfig(ShanYanUIConfig portraitConfig, ShanYanUIConfig landscapeConfig) {
        uiConfig = portraitConfig;
    }

    public void setActionListener(ActionListener listener) {
        actionListener = listener;
    }

    public void openLoginAuth(boolean finishOnLogin, OpenLoginAuthListener openListener, OneKeyLoginListener loginListener) {
        openListener.getOpenLoginAuthStatus(NOT_AVAILABLE, notAvailable());
    }

    /** The login page is never open, so there is nothing to close, hide or click. */
    public void finishAuthActivity() {
    }

    public void setLoadingVisibility(boolean visible) {
    }

    public void performLoginClick() {
    }

    public void setCheckBoxValue(boolean checked) {
        checkBoxValue = checked;
    }

    public void removeAllListener() {
        actionListener = null;
    }
}
