/*
 * Tests setting a photo as wallpaper from the grid and from the pager. With the storage
 * permission, the photo is copied into a folder under public Pictures, inserted into MediaStore
 * and offered through the "set as" chooser. Without it, the permission is requested, after a
 * rationale dialog when the system wants one. When no app answers the chooser, the system picker
 * starts; when there is none, the wallpaper is set directly and a single success toast follows.
 */
package com.mivorio.dev888258.app1048834;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    static final String STORAGE = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    @Before
    public void holdThumbnailLoads() {
        // Keeps thumbnail loads from running, so only wallpaper work happens during these tests.
        ShadowPausedAsyncTask.overrideExecutor(new PausedExecutorService());
    }

    static File copy(String name) {
        // Where the copies land: wallpaper.jpg first, then wallpaper1.jpg for the next one.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Cute Teddy Bear wallpaper/" + name);
    }

    /** Checks that the activity started the "set as" chooser around the copy's MediaStore URI. */
    static void startedSetAs(Activity activity) {
        Intent attach = ShareTest.startedChooser(activity, R.string.set_as_chooser_title, Intent.ACTION_ATTACH_DATA);
        assertEquals("image/*", attach.getType());
        // Strips the trailing numeric row id, so only the images collection part is compared.
        assertEquals("content://media/external/images/media", attach.getData().toString().replaceFirst("/\\d+$", ""));
    }

    @Test
    public void gridCopiesTheLongPressedPhotoAndOffersSetAs() throws IOException {
        // Granted up front, so the copy is made at once with no request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Gallery221734 grid = Robolectric.buildActivity(Gallery221734.class).setup().get();
        // Child 2 is photo_03.jpg.
        assertTrue(GridTest.chooseFromContextMenu(grid.recyclerView.getChildAt(2), R.string.photo_context_menu_wallpaper));

        startedSetAs(grid);
        assertArrayEquals(ShareTest.asset("photo_03.jpg"), ShareTest.read(new FileInputStream(copy("wallpaper.jpg"))));
        // The first MediaStore insert records the copy's absolute path in the DATA column.
        ContentValues row = shadowOf(grid.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals(copy("wallpaper.jpg").getAbsolutePath(), row.getAsString(MediaStore.MediaColumns.DATA));
    }

    @Test
    public void pagerSetsTheCurrentPageUnderANewNameEachTime() throws IOException {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        Gallery221734_Content pager = PagerTest.openPager(1).get();
        RoboMenu menu = new RoboMenu(pager);
        pager.onCreateOptionsMenu(menu);
        // The pager's menu offers no captions item.
        assertNull(menu.findItem(R.id.captions));

        assertTrue(pager.onOptionsItemSelected(menu.findItem(R.id.set_as_wallpaper)));
        startedSetAs(pager);
        // Setting the same page again must not overwrite the first copy.
        assertTrue(pager.onOptionsItemSelected(menu.findItem(R.id.set_as_wallpaper)));
        startedSetAs(pager);
        assertArrayEquals(ShareTest.asset("photo_02.jpg"), ShareTest.read(new FileInputStream(copy("wallpaper.jpg"))));
        // The second copy got a numbered name and holds the same bytes.
        assertArrayEquals(ShareTest.asset("photo_02.jpg"), ShareTest.read(new FileInputStream(copy("wallpaper1.jpg"))));
    }

    @Test
    public void withoutThePermissionItIsRequestedAndADeniedOrEmptyResultSetsNothing() {
        Gallery221734 grid = Robolectric.buildActivity(Gallery221734.class).setup().get();
        assertTrue(GridTest.chooseFromContextMenu(grid.recyclerView.getChildAt(0), R.string.photo_context_menu_wallpaper));

        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        // Request code 2 marks the storage request when onRequestPermissionsResult arrives.
        assertEquals(2, request.requestCode);
        assertArrayEquals(new String[]{STORAGE}, request.requestedPermissions);
        // Discards anything started so far, so the check below sees only starts caused by the
        // results.
        shadowOf(grid).getNextStartedActivity();
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // An empty result array must be handled like a denial.
        grid.onRequestPermissionsResult(2, request.requestedPermissions, new int[0]);
        assertNull(shadowOf(grid).getNextStartedActivity());
        // Neither result wrote a copy.
        assertFalse(copy("wallpaper.jpg").exists());
    }

    @Test
    public void rationaleDialogOkRequestsThePermissionAndCancelDoesNothing() throws IOException {
        // Makes the activity show its rationale dialog before any request.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE, true);
        Gallery221734_Content pager = PagerTest.openPager(2).get();
        // Lets the pager attach its pages so the current page's view exists.
        shadowOf(Looper.getMainLooper()).idle();
        View photo = PagerTest.currentPage(pager).findViewById(R.id.photo);

        assertTrue(GridTest.chooseFromContextMenu(photo, R.string.photo_context_menu_wallpaper));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Cancel dismissed the dialog without requesting anything.
        assertNull(shadowOf(pager).getLastRequestedPermission());

        assertTrue(GridTest.chooseFromContextMenu(photo, R.string.photo_context_menu_wallpaper));
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity.PermissionsRequest request = shadowOf(pager).getLastRequestedPermission();
        // OK on the dialog makes the same request as the direct path.
        assertEquals(2, request.requestCode);

        // A granted result sets the page that shows when it arrives.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Moved to page 3 after the request, so the copy below proves the page shown at grant time
        // was set.
        pager.photoPager.setCurrentItem(3, false);
        // Discards earlier starts so startedSetAs checks the one caused by the grant.
        shadowOf(pager).getNextStartedActivity();
        pager.onRequestPermissionsResult(2, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        startedSetAs(pager);
        assertArrayEquals(ShareTest.asset("photo_04.jpg"), ShareTest.read(new FileInputStream(copy("wallpaper.jpg"))));
    }

    @Test
    public void withNoAppForSetAsThePickerOrElseTheDirectSetIsUsed() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(STORAGE);
        // Makes starts fail for intents that no registered activity answers, so the chooser counts
        // as unusable.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Gallery221734 grid = Robolectric.buildActivity(Gallery221734.class).setup().get();

        assertTrue(GridTest.chooseFromContextMenu(grid.recyclerView.getChildAt(1), R.string.photo_context_menu_wallpaper));
        // Nothing was started: neither the chooser nor a picker is available.
        assertNull(shadowOf(grid).getNextStartedActivity());
        // The photo was handed straight to WallpaperManager.
        assertNotNull(shadowOf(WallpaperManager.getInstance(grid)).getBitmap(WallpaperManager.FLAG_SYSTEM));
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        grid.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        // Two change broadcasts still give one toast: the success message shows once per set.
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(grid.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());

        ComponentName picker = new ComponentName("com.example.picker", "com.example.picker.Picker");
        shadowOf(grid.getPackageManager()).addActivityIfNotPresent(picker);
        IntentFilter setWallpaper = new IntentFilter(Intent.ACTION_SET_WALLPAPER);
        setWallpaper.addCategory(Intent.CATEGORY_DEFAULT);
        // An activity filtering ACTION_SET_WALLPAPER in the default category makes hasFallback
        // true.
        shadowOf(grid.getPackageManager()).addIntentFilterForActivity(picker, setWallpaper);
        assertTrue(GridTest.chooseFromContextMenu(grid.recyclerView.getChildAt(1), R.string.photo_context_menu_wallpaper));
        // With a picker present it is started instead of setting the wallpaper directly.
        assertEquals(Intent.ACTION_SET_WALLPAPER, shadowOf(grid).getNextStartedActivity().getAction());
    }
}
