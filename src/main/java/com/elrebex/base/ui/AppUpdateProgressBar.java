/*
 * Progress bar fixed to the range 0 to 100 that paints a centered white monospace label over the
 * normal progress drawing. The label follows the state: UPDATE, and any other value including the
 * starting 0, shows the custom text, or a new-version string resource when that text is empty, and
 * the resource is then stored as the text; UPDATING shows a fixed updating resource; INSTALL and
 * INSTALLING show the current text as it is. setProgress and setState both force a redraw.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.elrebex.base.R;
import com.elrebex.base.util.DisplayUtils;

public class AppUpdateProgressBar extends ProgressBar
{
    public static final int STATE_UPDATE = 101;
    public static final int STATE_UPDATING = 102;
    public static final int STATE_INSTALL = 103;
    public static final int STATE_INSTALLING = 104;

    private Context context;
    private String text = "";
    private Paint paint;
    private float progress;
    private PorterDuffXfermode xfermode;
    private int state;

    public AppUpdateProgressBar(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
        initPaint();
    }

    private void drawCenteredText(Canvas canvas, int state, boolean fill)
    {
        String text = getStateText(state);
        // Centering uses the text's measured bounds: with width 300 and bounds from 0 to 80, x is
        // 150 minus 40, so 110; with height 40 and bounds top -16, bottom 0, centerY is -8, so the
        // baseline lands at 28.
        Rect bounds = new Rect();
        paint.getTextBounds(text, 0, text.length(), bounds);
        canvas.drawText(text,
                getWidth() / 2 - bounds.centerX(),
                getHeight() / 2 - bounds.centerY(),
                paint);
    }

    private String getStateText(int state)
    {
        switch (state)
        {
            case STATE_UPDATE:
                // Null or empty text is replaced by the resource string and kept, so a later
                // setText with null or an empty string makes it load again.
                if (TextUtils.isEmpty(text))
                {
                    text = getResources().getString(R.string.new_version_update);
                }
                break;

            case STATE_UPDATING:
                // Returns the resource directly without touching the stored text, so the custom
                // text is still there for later states.
                return getResources().getString(R.string.app_version_updating);
        }

        return text;
    }

    private void initPaint()
    {
        setIndeterminate(false);
        setMax(100);

        paint = new Paint();
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setTextAlign(Paint.Align.LEFT);
        // The size is 16sp converted to pixels once, when the view is built.
        paint.setTextSize(DisplayUtils.spToPx(16));
        paint.setTypeface(Typeface.MONOSPACE);
        paint.setColor(Color.WHITE);

        xfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        switch (state)
        {
            case STATE_UPDATE:
                drawCenteredText(canvas, STATE_UPDATE, true);
                break;

            case STATE_UPDATING:
                drawCenteredText(canvas, STATE_UPDATING, false);
                break;

            case STATE_INSTALL:
                drawCenteredText(canvas, STATE_INSTALL, false);
                break;

            case STATE_INSTALLING:
                drawCenteredText(canvas, STATE_INSTALLING, true);
                break;

            default:
                drawCenteredText(canvas, STATE_UPDATE, false);
        }
    }

    @Override
    public synchronized void setProgress(int progress)
    {
        super.setProgress(progress);
        this.progress = progress;
        invalidate();
    }

    public synchronized void setState(int state)
    {
        this.state = state;
        invalidate();
    }

    /**
     * Does not redraw; the new text appears on the next invalidate, such as from setProgress or
     * setState.
     */
    public void setText(String text)
    {
        this.text = text;
    }
}
