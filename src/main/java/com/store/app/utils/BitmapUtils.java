/*
 * Image helpers for uploads: decode a file downsampled by a power of two, re-save it as JPEG at
 * quality 80, or wrap the decoded bitmap and its JPEG bytes in a BitmapBean. getRealPathFromUri
 * turns a content URI into a file path through the MediaStore DATA column. The load and process
 * methods are aliases.
 */
package com.store.app.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.store.app.bean.BitmapBean;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
	private static final int MAX_SIZE = 800;

	public static Bitmap decodeFile(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// First pass reads only the dimensions, allocating no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample while halving once more would still reach maxSize. For 3000x2000 and
		// 800, 1500 >= 800 gives 2, then 750 and 500 both fall short, so 1500x1000 is decoded; the
		// result can exceed maxSize by up to nearly twice. An unreadable file leaves the sizes at
		// -1, the sample at 1, and the decode returns null.
		while (options.outWidth / (sample * 2) >= maxSize || options.outHeight / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap loadScaledBitmap(String path, int maxSize) {
		return decodeFile(path, maxSize);
	}

	public static boolean compressImageFile(Uri uri) {
		// Treats the URI path as a file path, so a content URI must be resolved first.
		Bitmap bitmap = decodeFile(uri.getPath(), MAX_SIZE);
		if (bitmap == null) {
			return false;
		}
		FileOutputStream out = null;
		try {
			// Overwrites the source file with the JPEG, whatever its original format.
			out = new FileOutputStream(uri.getPath());
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} finally {
			// The bitmap is recycled on every path, so it is never handed back.
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	public static boolean processImage(Uri uri) {
		return compressImageFile(uri);
	}

	public static BitmapBean loadCompressedBitmapBean(String path, Context context) {
		BitmapBean bean = new BitmapBean();
		bean.setPath(path);
		Bitmap bitmap = decodeFile(path, MAX_SIZE);
		// On a failed decode the bean holds only the path.
		if (bitmap != null) {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bitmap.compress(Bitmap.CompressFormat.JPEG, 80, bos);
			// The bean keeps the decoded bitmap live alongside the compressed bytes, so the caller
			// owns it.
			bean.setBitmap(bitmap);
			bean.setIsBm(new ByteArrayInputStream(bos.toByteArray()));
		}
		return bean;
	}

	public static BitmapBean loadBitmapBean(String path, Context context) {
		return loadCompressedBitmapBean(path, context);
	}

	public static BitmapBean getBitmapBean(String path, Context context) {
		return loadCompressedBitmapBean(path, context);
	}

	public static String getRealPathFromUri(Context context, Uri uri) {
		// File and scheme-less URIs are taken as direct paths.
		if (!"content".equals(uri.getScheme())) {
			return uri.getPath();
		}
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// A query with no row yields null; the cursor is closed either way.
			return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}
}
