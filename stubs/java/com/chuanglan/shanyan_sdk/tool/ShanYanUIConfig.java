// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, not served), with only the members the program calls.
package com.chuanglan.shanyan_sdk.tool;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.chuanglan.shanyan_sdk.listener.ShanYanCustomInterface;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** The look of the login page, kept as named values and the custom views with their click handlers. */
public class ShanYanUIConfig {
    public final Map<String, Object> values;
    public final List<Object[]> customViews;

    private ShanYanUIConfig(Builder builder) {
        values = builder.values;
        customViews = builder.customViews;
    }

    public static class Builder {
        private final Map<String, Object> values = new HashMap<>();
        private final List<Object[]> customViews = new ArrayList<>();

        /**
         * Records each setting by name instead of styling a login page, as the SDK's own builder
         * does: one argument is kept as itself, several as a list in argument order, and setting a
         * name again replaces its earlier value.
         */
        private Builder set(String name, Object... value) {
            values.put(name, value.length == 1 ? value[0] : Arrays.asList(value));
            return this;
        }

        public Builder addCustomPrivacyAlertView(View view) { return set("customPrivacyAlertView", view); }
        public Builder addCustomView(View view, boolean finishOnClick, boolean landscape, ShanYanCustomInterface listener) {
            // The view is kept with its flags and listener in the order added, but in this stub no
            // login page ever opens, so nothing shows the view or calls its listener.
            customViews.add(new Object[]{view, finishOnClick, landscape, listener});
            return this;
        }
        public Builder setAuthBGImgPath(Drawable drawable) { return set("authBGImg", drawable); }
        public Builder setNavText(String text) { return set("navText", text); }
        public Builder setNavTextColor(int color) { return set("navTextColor", color); }
        public Builder setNavTextSize(int size) { return set("navTextSize", size); }
        public Builder setNavReturnImgPath(Drawable drawable) { return set("navReturnImg", drawable); }
        public Builder setNavReturnBtnWidth(int width) { return set("navReturnBtnWidth", width); }
        public Builder setNavReturnBtnHeight(int height) { return set("navReturnBtnHeight", height); }
        public Builder setNavReturnBtnOffsetX(int x) { return set("navReturnBtnOffsetX", x); }
        public Builder setNavReturnBtnOffsetY(int y) { return set("navReturnBtnOffsetY", y); }
        public Builder setLogoWidth(int width) { return set("logoWidth", width); }
        public Builder setLogoHeight(int height) { return set("logoHeight", height); }
        public Builder setLogoOffsetY(int y) { return set("logoOffsetY", y); }
        public Builder setLogoImgPath(Drawable drawable) { return set("logoImg", drawable); }
        public Builder setNumberSize(int size) { return set("numberSize", size); }
        public Builder setNumFieldOffsetY(int y) { return set("numFieldOffsetY", y); }
        public Builder setSloganHidden(boolean hidden) { return set("sloganHidden", hidden); }
        public Builder setLogBtnWidth(int width) { return set("logBtnWidth", width); }
        public Builder setLogBtnHeight(int height) { return set("logBtnHeight", height); }
        public Builder setLogBtnOffsetY(int y) { return set("logBtnOffsetY", y); }
        public Builder setLogBtnImgPath(Drawable drawable) { return set("logBtnImg", drawable); }
        public Builder setLogBtnTextSize(int size) { return set("logBtnTextSize", size); }
        public Builder setLogBtnTextBold(boolean bold) { return set("logBtnTextBold", bold); }
        public Builder setCheckedImgPath(Drawable drawable) { return set("checkedImg", drawable); }
        public Builder setUncheckedImgPath(Drawable drawable) { return set("uncheckedImg", drawable); }
        public Builder setCheckBoxWH(int width, int height) { return set("checkBoxWH", width, height); }
        public Builder setcheckBoxOffsetXY(int x, int y) { return set("checkBoxOffsetXY", x, y); }
        public Builder setCheckBoxMargin(int left, int top, int right, int bottom) { return set("checkBoxMargin", left, top, right, bottom); }
        public Builder setAppPrivacyOne(String name, String url) { return set("appPrivacyOne", name, url); }
        public Builder setAppPrivacyTwo(String name, String url) { return set("appPrivacyTwo", name, url); }
        public Builder setPrivacyText(String a, String b, String c, String d, String e) { return set("privacyText", a, b, c, d, e); }
        public Builder setAppPrivacyColor(int baseColor, int linkColor) { return set("appPrivacyColor", baseColor, linkColor); }
        public Builder setPrivacySmhHidden(boolean hidden) { return set("privacySmhHidden", hidden); }
        public Builder setPrivacyTextSize(int size) { return set("privacyTextSize", size); }
        public Builder setPrivacyOffsetY(int y) { return set("privacyOffsetY", y); }
        public Builder setPrivacyState(boolean checked) { return set("privacyState", checked); }
        public Builder setPrivacyOffsetGravityLeft(boolean left) { return set("privacyOffsetGravityLeft", left); }
        public Builder setCheckBoxTipDisable(boolean disable) { return set("checkBoxTipDisable", disable); }

        public ShanYanUIConfig build() {
            return new ShanYanUIConfig(this);
        }
    }
}
