package com.mivorio.dev703525.app757664;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a {
    @Override
    public final void a(GlideBuilder builder) {
        // Prefers 32-bit ARGB_8888 bitmaps, four bytes per pixel, when decoding images.
        builder.decodeFormat = DecodeFormat.PREFER_ARGB_8888;
    }
}
