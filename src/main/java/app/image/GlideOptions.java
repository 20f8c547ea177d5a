/*
 * Factory methods for Glide request options used across the app. These cover circular avatars with
 * a default fallback image, rounded corners built on RoundedCornersTransformation, and a flat grey
 * placeholder. The four one-line methods at the end only delegate to the named builders.
 */
package app.image;

import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

import com.elrebex.base.R;
import com.elrebex.base.util.FormatUtils;
import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;

public class GlideOptions {

    /**
     * 获取用户头像的 RequestOptions
     */
    public static RequestOptions avatarOptions() {
        // Circle crop is the only transformation; the same default avatar drawable serves as both
        // placeholder and error image.
        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(new CircleCrop());

        return new RequestOptions()
                .error(R.drawable.ic_default_avatar)
                .placeholder(R.drawable.ic_default_avatar)
                .transform(multiTransformation);
    }

    /**
     * 获取自定义圆角 RequestOptions
     */
    public static RequestOptions cornersOptions(int topLeft, int topRight, int bottomRight, int bottomLeft) {
        // All four radii go to RoundedCornerHelper at load time, which rejects them unless at
        // least one is greater than zero.
        MultiTransformation<Bitmap> multiTransformation = new MultiTransformation<>(new RoundedCornersTransformation(topLeft, topRight, bottomRight, bottomLeft));
        return new RequestOptions().transform(multiTransformation);
    }

    /**
     * 获取指定角度圆角 RequestOptions
     */
    public static RequestOptions radiusOptions(int radius) {
        // radiusOptions(0) builds without error but fails the helper's radius check when an image
        // is transformed.
        return cornersOptions(radius, radius, radius, radius);
    }

    /**
     * 占位Drawable
     */
    public static Drawable placeholderDrawable() {
        // A new drawable is built on each call, so callers never share one instance.
        return new ColorDrawable(FormatUtils.toColorInt("#E6E6E6"));
    }

    public static RequestOptions defaultOptions() { return avatarOptions(); }

    public static RequestOptions requestOptions() { return new RequestOptions().placeholder(placeholderDrawable()); }

    public static RequestOptions getRoundedOptions(int radius) { return radiusOptions(radius); }

    public static Drawable getPlaceholder() { return placeholderDrawable(); }
}
