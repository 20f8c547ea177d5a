/*
 * Hosts the main drawer screen and runs startup work: once the layout is posted, it either opens
 * content named by a bkdesign deep link or, when there is none, checks for an app update and
 * offers to resume the newest unfinished edit. It also refreshes the invite status for logged-in
 * users, opens a template preview left pending in DesignsManager on each resume, and handles links
 * that arrive through onNewIntent. A loading indicator started for a deep link is closed by the
 * listener passed to openDesign or by the error paths here. Back must be pressed twice within two
 * seconds to leave.
 */
package com.dalnevel.poster.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.dalnevel.poster.DesignApplication;
import com.dalnevel.poster.R;
import com.dalnevel.poster.ResultCallback;
import com.dalnevel.poster.api.Api;
import com.dalnevel.poster.api.NeedLoginService;
import com.dalnevel.poster.api.RequestHelper;
import com.dalnevel.poster.api.ResponseSubscriber;
import com.dalnevel.poster.manager.AppConfig;
import com.dalnevel.poster.manager.DesignActions;
import com.dalnevel.poster.manager.DesignsManager;
import com.dalnevel.poster.util.DeviceUtils;
import com.dalnevel.poster.util.LoadingUtils;
import com.dalnevel.poster.util.ToastUtils;
import com.dalnevel.poster.model.DesignCollectContent;
import com.dalnevel.poster.model.DesignContent;
import com.dalnevel.poster.model.DesignTemplateContent;
import com.dalnevel.poster.model.DesignWorksContent;
import com.dalnevel.poster.model.EditContent;
import com.dalnevel.poster.response.AppUpdateModel;
import com.dalnevel.poster.response.BaseResponse;
import com.dalnevel.poster.response.BaseResponseAppUpdate;
import com.dalnevel.poster.ui.dialog.BaseTipDialog;
import com.dalnevel.poster.ui.dialog.DesignContentPreviewDialog;
import com.dalnevel.poster.ui.dialog.UpdateDialog;
import com.dalnevel.poster.user.ShanyanSDK;
import com.dalnevel.poster.user.TikTokSDK;
import com.dalnevel.poster.user.UmengSdk;
import com.dalnevel.poster.user.UserCache;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.umeng.message.PushAgent;

import e.b0.StringsKt;
import e.x.d.Intrinsics;

import j.k;
import j.t.b_2;

import java.util.HashMap;
import java.util.List;

public final class MainActivity2 extends BaseFragmentActivity {

    /**
     * Time of the last back press that showed the double-tap toast; null until the first press.
     */
    private Long lastBackPressTime;
    /**
     * Created lazily by findCachedView; maps a view id to the view found for it.
     */
    private HashMap viewCache;

