/*
 * Extends UserInfo by keeping the bind-phone flag in its own field, which both overridden
 * accessors read and write.
 */
package com.dalnevel.poster.response;

public class LoginUserInfo extends UserInfo {

    private boolean isBindPhone;

    @Override
    public boolean isBindPhone() {
        return isBindPhone;
    }

    @Override
    public void setBindPhone(boolean bindPhone) {
        isBindPhone = bindPhone;
    }
}
