/*
 * Passes the launch intent to a DouYinOpenApi built by DouYinOpenApiFactory, which calls back into
 * onReq, onResp or onErrorIntent. The last two always close the activity, and onReq
 * does nothing.
 */
package com.elrebex.design.douyinapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.elrebex.base.activity.BaseFragmentActivity;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;

import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;

import com.bytedance.sdk.open.aweme.share.Share;

import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;

import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouYinEntryActivity extends BaseFragmentActivity implements IApiEventHandler {
    private DouYinOpenApi shareController;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        shareController = DouYinOpenApiFactory.create(this);
        shareController.handleIntent(getIntent(), this);
    }

    @Override
    public void onReq(BaseReq request) {

    }

    @Override
    public void onResp(BaseResp response) {
        // 4: 分享结果
        if (response.getType() == 4) {
            // Only type-4 responses are cast to DouYinShareResponse and reported with a toast; any
            // other type just finishes.
            Share.Response dyResponse = (Share.Response) response;
            switch (dyResponse.subErrorCode) {
                case 20007:
                    Toast.makeText(this, "\u89c6\u9891\u65f6\u957f\u4e0d\u652f\u6301", Toast.LENGTH_LONG).show();
                    break;
                case 20013:
                    Toast.makeText(this, "\u53d6\u6d88\u5206\u4eab", Toast.LENGTH_LONG).show();
                    break;
                // Unlisted sub codes on an unsuccessful share get a short toast carrying errorCode,
                // subErrorCode and errorMsg.
                default:
                    if (!dyResponse.isSuccess()) {
                        Toast.makeText(this, "\u5206\u4eab\u5931\u8d25,errorCode: " + dyResponse.errorCode + "subcode" + dyResponse.subErrorCode + " Error Msg : " + dyResponse.errorMsg, Toast.LENGTH_SHORT).show();
                    }
            }
        }
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {
        // Called when the controller cannot handle the intent; shows a toast and closes.
        Toast.makeText(this, "Intent\u51fa\u9519", Toast.LENGTH_LONG).show();
        finish();
    }
}
