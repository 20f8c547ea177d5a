/*
 * Reply holding a single invite code string, read through its getter.
 */
package com.elrebex.base.response;

public class InviteCodeResponse {
    private String inviteCode;

    public String getInviteCode() {
        return inviteCode;
    }
}
