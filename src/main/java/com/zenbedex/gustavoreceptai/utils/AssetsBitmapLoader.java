/*
 * Decodes an image from the app's assets on a background thread and returns it sized to a
 * preferred width and height. doInBackground first reads the bounds to choose a sample size, then
 * reopens and decodes the asset. When the result is larger than the target on both sides, it crops
 * the centre to the target aspect ratio and scales it to the exact target size. The same
 * LoaderParams object that was passed in is handed back as the task's result, with outBitmap
 * filled.
 */
package com.zenbedex.gustavoreceptai.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;

public class AssetsBitmapLoader extends AsyncTask<AssetsBitmapLoader.LoaderParams, Void, AssetsBitmapLoader.LoaderParams> {
	
	public static class LoaderParams {
		public String inPath;
        /**
         * The view is held weakly, so a pending task does not on its own keep the view from being
         * garbage collected.
         */
        public WeakReference<View> inView;
		public Bitmap outBitmap;
		public int inPrefWidth;
		public int inPrefHeight;
        public Context inContext;

		public LoaderParams(String path, View view, int prefWidth, int prefHeight, Context context) {
            this.inPath = path;
            this.inView = new WeakReference<View>(view);
            this.inPrefWidth = prefWidth;
            this.inPrefHeight = prefHeight;
            this.inContext = context;
		}
	}

    private static final String TAG = AssetsBitmapLoader.class.getSimpleName();

    private static final int SLEEP_TIME = 20;

	@Override
	protected AssetsBitmapLoader.LoaderParams doInBackground(AssetsBitmapLoader.LoaderParams... params) {
		// Only the first params entry is read; any further entries passed to execute are ignored.
		AssetsBitmapLoader.LoaderParams param = params[0];
		
		InputStream is = null;
		try {
            is = param.inContext.getAssets().open(param.inPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		BitmapFactory.Options opts = new BitmapFactory.Options();
		
		// The first pass reads only the dimensions to pick inSampleSize. It consumes the stream,
		// so the stream is closed and the asset opened again before the real decode.
		if (param.inPrefWidth > 0 && param.inPrefHeight > 0) {
			opts.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, opts);
			opts.inJustDecodeBounds = false;
			opts.inSampleSize = calculateDownscale(opts.outWidth, 
													opts.outHeight, 
													param.inPrefWidth, 
													param.inPrefHeight);
		}
		
		try {
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e1) {
			// don't bother
		}
		
		try {
			if (is != null) {
				is.close();
			}
            is = param.inContext.getAssets().open(param.inPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		Bitmap b = BitmapFactory.decodeStream(is, null, opts);

		try {
			if (is != null) {
				is.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		try {
			Thread.sleep(SLEEP_TIME);
		} catch (InterruptedException e) {
			// don't bother
		}
		
		// The crop-and-scale path runs only when the decoded bitmap is strictly larger than the
		// target in both width and height. Otherwise the decoded bitmap is returned as is, and it
		// may be smaller than the target.
		if (b.getWidth() > param.inPrefWidth && b.getHeight() > param.inPrefHeight) {
			
			int widthOffset = 0;
			int heightOffset = 0;
			int cropWidth;
			int cropHeight;
			
			// Compares aspect ratios without dividing. The test is true when the target is wider
			// than the bitmap, so the full width is kept and height is cut. Example: a 100x50
			// target and a 400x400 bitmap give 40000 > 20000, so the crop is 400x200 at
			// heightOffset 100.
			if (param.inPrefWidth * b.getHeight() > b.getWidth() * param.inPrefHeight) {
				cropWidth = b.getWidth();
				cropHeight = (int) (((float) param.inPrefHeight / param.inPrefWidth) * b.getWidth());
				heightOffset = (b.getHeight() - cropHeight) / 2;
			} else {
				cropHeight = b.getHeight();
				cropWidth = (int) (((float) param.inPrefWidth / param.inPrefHeight) * b.getHeight());
				widthOffset = (b.getWidth() - cropWidth) / 2;
			}
			
			Bitmap crop = Bitmap.createBitmap(b, widthOffset, heightOffset, cropWidth, cropHeight);

			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				// don't bother
			}
			
			param.outBitmap = Bitmap.createScaledBitmap(crop, param.inPrefWidth, param.inPrefHeight, false);

			try {
				Thread.sleep(SLEEP_TIME);
			} catch (InterruptedException e) {
				// don't bother
			}
			
			// Both intermediate bitmaps are recycled only after createScaledBitmap has produced
			// the output.
			b.recycle();
			crop.recycle();
		} else {
			param.outBitmap = b;
		}
		
		return param;
	}

	private int calculateDownscale(int originalwidth, int originalheight, int preferredwidth, int preferredheight) {
		if (preferredwidth > 0 && preferredheight > 0) {
			// Downscale by the side that is cropped least
			if (preferredwidth * originalheight > originalwidth * preferredheight) {
				return originalwidth / preferredwidth;
			} else {
				// Example: 1000x500 into 100x100 compares 50000 with 100000, so the height ratio
				// 500 / 100 = 5 is used. BitmapFactory rounds this down to a power of two, 4,
				// which gives about 250x125 and still covers the target. A result of 0 for small
				// images is treated by BitmapFactory as 1.
				return originalheight / preferredheight;
			}
		}
		
		return 1;
	}
}
