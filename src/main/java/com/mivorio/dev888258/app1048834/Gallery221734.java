/*
 * Shows a grid of photo thumbnails from the app's assets and lets the user open, share or set a
 * photo as wallpaper. GridAdapter binds each asset name to a ThumbnailHolder. A tap reaches
 * onItemClicked, which opens the detail screen at that position. A long press builds a context
 * menu whose item id is the adapter position, and onContextItemSelected uses it to share through a
 * FileAssetProvider URI or to start the wallpaper flow. The wallpaper flow asks for storage
 * permission when needed, copies the asset into public storage and offers it to a "set as"
 * chooser. If no activity handles the chooser, the asset is written straight to WallpaperManager,
 * and WallpaperReceiver shows a success toast when the system announces the change.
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
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery221734 extends MivorioActivity implements OnPhotoClickListener  {

	protected RecyclerView.LayoutManager layoutManager;
	protected RecyclerView recyclerView;
	GridAdapter adapter;
	/**
	 * -1 means not yet resolved; onCreate then fills it from CategoryResolver.
	 */
	int categoryId = -1;
	private int lastPosition = -1;
	int permissionRequestCode;
	/**
	 * Photo position saved while the permission request is pending, so onRequestPermissionsResult
	 * knows which photo to apply.
	 */
	private int pendingPosition;
	/**
	 * Set just before writing to WallpaperManager and cleared by WallpaperReceiver or on failure,
	 * so the success toast appears only for changes this screen started.
	 */
	private boolean wallpaperPending = false;

	/**
	 * Read once when the class loads and shared by every instance and holder; it controls both the
	 * menu entry and applyWallpaper.
	 */
	private static boolean wallpaperEnabled = !FeatureFlags.isWallpaperDisabled();
	private static boolean shareEnabled = true;

	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

	private static MivorioActivity.ThemeHelper themeHelper = new MivorioActivity.ThemeHelper();

	private int itemWidth = 0;
	private int spanCount = 0;
	/**
	 * 1 selects the spaced grid; 0 or any other value selects a plain vertical list.
	 */
	private int layoutType = 1;

	@Override
	protected final boolean isHomeActivity() {
		return false;
	}

	@Override
	public final String[] getActivityClasses() {
		return getResources().getStringArray(R.array.activity_000_classes);
	}

	@Override
	protected final String getActivityType() {
		return "Photo Index";
	}

	@Override
	protected final String getActivityTitle() {
		return getString(R.string.Gallery221734_activity_title);
	}

	@Override
	protected final boolean matchesNoTheme() {
		return themeHelper.matches(this, "none");
	}

	@Override
	protected final void setContentLayout() {
		setContentView(R.layout.photo_index_main);
	}

	@Override
	public final void refreshAds() {
		super.refreshAds();

		AdHelper.setupAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// The menu item id carries the adapter position set in
		// ThumbnailHolder.onCreateContextMenu, and the group id carries the action: 1 for
		// wallpaper, 3 for share.
		int position = item.getItemId();

		// The id is NO_POSITION when the holder was no longer bound as the menu opened.
		if (position == RecyclerView.NO_POSITION) return super.onContextItemSelected(item);

		switch (item.getGroupId()) {
			case 1:
				if (wallpaperEnabled) {
					// Stored in a field because the rationale dialog's listener runs later and
					// reads it when it asks for the permission.
					permissionRequestCode = 2;
					pendingPosition = position;
					if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						// When the user has already declined once, an explanation dialog comes
						// first. Only its positive button goes on to request the permission.
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
							String message = getString(R.string.file_save_permission_request);
							DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
								public final void onClick(DialogInterface dialog, int button) {
									switch (button) {
										case DialogInterface.BUTTON_POSITIVE:
											ActivityCompat.requestPermissions(Gallery221734.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
											break;
										case DialogInterface.BUTTON_NEGATIVE:
											break;
										default:
											break;
									}
								}
							};

							new AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, clickListener).setNegativeButton(android.R.string.cancel, clickListener).create().show();
						}
						else {
							// Request code 2 matches the case handled in
							// onRequestPermissionsResult.
							ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
						}
					}
					else {
						// The permission is already held, so the wallpaper is applied at once.
						applyWallpaper(pendingPosition);
					}
				}
				break;
			case 2:
				break;
			case 3:
				Intent intent = getShareIntent(position);
				if (intent != null) startActivity(intent);
				break;
			default:
				return super.onContextItemSelected(item);
		}

		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		registerReceiver(wallpaperReceiver, filter);
		if (categoryId == -1) {
			categoryId = CategoryResolver.resolve(this);
		}

		setActivityTitle(R.string.Gallery221734_activity_title);

		recyclerView = (RecyclerView) findViewById(R.id.recycler);

		if (recyclerView != null) {
			Display defaultDisplay = ((WindowManager) getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
			// thumbnails sized to a third of the shorter screen side
			itemWidth = Math.min(defaultDisplay.getWidth() / 3, defaultDisplay.getHeight() / 3);
			// Picks a column count that fills the width. On a 1080x1920 screen itemWidth =
			// min(360, 640) = 360, and 1080/360 = 3.0 gives 3 columns of 360. On a 1920x1080
			// screen itemWidth = min(640, 360) = 360, 1920/360 = 5.33 truncates to 5 and rounds up
			// to 6, then itemWidth = 1920/6 = 320.
			spanCount = (int) ((double) defaultDisplay.getWidth() / itemWidth);
			if (spanCount < ((double) defaultDisplay.getWidth() / itemWidth)) {
				spanCount++;
			}
			// Recomputed from the rounded-up column count so that the columns together never
			// exceed the screen width.
			itemWidth = defaultDisplay.getWidth() / spanCount;
			recyclerView.setHasFixedSize(true);

			switch (layoutType) {
				case 0:
					layoutManager = new LinearLayoutManager(this);
					break;
				case 1:
					layoutManager = new GridLayoutManager(this, spanCount);
					break;
				default:
					layoutManager = new LinearLayoutManager(this);
					break;
			}

			recyclerView.setLayoutManager(layoutManager);
			adapter = new GridAdapter(this, itemWidth, this);

			// Spacing is added only for the grid layout.
			if (layoutType == 1)
				recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));

			recyclerView.setAdapter(adapter);

		}

		AdHelper.setupAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode) {
			case 2:
				// The photo is applied only on a grant; the saved pendingPosition picks the photo.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) applyWallpaper(pendingPosition);
				break;
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public final void onItemClicked(int position) {
		try {
			// The detail activity is looked up by name. If the class is absent, the tap does
			// nothing.
			Class<?> photoclass = Class.forName("com.mivorio.dev888258.app1048834.Gallery221734_Content");
			Intent activityIntent;
			activityIntent = new Intent(Gallery221734.this, photoclass);

			// CLEAR_TOP reuses an existing instance of the detail screen in the task instead of
			// stacking another one. The index_position extra tells it which photo to show.
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			activityIntent.putExtra("index_position", position);
			ActivityLauncher.start(Gallery221734.this, activityIntent);

		}
		catch (ClassNotFoundException e) {
			//ignored
		}
	}

	/**
	 * Item count and file names come from a string array resource. Each name is prefixed with the
	 * gallery asset folder when bound, and each thumbnail is a square of thumbnailSize pixels.
	 */
	public static final class GridAdapter extends RecyclerView.Adapter {
		int photoArrayId = R.array.Gallery221734_photo_index_files;
		Resources resources;
		String[] photoFiles;
		private ImageLoader imageLoader = null;
		private final LayoutInflater inflater;
		private int thumbnailSize;
		private OnPhotoClickListener clickListener;

		public GridAdapter(Context context, int thumbnailSize, OnPhotoClickListener clickListener) {
			inflater = LayoutInflater.from(context);

			imageLoader = ImageLoader.getInstance(context);

			resources = context.getResources();
			photoFiles = resources.getStringArray(photoArrayId);

			this.thumbnailSize = thumbnailSize;
			this.clickListener = clickListener;
		}

		public static final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
			private OnPhotoClickListener clickListener;
			ImageView thumbnail = null;

			public ThumbnailHolder(View view, int thumbnailSize, OnPhotoClickListener clickListener) {
				super(view);
				this.clickListener = clickListener;
				view.setOnClickListener(this);
				// The long-press menu is attached only when at least one of its two actions is
				// enabled.
				if (wallpaperEnabled || shareEnabled) view.setOnCreateContextMenuListener(this);

				thumbnail = (ImageView) view.findViewById(R.id.thumbnail);
				if (thumbnail != null) {
					// Forces a square thumbnail whose side is the item width computed in onCreate.
					thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
				}
			}

			@Override
			public final void onClick(View itemView) {
				if (clickListener != null) {
					// The position is read at click time, so it reflects any changes to the
					// adapter since binding.
					final int position = getAdapterPosition();
					clickListener.onItemClicked(position);
				}
			}

			@Override
			public final void onCreateContextMenu(ContextMenu menu, View itemView, ContextMenu.ContextMenuInfo info) {
				final int position = getAdapterPosition();
				menu.setHeaderTitle(R.string.photo_context_menu_title);
				// The position is stored as the item id so that onContextItemSelected can recover
				// it. The group ids 1 and 3 select the action there.
				if (wallpaperEnabled) menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
				if (shareEnabled) menu.add(3, position, 0, R.string.photo_context_menu_share);
			}
		}

		public final int getItemCount() {
			return photoFiles.length;
		}

		public final void onBindViewHolder(RecyclerView.ViewHolder thumbHolder, int i) {
			final ThumbnailHolder holder = (ThumbnailHolder) thumbHolder;
			if (holder == null || holder.thumbnail == null) return;
			String filePath = "Gallery221734/gallery_1048834_888258_221734/" + photoFiles[i];
			ImageLoadTask task = new ImageLoadTask(holder.thumbnail, filePath);
			// The tag records which path this view is waiting for. When the loader returns a
			// drawable at once, it is shown and the tag is cleared; otherwise the task passed to
			// the loader handles the view.
			holder.thumbnail.setTag(filePath);
			BitmapDrawable drawable = imageLoader.load(filePath, task);
			if (drawable != null) {
				holder.thumbnail.setImageDrawable(drawable);
				holder.thumbnail.setTag(null);
			}
		}

		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View theView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);

			return new ThumbnailHolder(theView, thumbnailSize, clickListener);
		}
	}

	private Intent getShareIntent(int position) {
		Intent intent = null;

		if (shareEnabled) {
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("image/jpeg");

			String assetPath = getPhotoPath(position);

			if (!"".equals(assetPath)) {
				// The asset path becomes the URI path. FileAssetProvider strips the leading slash
				// and opens that same asset. An empty file name in the array yields a null intent,
				// and no share starts.
				intent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://com.mivorio.dev888258.app1048834.provider.FileAssetProvider/" + assetPath));
				intent = Intent.createChooser(intent, getString(R.string.share_using));
			}
			else {
				intent = null;
			}
		}

		return intent;
	}

	private void applyWallpaper(int position) {
		if (!wallpaperEnabled) return;

		// The chooser route is used on Gingerbread and later, or where WallpaperFallback allows
		// it. Older devices go straight to WallpaperManager below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperFallback.canUseChooser()) {
			if (wallpaperEnabled) {
				String assetPath = getPhotoPath(position);

				if (!"".equals(assetPath)) {

					// A "set as" target needs a real image, so the asset is first copied into
					// public Pictures storage.
					Uri imageUri = copyAssetToStorage(position, wallpaperEnabled);

					File imageFile = new File(imageUri.getPath());

					String imagePath = imageFile.getAbsolutePath();
					Cursor contentCursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.MediaColumns._ID},
							MediaStore.MediaColumns.DATA + "=? ",
							new String[]{imagePath}, null);

					// The file URI is dropped here. Only a MediaStore URI, found or newly
					// inserted, is handed to the chooser.
					imageUri = null;

					if (contentCursor != null && contentCursor.moveToFirst()) {
						int id = contentCursor.getInt(contentCursor.getColumnIndex(MediaStore.MediaColumns._ID));
						imageUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else {
						// The media scan started by copyAssetToStorage may not have finished yet,
						// so the file is inserted into MediaStore directly.
						if (imageFile.exists()) {
							ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA, imagePath);
							imageUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
						}
					}
					if (contentCursor != null) contentCursor.close();

					if (imageUri != null) {
						Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(imageUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							startActivity(intent);
						}
						catch (ActivityNotFoundException e) {
							// When no app handles ATTACH_DATA, WallpaperFallback is tried first;
							// otherwise the asset stream is written directly as the wallpaper.
							if (WallpaperFallback.hasFallback()) {
								WallpaperFallback.showFallback(this);
							} else {
								try {
									try {
										if (!"".equals(assetPath)) {
											// Set before setStream so that the WALLPAPER_CHANGED
											// broadcast this causes shows the success toast.
											wallpaperPending = true;

											InputStream wallpaperStream = getResources().getAssets().open(assetPath);
											WallpaperManager.getInstance(this).setStream(wallpaperStream);
											wallpaperStream.close();
										}
									}
									catch (IOException e2) {
										wallpaperPending = false;
										Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
									}
								}
								catch (NullPointerException npe) {
									// ignored
								}
							}

						}
					}
				}
			}
		} else {
			String assetPath = getPhotoPath(position);

			if (!"".equals(assetPath)) {
				try {
					wallpaperPending = true;

					InputStream wallpaperStream = getResources().getAssets().open(assetPath);
					WallpaperManager.getInstance(this).setStream(wallpaperStream);
					wallpaperStream.close();
				}
				catch (IOException e) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	private String getPhotoPath(int position) {
		// Reads a different array from the adapter's, matched by the same position. An empty entry
		// yields "", which every caller treats as "no photo".
		String[] files = getResources().getStringArray(R.array.Gallery221734_photo_files);

		String assetPath = "";
		if (!"".equals(files[position])) assetPath = "Gallery221734/gallery_1048834_888258_221734/" + files[position];

		return assetPath;
	}

	private Uri copyAssetToStorage(int position, boolean forWallpaper) {
		String assetPath = getPhotoPath(position);
		Uri imageUri = null;

		if (!"".equals(assetPath)) {
			Uri assetUri = Uri.parse(assetPath);
			if (assetUri != null) {
				String fileName = assetUri.getLastPathSegment();
				// The extension keeps its dot; for "a.jpg" it is ".jpg".
				String extension = fileName.substring(fileName.lastIndexOf("."));
				String defaultName = null;
				// For wallpaper, the copy is renamed "wallpaper" and keeps the asset's extension,
				// so "a.png" becomes "wallpaper.png", or "wallpaper1.png" if that name is taken.
				if (forWallpaper) {
					defaultName = "wallpaper";

					if (fileName != null && !"".equals(fileName)) {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = defaultName;
					} else {
						fileName = defaultName;
						extension = ".jpg";
					}
				} else {
					defaultName = "image";

					if (fileName == null || "".equals(fileName)) {
						fileName = defaultName;
						extension = ".jpg";
					}
				}

				File folder;
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Cute Teddy Bear wallpaper");
				} else {
					folder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Cute Teddy Bear wallpaper");
				}
				// Creates the target folder under public Pictures on first use.
				if (!folder.exists()) folder.mkdirs();

				String filePath = folder.getAbsolutePath();

				if (filePath != null) {
					filePath = uniqueFileUri(filePath, fileName, extension);
				}

				if (filePath != null) {
					imageUri = Uri.parse(filePath);
				}

				File imageFile = null;
				if (imageUri != null) {
					imageFile = new File(imageUri.getPath());
				}

				if (imageFile != null) {
					try {
						// After copying, a media scan broadcast asks the system to index the new
						// file. On a failed copy the partial file is deleted and the returned URI
						// still points at the deleted file.
						copyStream(getResources().getAssets().openFd(assetPath), imageFile);

						final Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, imageUri);

						sendBroadcast(intent);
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
	
	/**
	 * Adds a counter until a free name is found. If "wallpaper.jpg" and "wallpaper1.jpg" both
	 * exist, the result is ".../wallpaper2.jpg". The check and the later write are separate steps.
	 */
	private static String uniqueFileUri(String folderPath, String fileName, String extension) {
		String uniqueFileName = fileName+extension, uniqueFileUri = null;
		File folder = new File(folderPath);
		File file = new File(folder, uniqueFileName);
		int fileAddition = 0;
		
		while(file.exists()) {
			fileAddition++;
			uniqueFileName = fileName+fileAddition+extension;
			file = new File(folder, uniqueFileName);
		}
		
		uniqueFileUri = "file://"+folderPath+File.separator+uniqueFileName;
		
		return uniqueFileUri;
	}

	/**
	 * Copies the asset in 8 KiB chunks. Both streams are closed in finally, and any I/O error is
	 * printed and rethrown to the caller.
	 */
	private static void copyStream(AssetFileDescriptor asset, File target) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			byte[] buffer = new byte[8*1024];
			int bytesRead;
			in = new BufferedInputStream(asset.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(target));
			while((bytesRead = in.read(buffer)) != -1) {
				out.write(buffer, 0, bytesRead);
			}
		}
		catch(IOException e) {
			e.printStackTrace();
			throw e;
		}
		finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			}
			catch(IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	/**
	 * Reacts to every WALLPAPER_CHANGED broadcast, but toasts only while wallpaperPending is set,
	 * and clears it so the toast appears once.
	 */
	private final class WallpaperReceiver extends BroadcastReceiver {

		public final void onReceive(Context context, Intent i) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}
}
