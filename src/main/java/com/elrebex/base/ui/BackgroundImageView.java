/*
 * Image view that can tile a remote bitmap over its whole area. setTexture clears the image and
 * background, loads the URL as a bitmap with Glide and, when it arrives, wraps it in a repeating
 * shader and redraws. onDraw paints the normal image content first and the tiled texture on top of
 * it.
 */
package com.elrebex.base.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;

public class BackgroundImageView extends AppCompatImageView
{
    private Paint paint = new Paint();
    private BitmapShader shader;

    protected BackgroundImageView()
    {
        super(null);
    }

    public BackgroundImageView(Context context)
    {
        super(context);
    }

    public BackgroundImageView(Context context, @Nullable AttributeSet attrs)
    {
        super(context, attrs);
    }

    private void drawTexture(Canvas canvas)
    {
        if (shader == null)
        {
            return;
        }

        // The shader repeats from the view's origin in both directions; a 50 by 50 tile on a
        // 120-pixel-wide view repeats 2.4 times across.
        paint.setShader(shader);
        canvas.drawRect(new Rect(0, 0, getWidth(), getHeight()), paint);
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);

        drawTexture(canvas);
    }

    public void setTexture(String imageUrl)
    {
        // A null URL clears the shader without invalidating, so the old texture stays on screen
        // until something else triggers a redraw.
        if (imageUrl == null)
        {
            shader = null;
            return;
        }

        setImageBitmap(null);
        setBackground(null);
        // Glide.with(this) ties the request to this view's lifecycle, and onResourceReady runs on
        // the main thread, so invalidate can be called there directly.
        Glide.with(this).asBitmap().load(imageUrl).into(new SimpleTarget<Bitmap>()
        {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition)
            {
                shader = new BitmapShader(resource, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                invalidate();
            }
        });
    }
}
