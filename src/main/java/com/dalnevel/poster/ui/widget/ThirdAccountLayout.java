/*
 * Draws three login icons itself, with a "last login" badge above one of them. Icon positions are
 * worked out on first draw from the view's size. The WeChat icon sits left of center, QQ is
 * centered and the third icon is right of center. Height is always the icon height plus the badge
 * height, so the icons sit just below the badge row. Taps are matched only by their horizontal
 * position to whichever icon range contains them. Every icon is assumed to share the QQ icon's
 * size.
 */
package com.dalnevel.poster.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.dalnevel.poster.R;
import com.dalnevel.poster.util.DensityUtils;

public class ThirdAccountLayout extends LinearLayout {
    private Paint paint;
    private Bitmap qqIcon;
    private Bitmap wechatIcon;
    private Bitmap thirdIcon;
    private Bitmap lastLoginBadge;
    private int qqX;
    private int wechatX;
    private int thirdX;
    private int iconY;
    private int iconWidth;
    private int iconHeight;
    private int lastLoginType = -1;
    private ThirdAccountListener listener;
    private float touchX;

    public ThirdAccountLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initResources();
    }

    private void computePositions() {
        // Example with a 1080px width, 120px icons and 56dp = 168px: wechatX = 540 − 120 − 168 =
        // 252, qqX = 540 − 60 = 480, thirdX = 540 + 168 = 708. iconY bottom-aligns the icons and
        // is clamped at 0.
        wechatX = getWidth() / 2 - iconWidth - DensityUtils.dp2px(56);
        qqX = getWidth() / 2 - iconWidth / 2;
        thirdX = getWidth() / 2 + DensityUtils.dp2px(56);
        iconY = Math.max(iconY = getHeight() - iconHeight, 0);
    }

    private void initResources() {
        setWillNotDraw(false);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        qqIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_qq);
        wechatIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_wechat);
        thirdIcon = BitmapFactory.decodeResource(getResources(), R.drawable.ic_third);
        lastLoginBadge = BitmapFactory.decodeResource(getResources(), R.drawable.ic_last_login);
        iconWidth = qqIcon.getWidth();
        iconHeight = qqIcon.getHeight();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Positions are computed once the view has a size; they are recomputed only while qqX or
        // iconY is still 0.
        if (qqX == 0 || iconY == 0) {
            computePositions();
        }
        canvas.drawBitmap(wechatIcon, wechatX, iconY, paint);
        canvas.drawBitmap(qqIcon, qqX, iconY, paint);
        canvas.drawBitmap(thirdIcon, thirdX, iconY, paint);
        // Type 0 skips the badge. An unmatched value such as the default −1 leaves badgeX at 0, so
        // nothing is drawn either.
        if (lastLoginType == 0) {
            return;
        }
        int badgeX = 0;
        // The badge's bottom edge touches the top of the icons, and its left edge sits at the
        // chosen icon's horizontal center.
        int badgeY = iconY - lastLoginBadge.getHeight();
        switch (lastLoginType) {
            case 2:
                badgeX = wechatX + iconWidth / 2;
                break;
            case 1:
                badgeX = qqX + iconWidth / 2;
                break;
            case 8:
                badgeX = thirdX + iconWidth / 2;
                break;
        }
        if (badgeX > 0) {
            canvas.drawBitmap(lastLoginBadge, badgeX, badgeY, paint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The height spec is ignored; the width comes straight from the spec size.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec),
                qqIcon.getHeight() + lastLoginBadge.getHeight());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Without a listener, touches get default handling. With one, returning true keeps the
        // gesture coming so that ACTION_UP arrives.
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                // Uses the x from ACTION_DOWN and ignores y. The ranges are tried in WeChat, QQ,
                // third order, and a tap between icons triggers nothing.
                if (touchX >= wechatX && touchX <= wechatX + wechatIcon.getWidth()) {
                    listener.onWechatClick();
                } else if (touchX >= qqX && touchX <= qqX + qqIcon.getWidth()) {
                    listener.onQQClick();
                } else if (touchX >= thirdX && touchX <= thirdX + thirdIcon.getWidth()) {
                    listener.onThirdClick();
                }
                break;
        }
        return true;
    }

    public void setLastLoginType(int lastLoginType) {
        this.lastLoginType = lastLoginType;

        // Redraws so the badge moves to the icon for the new type.
        invalidate();
    }

    public void setOnThirdAccountIconClickListener(ThirdAccountListener listener) {
        this.listener = listener;
    }

    public interface ThirdAccountListener {
        void onWechatClick();
        void onQQClick();
        void onThirdClick();
    }
}
