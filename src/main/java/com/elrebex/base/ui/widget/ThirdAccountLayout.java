/*
 * Draws login icons straight onto its canvas along the bottom edge instead of using child views.
 * isFeatureEnabled chooses between two icons (Google and Facebook) and three (WeChat, QQ, phone).
 * Icon positions are worked out the first time onDraw runs. A "last used" badge sits above the
 * icon that matches lastLoginType. Touches are matched by the x position of the press against each
 * icon's horizontal span, and the listener is called when the finger lifts.
 */
package com.elrebex.base.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.elrebex.base.R;
import com.elrebex.base.model.LoginRecordModel;
import com.elrebex.base.util.DisplayUtils;

import app.BaseApplication;

public class ThirdAccountLayout extends LinearLayout {
    private Bitmap wechatIcon;
    private Bitmap qqIcon;
    private Bitmap phoneIcon;
    private Bitmap lastLoginIcon;
    private Bitmap facebookIcon;
    private Bitmap googleIcon;
    private Paint paint;
    private int iconTop;
    private int wechatX;
    private int qqX;
    private int phoneX;
    private int facebookX;
    private int googleX;
    private float touchX;
    private int iconWidth;
    private int iconHeight;
    /**
     * -1 matches no case in onDraw, so the badge's x stays 0 and it is not drawn.
     */
    private int lastLoginType = -1;//意义为没选中的无效值

    private ThirdAccountListener listener;

