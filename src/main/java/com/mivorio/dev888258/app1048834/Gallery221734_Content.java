/*
 * Shows a swipeable pager of photos bundled as app assets, listed in a string-array resource with
 * parallel title and caption arrays, and lets the user share a photo or set it as wallpaper. The
 * pager adapter builds one viewer fragment per array entry and keeps weak references to live
 * fragments, so caption visibility can be pushed to them when the captions option toggles or pages
 * scroll. Sharing copies the asset into private app storage and hands a content URI to a chooser.
 * Setting wallpaper first checks the external-storage write permission, then either streams the
 * asset straight into WallpaperManager or exports it to the public Pictures folder, registers it
 * with MediaStore and offers an attach-data chooser. A broadcast receiver, registered in onCreate
 * and unregistered in onDestroy, shows a success toast after a direct wallpaper set.
 */
package com.mivorio.dev888258.app1048834;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery221734_Content extends MivorioActivity implements ViewPager.OnPageChangeListener {

    /**
     * Static, so every instance shares it; used here only by matchesNoTheme to test against the
     * "none" theme.
     */
    static private MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

    PhotoPagerAdapter pagerAdapter;
    PhotoViewPager photoPager;
    int selectedIndex = -1;
    /**
     * Set to the write-storage code before any request is made, so the rationale dialog's OK
     * button and the direct request both land in the same case of onRequestPermissionsResult.
     */
    private int permissionRequestCode;
    /**
     * Request code that onRequestPermissionsResult handles itself; any other code is passed to the
     * superclass.
     */
    private static final int WRITE_EXTERNAL_STORAGE_REQUEST_CODE = 2;

    /**
     * When true, onCreate opens the pager at the "index_position" extra of the launching intent.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once, when the instance is constructed; when false, the wallpaper entry is dropped from
     * both menus and setAsWallpaper does nothing.
     */
    private boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Also decides whether the captions menu item exists: while it is false, onCreateOptionsMenu
     * removes that item.
     */
    private boolean captionsDefault = false;

    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream call and cleared on failure or by the
     * receiver, so the success toast appears only for wallpaper set on that path.
     */
    private boolean wallpaperSetPending = false;

    /**
     * Current caption visibility: handed to each newly built fragment, flipped by the captions
     * menu item and saved under "CaptionState" across recreation.
     */
    private boolean captionsShown = captionsDefault;
    /**
     * Created in onCreate before the adapter is attached, because getItem passes it to every
     * fragment it builds.
     */
    private CaptionHelper captionHelper = null;

    @Override
    protected boolean matchesNoTheme() {
        return themeHelper.matches(this, "none");
    }

    @Override
    protected void setContentLayout() {
        setContentView(R.layout.photo_main);
    }

    @Override
    protected String getActivityType() {
        return "Photo";
    }

    @Override
    public String[] getActivityClasses() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void refreshAds() {
        super.refreshAds();

        // Runs ad setup again on the content ad container once the base class has refreshed.
        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.setupAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    protected boolean isDetailScreen() {
        return true;
    }

    @Override
    protected String getActivityTitle() {
        return getString(R.string.Gallery221734_activity_title);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setActivityTitle(R.string.Gallery221734_activity_title);

        if (savedInstanceState != null) {
            // On recreation the saved flag wins; if the key is missing the default is true, not
            // captionsDefault.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsDefault;
        }
        captionHelper = CaptionHelper.create(this);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Paired with unregisterReceiver in onDestroy; removing either side leaks the receiver or
        // throws on unregister.
        registerReceiver(wallpaperReceiver, intentFilter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager)findViewById(R.id.pager);

        // Converts 16 dp to pixels for the gap between pages; on a display with density 2.0 this
        // gives 32 px.
        int pagerGap = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics());
        photoPager.setPageMargin(pagerGap);

        photoPager.setAdapter(pagerAdapter);
        photoPager.setOnPageChangeListener(this);

        // -1 is the "no extra" sentinel; without a valid index the pager stays on page 0. Smooth
        // scrolling is off so the page opens directly.
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                int initialIndex = extras.getInt("index_position", -1);
                if (initialIndex != -1) {
                    photoPager.setCurrentItem(initialIndex, false);
                }
            }
        }

        final LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdHelper.setupAd(this, adLayout, AdConfig.Placement.CONTENT);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater menuInflater = getMenuInflater();
        menuInflater.inflate(R.menu.photo_viewer_options_menu, menu);

        // The captions and wallpaper items come from the menu resource and are removed after
        // inflation when their features are off.
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share is added in code rather than from the menu resource and is pinned to the action
        // bar with its own icon.
        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                item.setIcon(R.drawable.ic_share_black_24dp);
            }
        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.share:
                // The chooser is null when sharing is off or the asset copy fails; the item is
                // still reported as handled.
                Intent shareChooser = createShareChooser(photoPager.getCurrentItem());
                if (shareChooser != null) startActivity(shareChooser);
                return true;
            case R.id.set_as_wallpaper:
                // Goes through the permission check; wallpaper is set only once write access is
                // granted.
                requestWallpaperPermission();
                return true;
            case R.id.captions:
                // The current page is fetched through instantiateItem and animated; other pages
                // are updated without animation from the weak cache. Pages not yet built read
                // captionsShown when getItem creates them.
                captionsShown = !captionsShown;
                int currentIndex = photoPager.getCurrentItem();
                updateFragmentCaptions(currentIndex, captionsShown, true);
                for (int index = 0; index < pagerAdapter.getCount(); index++) {
                    Fragment cachedFragment = null;
                    WeakReference<Fragment> cachedRef = pagerAdapter.fragmentCache.get(index);
                    // Missing or cleared references both yield null and that page is skipped.
                    if (cachedRef != null) {
                        cachedFragment = cachedRef.get();
                    }
                    PhotoViewerFragment fragment = (PhotoViewerFragment) cachedFragment;
                    if (index != currentIndex && fragment != null) {
                        fragment.setCaptionVisible(captionsShown, false);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Both the page being left and the page coming in receive the current state, so captions
        // match while a swipe is in progress; position + 1 past the last page is dropped by the
        // range check.
        updateFragmentCaptions(position, captionsShown, false);
        updateFragmentCaptions(position + 1, captionsShown, false);
    }

    @Override
    public void onPageSelected(int index) {
        updateFragmentCaptions(index, captionsShown, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * The range check guards the position + 1 passed from onPageScrolled.
     * FragmentStatePagerAdapter.instantiateItem returns the fragment already held for that
     * position, or builds a new one through getItem.
     */
    private void updateFragmentCaptions(int index, boolean on, boolean animated) {
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(photoPager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(on, animated);
            }
        }
    }

    /**
     * Page count is the length of the photo-files array; the title and caption arrays are read at
     * the same index, so each needs at least as many entries.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps position to a weak reference, so the cache does not keep alive fragments the
         * adapter has destroyed; stale entries are cleared, never removed.
         */
        Map<Integer, WeakReference<Fragment>> fragmentCache = new HashMap<>();

        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int index) {
            Resources resources = getResources();

            if (resources != null) {
                String[] assetFiles = resources.getStringArray(R.array.Gallery221734_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery221734_photo_titles);
                String[] photoCaptions = resources.getStringArray(R.array.Gallery221734_photo_captions);

                if (assetFiles != null && photoTitles != null && photoCaptions != null) {
                    // Uses the same asset folder prefix as getPhotoPath, so a files entry such as
                    // "a.jpg" becomes that prefix followed by "a.jpg".
                    return PhotoViewerFragment.newInstance("Gallery221734/gallery_1048834_888258_221734/" + assetFiles[index], photoTitles[index], photoCaptions[index], captionsShown, captionHelper);
                }
            }

            // Reached only when the resources or one of the arrays is null.
            return null;
        }

        @Override
        public int getCount() {
            // Reads the array again on every call; nothing here caches the count.
            return getResources().getStringArray(R.array.Gallery221734_photo_files).length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super returns the existing fragment for this position or a new one from getItem.
            Object instantiatedFragment = super.instantiateItem(container, position);

            if (instantiatedFragment != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) instantiatedFragment;
                WeakReference<Fragment> cachedRef = fragmentCache.get(position);

                if (cachedRef != null) {
                    // Any old reference is cleared before it is replaced, so holders of the old
                    // reference see null instead of a fragment that may be stale.
                    cachedRef.clear();
                }

                fragmentCache.put(position, new WeakReference<Fragment>(fragment));
            }

            return instantiatedFragment;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The key stays in the map with a cleared reference, which the captions loop treats
            // the same as a missing entry.
            WeakReference<Fragment> cachedRef = fragmentCache.get(position);
            if (cachedRef != null) {
                cachedRef.clear();
            }
        }
    }

    /**
     * Builds an ACTION_SEND intent for the photo at the index, or returns null when sharing is
     * off, the index has no photo, or copying fails.
     */
    private Intent createShareIntent(int index) {
        Intent shareIntent = null;

        if (shareEnabled) {
            shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("image/*");

            String imagePath = getPhotoPath(index);
            // getPhotoPath returns "" for an out-of-range index or a blank entry; no intent is
            // built then.
            if (!"".equals(imagePath)) {
                // Keeps the extension with its dot, taken from the last dot, so "a.png" at a clock
                // value of 12345 ms is copied to "12345.png".
                String extension = imagePath.substring(imagePath.lastIndexOf("."));
                String filename = System.currentTimeMillis() + extension;

                File file = new File(getFilesDir(), filename);
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    inputStream = getAssets().open(imagePath);
                    byte[] buffer = new byte[1024];
                    fileOutputStream = new FileOutputStream(file);
                    int bytesRead;
                    // Copies in 1 KB chunks; the loop ends when read returns 0 or -1.
                    while ((bytesRead = inputStream.read(buffer, 0, buffer.length)) > 0) {
                        fileOutputStream.write(buffer, 0, bytesRead);
                    }
                    // Both streams are closed before the URI is built, so the file is complete
                    // when another app reads it.
                    fileOutputStream.close();
                    inputStream.close();

                    String packageName = getPackageName();
                    String authority = packageName + ".provider";
                    // The authority is the package name plus ".provider"; FileProvider resolves
                    // only authorities its provider is registered under.
                    Uri imageUri = FileProviderWrapper.getUriForFile(getApplicationContext(), authority, file);

                    // Lets the app picked from the chooser read the content URI without holding
                    // storage permission.
                    shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    shareIntent.putExtra(Intent.EXTRA_STREAM, imageUri);
                } catch (Exception x) {
                    // Any failure, including URI creation, gives a null intent; the streams are
                    // closed here because the success path's close calls were skipped.
                    shareIntent = null;
                    try {
                        if (inputStream != null) inputStream.close();
                        if (fileOutputStream != null) fileOutputStream.close();
                    } catch (IOException e) {
                        // ignored
                    }
                }
            } else {
                shareIntent = null;
            }
        }

        return shareIntent;
    }

    private Intent createShareChooser(int index) {
        Intent chooserIntent = null;

        if (shareEnabled) {
            Intent shareIntent = createShareIntent(index);
            if (shareIntent != null) {
                // Wraps the share intent in a chooser titled from the share_using string.
                chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
            }
        }

        return chooserIntent;
    }

    private Uri exportPhoto(int index, boolean wallpaper) {
        String imagePath = getPhotoPath(index);
        Uri imageUri = null;
        File imageFile = null;

        if (!"".equals(imagePath)) {
            // Parses the asset path only to take its last segment: "x/y/a.jpg" gives "a.jpg".
            Uri uri = Uri.parse(imagePath);
            if (uri != null) {
                String photoFilename = uri.getLastPathSegment();
                String photoExtension = photoFilename.substring(photoFilename.lastIndexOf("."));
                String photoDirectory;

                // Export for wallpaper replaces the base name but keeps the extension: "a.png"
                // becomes "wallpaper.png", and uniqueFileUrl may turn it into "wallpaper1.png".
                if (wallpaper) {
                    if (photoFilename != null && !"".equals(photoFilename)) {
                        photoExtension = photoFilename.substring(photoFilename.lastIndexOf("."));
                        photoFilename = "wallpaper";
                    } else {
                        photoFilename = "wallpaper";
                        photoExtension = ".jpg";
                    }
                } else if (photoFilename == null || "".equals(photoFilename)) {
                    photoFilename = "image";
                    photoExtension = ".jpg";
                }

                // FROYO and later use the public Pictures directory API; older builds append
                // "Pictures" to the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    final File photoRootDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
                    final File photoAppDir = new File(photoRootDir, File.separator + "Cute Teddy Bear wallpaper");
                    // mkdirs also creates any missing parent directories.
                    if (!photoAppDir.exists()) {
                        photoAppDir.mkdirs();
                    }
                    photoDirectory = photoAppDir.getAbsolutePath();
                } else {
                    final File photoRootDir = Environment.getExternalStorageDirectory();
                    final File photoDirMain = new File(photoRootDir, File.separator + "Pictures");
                    final File photoDirApp = new File(photoDirMain, File.separator + "Cute Teddy Bear wallpaper");
                    if (!photoDirApp.exists()) {
                        photoDirApp.mkdirs();
                    }
                    photoDirectory = photoDirApp.getAbsolutePath();
                }

                if (photoDirectory != null) {
                    String photoUri = uniqueFileUrl(photoDirectory, photoFilename, photoExtension);
                    if (photoUri != null) {
                        imageUri = Uri.parse(photoUri);
                        if (imageUri != null) {
                            String filePath = imageUri.getPath();
                            imageFile = new File(filePath);
                        }
                    }
                }

                if (imageFile != null) {
                    try {
                        Resources resources = getResources();
                        AssetManager assets = resources.getAssets();

                        // openFd throws an IOException for assets stored compressed in the APK,
                        // which ends in the catch below.
                        AssetFileDescriptor assetFileDescriptor = assets.openFd(imagePath);

                        copyAssetToFile(assetFileDescriptor, imageFile);

                        // Asks the media scanner to index the new file so galleries, and the
                        // MediaStore lookup in setAsWallpaper, can find it.
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        imageFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }

        return imageUri;
    }

    private static String uniqueFileUrl(String directory, String filebase, String fileext) {

        String filename = filebase + fileext;
        File photoFile = new File(directory, filename);
        int idx = 0;

        while (photoFile.exists()) {
            idx++;
            filename = filebase + idx + fileext;
            photoFile = new File(directory, filename);
        }

        return "file://" + directory + File.separator + filename;
    }

    /**
     * Streams the asset into the file through 8 KB buffers. Errors are logged and rethrown so
     * exportPhoto can delete the file; both streams are closed in finally, input first.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFileDescriptor, File destinationPath) throws IOException {
        InputStream inputStream = null;
        OutputStream outputStream = null;

        try {
            int bufferSize = 8192;
            byte[] byteArray = new byte[bufferSize];
            int bytesRead;
            inputStream = new BufferedInputStream(assetFileDescriptor.createInputStream());
            outputStream = new BufferedOutputStream(new FileOutputStream(destinationPath));

            while ((bytesRead = inputStream.read(byteArray)) != -1) {
                outputStream.write(byteArray, 0, bytesRead);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Every context action works on the page shown now.
        int index = photoPager.getCurrentItem();

        if (index != -1) {
            // Dispatch is by group id, matching the groups added in onCreateContextMenu: 1 sets
            // wallpaper and 3 shares. Group 2 is handled but does nothing; other groups go to the
            // superclass.
            switch (item.getGroupId()) {
                case 1: {
                    if (wallpaperEnabled) {
                        requestWallpaperPermission();
                    }
                    break;
                }
                case 2: {
                    break;
                }
                case 3: {
                    if (shareEnabled) {
                        Intent chooserIntent = createShareChooser(index);
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    break;
                }
                default: {
                    return super.onContextItemSelected(item);
                }
            }

            return true;
        } else {
            return super.onContextItemSelected(item);
        }
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            // Items use group ids 1 and 3 with item id 0; onContextItemSelected tells them apart
            // only by group.
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * Two paths: before GINGERBREAD, when WallpaperFallback reports no chooser, the asset is
     * streamed straight into WallpaperManager; otherwise the photo is exported, found or
     * registered in MediaStore and offered through an attach-data chooser.
     */
    private void setAsWallpaper(int index) {
        if (wallpaperEnabled) {
            String photoFile;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperFallback.canUseChooser()) {
                photoFile = getPhotoPath(index);
                if (!"".equals(photoFile)) {
                    try {
                        // Set before setStream so the receiver's toast fires when the
                        // wallpaper-changed broadcast arrives; reset on failure.
                        wallpaperSetPending = true;
                        InputStream wallpaperImage = getResources().getAssets().open(photoFile);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                        wallpaperManager.setStream(wallpaperImage);
                        wallpaperImage.close();
                    } catch (IOException e) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            } else {
                if (wallpaperEnabled) {
                    photoFile = getPhotoPath(index);
                    if (!"".equals(photoFile)) {
                        // wallpaperEnabled is true on this path, so the export is named
                        // "wallpaper" plus the source extension.
                        Uri imageUri = exportPhoto(index, wallpaperEnabled);

                        File imageFile = new File(imageUri.getPath());
                        String imagePath = imageFile.getAbsolutePath();

                        // Looks for a MediaStore row whose DATA column equals the exported path;
                        // if the scanner has indexed it, its id builds the content URI, e.g. id 42
                        // gives the images URI with "/42" appended.
                        Cursor c = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID},
                                MediaStore.Images.Media.DATA + "=? ",
                                new String[]{imagePath}, null);

                        if (c != null && c.moveToFirst()) {
                            int id = c.getInt(c.getColumnIndex(MediaStore.Images.Media._ID));
                            imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                        } else {
                            // Without a row, one is inserted pointing at the file, but only if the
                            // copy actually produced it.
                            if (imageFile.exists()) {
                                ContentValues values = new ContentValues();
                                values.put(MediaStore.Images.Media.DATA, imagePath);
                                imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                            } else {
                                imageUri = null;
                            }
                        }
                        if (c != null) c.close();

                        if (imageUri != null) {
                            String photoMimeType = "image/*";
                            // ACTION_ATTACH_DATA with an image type lets the user pick the app
                            // that applies the photo; the grant flags let that app open the URI.
                            Intent setWallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                            setWallpaperIntent.setDataAndType(imageUri, photoMimeType);
                            setWallpaperIntent.putExtra("mimeType", photoMimeType);
                            setWallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                            Intent chooserIntent = Intent.createChooser(setWallpaperIntent, getString(R.string.set_as_chooser_title));
                            // NEW_TASK lets the chooser start in its own task.
                            chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                            try {
                                startActivity(chooserIntent);
                            } catch (ActivityNotFoundException e) {
                                // With no handler for the chooser, a fallback screen is shown if
                                // one exists; otherwise the asset is set directly, as on the
                                // older-platform path.
                                if (WallpaperFallback.hasFallback()) {
                                    WallpaperFallback.showFallback(this);
                                } else {
                                    try {
                                        if (!"".equals(photoFile)) {
                                            try {
                                                wallpaperSetPending = true;
                                                InputStream wallpaperImage = getResources().getAssets().open(photoFile);
                                                WallpaperManager wallpaperManager = WallpaperManager.getInstance(this);
                                                wallpaperManager.setStream(wallpaperImage);
                                                wallpaperImage.close();
                                            } catch (IOException e2) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e2) {
                                        // Ignore NullPointerException
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * With write permission already granted, the current page is set at once. Otherwise a
     * rationale dialog or a direct request is shown, and the work continues in
     * onRequestPermissionsResult.
     */
    private void requestWallpaperPermission() {
        permissionRequestCode = WRITE_EXTERNAL_STORAGE_REQUEST_CODE;

        // See if the storage permission has already been granted
        int check = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (check != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String message = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel does nothing; OK issues the permission request with the stored
                        // request code.
                        switch (which) {
                            case DialogInterface.BUTTON_NEGATIVE:
                                break;
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery221734_Content.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
                                break;
                        }
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(this);

                builder.setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, WRITE_EXTERNAL_STORAGE_REQUEST_CODE);
            }
        } else {
            int index = photoPager.getCurrentItem();
            setAsWallpaper(index);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case WRITE_EXTERNAL_STORAGE_REQUEST_CODE:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    int index = photoPager.getCurrentItem();
                    setAsWallpaper(index);
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Same key that onCreate and onRestoreInstanceState read back.
            outState.putBoolean("CaptionState", captionsShown);
        }
    }

    @Override
    protected void onStart() { super.onStart(); }

    @Override
    protected void onStop() { super.onStop(); }

    @Override
    protected void onPause() { super.onPause(); }

    @Override
    protected void onResume() { super.onResume(); }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Returns the asset path for the index, or "" when the index is out of range or the entry is
     * blank; callers test for "".
     */
    private String getPhotoPath(int index) {
        String imagePath = "";

        String[] photoFiles = getResources().getStringArray(R.array.Gallery221734_photo_files);

        if (index >= 0
                && index < photoFiles.length
                && !"".equals(photoFiles[index])) {
            imagePath = "Gallery221734/gallery_1048834_888258_221734/" + photoFiles[index];
        }

        return imagePath;
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Updates the flag before super restores views and fragments, with the same default of
            // true as onCreate.
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Undoes the registration made in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    /**
     * Turns the unpinned detail themes into their pinned counterparts; any other theme is returned
     * unchanged.
     */
    @Override
    protected int getThemeStyle() {
        int theme = super.getThemeStyle();

        if (theme == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            theme = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (theme == R.style.DetailOverrides_UnpinnedNoImage) {
            theme = R.style.DetailOverrides_PinnedNoImage;
        }

        return theme;
    }

    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The change broadcast can come from any app setting wallpaper, so the toast is shown
            // only while this screen has a set pending.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }
}
