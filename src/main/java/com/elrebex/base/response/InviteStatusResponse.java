/*
 * Wraps a single integer invite status, which reads 0 until set.
 */
package com.elrebex.base.response;

public class InviteStatusResponse {

    private int inviteStatus;

    public int getInviteStatus() {
        return inviteStatus;
    }

    public void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }
}
