/*
 * Holds one decoded frame's bitmap and delay, linking frames through nextFrame.
 */
package com.example.unknowntext.gif;

import android.graphics.Bitmap;

public class GifFrame {
	public GifFrame(Bitmap im, int del) {
		image = im;
		delay = del;
	}
	
	public Bitmap image;
	public int delay;
	public GifFrame nextFrame = null;
}
