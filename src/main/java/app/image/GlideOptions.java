package app.image;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.request.RequestOptions;

/**
 * The app's Glide request options, in the shape of Glide's generated API: the overridden calls
 * return GlideOptions, so a chain can be kept in a GlideOptions field. The screens' avatars are
 * cropped to a circle.
 */
public class GlideOptions extends RequestOptions {

    /** Plain options; the caller adds placeholder, error and transform. */
    @NonNull
    public static GlideOptions newOptions() {
        return new GlideOptions();
    }

    /** Same as {@link #newOptions()}. */
    @NonNull
    public static GlideOptions create() {
        return new GlideOptions();
    }

    /** Same as {@link #newOptions()}. */
    @NonNull
    public static GlideOptions defaultOptions() {
        return new GlideOptions();
    }

    /** Options for a profile picture: cropped to a circle. */
    @NonNull
    public static GlideOptions avatarOptions() {
        return new GlideOptions().circleCrop();
    }

    /** Options cropped to a circle. */
    @NonNull
    public static GlideOptions circleCropOptions() {
        return new GlideOptions().circleCrop();
    }

    /** Options that apply the given bitmap transformation (for example rounded corners). */
    @NonNull
    public static GlideOptions withTransformation(@NonNull Transformation<Bitmap> transformation) {
        return (GlideOptions) new GlideOptions().transform(transformation);
    }

    /** The avatar look the lists use: cropped to a circle. */
    @NonNull
    public GlideOptions applyDefaults() {
        return circleCrop();
    }

    /** Same as {@link #applyDefaults()}. */
    @NonNull
    public GlideOptions withDefaults() {
        return circleCrop();
    }

    /** Same as {@link #applyDefaults()}. */
    @NonNull
    public GlideOptions withTransform() {
        return circleCrop();
    }

    /** The drawable shown while the image loads. */
    @NonNull
    public GlideOptions withPlaceholder(int resourceId) {
        return placeholder(resourceId);
    }

    /** Same as {@link #withPlaceholder(int)}. */
    @NonNull
    public GlideOptions placeholderImage(int resourceId) {
        return placeholder(resourceId);
    }

    /** The drawable shown when the load fails. */
    @NonNull
    public GlideOptions withError(int resourceId) {
        return error(resourceId);
    }

    /** Loads the image at width x height pixels. */
    @NonNull
    public GlideOptions size(int width, int height) {
        return (GlideOptions) override(width, height);
    }

    @NonNull
    @Override
    public GlideOptions placeholder(int resourceId) {
        return (GlideOptions) super.placeholder(resourceId);
    }

    @NonNull
    @Override
    public GlideOptions error(int resourceId) {
        return (GlideOptions) super.error(resourceId);
    }

    @NonNull
    @Override
    public GlideOptions circleCrop() {
        return (GlideOptions) super.circleCrop();
    }

    @NonNull
    @Override
    public GlideOptions centerCrop() {
        return (GlideOptions) super.centerCrop();
    }
}
