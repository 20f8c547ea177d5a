/*
 * Holds one integer invite status behind a getter and setter; it reads 0 until set.
 */
package com.dalnevel.poster.response;

public class InviteStatusResponse {

    private int inviteStatus;


    public int getInviteStatus() {
        return inviteStatus;
    }

    public void setInviteStatus(int inviteStatus) {
        this.inviteStatus = inviteStatus;
    }
}
