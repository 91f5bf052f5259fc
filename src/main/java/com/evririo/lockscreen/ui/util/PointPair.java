/*
 * Two points built from (fX, fY) and (sX, sY); the getters return the stored Point objects
 * themselves.
 */
package com.evririo.lockscreen.ui.util;

import android.graphics.Point;

public class PointPair{
	private Point first;
	private Point second;

	public PointPair(final int fX, final int fY, final int sX, final int sY) {
		first = new Point(fX, fY);
		second = new Point(sX, sY);
	}

	public Point getFirst() {
		return first;
	}

	public Point getSecond() {
		return second;
	}
}
