/*
 * Screen measurement helpers built on the resources' DisplayMetrics and Configuration: physical
 * diagonal, dp-to-pixel conversion, display and dp sizes, density and orientation. ApiUrlBuilder
 * takes the raw diagonal from here and formats it itself the same way getScreenDiagonalFormatted
 * does.
 */
package com.welrenex.android.sdk.system.activation;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.WindowManager;

import java.text.NumberFormat;
import java.util.Locale;

public class ScreenUtils {
	/**
	 * Uses xdpi and ydpi, the physical pixels per inch on each axis, rather than densityDpi, so
	 * the result approximates the real size. For example, 1080 x 2340 px at 400 dpi on both axes
	 * gives 2.7 and 5.85 inches, and a diagonal of about 6.44.
	 */
	public static final double getScreenDiagonalInches( final Context context ) {
		final DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
	    final int densityDpi 	= displayMetrics.densityDpi;
	    final float 	xdpi 	= displayMetrics.xdpi;
	    final float 	ydpi 	= displayMetrics.ydpi;
	    final int 	   widthPixels 	= displayMetrics.widthPixels;
	    final int 	  heightPixels 	= displayMetrics.heightPixels;
	    
	    final double height 	= (double) heightPixels / ydpi;
	    final double width 		= (double) widthPixels / xdpi;
	    
	    final double hy = Math.pow( height, 2 );
	    final double wx = Math.pow( width, 2 );
	    
	    final double diagonal = Math.sqrt( hy + wx );
	    
	    new StringBuilder( "W: " ).append( widthPixels ).append( ", H: " ).append( heightPixels ).append( " @ " )
	    		.append( densityDpi ).append( " DPI (" ).append( xdpi ).append( " x, " ).append( ydpi ).append( "y" );
	    new StringBuilder( "Height = " ).append( height );
	    new StringBuilder( "Width = " ).append( width );
	    new StringBuilder( "Diagonal = " ).append( diagonal );
	    
	    return diagonal;
	}
	
	/**
	 * Converts density independent pixels to device specific pixels.
	 *
	 * @param dipValue Value in dip (density independent pixels) unit which to convert
	 * into pixels
	 * @param context Context to get resources and DisplayMetrics from
	 * @return Value in pixels
	 */
	public static float dipToPixels( float dipValue , Context context ) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, dipValue , metrics );
	}

	/**
	 * Converts density independent pixels to device specific pixels.
	 *
	 * @param dipValue Value in dip (density independent pixels) unit which to convert
	 * into pixels
	 * @param context Context to get resources and DisplayMetrics from
	 * @return int Value in pixels rounded to an int value
	 */
	public static int dipToPixelsRounded( float dipValue , Context context ) {
	    // +0.5f for correct rounding to int.
		return (int) (dipToPixels( dipValue , context ) + 0.5f);
	}
	
	/**
	 * One decimal digit in the US locale, so the separator is always a dot: 6.443 gives "6.4".
	 */
	public final static String getScreenDiagonalFormatted( final Context context ) {
		final double d = getScreenDiagonalInches( context );
		
		final NumberFormat format = NumberFormat.getInstance( Locale.US ); 
		
		format.setGroupingUsed( false );
		format.setMaximumFractionDigits( 1 );
		format.setMinimumFractionDigits( 1 );
		
		return format.format(d);
	}
	
	/**
	 * Returns the default display's pixel size from the window manager, width first.
	 */
	public final static Point getDisplaySize( final Context context ) {
		final WindowManager windowManager = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
        final Display display = windowManager.getDefaultDisplay();
        
        final int screenWidth = display.getWidth();
        final int screenHeight = display.getHeight();
        
        final Point size = new Point( screenWidth, screenHeight );
        return size;
	}
	
	/**
	 * Returns densityDpi as text, for example "420".
	 */
	public final static String getDensityDpiString( final Context context ) {
		final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		final String dpiString = String.valueOf( metrics.densityDpi );
		return dpiString;
	}

        /**
         * On API 13 (HONEYCOMB_MR2) and later, reads the dp size straight from the configuration.
         * Earlier versions divide the pixel size by density and truncate, so 720 px at density 2.0
         * gives 360 dp.
         */
        public static Point getScreenSizeDp( final Context context ) {
                final Point ret;
                if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ) {
                        Configuration config = context.getResources().getConfiguration();
                        Point size = new Point( config.screenWidthDp, config.screenHeightDp );
                        ret = size;
                } else {
                        WindowManager wm = (WindowManager) context.getSystemService( Context.WINDOW_SERVICE );
                        Display display  = wm.getDefaultDisplay();
                        DisplayMetrics metrics = new DisplayMetrics();
                        display.getMetrics( metrics );

                        final float density = context.getResources().getDisplayMetrics().density;

                        final float yLimit = metrics.heightPixels / density;
                        final float xLimit = metrics.widthPixels  / density;
                        Point size = new Point( (int)xLimit, (int)yLimit );
                        ret = size;
                }

                return ret;
        }
        
    /**
     * Maps only the two configuration values. ORIENTATION_UNDEFINED and any other value fall back
     * to PORTRAIT, and the reverse constants are never returned.
     */
    public static ScreenOrientation getScreenOrientation( final Context context ) {
	ScreenOrientation ret;
    	final int currentOrientation = context.getResources().getConfiguration().orientation;
    	new StringBuilder( "=> getScreenOrientation(): " ).append( currentOrientation );
    	switch ( currentOrientation ) {
            case Configuration.ORIENTATION_LANDSCAPE:
                ret = ScreenOrientation.LANDSCAPE;
                break;
            case Configuration.ORIENTATION_PORTRAIT:
                ret = ScreenOrientation.PORTRAIT;
                break;
            default:
                ret = ScreenOrientation.PORTRAIT;
    	}
    	return ret;
    }
        
}
