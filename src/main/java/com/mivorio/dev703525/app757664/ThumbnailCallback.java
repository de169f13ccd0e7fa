/*
 * Remembers the asset path it was made for, and sets the drawable only while the ImageView's tag
 * still equals that path.
 */
package com.mivorio.dev703525.app757664;

import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

/**
 * Receives a thumbnail decoded by {@link ImageLoader} and shows it, unless the view has been
 * bound to another asset in the meantime.
 */
public final class ThumbnailCallback {

    private final ImageView imageView;
    private final String assetPath;

    public ThumbnailCallback(ImageView imageView, String assetPath) {
        this.imageView = imageView;
        this.assetPath = assetPath;
    }

    public void onDrawableLoaded(BitmapDrawable drawable) {
        // A null or different tag means the view now shows another item, so the late drawable is
        // dropped.
        if (assetPath.equals(imageView.getTag())) {
            imageView.setImageDrawable(drawable);
        }
    }
}
