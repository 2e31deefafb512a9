package com.tencent.jni;

/**
 * The size of a rendered text: the paint's measured width and the layout's height.
 */
public class TextSize {
	/**
	 * Width is a float as the paint measures it; height is whole pixels from the layout.
	 */
	public float width;
	public int height;
}
