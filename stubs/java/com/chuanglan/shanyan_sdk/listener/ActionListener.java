// Stand-in for the Shanyan one-key login SDK (com.chuanglan.shanyan_sdk, not served), with only the members the program calls.
package com.chuanglan.shanyan_sdk.listener;

public interface ActionListener {
    void ActionListner(int actionID, int resultCode, String resultMessage);
}
