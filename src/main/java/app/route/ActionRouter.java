/*
 * Turns an integer action code plus a string parameter into navigation: template search, a web
 * page, a named activity, the main screen, or a broadcast event. When needsSetup is true, the
 * target is launched with the main screen stacked beneath it through startActivities. Codes other
 * than 1, 2, 3, 4 and 6 do nothing.
 */
package app.route;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elrebex.base.activity.TemplateSearchActivity;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.AppUtils;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.UrlUtils;

import app.BaseApplication;

import app.editor.BroadcastEventDispatcher;
import app.editor.DesignExporter;

import java.util.AbstractCollection;

import org.json.JSONException;
import org.json.JSONObject;

public class ActionRouter
{
    /**
     * The meaning of param depends on the code: a search keyword for 1, a URL for 2, a JSON object
     * with activity and action keys for 4, and a decimal timestamp for 6; code 3 ignores it.
     */
    public static void navigate(Context context, int actionType, String param)
    {
        switch (actionType)
        {
            case 1:
                if (needsSetup(context))
                {
                    Intent homeIntent = NavigationUtils.createMainIntent(context, 0);
                    if (homeIntent != null)
                    {
                        // Android requires FLAG_ACTIVITY_NEW_TASK when an activity is started from
                        // a non-Activity context such as the application; otherwise the start call
                        // throws.
                        if (!(context instanceof Activity))
                        {
                            homeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }

                        Intent searchIntent = new Intent(context, TemplateSearchActivity.class);
                        searchIntent.putExtra("EXTRA_SEARCH_KEYWORD", param);
                        searchIntent.putExtra("EXTRA_SEARCH_MODE", 1);
                        searchIntent.putExtra("EXTRA_DISPLAY_MODE", 1);
                        // Order matters here: the last intent ends up on top, so the search screen
                        // shows first and the main screen sits below it.
                        context.startActivities(new Intent[]{homeIntent, searchIntent});
                    }
                }
                else
                {
                    TemplateSearchActivity.startWithKeyword(context, param, 1, 1);
                }
                break;
            case 2:
                WebViewActivity.start(context, "", param);
                break;
            case 3:
                // Sends an empty intent tagged with event code 10 through the editor's broadcast
                // dispatcher; no activity is started here.
                BroadcastEventDispatcher.getInstance().sendEvent(new Intent(), 10);
                break;
            case 4:
                String activityName = "";
                String isMT = "";
                try
                {
                    JSONObject jsonObject = new JSONObject(param);
                    activityName = jsonObject.getString("activity");
                    isMT = jsonObject.getString("action");
                } catch (JSONException e)
                {
                    e.printStackTrace();
                    // getString throws when a key is missing. Because activity is read before
                    // action, a missing action still leaves activityName set, and routing
                    // continues with isMT empty. A missing activity key or unparsable JSON ends
                    // the case.
                    if (TextUtils.isEmpty(activityName))
                    {
                        break;
                    }
                }

                Intent intent = new Intent();
                Activity activity = BaseApplication.getInstance().getTopActivity();
                if (TextUtils.equals(activityName, "com.elrebex.base.activity.WebViewActivity")) {//判断是否是h5页
                    // For the web view target, only an action of "1" does anything; any other
                    // action value, including an empty one, leaves this case without navigating.
                    if (TextUtils.equals("1", isMT)) {
                        if (!UserCache.getInstance().isUserLogin()) {//判断是否登录
                            NavigationUtils.openLogin(context);
                        } else if (needsSetup(context)) {
                            Intent mainIntent = NavigationUtils.createMainIntent(context, 0);
                            if (mainIntent != null) {
                                if (!(context instanceof Activity)) {
                                    mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                }
                                Intent webViewIntent = new Intent(context, WebViewActivity.class);
                                webViewIntent.putExtra("EXTRA_WEB_URL", UrlUtils.getSignUrl());
                                webViewIntent.putExtra("EXTRA_WEB_TITLE", "");
                                webViewIntent.putExtra("EXTRA_WEB_SHOW_TITLEBAR", false);
                                webViewIntent.putExtra("EXTRA_WEB_APPEND_TOKEN_TO_URL", true);
                                context.startActivities(new Intent[]{mainIntent, webViewIntent});
                            }
                        } else {
                            WebViewActivity.startWithOptions(context, "", UrlUtils.getSignUrl(), false, true, "", "");
                        }
                    }
                }
                else{
                    //其他页面
                    if (activity!=null){
                        // Uses the current top activity as the launcher when one exists, so no
                        // new-task flag is needed; otherwise it falls back to the given context
                        // with FLAG_ACTIVITY_NEW_TASK.
                        intent.setClassName(activity, activityName);
                        activity.startActivity(intent);
                    }else{
                        intent.setClassName(context, activityName);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }

                }
                break;
            case 6:
                if (!TextUtils.isEmpty(param))
                {
                    Intent projectIntent = NavigationUtils.createMainIntent(context, 0);
                    if (projectIntent != null)
                    {
                        // Long.parseLong throws NumberFormatException for non-numeric text, and
                        // that exception propagates out of navigate; the timestamp is recorded
                        // only when a main intent could be built.
                        DesignExporter.getInstance().setLastModifiedTime(Long.parseLong(param));
                        if (!(context instanceof Activity))
                        {
                            projectIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(projectIntent);
                    }
                }
                break;
        }
    }

    /**
     * Returns false only when AppUtils.isFreshLaunch is true and the application's activity stack
     * holds at least one activity; a null or empty stack, or a launch that is not fresh, gives
     * true.
     */
    private static boolean needsSetup(Context context)
    {
        boolean freshLaunch = AppUtils.isFreshLaunch(context);
        boolean result = true;
        if (freshLaunch)
        {
            AbstractCollection activityStack = BaseApplication.getInstance().getActivityStack();
            if (activityStack != null && !activityStack.isEmpty())
            {
                result = false;
            }
        }
        return result;
    }
}
