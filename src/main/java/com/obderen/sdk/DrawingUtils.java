/*
 * Drawing helpers for the ad screens: loading a close button bitmap that matches the display
 * density from classpath resources, reading the screen size, building a rectangle border drawable
 * and choosing how an image is scaled to fit a container. loadCloseButton gets a resource path for
 * the display density from resolveDrawableUrl and decodes the file found there. The other methods
 * work on their own and share no state apart from the accent colour.
 */
package com.obderen.sdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Drawing helpers: close button loading, screen size, border drawable and image scale mode.
 */
class DrawingUtils {
	
    /**
     * Defines image resizing mode, depending on the relation of image size to container width and height
     */
    public static enum ImageScaleMode {
		WIDTH, HEIGHT, NONE
	}
    
	/**
	 * Accent color used by appWall-based cache used indicator
	 */
	public static int accentColor = Color.parseColor("#FFBB33");
	
	/**
	 * Returns null when the resource is missing, when reading throws IOException or when the bytes
	 * cannot be decoded; a stream that was opened is closed in every case.
	 */
	public static Bitmap loadCloseButton(Activity activity) {
		
		Bitmap closeButton = null;
		InputStream is = null;
		
		// resolve the path to the close button for the display density
		URL buttonPath = resolveDrawableUrl(activity, "close_active.png");
		if (buttonPath == null) {
			return null;
		}
		String msg = String.format("Use high res close button: %s", buttonPath.toString());
        ObderenLog.debug("obderen.DrawingUtils", msg);
		
		try {
			is = buttonPath.openStream();
			closeButton = BitmapFactory.decodeStream(is);
			
        } catch (IOException e) {
        	ObderenLog.errorLog("obderen.DrawingUtils", "Error loading close button resource: "+e.getMessage());
        } finally {
        	if (is != null) {
        		try {
        			is.close();
        		} catch (IOException e) {
        			ObderenLog.warning("obderen.DrawingUtils", "Error closing input stream. "+e.getMessage());
        		}
        	}
        }
		
		return closeButton;
	}
	
	@SuppressLint("NewApi")
	public static Point getScreenSize (Context context) {
		
    	WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	int width  = -1;
    	int height = -1;
    	
    	// getSize exists from API 13 (HONEYCOMB_MR2); older devices fall back to the Display width
    	// and height getters, and both paths give sizes in pixels.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
    		Point size = new Point();
    		wm.getDefaultDisplay().getSize(size);
    		width  = size.x;
    		height = size.y;
    	}
    	else {
	        Display display = wm.getDefaultDisplay();
	        width  = display.getWidth();
	        height = display.getHeight();
    	}
    	
    	ObderenLog.verbose("obderen.DrawingUtils", String.format("Screen size: width=%d height=%d", width, height));
        return new Point(width, height);
    }
	
	public static LayerDrawable createBorderDrawable (int color) {
		RectShape shape = new RectShape();
		ShapeDrawable borderShapeDrawable = new ShapeDrawable(shape);
		borderShapeDrawable.getPaint().setColor(color);
		borderShapeDrawable.getPaint().setStyle(Paint.Style.STROKE);
		// The stroke style with width 2 draws only the outline, so the drawable is a frame with a
		// transparent inside.
		borderShapeDrawable.getPaint().setStrokeWidth(2);
		Drawable[] shapes = new Drawable[] { borderShapeDrawable };
		LayerDrawable ld = new LayerDrawable(shapes);
		
		return ld;
	}
	
	/**
	 * Returns NONE only when the container is strictly larger in both dimensions; otherwise it
	 * compares width/height ratios. E.g. a 400x200 image (ratio 2.0) in a 300x300 container (ratio
	 * 1.0) gives WIDTH, and a 200x400 image (ratio 0.5) in the same container gives HEIGHT. A zero
	 * height leaves its ratio at 0 instead of dividing by zero.
	 */
	public static ImageScaleMode computeScaleMode (int srcWidth, int srcHeight, 
    		int containerWidth, int containerHeight) {
        
    	// compute appropriate resize mode
        if (containerWidth > srcWidth && containerHeight > srcHeight) {
    		// no resizing required
    		return ImageScaleMode.NONE;
    	}
        
        float imageRatio     = 0;
        if (srcHeight > 0) {
        	imageRatio = ((float) srcWidth) / srcHeight; 
        }
        
        float containerRatio = 0;
        if (containerHeight > 0) {
        	containerRatio = ((float) containerWidth) / containerHeight;
        }
        
        // Equal ratios fall through to HEIGHT.
        if (imageRatio > containerRatio) {
        	// use width resize mode
        	return ImageScaleMode.WIDTH;
        }
        
        // default: use height resize mode
        return ImageScaleMode.HEIGHT;
    }
	
	private static URL resolveDrawableUrl (Activity activity, String fileName) {
		
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		String resFolder = "/drawable/"; // default fallback
		String resourcePath = null;
		
		int densityType = metrics.densityDpi;
		
		// 160 dpi and any density not listed keep the plain drawable folder; e.g. 213 or 640 dpi
		// both use /drawable/.
		switch (densityType) {
		
			case 160:	break;
			case 240:	resFolder = "/drawable-hdpi/"; break;
			case 320:	resFolder = "/drawable-xhdpi/"; break;
			case 480:	resFolder = "/drawable-xxhdpi/"; break;
		}
		
		// At 320 dpi the path becomes /com/obderen/res/drawable-xhdpi/close_active.png; the
		// leading slash makes getResource search from the classpath root.
		resourcePath = "/com/obderen/res" + resFolder + fileName;
		URL url = DisplayBannerActivity.class.getResource(resourcePath);
		
		if (url == null) {
			ObderenLog.errorLog("obderen.DrawingUtils", "Cannot find resource " + fileName + " at path: " + resourcePath);
		}
		
		return url;
	}
}
