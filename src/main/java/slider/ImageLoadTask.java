/*
 * The task turns its one argument into a ClipDrawable in doInBackground, then onPostExecute on the
 * main thread installs it, wires the seek bar and tells the listener whether the slider can be
 * used. The views are held through weak references, so they may be collected while the load runs;
 * onPostExecute treats a cleared image view or seek bar like a failed load. applyProgress serves
 * both the first placement and every later progress change, so the clip and the divider line
 * always move together.
 */
package slider;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import com.bumptech.glide.Glide;

import java.lang.ref.WeakReference;

/**
 * Loads the after image (a Drawable, a Bitmap or a file path / URL) off the main thread, scales it
 * to the image view and shows it clipped from the left by the seek bar: progress 0..max maps to
 * the clip level 0..10000, and the divider line follows the clip edge.
 */
public class ImageLoadTask extends AsyncTask<Object, Void, ClipDrawable> {
    /**
     * Top of the Drawable level range: a ClipDrawable at level 10000 shows the whole image and at
     * 0 shows nothing.
     */
    private static final int MAX_LEVEL = 10000;

    private final WeakReference<ImageView> imageRef;
    private final WeakReference<SeekBar> seekBarRef;
    private final WeakReference<View> lineRef;
    private final Context context;
    private final OnSliderEnabledListener listener;

    public ImageLoadTask(ImageView imageView, SeekBar seekBar, View whiteLine, Context context, OnSliderEnabledListener listener) {
        this.imageRef = new WeakReference<>(imageView);
        this.seekBarRef = new WeakReference<>(seekBar);
        this.lineRef = new WeakReference<>(whiteLine);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected ClipDrawable doInBackground(Object... args) {
        try {
            // With no argument the image is null, which falls to the last branch and yields null,
            // so the slider is reported disabled.
            Object image = args.length > 0 ? args[0] : null;
            Bitmap bitmap;
            // Bitmap and BitmapDrawable are tested before the general Drawable branch, so
            // bitmap-backed images get scaled and only other drawables skip scaling.
            if (image instanceof Bitmap) {
                bitmap = (Bitmap) image;
            } else if (image instanceof BitmapDrawable) {
                bitmap = ((BitmapDrawable) image).getBitmap();
            } else if (image instanceof String) {
                // submit().get() blocks this background thread until Glide finishes; a failed load
                // throws, and the catch below turns that into null.
                bitmap = Glide.with(context).asBitmap().load((String) image).submit().get();
            } else if (image instanceof Drawable) {
                // Any other drawable is shown unscaled; its own bounds follow the view.
                return new ClipDrawable((Drawable) image, Gravity.START, ClipDrawable.HORIZONTAL);
            } else {
                return null;
            }
            ImageView imageView = imageRef.get();
            // An unmeasured view (width or height 0) leaves the bitmap at its own size. Scaling
            // ignores aspect ratio, e.g. a 1000x500 bitmap into a 400x400 view becomes 400x400.
            if (bitmap != null && imageView != null && imageView.getWidth() > 0 && imageView.getHeight() > 0) {
                bitmap = Bitmap.createScaledBitmap(bitmap, imageView.getWidth(), imageView.getHeight(), true);
            }
            return bitmap == null ? null : new ClipDrawable(new BitmapDrawable(context.getResources(), bitmap), Gravity.START, ClipDrawable.HORIZONTAL);
        } catch (Exception e) {
            // Any failure, including an interrupted Glide wait, ends as a null result and so as a
            // disabled slider.
            e.printStackTrace();
            return null;
        }
    }

    @Override
    protected void onPostExecute(final ClipDrawable clipDrawable) {
        ImageView imageView = imageRef.get();
        SeekBar seekBar = seekBarRef.get();
        if (clipDrawable == null || imageView == null || seekBar == null) {
            if (listener != null) {
                listener.onSliderEnabledChanged(false);
            }
            return;
        }
        imageView.setImageDrawable(clipDrawable);
        // This replaces any listener already on the seek bar, and the anonymous class keeps the
        // drawable for every later change.
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                applyProgress(clipDrawable, bar, progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        // Applied once now so the clip and line match the bar's current position before the user
        // touches it.
        applyProgress(clipDrawable, seekBar, seekBar.getProgress());
        if (listener != null) {
            listener.onSliderEnabledChanged(true);
        }
    }

    private void applyProgress(ClipDrawable clipDrawable, SeekBar seekBar, int progress) {
        // The floor of 1 avoids dividing by zero when max is 0. With max 100 and progress 25 the
        // level is 25 * 10000 / 100 = 2500, a quarter of the width.
        int max = Math.max(seekBar.getMax(), 1);
        clipDrawable.setLevel(progress * MAX_LEVEL / max);
        View line = lineRef.get();
        ImageView imageView = imageRef.get();
        if (line != null && imageView != null) {
            // The line's centre sits on the clip edge, e.g. at half the image width for progress max/2.
            line.setX(imageView.getX() + imageView.getWidth() * (float) progress / max - line.getWidth() / 2f);
        }
    }

    /**
     * Receives true once the drawable and seek bar are wired, and false when there is no image or
     * a needed view is gone.
     */
    public interface OnSliderEnabledListener {
        void onSliderEnabledChanged(boolean enabled);
    }
}
