/*
 * Turns an image file into a bitmap of an exact target size. loadCroppedBitmap first decodes only
 * the file's bounds and picks a subsampling factor from them. It then decodes the pixels and hands
 * the decoded bitmap to cropAndRotate, which draws it onto a new transparent ARGB_8888 bitmap,
 * scaled to cover the target, centred and turned by the given angle. The decoded intermediate is
 * recycled once it has been drawn, and errors or memory failures yield null. describeBitmap
 * formats bitmap sizes for the log lines.
 */
package com.evririo.lockscreen.plugins.gallery;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.Log;

import com.evririo.lockscreen.ui.util.BitmapHelper;
import com.evririo.lockscreen.ui.util.ImageSize;

import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class BitmapUtils {
    private static final String TAG = BitmapUtils.class.getSimpleName();

    /**
     * Private, so the class is used only through its static methods.
     */
    private BitmapUtils () {
        assert false : "this is uninstantiatable utility class";
    }

    public static Bitmap cropAndRotate(final Bitmap originalImage, final int desiredWidth, final int desiredHeight,
            final int rotateAngle) {

        // A null source, for example from a failed decode, yields null without allocating the
        // target.
        if (originalImage == null) {
            return null;
        }

        final float originalWidth = originalImage.getWidth();
        final float originalHeight = originalImage.getHeight();

        // The result always has exactly the requested size, and any part that the scaled image
        // does not reach stays transparent.
        final Bitmap result = Bitmap.createBitmap(desiredWidth, desiredHeight, Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(result);
        canvas.drawARGB(0, 0, 0, 0);

        // The rotation pivots on the centre of the target, and zero or negative angles draw the
        // image unrotated.
        if (rotateAngle > 0) {
            canvas.rotate(rotateAngle, desiredWidth / 2, desiredHeight / 2);
        }

        // For 90 or 270 the image lies sideways on the target, so its width is matched against the
        // target height and its height against the target width. Taking the larger ratio makes the
        // image cover both target sides: a 2000x1000 image drawn into 500x800 at angle 0 gives
        // max(0.25, 0.8) = 0.8.
        final boolean quarterTurn = rotateAngle == 90 || rotateAngle == 270;
        final float scale = Math.max((float) (quarterTurn ? desiredHeight : desiredWidth) / originalImage.getWidth(),
                (float) (quarterTurn ? desiredWidth : desiredHeight) / originalImage.getHeight());
        canvas.scale(scale, scale);

        // The offsets centre the crop in source pixels. Continuing the example, left = (2000 -
        // 500/0.8)/2 = 687.5 and top = (1000 - 800/0.8)/2 = 0, so equal strips are cut from the
        // left and right.
        final float left = (originalWidth - desiredWidth / scale) / 2;
        final float top = (originalHeight - desiredHeight / scale) / 2;

        // Canvas transforms apply to drawing in reverse order, so the image is shifted first, then
        // scaled, then rotated about the target centre.
        canvas.translate(-left, -top);

        // Matching the source density stops drawBitmap from rescaling the image a second time
        // because of a density difference.
        canvas.setDensity(originalImage.getDensity());

        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        canvas.drawBitmap(originalImage, 0, 0, paint);

        return result;
    }

    /**
     * Load an image from file.
     * The image is cropped for the necessary size
     * and turned for the required angle.
     *
     * @param imageData Info about image
     * @param imageSize Necessary size of bitmap
     * @return Prepared Bitmap
     */
    public static Bitmap loadCroppedBitmap(final ImageData imageData, final ImageSize imageSize) {
        // Start time for the execution time that the finally block logs.
        final long start = System.nanoTime();
        Bitmap originalBitmap = null;
        Bitmap croppedBitmap = null;
        try {
            final BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the stored dimensions into outWidth and outHeight and
            // allocates no pixels.
            opts.inJustDecodeBounds = true;
            opts.inPreferredConfig = Bitmap.Config.ARGB_8888;
            BitmapHelper.decodeFile(imageData.getPath(), opts);
            // Quarter turns compare the sizes as they will be shown.
            final boolean quarterTurn = imageData.getAngle() == 90 || imageData.getAngle() == 270;
            int originalWidth = quarterTurn ? opts.outHeight : opts.outWidth;
            int originalHeight = quarterTurn ? opts.outWidth : opts.outHeight;
            double sample = 1;
            if (originalWidth > imageSize.width || originalHeight > imageSize.height) {
                // Taking the smaller ratio keeps both decoded sides at or above the target. For
                // example, 4000x3000 into 500x600 gives min(8, 5) = 5 and decodes about 800x600,
                // while images already within the target keep a factor of 1.
                sample = Math.min((float) originalWidth / imageSize.width, (float) originalHeight
                        / imageSize.height);
                Log.d(TAG, "sampleSize: " + sample);
            }
            opts.inJustDecodeBounds = false;
            // The cast truncates, so a factor of 1.74 becomes 1, and the decoder may round the
            // factor down further to a power of two.
            opts.inSampleSize = (int) sample;
            originalBitmap = BitmapHelper.decodeFile(imageData.getPath(), opts);
            // sizes stay in target orientation; cropAndRotate handles quarter turns
            croppedBitmap = cropAndRotate(originalBitmap, imageSize.width, imageSize.height, imageData.getAngle());
            // The decoded source is only an intermediate and is recycled as soon as cropAndRotate
            // has drawn it into the new bitmap.
            if (originalBitmap != null) {
                originalBitmap.recycle();
            }
            // If decoding returned null, croppedBitmap is null here and this call throws, so the
            // generic catch below turns the outcome into a null result.
            Log.v(TAG, "getBitmap: " + croppedBitmap.toString() + " loaded");
        } catch (final OutOfMemoryError ex) {
            Log.e(TAG, "getBitmap: OutOfMemoryError");
            ex.printStackTrace();
            croppedBitmap = null;
        } catch (final Exception ex) {
            Log.e(TAG, "getBitmap: " + ex.getMessage());
            ex.printStackTrace();
            croppedBitmap = null;
        } finally {
            // Runs on every outcome and logs success, the input, the result's sizes and the
            // elapsed milliseconds.
            final String message = String.format(Locale.US,
                    "loadBitmapCroped success=%b imageData=%s result=[%s] execTime=%d millis", croppedBitmap != null,
                    imageData, describeBitmap(croppedBitmap),
                    TimeUnit.NANOSECONDS.toMillis((System.nanoTime() - start)));
            Log.d(TAG, message);
        }
        return croppedBitmap;
    }

    public static String describeBitmap(Bitmap croppedBitmap) {
        // The size is rowBytes times height; a 500x600 ARGB_8888 bitmap has 2000-byte rows and
        // reports 1200000.
        return croppedBitmap == null ? "null" : String.format(Locale.US, "height=%d width=%d size=%d",
                croppedBitmap.getHeight(), croppedBitmap.getWidth(), croppedBitmap.getRowBytes()
                        * croppedBitmap.getHeight());
    }
}
