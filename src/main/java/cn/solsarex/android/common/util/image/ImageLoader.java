/*
 * Collects settings in fields and builds the Glide request only in into, so the setters can be
 * chained in any order and nothing loads until into runs. A setting left unset keeps its field
 * default, 0 or false, which into reads as not set.
 */
package cn.solsarex.android.common.util.image;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;

/**
 * A one-shot image request over Glide: ImageLoader.getInstance().load(url).placeholderId(..)
 * .errorId(..).into(imageView). Each getInstance() starts a new request, so settings never carry
 * over from one image to the next.
 */
public class ImageLoader {

    private Context context;
    private Object model;
    /**
     * 0 means no placeholder, so a resource id of 0 cannot serve as one.
     */
    private int placeholderId;
    private int errorId;
    private boolean dontAnimate;

    public static ImageLoader getInstance() {
        return new ImageLoader();
    }

    /**
     * The context whose lifetime the request follows; the target view's context when not given.
     */
    public ImageLoader with(Context context) {
        this.context = context;
        return this;
    }

    /**
     * A URL, file path, resource id or anything else Glide can load.
     */
    public ImageLoader load(Object model) {
        this.model = model;
        return this;
    }

    public ImageLoader placeholderId(int placeholderId) {
        this.placeholderId = placeholderId;
        return this;
    }

    public ImageLoader errorId(int errorId) {
        this.errorId = errorId;
        return this;
    }

    public ImageLoader dontAnimate() {
        this.dontAnimate = true;
        return this;
    }

    public void into(ImageView imageView) {
        if (imageView == null) {
            return;
        }
        // A context given to with takes precedence over the view's own, and the request follows
        // that context's lifecycle.
        Context ctx = context != null ? context : imageView.getContext();
        RequestManager manager;
        try {
            // Glide.with throws IllegalArgumentException for a destroyed activity; the load is
            // then dropped and the view is left as it is.
            manager = Glide.with(ctx);
        } catch (IllegalArgumentException destroyed) {
            // the activity is gone; nothing to show the image in
            return;
        }
        RequestBuilder<Drawable> request = manager.load(model);
        if (placeholderId != 0) {
            request = request.placeholder(placeholderId);
        }
        if (errorId != 0) {
            request = request.error(errorId);
        }
        if (dontAnimate) {
            request = request.dontAnimate();
        }
        request.into(imageView);
    }
}
