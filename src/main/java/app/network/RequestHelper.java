/*
 * Runs Retrofit calls asynchronously and routes results to a RequestCallback, with an optional
 * loading dialog. executeRequest resolves a Context from the caller and records Activity and
 * Fragment callers in a shared map keyed by call. It then enqueues the call. On completion the map
 * entry is removed, and results are dropped if that caller has been destroyed or detached.
 * BaseResponse and BaseListResponse bodies are unwrapped into data or turned into failures, while
 * ret 41000 logs the user out and opens the login screen.
 */
package app.network;

import android.app.Activity;
import android.content.Context;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.elrebex.base.R;
import app.BaseApplication;
import com.elrebex.base.response.BaseListResponse;
import com.elrebex.base.response.BaseResponse;
import com.elrebex.base.util.AccountUtil;
import com.elrebex.base.util.LoadingDialogUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;


import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RequestHelper {
    /**
     * Holds only Activity and Fragment callers, so other callers are never skipped as gone; each
     * entry is removed when its call completes, whether it succeeded or failed.
     */
    private static Map<Call, RequestCallback> pendingCallbacks = new HashMap<>();

    public static <T> void executeRequest(Call<T> call, RequestCallback callback, final Object tag, final boolean showDialog) {
        final Context context;
        if (callback instanceof Activity) {
            context = (Context) callback;
            pendingCallbacks.put(call, callback);
        } else if (callback instanceof Fragment) {
            context = ((Fragment) callback).getContext();
            pendingCallbacks.put(call, callback);
        } else {
            // Other callers borrow the top activity for the dialog and the login screen; if it is
            // null, both are skipped.
            context = BaseApplication.getInstance().getTopActivity();
        }
        if (showDialog && context != null) {
            LoadingDialogUtils.show(context, context.getString(R.string.requesting), 1, false, false, -1, null);
        }
        // requestTag keeps the caller's tag, so every callback method receives it unchanged.
        call.enqueue(new Callback() {
            private Object requestTag = tag;

            @Override
            public void onFailure(Call call, Throwable throwable) {
                // Dismisses even when showDialog was false, and also runs for non-2xx responses
                // routed here from onResponse.
                LoadingDialogUtils.dismiss();

                if (isCallerGone(pendingCallbacks.remove(call))) {
                    return;
                }

                if (null != callback) {
                    callback.onFailure(call, throwable, requestTag);
                }
            }

            @Override
            public void onResponse(Call call, Response response) {
                if (showDialog) {
                    LoadingDialogUtils.dismiss();
                }
                // Only 2xx statuses reach the body handling; a 404, for example, becomes a failure
                // carrying the response's status message.
                if (response.code() >= 200 && response.code() < 300) {
                    if (isCallerGone(pendingCallbacks.remove(call))) {
                        return;
                    }

                    if (null != callback) {
                        // Any exception thrown inside, including one from the caller's own
                        // onResponse, is handed to callback.onFailure, so a caller may see
                        // onFailure after onResponse.
                        try {
                            Object body = response.body();
                            if (body instanceof BaseResponse) {
                                // Succeeded bodies deliver getResult as data; failed ones become an
                                // ApiException unless ret is 41000.
                                if (((BaseResponse) body).isSucceed()) {
                                    callback.onResponse(call, response, ((BaseResponse) body).getResult(), requestTag);
                                } else {
                                    // token失效
                                    if (((BaseResponse) body).getRet() == 41000) {
                                        AccountUtil.logout(BaseApplication.getInstance());
                                        ToastUtils.showToastById(R.string.invaild_token_login_again);
                                        if (null != context) {
                                            NavigationUtils.openLogin(context);
                                        }
                                    } else {
                                        callback.onFailure(call, new ApiException((BaseResponse) body), requestTag);
                                    }
                                }
                            } else if (body instanceof BaseListResponse) {
                                if (((BaseListResponse) body).isSucceed()) {
                                    // List bodies deliver getResultList. A failure other than ret
                                    // 41000 becomes a plain Throwable carrying the body's message,
                                    // not an ApiException.
                                    callback.onResponse(call, response, ((BaseListResponse) body).getResultList(), requestTag);
                                } else {
                                    // token失效
                                    if (((BaseListResponse) body).getRet() == 41000) {
                                        AccountUtil.logout(BaseApplication.getInstance());
                                        ToastUtils.showToastById(R.string.invaild_token_login_again);
                                        if (null != context) {
                                            NavigationUtils.openLogin(context);
                                        }
                                    } else {
                                        callback.onFailure(call, new Throwable(((BaseListResponse) body).getMsg()), requestTag);
                                    }
                                }
                            } else {
                                // Bodies of any other type are delivered with null data, so the
                                // caller reads response.body() itself.
                                callback.onResponse(call, response, null, requestTag);
                            }
                        } catch (Exception e) {
                            callback.onFailure(call, e, requestTag);
                        }
                    }
                } else {
                    onFailure(call, new Exception(response.message()));
                }
            }
        });
    }

    /**
     * A Fragment counts as gone when it is detached or when its Activity is missing or destroyed;
     * null and all other callers are never gone.
     */
    private static boolean isCallerGone(RequestCallback caller) {
        if (caller instanceof Activity) {
            Activity activity = (Activity) caller;
            return activity.isDestroyed();
        } else if (caller instanceof Fragment) {
            Fragment fragment = (Fragment) caller;
            return fragment.isDetached() || fragment.getActivity() == null || fragment.getActivity().isDestroyed();
        }
        return false;
    }

    /**
     * Sends the request with no dialog and no tag.
     */
    public static <T> void request(Call<T> call, RequestCallback callback) {
        requestWithDialog(call, callback, false);
    }

    public static <T> void requestWithDialog(Call<T> call, RequestCallback callback, final boolean showDialog) {
        executeRequest(call, callback, null, showDialog);
    }

    public interface RequestCallback {
        void onFailure(Call call, Throwable throwable, @Nullable Object tag);

        void onResponse(Call call, Response response, Object data, @Nullable Object tag);
    }
}
