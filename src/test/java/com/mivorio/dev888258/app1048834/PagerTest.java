/*
 * Tests the photo pager Gallery221734_Content. It opens at the tapped position and shows that
 * page's title and caption. It decodes the photo through Glide, and keeps the position and caption
 * state across recreation. Its helpers, which open the pager with a position extra and fetch the
 * current page's view, are reused by ShareTest and WallpaperTest.
 */
package com.mivorio.dev888258.app1048834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PagerTest {

    static ActivityController<Gallery221734_Content> openPager(int position) {
        // Carries the index_position extra, the one the grid puts on its tap intent.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Gallery221734_Content.class).putExtra("index_position", position);
        return Robolectric.buildActivity(Gallery221734_Content.class, intent).setup();
    }

    static View currentPage(Gallery221734_Content activity) {
        // Asking the adapter for the current position yields that page's fragment, whose view the
        // tests inspect.
        Fragment page = (Fragment) activity.pagerAdapter.instantiateItem(activity.photoPager, activity.photoPager.getCurrentItem());
        return page.getView();
    }

    @Test
    public void opensAtTheTappedPhotoAndKeepsItsStateOnRotation() throws Exception {
        ActivityController<Gallery221734_Content> controller = openPager(2);
        Gallery221734_Content activity = controller.get();
        assertEquals(4, activity.pagerAdapter.getCount());
        assertEquals(2, activity.photoPager.getCurrentItem());
        View page = currentPage(activity);
        assertEquals("Green triangle", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        assertEquals("A green triangle on dark grey.", ((TextView) page.findViewById(R.id.photo_caption)).getText().toString());
        // captionsDefault is false: captions start hidden.
        assertEquals(View.GONE, page.findViewById(R.id.caption_panel).getVisibility());

        // Glide loads the asset photo, decoded as GlideConfiguration asks.
        ImageView photo = (ImageView) page.findViewById(R.id.photo);
        // Glide decodes off the main thread; this polls up to 200 times at 10 ms, about two
        // seconds, idling the looper so the result can be set.
        for (int i = 0; i < 200 && photo.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Cast to Glide's bitmap drawable to reach the decoded bitmap.
        Bitmap bitmap = ((GlideBitmapDrawable) photo.getDrawable()).getBitmap();
        assertEquals(Bitmap.Config.ARGB_8888, bitmap.getConfig());
        int centre = bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
        // The centre pixel of photo_03 must read as green: green channel above 128, red and blue
        // below.
        assertTrue("green photo", Color.green(centre) > 128 && Color.red(centre) < 128 && Color.blue(centre) < 128);

        // Destroys and rebuilds the activity as a configuration change does, with saved state
        // carried over.
        controller.recreate();
        activity = controller.get();
        assertEquals(2, activity.photoPager.getCurrentItem());
        page = currentPage(activity);
        assertEquals("Green triangle", ((TextView) page.findViewById(R.id.photo_title)).getText().toString());
        // Still hidden after recreation, restored from the fragment's arguments.
        assertEquals(View.GONE, page.findViewById(R.id.caption_panel).getVisibility());
    }
}
