package com.evririo.lockscreen.ui.util;

/**
 * The size an image is decoded or shown at, in pixels.
 */
public class ImageSize {
	public final int width;
	public final int height;

	public ImageSize(final int width, final int height) {
		this.width = width;
		this.height = height;
	}
}
