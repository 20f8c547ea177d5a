/*
 * Receives the EditContent prepared for a design and decides how to open it. A template design
 * opened by a logged-in user whose user info and business info are cached first has detect data
 * applied to all items through DesignEditManager. ProcessTemplateCallback then opens the editor.
 * Any other design opens straight away. The optional ResultCallback receives true after opening,
 * or false when preparation failed.
 */
package app.editor;

import androidx.fragment.app.FragmentActivity;

import app.BiCallback;
import app.ResultCallback;

import com.elrebex.base.model.DesignContent;
import com.elrebex.base.model.DesignTemplateContent;
import com.elrebex.base.model.EditContent;
import com.elrebex.base.response.UserBusinessInfo;
import com.elrebex.base.response.UserInfo;
import com.elrebex.base.user.UserCache;

class LoginCheckedCallback implements BiCallback<Boolean, EditContent> {
    final DesignEditManager manager;
    final DesignContent designContent;
    final FragmentActivity activity;
    final int mode;
    final boolean openInEditMode;
    final ResultCallback callback;

    @Override
    public void onResult(Boolean success, EditContent editContent) {
        if (success) {
            // Both are read before the check so the null tests can sit in the same condition as
            // the login test.
            UserInfo userInfo = UserCache.getInstance().getUserInfo();
            UserBusinessInfo businessInfo = UserCache.getInstance().getBusinessInfo();
            if (designContent instanceof DesignTemplateContent
                    && UserCache.getInstance().isUserLogin()
                    && userInfo != null
                    && businessInfo != null) {
                // The user ID comes from the cached UserInfo that was just checked for null.
                manager.applyDetectToAllItems(editContent, userInfo.getUserId(), businessInfo, new ProcessTemplateCallback(this, editContent));
            } else {
                // Opens with the same flags ProcessTemplateCallback uses, so the template path
                // differs only by the extra detect step.
                manager.openEditContent(activity, mode, editContent, true, openInEditMode, false);
                if (callback != null) {
                    callback.onComplete(true);
                }
            }
        } else if (callback != null) {
            callback.onComplete(false);
        }
    }

    LoginCheckedCallback(DesignEditManager manager, DesignContent designContent, FragmentActivity activity, int mode, boolean openInEditMode, ResultCallback callback) {
        this.manager = manager;
        this.designContent = designContent;
        this.activity = activity;
        this.mode = mode;
        this.openInEditMode = openInEditMode;
        this.callback = callback;
    }
}