    /**
     * Sends the package name, a fixed string, the app version and the update flag from the
     * launching intent to the update check; each response shows an UpdateDialog, and errors are
     * dropped.
     */
    private final void checkAppUpdate() {
        Intent intent = getIntent();
        // A missing intent and a missing extra both send 0.
        int updateFlag = intent != null ? intent.getIntExtra("EXTRA_APP_UPDATE", 0) : 0;
        new b_2().a(Api.getInstance().checkAppUpdate(getPackageName(), "oppo_psCom.dalnevel.poster", DeviceUtils.getAppVersion(), updateFlag).v(new k<BaseResponseAppUpdate<AppUpdateModel>>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
                Intrinsics.e(e, "e");
            }

            @Override
            public void onNext(BaseResponseAppUpdate<AppUpdateModel> response) {
                Intrinsics.e(response, "response");
                AppUpdateModel model = response.getData();
                Intrinsics.d(model, "response.getData()");
                new UpdateDialog(MainActivity2.this, model, true).show();
            }
        }));
    }

    /**
     * Returns false only when there is no intent, no data URI, or a scheme other than bkdesign;
     * every bkdesign link returns true, even with an unknown type or an unusable id, so onCreate
     * skips its startup prompts.
     */
    private final boolean handleDeepLink(Intent intent) {
        if (intent == null) {
            return false;
        }
        Uri uri = intent.getData();
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        if (!TextUtils.equals(scheme, "bkdesign")) {
            return false;
        }
        String str2 = "uri.toString()";
        Intrinsics.d(uri.toString(), str2);
        // Give the custom-scheme link a host and query start so its parameters can be read
        Uri uri2 = Uri.parse(StringsKt.i(uri.toString(), "//", "//biku8.com?", false, 4, null));
        // type selects the branch: template and works load content, and any other value is
        // accepted and ignored.
        String queryParameter = uri2.getQueryParameter("type");
        String str3;
        if (TextUtils.equals(queryParameter, "template")) {
            // Stays -1 when the id is absent or not a number: id=42 gives 42 and a request, while
            // id=abc throws NumberFormatException, which is caught, and nothing is loaded.
            long contentId = -1;
            try {
                str3 = uri2.getQueryParameter("id");
                if (str3 != null) {
                    contentId = Long.parseLong(str3);
                }
                Intrinsics.c(contentId);
            } catch (Exception e) {
            }
            if (contentId != -1) {
                // The indicator shown here is closed by DownloadResultListener once openDesign
                // finishes, or by the error and failure branches below.
                LoadingUtils.show(this, "", 0);
                Api.getInstance().getTemplateDetail(contentId).v(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable Throwable) {
                        super.onError(Throwable);
                        LoadingUtils.dismiss();
                        ToastUtils.showRes(R.string.hint_template_not_exist);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignTemplateContent> response) {
                        if (response == null) {
                            return;
                        }
                        // Success needs both the succeed flag and a result; otherwise the
                        // indicator closes and the server message is shown.
                        if (response.isSucceed() && response.getResult() != null) {
                            DesignActions.getInstance().openDesign(MainActivity2.this, 0, response.getResult(), true, new DownloadResultListener());
                        } else {
                            LoadingUtils.dismiss();
                            ToastUtils.showText(response.getMsg());
                        }
                    }
                });
            }
            return true;
        } else if (!TextUtils.equals(queryParameter, "works")) {
            return true;
        } else {
            long contentId = -1;
            try {
                str3 = uri2.getQueryParameter("id");
                if (str3 != null) {
                    contentId = Long.parseLong(str3);
                }
                Intrinsics.c(contentId);
            } catch (Exception e2) {
            }
            if (contentId != -1) {
                LoadingUtils.show(this, "", 0);
                Api.getInstance().getWorksDetail(contentId).v(new ResponseSubscriber<BaseResponse<DesignWorksContent>>() {
                    @Override
                    public void onCompleted() {
                        super.onCompleted();
                    }

                    @Override
                    public void onError(Throwable Throwable) {
                        super.onError(Throwable);
                        LoadingUtils.dismiss();
                        ToastUtils.showRes(R.string.hint_template_not_exist);
                    }

                    @Override
                    public void onResponse(BaseResponse<DesignWorksContent> response) {
                        if (response == null) {
                            return;
                        }
                        if (response.isSucceed() && response.getResult() != null) {
                            // The works detail is turned into JSON and parsed back as a JsonObject
                            // because DesignCollectContent carries its detail in that form;
                            // detailToDesignContent then rebuilds the design so its concrete id
                            // can fill typeId.
                            Gson gson = new Gson();
                            String detailString = gson.toJson(response.getResult());
                            Intrinsics.d(detailString, "Gson().toJson(response.result)");
                            DesignCollectContent collectContent = new DesignCollectContent();
                            collectContent.collectId = -1;
                            collectContent.type = 2;
                            JsonParser jsonParser = new JsonParser();
                            JsonElement jsonElement = jsonParser.parse(detailString);
                            Intrinsics.d(jsonElement, "JsonParser().parse(detailString)");
                            collectContent.detail = jsonElement.getAsJsonObject();
                            DesignContent designContent = collectContent.detailToDesignContent();
                            Intrinsics.d(designContent, "collectContent.detailToDesignContent()");
                            collectContent.typeId = designContent.getConcreteID();
                            // WorksResultListener closes the loading indicator when the design
                            // opens or fails.
                            DesignActions.getInstance().openDesign(MainActivity2.this, 0, collectContent, true, new WorksResultListener());
                        } else {
                            LoadingUtils.dismiss();
                            ToastUtils.showText(response.getMsg());
                        }
                    }
                });
            }
            return true;
        }
    }

    /**
     * Queries the current user's unfinished edits and, when at least one exists, offers only the
     * first in a dialog.
     */
    private final void showUnfinishedEditDialog() {
        DesignActions designAction = DesignActions.getInstance();
        UserCache instance = UserCache.getInstance();
        Intrinsics.d(instance, "UserCache.getInstance()");
        designAction.queryEditContents(instance.getUserId(), 1, new ResultCallback<List<? extends EditContent>>() {
            @Override
            public void onComplete(List<? extends EditContent> list) {
                if (list != null && list.size() > 0) {
                    final EditContent editContent = list.get(0);
                    BaseTipDialog dialog = new BaseTipDialog(MainActivity2.this);
                    dialog.setTexts(2131755364, 2131755080, 2131755110);
                    dialog.setOnButtonClickListener(new BaseTipDialog.OnButtonClickListener() {
                        @Override
                        public void onNegativeClick() {
                            dialog.dismiss();
                            // Declining only updates and saves the stored entry; nothing is
                            // opened.
                            editContent.state = 2;
                            editContent.saveToDB();
                        }

                        @Override
                        public void onPositiveClick() {
                            dialog.dismiss();
                            // Accepting converts the edit into works content marked local and
                            // opens it without a result callback, because no loading indicator was
                            // shown on this path.
                            DesignWorksContent content = editContent.toWorksContent();
                            content.isLocal = true;
                            DesignActions.getInstance().openDesign(MainActivity2.this, 0, content, false, null);
                        }
                    });
                    dialog.show();
                }
            }
        });
    }

    /**
     * Requests invite status only for logged-in users; InviteStatusListener stores the answer in
     * preferences.
     */
    private final void fetchInviteStatus() {
        UserCache instance = UserCache.getInstance();
        Intrinsics.d(instance, "UserCache.getInstance()");
        if (instance.isUserLogin()) {
            Api api = Api.getInstance();
            Intrinsics.d(api, "Api.getInstance()");
            NeedLoginService needLoginService = api.getNeedLoginService();
            Intrinsics.d(needLoginService, "Api.getInstance().needLoginService");
            RequestHelper.request(needLoginService.getInviteStatus(), new InviteStatusListener());
        }
    }

    @Override
    protected int getStatusBarColor() {
        return getResources().getColor(R.color.mainBgColor);
    }

    @Override
    public void handleEvent(int type, Intent data) {
        Intrinsics.e(data, "data");
        super.handleEvent(type, data);
        // Event type 0 triggers a new invite-status fetch; other types get only the base handling.
        if (type == 0) {
            fetchInviteStatus();
        }
    }

    @Override
    protected boolean isStatusBarTintEnabled() {
        return true;
    }

    public final void openNavigationDrawer() {
        // Found through the view cache, so the layout must contain drawerLayout.
        DrawerLayout drawerLayout = (DrawerLayout) findCachedView(R.id.drawerLayout);
        Intrinsics.c(drawerLayout);
        drawerLayout.openDrawer(3);
    }

    @Override
    public void onBackPressed() {
        // A second press within two seconds leaves the screen
        if (this.lastBackPressTime != null) {
            long currentTime = System.currentTimeMillis();
            Long l = this.lastBackPressTime;
            Intrinsics.c(l);
            // Example: a first press at 10000 ms stores the time; a press at 11500 (1500 apart)
            // leaves, while one at 13000 (3000 apart) restarts the window and shows the toast
            // again.
            if (currentTime - l.longValue() <= 2000) {
                super.onBackPressed();
                // sessionText is reset only when the screen is actually left.
                BaseFragmentActivity.sessionText = "";
                return;
            }
        }
        this.lastBackPressTime = System.currentTimeMillis();
        ToastUtils.showRes(R.string.toast_double_tap);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Posting to the drawer layout's queue runs the deep-link check and the startup prompts
        // after onCreate has returned, once the content view is set up.
        findCachedView(R.id.drawerLayout).post(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                Intrinsics.d(intent, "intent");
                // A handled deep link suppresses the update check and the unfinished-edit prompt;
                // the invite fetch runs either way.
                if (!handleDeepLink(intent)) {
                    checkAppUpdate();
                    showUnfinishedEditDialog();
                }
                fetchInviteStatus();
            }
        });
        UmengSdk.init(DesignApplication.getContext());
        PushAgent.getInstance(DesignApplication.getContext()).onAppStart();
        TikTokSDK.init(DesignApplication.getContext());
        ShanyanSDK.init(DesignApplication.getContext());
        AppConfig.getInstance().refresh();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A link that arrives while the screen exists is opened, but its return value is ignored
        // and no startup prompts run.
        if (intent != null) {
            handleDeepLink(intent);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        DesignsManager instance = DesignsManager.getInstance();
        Intrinsics.d(instance, "DesignsManager.getInstance()");
        // A positive pending id opens its preview after the detail loads; zero or negative ids do
        // nothing.
        long templateId = instance.getPendingTemplateId();
        if (templateId > 0) {
            Api.getInstance().getTemplateDetail(templateId).v(new ResponseSubscriber<BaseResponse<DesignTemplateContent>>() {
                @Override
                public void onCompleted() {
                    super.onCompleted();
                }

                @Override
                public void onError(Throwable Throwable) {
                    super.onError(Throwable);
                }

                @Override
                public void onResponse(BaseResponse<DesignTemplateContent> response) {
                    if (response == null) {
                        return;
                    }
                    if (response.isSucceed() && response.getResult() != null) {
                        boolean isTypeOne = 1 == response.getResult().type;
                        DesignContentPreviewDialog.show(MainActivity2.this.getSupportFragmentManager(), response.getResult(), 0, isTypeOne);
                    }
                }
            });
            // The pending id is cleared as soon as the request starts, not when it completes, so a
            // failed load is not retried on the next resume.
            DesignsManager.getInstance().setPendingTemplateId(-1L);
        }
    }

    /**
     * Looks up a view once and reuses it; a lookup that finds nothing stores null, which reads as
     * a miss, so such ids are searched again on every call.
     */
    public View findCachedView(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(Integer.valueOf(i));
        if (view == null) {
            View findViewById = findViewById(i);
            this.viewCache.put(Integer.valueOf(i), findViewById);
            return findViewById;
        }
        return view;
    }
}
