package com.yalantis.ucrop.util;

import android.graphics.Bitmap;
import android.graphics.Color;

public class BitmapColor {
	// Converts the bitmap to black and white by threshold; when init is false the
	// pixel buffers and output bitmap from the last init call are reused.
	public static Bitmap setImageColor(Bitmap bmp, boolean init,int threshold) {
		int h, w;
		Bitmap pic;
		int[] oldPx,newPx;
		if (init)
		{
			w = bmp.getWidth();
			h = bmp.getHeight();
			pic = Bitmap.createBitmap(w, h,
					Bitmap.Config.ARGB_8888);
			oldPx = new int[w*h];
			newPx = new int[w*h];
			bmp.getPixels(oldPx, 0, w, 0, 0, w, h);
		}else {
			// With init false, bmp is ignored, so a prior init call is required and its pixels are
			// reprocessed with the new threshold.
			h=BitmapColor.height;
			w=BitmapColor.width;
			pic=BitmapColor.pic;
			oldPx=BitmapColor.oldPx;
			newPx=BitmapColor.newPx;
		}
		for(int i=0;i<h*w;i++)
        {
        	int grey = (Color.red(oldPx[i]) + Color.green(oldPx[i]) + Color.blue(oldPx[i]));
        	// Sum of three channels is compared to threshold*3, so no division is needed;
        	// threshold 128 means a sum above 384 turns white.
        	if(grey>threshold*3)
        	{
                newPx[i] = Color.argb(255, 255, 255, 255);
        	}else {
        		newPx[i] = Color.argb(255, 0, 0, 0);
			}
        }
		pic.setPixels(newPx, 0, w, 0, 0, w, h);
		if (init) {
			BitmapColor.pic=pic;
			BitmapColor.newPx=newPx;
			BitmapColor.oldPx=oldPx;
			BitmapColor.height=h;
			BitmapColor.width=w;
		}
		// The same bitmap is returned until the next init, so later calls overwrite it.
		return pic;
	}

	private static int height,width;

	private static Bitmap pic;
	private static int[] oldPx,newPx;

}
