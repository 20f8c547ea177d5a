/*
 * Base RxJava subscriber for API responses: it shows toasts for errors and handles two special
 * result codes before handing data to the subclass. onError picks a toast from the throwable's
 * type and reads the HTTP error body as a BaseResponse when it can. onNext checks the ret code of
 * BaseResponse and BaseListResponse values. It calls the abstract onResponse only when that code
 * is neither 41000 nor 40300.
 */
package app.network;

import android.content.Intent;

import com.elrebex.base.R;
import app.BaseApplication;
import app.editor.BroadcastEventDispatcher;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;
import com.google.gson.Gson;

import okhttp3.ResponseBody;

import java.net.UnknownHostException;
import java.util.Locale;

import rx.Subscriber;

import retrofit2.HttpException;

public abstract class ResponseSubscriber<T> extends Subscriber<T> {
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();

        // A known ErrorCode shows its own toast first, so one HTTP error can produce two toasts.
        if (e instanceof HttpException) {
            HttpException apiException = (HttpException) e;
            int code = apiException.code();

            ErrorCode errorCode = ErrorCode.fromCode(code);
            if (errorCode != null) {
                ToastUtils.showToastWithAppContext(errorCode.getCode() + ": " + errorCode.getMessage());
            }

            if (code == 502) {
                ToastUtils.showToastWithAppContext("502: 服务器正在升级...");
            } else {
                // Other codes parse the error body as JSON into a BaseResponse. Any failure,
                // including a missing or malformed body, leaves it null and falls back to the bare
                // status, for example "HTTP: 404".
                BaseResponse baseResponse = null;
                try {
                    ResponseBody responseBody = ((HttpException) e).response().errorBody();
                    if(null != responseBody){
                        String errorBodyString = responseBody.string();
                        Gson gson = new Gson();
                        baseResponse = gson.fromJson(errorBodyString, BaseResponse.class);
                    }
                } catch (Exception exception) {
                }
                if (baseResponse != null) {
                    ToastUtils.showToastWithAppContext(apiException.code() + ": " + baseResponse.getMsg());
                } else {
                    ToastUtils.showToastWithAppContext(String.format(Locale.getDefault(), "HTTP: %d", code));
                }
            }
        } else if (e instanceof Exception && !(e instanceof UnknownHostException)) {
            e.printStackTrace();
            ToastUtils.showToastWithAppContext("异常..., " + e.getMessage());
        } else if (e instanceof UnknownHostException) {
            ToastUtils.showToastWithAppContext("请检查您的网络连接~");
        }
    }

    @Override
    public void onNext(T response) {
        // Values of any other type keep -1 and go straight to onResponse.
        int ret = -1;
        if (response instanceof BaseResponse) {
            ret = ((BaseResponse) response).getRet();
            ((BaseResponse) response).getMsg();
        } else if (response instanceof BaseListResponse) {
            ret = ((BaseListResponse) response).getRet();
            ((BaseListResponse) response).getMsg();
        }

        // token失效
        if (41000 == ret) {
            ToastUtils.showToastById(R.string.invaild_token_login_again);
            UserCache.getInstance().clearUserInfo();
            BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 6666);
            NavigationUtils.openLogin(BaseApplication.getInstance());
            return;
        }

        // 40300 shows the application's dialog and also skips onResponse.
        if (40300 == ret) {
            BaseApplication.getInstance().showPiracyDialog();
        } else {
            onResponse(response);
        }
    }

    public abstract void onResponse(T response);
}
