package com.mivorio.dev888258.app1048834;

import com.bumptech.glide.f_2;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements com.bumptech.glide.d.a_2 {
    @Override
    public final void a(f_2 builder) {
        // ARGB_8888 uses 4 bytes per pixel, so a 1080×1920 bitmap takes about 8.3 MB.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