    public ThirdAccountLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initIcons();
    }

    private void updateIconPositions() {
        if (BaseApplication.getInstance().isFeatureEnabled()) {
            // The two icons sit 28dp either side of the centre line. For example, with a width of
            // 1080, iconWidth 120 and 28dp giving 84: googleX = 540 - 120 - 84 = 336 and facebookX
            // = 624.
            googleX = getWidth() / 2 - iconWidth - DisplayUtils.dpToPx(28);
            facebookX = getWidth() / 2 + DisplayUtils.dpToPx(28);
        } else {
            wechatX = getWidth() / 2 - iconWidth - DisplayUtils.dpToPx(56);
            // The QQ icon is centred, with the WeChat and phone icons 56dp to either side of it.
            qqX = getWidth() / 2 - iconWidth / 2;
            phoneX = getWidth() / 2 + DisplayUtils.dpToPx(56);
        }
        iconTop = getHeight() - iconHeight;
        // A view shorter than the icons would give a negative top, so it is clamped to 0.
        iconTop = Math.max(iconTop, 0);// 防止异常情况
    }

    private void initIcons() {
        // Needed because LinearLayout skips onDraw by default, and every icon is drawn there.
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        googleIcon = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_google);
        facebookIcon = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_facebook);
        qqIcon = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_qq);
        wechatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_wechat);
        phoneIcon = BitmapFactory.decodeResource(getResources(), R.drawable.login_icon_phone);
        lastLoginIcon = getLastLoginBitmap();
        // Every icon is laid out using the QQ icon's size.
        iconWidth = qqIcon.getWidth();
        iconHeight = qqIcon.getHeight();
    }

    private Bitmap getLastLoginBitmap() {
        // Built once: the badge background with the "last used" string drawn in white, 10sp text,
        // baseline at 12dp, 12dp.
        Bitmap bgBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_last_login);

        Bitmap textBitmap = Bitmap.createBitmap(bgBitmap.getWidth(), bgBitmap.getHeight(), Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(textBitmap);
        canvas.drawBitmap(bgBitmap, 0, 0, null);

        Paint textPaint = new TextPaint();
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(DisplayUtils.spToPx(10));
        String lastUsedText = getResources().getString(R.string.last_used);

        canvas.drawText(lastUsedText, DisplayUtils.dpToPx(12), DisplayUtils.dpToPx(12), textPaint);
        return textBitmap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Positions are still 0 before the first layout, so they are computed here. In two-icon
        // mode qqX is never set, so they are recomputed on every draw.
        if (qqX == 0 || iconTop == 0) {// 解决布局没调用时，xy参数没及来初始化
            updateIconPositions();
        }
        if (BaseApplication.getInstance().isFeatureEnabled()) {
            canvas.drawBitmap(googleIcon, googleX, iconTop, paint);
            canvas.drawBitmap(facebookIcon, facebookX, iconTop, paint);
        } else {
            canvas.drawBitmap(wechatIcon, wechatX, iconTop, paint);
            canvas.drawBitmap(qqIcon, qqX, iconTop, paint);
            canvas.drawBitmap(phoneIcon, phoneX, iconTop, paint);
        }

        // 0 means no badge.
        if (lastLoginType == 0) {
            return;
        }

        int lastLoginLayoutX = 0;
        // The badge sits right above the icon row, with its left edge at the centre of the chosen
        // icon.
        int lastLoginLayoutY = iconTop - lastLoginIcon.getHeight();

        if (BaseApplication.getInstance().isFeatureEnabled()) {
            switch (lastLoginType) {
                case LoginRecordModel.LOGIN_TYPE_GOOGLE:
                    lastLoginLayoutX = googleX + iconWidth / 2;
                    break;
                case LoginRecordModel.LOGIN_TYPE_FACEBOOK:
                    lastLoginLayoutX = facebookX + iconWidth / 2;
                    break;
                default:
            }
        } else {
            switch (lastLoginType) {
                case LoginRecordModel.LOGIN_TYPE_QQ:
                    lastLoginLayoutX = qqX + iconWidth / 2;
                    break;
                case LoginRecordModel.LOGIN_TYPE_WECHAT:
                    lastLoginLayoutX = wechatX + iconWidth / 2;
                    break;
                case LoginRecordModel.LOGIN_TYPE_PHONE_ONE_KEY:
                    lastLoginLayoutX = phoneX + iconWidth / 2;
                    break;
                default:
            }
        }

        // An unmatched login type leaves x at 0, which skips the badge.
        if (lastLoginLayoutX > 0) {
            canvas.drawBitmap(lastLoginIcon, lastLoginLayoutX, lastLoginLayoutY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Height is one icon plus the badge above it; the width is taken from the spec whatever
        // its mode.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), qqIcon.getHeight() + lastLoginIcon.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, touches get the default LinearLayout handling.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        final int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Only x is tested, and the first matching span wins, in this order: WeChat, QQ,
                // phone, Facebook, Google.
                boolean twoIcons = BaseApplication.getInstance().isFeatureEnabled();
                if (!twoIcons && touchX >= wechatX && touchX <= wechatX + wechatIcon.getWidth()) {
                    listener.onWechatClick();
                } else if (!twoIcons && touchX >= qqX && touchX <= qqX + qqIcon.getWidth()) {
                    listener.onQqClick();
                } else if (!twoIcons && touchX >= phoneX && touchX <= phoneX + phoneIcon.getWidth()) {
                    listener.onPhoneClick();
                } else if (twoIcons && touchX >= facebookX && touchX <= facebookX + facebookIcon.getWidth()) {
                    listener.onFacebookClick();
                } else if (twoIcons && touchX >= googleX && touchX <= googleX + googleIcon.getWidth()) {
                    listener.onGoogleClick();
                }
                break;
        }
        // Every event is consumed so that the matching ACTION_UP reaches this view.
        return true;
    }

    public void setLastLoginType(int loginType) {
        lastLoginType = loginType;
        // Redraws so the badge moves to the new icon.
        invalidate();
    }

    public void setOnThirdAccountIconClickListener(ThirdAccountListener listener) {
        this.listener = listener;
    }

    public interface ThirdAccountListener {
        void onQqClick();

        void onWechatClick();

        void onPhoneClick();

        void onFacebookClick();

        void onGoogleClick();
    }
}
