/*
 * Tests the grid activity Gallery221734 under Robolectric. Thumbnail loads queue on a shared
 * paused executor, so each test decides when decoding happens. The tests cover column count and
 * thumbnail size, the cache and its tag guard, and the tap that opens the pager. Its helpers,
 * finishing loads and picking a context menu item, are reused by ShareTest and WallpaperTest.
 */
package com.mivorio.dev888258.app1048834;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.android.internal.view.menu.ContextMenuBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class GridTest {

    /** Holds the thumbnail loads until a test runs them. */
    static final PausedExecutorService background = new PausedExecutorService();

    @Before
    public void holdBackgroundLoads() {
        // Runs before every test; each AsyncTask executed afterwards waits on the paused executor
        // instead of running.
        ShadowPausedAsyncTask.overrideExecutor(background);
    }

    static void finishLoads() {
        // Decodes every queued load on the test thread; each result is then posted to the main
        // looper.
        background.runAll();
        // Idling after runAll delivers the posted onPostExecute calls; idling first would find
        // nothing posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Long-presses the view and chooses the context menu item with the given title. */
    static boolean chooseFromContextMenu(View view, int titleRes) {
        ContextMenu menu = new ContextMenuBuilder(view.getContext());
        // Fills the menu through the listener the activity registered, the same path a long press
        // takes.
        view.createContextMenu(menu);
        String title = view.getContext().getString(titleRes);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (title.contentEquals(item.getTitle())) {
                // Dispatched as a context menu choice, so the activity's onContextItemSelected
                // handles it; its result is returned.
                return ((Activity) view.getContext()).onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, item);
            }
        }
        throw new AssertionError("no context menu item " + title);
    }

    @Test
    public void showsTheThumbnailsAndOpensTheTappedPhoto() {
        ActivityController<Gallery221734> controller = Robolectric.buildActivity(Gallery221734.class).setup();
        Gallery221734 activity = controller.get();
        assertEquals(activity.getString(R.string.Gallery221734_activity_title), activity.getSupportActionBar().getTitle());
        // Hidden because AdHelper shows no ad.
        assertEquals(View.GONE, activity.findViewById(R.id.contentAdLayout).getVisibility());
        finishLoads();

        RecyclerView recycler = activity.recyclerView;
        // 720 px wide: thumbnails of a third of the short side, 240 px, in 3 columns.
        assertEquals(3, ((GridLayoutManager) recycler.getLayoutManager()).getSpanCount());
        // All four photos fit on the 1280 px tall screen: two rows of three and one.
        assertEquals(4, recycler.getChildCount());
        for (int i = 0; i < 4; i++) {
            ImageView thumbnail = (ImageView) recycler.getChildAt(i).findViewById(R.id.thumbnail);
            assertEquals(240, thumbnail.getLayoutParams().width);
            assertNotNull(thumbnail.getDrawable());
            // A null tag shows that ImageLoadTask delivered this thumbnail's own result.
            assertNull(thumbnail.getTag());
        }

        // A second bind of the same path comes from the cache, with no load.
        Gallery221734.GridAdapter.ThumbnailHolder holder = (Gallery221734.GridAdapter.ThumbnailHolder) recycler.findViewHolderForAdapterPosition(1);
        // Kept to check that the rebind below gives back the very same object.
        Drawable cached = holder.thumbnail.getDrawable();
        holder.thumbnail.setImageDrawable(null);
        activity.adapter.onBindViewHolder(holder, 1);
        // Same instance, so the bind was served from the ImageLoader cache.
        assertSame(cached, holder.thumbnail.getDrawable());
        // No queued task: the cache hit started no load.
        assertTrue(!background.hasQueuedTasks());

        // The third child is adapter position 2, since all four children are laid out in order.
        recycler.getChildAt(2).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Gallery221734_Content.class.getName(), started.getComponent().getClassName());
        // The extra carries the zero-based adapter position.
        assertEquals(2, started.getIntExtra("index_position", -1));

        controller.pause().stop().destroy();
        // Destroying the activity must detach the adapter from the RecyclerView.
        assertNull(recycler.getAdapter());
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void aWidthThatThumbnailsDoNotFillGetsOneMoreColumn() {
        // Landscape at xhdpi: 1280 px wide, while the short side of 720 px still gives 240 px
        // thumbnails.
        Gallery221734 activity = Robolectric.buildActivity(Gallery221734.class).setup().get();
        // 1280 / 240 = 5.33 columns: 6, each 1280 / 6 = 213 px.
        assertEquals(6, ((GridLayoutManager) activity.recyclerView.getLayoutManager()).getSpanCount());
        ImageView thumbnail = (ImageView) activity.recyclerView.getChildAt(0).findViewById(R.id.thumbnail);
        assertEquals(213, thumbnail.getLayoutParams().width);
    }

    @Test
    public void aLoadForAThumbnailSinceReboundIsCachedButNotShown() {
        Gallery221734 activity = Robolectric.buildActivity(Gallery221734.class).setup().get();
        finishLoads();
        Gallery221734.GridAdapter.ThumbnailHolder holder = (Gallery221734.GridAdapter.ThumbnailHolder) activity.recyclerView.findViewHolderForAdapterPosition(0);
        String path = "Gallery221734/gallery_1048834_888258_221734/photo_01.jpg";
        ImageLoader loader = ImageLoader.getInstance(activity);
        // Tagging the view with photo 1's path makes the queued task below treat this view as its
        // target.
        holder.thumbnail.setTag(path);
        // A miss: the task waits on the paused executor and load returns null.
        assertNull(loader.load(path, new ImageLoadTask(holder.thumbnail, path)));

        // Rebinding to position 1 retags the view, so the pending photo 1 result no longer matches
        // it.
        activity.adapter.onBindViewHolder(holder, 1);
        Drawable rebound = holder.thumbnail.getDrawable();
        finishLoads();
        // The late result must leave the rebound image in place.
        assertSame(rebound, holder.thumbnail.getDrawable());
        // Yet the result was cached, so a new load for the path is a hit.
        assertNotNull(loader.load(path, new ImageLoadTask(holder.thumbnail, path)));
    }
}
