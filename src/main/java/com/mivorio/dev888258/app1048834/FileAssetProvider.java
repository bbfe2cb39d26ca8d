/*
 * Serves files from the app's asset folder to other apps through content URIs whose path is the
 * asset path, such as the share links built by the gallery screen. Both openAssetFile and
 * openTypedAssetFile return a descriptor from AssetManager.openFd, and query reports a display
 * name, a size when one can be read, a MIME type and a data column. Insert, update, delete and
 * openFile do nothing. The AssetManager is taken in onCreate, which the platform runs before any
 * of these calls.
 */
package com.mivorio.dev888258.app1048834;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

public class FileAssetProvider extends ContentProvider {

	private AssetManager assetManager;

	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {

		return 0;
	}
	
	@Override
	public String getType(Uri uri) {
		// Every URI reports a JPEG type, whatever the asset's extension.
		return "image/jpeg";
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public boolean onCreate() {
		assetManager = getContext().getAssets();
		
		return true;
	}

	@Override
	public AssetFileDescriptor openAssetFile(Uri uri, String mode) throws FileNotFoundException {
		AssetFileDescriptor descriptor = null;

		// The URI path begins with a slash, so substring(1) turns "/dir/a.jpg" into the asset path
		// "dir/a.jpg". A missing or empty path becomes null and is reported as not found.
		String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);

		if (assetPath == null) throw new FileNotFoundException(getErrorMessage(uri));

		try {
			// openFd works only on assets stored uncompressed; a compressed or missing asset
			// raises IOException, which is rethrown as FileNotFoundException with a readable
			// message.
			descriptor = assetManager.openFd(assetPath);
		}
		catch (IOException e) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}

		return descriptor;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri url, String mode) {
		return null;
	}

	@Override
	public AssetFileDescriptor openTypedAssetFile(Uri uri, String mimeTypeFilter, Bundle opts) throws FileNotFoundException {
		AssetFileDescriptor descriptor = null;

		// Same lookup as openAssetFile; the MIME filter and options are ignored.
		String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);

		if (assetPath == null) throw new FileNotFoundException(getErrorMessage(uri));

		try {
			descriptor = assetManager.openFd(assetPath);
		}
		catch (IOException e) {
			throw new FileNotFoundException(getErrorMessage(uri));
		}

		return descriptor;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		AssetFileDescriptor descriptor;
		// The length stays 0 when the asset cannot be opened, and 0 then means "size unknown"
		// below.
		long length = 0;
		String assetPath = TextUtils.isEmpty(uri.getPath()) ? null : uri.getPath().substring(1);
		if (assetPath != null) {
			try {
				// The descriptor is opened only to read its length and is closed right away; open
				// and close errors are swallowed so that query still returns a row.
				descriptor = assetManager.openFd(assetPath);
				if (descriptor != null) {
					length = descriptor.getLength();
					try {
						descriptor.close();
					}
					catch (IOException e) {
						// do nothing
					}
				}
			}
			catch (IOException e) {
				// do nothing
			}
		}

		// The SIZE column is left out when the length is 0, so callers see either three or four
		// columns.
		String[] projectionNames = length == 0 ? new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA} : new String[]{MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.MediaColumns.SIZE, MediaStore.MediaColumns.MIME_TYPE, MediaStore.MediaColumns.DATA};
		MatrixCursor cursor = new MatrixCursor(projectionNames);

		// The row values follow the column order chosen above. For a path such as "/dir/a.jpg"
		// both the display name and the data column hold "a.jpg".
		cursor.addRow(length == 0 ? new Object[]{uri.getLastPathSegment(), "image/jpeg", uri.getLastPathSegment()} : new Object[]{uri.getLastPathSegment(), length, "image/jpeg", uri.getLastPathSegment()});

		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String where, String[] selectionArgs) {
		return 0;
	}

	private static String getErrorMessage(Uri uri) {
		// Builds the exception text from a string resource with the URI substituted into it, using
		// the application instance rather than this provider's context.
		return MivorioApplication.getInstance().getString(R.string.unable_to_open_file, uri);
	}
}
