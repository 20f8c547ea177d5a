/*
 * Extends the user info with its own phone-binding flag and overrides both accessors to use this
 * field.
 */
package com.elrebex.base.response;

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
