/*
 * Dimmed popup that shows a team invite code with a join button and a close icon. The code can be
 * set before or after initContent builds the view, and both paths write it to the text view when
 * it is non-empty. Joining needs a logged-in user; otherwise the login screen opens and the popup
 * stays up.
 */
package app.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elrebex.base.R;
import com.elrebex.base.activity.WebViewActivity;
import com.elrebex.base.ui.popupWindow.BasePopupWindow;
import com.elrebex.base.user.UserCache;
import com.elrebex.base.util.NavigationUtils;
import com.elrebex.base.util.UrlUtils;
import com.google.gson.JsonObject;

public class TeamInviteCodePopup extends BasePopupWindow implements View.OnClickListener {
    private String inviteCode;

    private TextView inviteCodeView;
    public TeamInviteCodePopup(Context context) {
        super(context);
    }

    @Override
    protected void initContent() {
        // Dims the screen behind the popup to 40%.
        setDimAmount(0.4f);
        View view = View.inflate(context, R.layout.view_team_invite_code, null);
        setContentView(view);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        inviteCodeView = view.findViewById(R.id.txt_invite_code);

        view.findViewById(R.id.btn_add_team).setOnClickListener(this);
        view.findViewById(R.id.imgv_dismiss).setOnClickListener(this);

        // Touches outside the content bounds are consumed here instead of reaching the popup's
        // default handling, so tapping outside does not dismiss it; touches inside pass through.
        setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                View popupView = getContentView();
                if (event.getX() < popupView.getX() || event.getX() > popupView.getX() + popupView.getWidth() || event.getY() < popupView.getY() || event.getY() > popupView.getY() + popupView.getHeight()) {
                    return true;
                }

                return false;
            }
        });

        if (!TextUtils.isEmpty(inviteCode)) {
            inviteCodeView.setText(inviteCode);
        }
    }

    @Override
    public void onClick(View v) {
        int vId = v.getId();
        if (R.id.btn_add_team == vId) {
            joinTeam();
        } else if (R.id.imgv_dismiss == vId)
            dismiss();
    }

    /**
     * Sends the code as JSON extras shaped {"type":1,"content":code} to the team page web view,
     * then closes the popup.
     */
    public void joinTeam() {
        if (!UserCache.getInstance().isUserLogin()) {
            NavigationUtils.openLogin(context);
        } else {
            JsonObject extra = new JsonObject();
            int type = 1;
            extra.addProperty("type", type);
            extra.addProperty("content", inviteCode);

            WebViewActivity.startWithOptions(context, "", UrlUtils.getTeamMainUrl(), false, true, "", extra.toString());
            dismiss();
        }
    }

    /**
     * Stores the code for initContent, and also updates the text at once if the view already
     * exists and the code is non-empty.
     */
    public void setInviteCode(String inviteCode) {
        this.inviteCode = inviteCode;
        if (null != inviteCodeView && !TextUtils.isEmpty(inviteCode)) {
            inviteCodeView.setText(inviteCode);
        }
    }
}
