/*
 * Tests the two share paths and the asset content provider. From the grid, a long press shares an
 * asset through a content URI that streams the asset itself. From the pager, the menu shares a
 * copy through a provider URI that needs a read grant. The last test checks the provider's query
 * columns and its refusal of missing assets.
 */
package com.mivorio.dev888258.app1048834;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.MenuItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.fakes.RoboMenu;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    static final String PHOTOS = "Gallery221734/gallery_1048834_888258_221734/";
    /**
     * Root URI of the asset provider; an asset path appended to it names that asset.
     */
    static final Uri ASSETS = Uri.parse("content://com.mivorio.dev888258.app1048834.provider.FileAssetProvider/");

    @Before
    public void holdThumbnailLoads() {
        // A fresh paused executor that is never run, so thumbnail decoding stays out of these
        // tests.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }

    static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        // Copies until read returns -1 at end of stream.
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        // Closes the stream it was given, so each call needs a fresh stream.
        in.close();
        return bytes.toByteArray();
    }

    static byte[] asset(String name) throws IOException {
        return read(RuntimeEnvironment.getApplication().getAssets().open(PHOTOS + name));
    }

    /** The intent inside the chooser, titled titleRes, that the activity started. */
    static Intent startedChooser(Activity activity, int titleRes, String action) {
        // Each call consumes the started intent it returns, so the next call sees the next start.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(activity.getString(titleRes), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The inner intent travels as EXTRA_INTENT inside the chooser.
        Intent inner = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(action, inner.getAction());
        return inner;
    }

    @Test
    public void gridSharesThePhotoThroughFileAssetProvider() throws IOException {
        Gallery221734 grid = Robolectric.buildActivity(Gallery221734.class).setup().get();
        // Child 1 is the second thumbnail, photo_02.jpg.
        assertTrue(GridTest.chooseFromContextMenu(grid.recyclerView.getChildAt(1), R.string.photo_context_menu_share));

        Intent send = startedChooser(grid, R.string.share_using, Intent.ACTION_SEND);
        assertEquals("image/jpeg", send.getType());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The provider root followed by the asset path relative to the assets folder.
        assertEquals(ASSETS + PHOTOS + "photo_02.jpg", stream.toString());
        ContentResolver resolver = grid.getContentResolver();
        // The provider reports the MIME type from the file's extension.
        assertEquals("image/jpeg", resolver.getType(stream));
        assertArrayEquals(asset("photo_02.jpg"), read(resolver.openInputStream(stream)));
        assertArrayEquals(asset("photo_02.jpg"), read(resolver.openTypedAssetFileDescriptor(stream, "image/*", null).createInputStream()));
    }

    @Test
    public void pagerSharesACopyThroughFileProviderWrapper() throws IOException {
        Gallery221734_Content pager = PagerTest.openPager(3).get();
        RoboMenu menu = new RoboMenu(pager);
        pager.onCreateOptionsMenu(menu);
        MenuItem share = menu.findItem(R.id.share);
        // The share item must carry an icon.
        assertNotNull(share.getIcon());
        assertTrue(pager.onOptionsItemSelected(share));

        Intent send = startedChooser(pager, R.string.share_using, Intent.ACTION_SEND);
        // Without this grant the receiving app could not read the copy's URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // A different authority from the asset provider: the pager shares a copy, not the asset.
        assertEquals("com.mivorio.dev888258.app1048834.provider", stream.getAuthority());
        // Page 3 is photo_04.jpg, and the copy holds exactly its bytes.
        assertArrayEquals(asset("photo_04.jpg"), read(pager.getContentResolver().openInputStream(stream)));

        // When the copy can't be written, share starts nothing and the pager stays open.
        File files = pager.getFilesDir();
        // Emptied first because File.delete fails on a non-empty directory.
        for (File copy : files.listFiles()) copy.delete();
        // A plain file in the directory's place makes writing the copy fail.
        assertTrue(files.delete() && files.createNewFile());
        assertTrue(pager.onOptionsItemSelected(share));
        // No chooser followed the failed copy.
        assertNull(shadowOf(pager).getNextStartedActivity());
    }

    @Test
    public void assetProviderReportsSizeOnlyWhenKnownAndRefusesMissingAssets() throws IOException {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Cursor found = resolver.query(Uri.parse(ASSETS + PHOTOS + "photo_01.jpg"), null, null, null, null);
        // With a known size there are four columns, in this order.
        assertEquals(Arrays.asList(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA),
                Arrays.asList(found.getColumnNames()));
        assertTrue(found.moveToFirst());
        assertEquals("photo_01.jpg", found.getString(0));
        // SIZE equals the asset's byte count.
        assertEquals(asset("photo_01.jpg").length, found.getLong(1));
        found.close();

        Uri missing = Uri.parse(ASSETS + PHOTOS + "missing.jpg");
        Cursor unknown = resolver.query(missing, null, null, null, null);
        // When the size is unknown, SIZE is left out, yet the query still returns a cursor.
        assertEquals(Arrays.asList(MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA),
                Arrays.asList(unknown.getColumnNames()));
        unknown.close();
        try {
            resolver.openInputStream(missing);
            fail();
        } catch (FileNotFoundException e) {
            // The FileNotFoundException message names the missing URI.
            assertEquals("Unable to open file " + missing, e.getMessage());
        }
    }
}
