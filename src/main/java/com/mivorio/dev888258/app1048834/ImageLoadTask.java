/*
 * Decodes one asset off the main thread, then on the main thread stores it in the shared
 * ImageLoader cache. It shows the result only if the view's tag still equals the asset path, so
 * the tag is the only link between a view and its pending load.
 */
package com.mivorio.dev888258.app1048834;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

/**
 * Decodes an asset in the background, caches it in ImageLoader and sets it on the view unless the
 * view has since been bound to another path.
 */
public class ImageLoadTask extends AsyncTask<Void, Void, BitmapDrawable> {

    private final ImageView view;
    private final String assetPath;

    public ImageLoadTask(ImageView view, String assetPath) {
        this.view = view;
        this.assetPath = assetPath;
    }

    @Override
    protected BitmapDrawable doInBackground(Void... params) {
        // The try-with-resources closes the asset stream whether or not decoding succeeds.
        try (InputStream in = view.getContext().getAssets().open(assetPath)) {
            return new BitmapDrawable(view.getResources(), BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            // A missing or unreadable asset gives null, which onPostExecute skips: nothing is
            // cached and the view is left as it is.
            return null;
        }
    }

    @Override
    protected void onPostExecute(BitmapDrawable drawable) {
        if (drawable == null) return;
        // Cached before the tag check, so a load whose view was rebound still serves later binds
        // of this path.
        ImageLoader.getInstance(view.getContext()).put(assetPath, drawable);
        if (assetPath.equals(view.getTag())) {
            view.setImageDrawable(drawable);
            // Clearing the tag marks the view as served, so a later result for the same path
            // cannot overwrite it.
            view.setTag(null);
        }
    }
}
