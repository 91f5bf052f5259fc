package com.evririo.lockscreen.ui.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Bitmap helping class. Wrapper for the Bitmap functions, with 2 tries to catch OutOfMemoryError if occurs.
 */
public class BitmapHelper {

	private static final String	TAG	= BitmapHelper.class.getSimpleName();

	/**
	 * Helper method to cache InputStream of the image and return ready to use Bitmap.
	 * 
	 * @param context
	 * @param content - InputStream of the image content.
	 * @param size - requested size of new Bitmap image.
	 * @param contentUrl - URL of the original image, required to generate unique cache file name.
	 * @return decoded Bitmap image from cache.
	 */
	public static Bitmap cacheAndDecode(final Context context, final InputStream content, final ImageSize size, final String contentUrl) {

		Bitmap bitmap = null;
		final String cacheDir = context.getCacheDir().getPath();
		OutputStream os = null;
		File cacheFile = null;

		try {
			final int lastIndexOf = contentUrl.lastIndexOf("/");
			// The timestamp prefix keeps names apart across calls. The name part is the text
			// after the last "/", or the whole URL if it has no slash, because lastIndexOf
			// then returns -1.
			cacheFile = new File(cacheDir, System.currentTimeMillis() + "_" + contentUrl.substring(lastIndexOf + 1));
			os = new FileOutputStream(cacheFile);

			// The stream can be read only once, so it is cached before any decoding attempt.
			final byte[] buffer = new byte[1024];
			int len;
			while ((len = content.read(buffer)) != -1) {
				os.write(buffer, 0, len);
			}
			os.flush();
			os.close();

			Log.d(TAG, "cache file " + cacheFile + " created");

			// Up to two attempts on the cached file. The loop ends as soon as a bitmap is
			// decoded, and bitmap stays null if both attempts fail.
			for (int i = 0; bitmap == null && i < 2; i++) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(cacheFile);
					// Decode image size
					BitmapFactory.Options o = new BitmapFactory.Options();
					o.inPreferredConfig = Bitmap.Config.RGB_565;
					// This pass reads only outWidth and outHeight and allocates no pixels.
					o.inJustDecodeBounds = true;
					BitmapFactory.decodeStream(fis, null, o);

					// Example: a 1600x1200 image with a requested 400x400 gives heightRatio 3 and
					// widthRatio 4.
					int heightRatio = (int) Math.floor(o.outHeight * 1.0 / size.height);
					int widthRatio = (int) Math.floor(o.outWidth * 1.0 / size.width);

					// Decode with inSampleSize
					o.inJustDecodeBounds = false;
					// The smaller ratio is used so neither side shrinks below the request, which gives
					// 3 in the example. max(1, ...) keeps the sample size valid when the image is
					// already smaller than requested.
					o.inSampleSize = Math.max(1, Math.min(heightRatio, widthRatio));

					fis.close();
					// The file is reopened because the bounds pass consumed the first stream.
					fis = new FileInputStream(cacheFile);
					bitmap = BitmapFactory.decodeStream(fis, null, o);
					if (bitmap != null) {
						bitmap.getHeight();
						bitmap.getWidth();
					}

					fis.close();

				} catch (OutOfMemoryError e) {
					Log.e(TAG, "decodeStream()", e);
					System.gc();
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException ignored) {
						}
					}
				}
			}
		} catch (FileNotFoundException e) {
			Log.e(TAG, "Can not find cache file!", e);
			e.printStackTrace();
		} catch (IOException e) {
			Log.e(TAG, "Error in saving file to disk from InputStream!", e);
			e.printStackTrace();
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException ignored) {
				}
			}
			if (cacheFile != null) {
				// The cache file is deleted once decoding is over, whether it succeeded or
				// failed, so it exists only while decoding.
				cacheFile.delete();
			}
		}
		return bitmap;
	}

	/**
	 * On OutOfMemoryError this retries once after System.gc(). It returns null if both attempts
	 * fail.
	 */
	public static Bitmap createBitmap(final int width, final int height, final Bitmap.Config config) {
		Bitmap bitmap = null;
		for (int i = 0; bitmap == null && i < 2; i++) {
			try {
				bitmap = Bitmap.createBitmap(width, height, config);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "createBitmap()", e);
				System.gc();
			}
		}
		return bitmap;
	}

	public static Bitmap decodeFile(final String pathName, final BitmapFactory.Options opts) {
		Bitmap bmp = null;
		for (int i = 0; bmp == null && i < 2; i++) {
			try {
				bmp = BitmapFactory.decodeFile(pathName, opts);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "decodeFile()", e);
				System.gc();
			}
		}
		return bmp;
	}

	public static Bitmap decodeStream(final InputStream content) {
		Bitmap bmp = null;
		for (int i = 0; bmp == null && i < 2; i++) {
			try {
				bmp = BitmapFactory.decodeStream(content);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "decodeStream()", e);
				System.gc();
			}
		}
		if (bmp == null) {
			Log.d(TAG, "did not succeed to decode stream");
		} else {
			Log.d(TAG, "succeeded to decode stream");
		}
		return bmp;
	}

	public static Bitmap decodeStream(final InputStream is, final Rect outPadding, final BitmapFactory.Options bmpFactoryOptions) {
		Bitmap bmp = null;
		for (int i = 0; bmp == null && i < 2; i++) {
			try {
				bmp = BitmapFactory.decodeStream(is, outPadding, bmpFactoryOptions);
			} catch (OutOfMemoryError e) {
				Log.e(TAG, "decodeStream()", e);
				System.gc();
			}
		}
		return bmp;
	}

}
