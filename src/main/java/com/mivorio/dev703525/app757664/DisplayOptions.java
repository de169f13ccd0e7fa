/*
 * Captures the display's pixel width and height once, at create time, as a Serializable value so
 * it can travel in a fragment's argument Bundle. PhotoViewerFragment reads the package-private
 * fields to cap the size of its photo.
 */
package com.mivorio.dev703525.app757664;

import android.content.Context;
import android.util.DisplayMetrics;

import java.io.Serializable;

/**
 * The display's size, which bounds the size of the photos that the pages load.
 */
public final class DisplayOptions implements Serializable {

    private static final long serialVersionUID = 1L;

    final int width;
    final int height;

    private DisplayOptions(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public static DisplayOptions create(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return new DisplayOptions(metrics.widthPixels, metrics.heightPixels);
    }
}
