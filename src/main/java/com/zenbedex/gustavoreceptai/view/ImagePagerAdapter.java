package com.zenbedex.gustavoreceptai.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.support.v4.view.PagerAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.zenbedex.gustavoreceptai.R;
import com.zenbedex.gustavoreceptai.graphics.drawable.SimpleRoundedDrawable;
import com.zenbedex.gustavoreceptai.utils.AssetsBitmapLoader;
import com.zenbedex.gustavoreceptai.utils.BitmapDetective;

import java.util.Map;

/**
 * Adapter for ViewPager and AssetLoader(LeastRecentlyUsed cache)
 */
public class ImagePagerAdapter extends PagerAdapter {
	/** Class Tag form loggin purposes */
	private static final String TAG = ImagePagerAdapter.class.getSimpleName();
	/** Variable containing the size of the application reserved cache */
	private static final int CACHE_SIZE = (int)(Runtime.getRuntime().maxMemory()/8);

	static {
		// The cache gets one eighth of the heap limit, in bytes. A 64 MB limit gives 8388608
		// bytes, logged as 8192 kB.
		Log.i(TAG, "Pager cache size (kB): " + CACHE_SIZE/1024);
	}

	/** Least recently used cache of loaded bitmaps keyed by image path, sized in bytes,
	 * this avoids unnecessary reloads of stored BitMaps */
	private static LruCache<String, Bitmap> sCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
		protected int sizeOf(String key, Bitmap value) {
			// Entries are sized in bytes so they are measured in the same unit as CACHE_SIZE. For
			// example, 100 rows of 400 bytes count as 40000.
			return value.getRowBytes()*value.getHeight();
		}

		@Override
		protected void entryRemoved(boolean evicted, String key,
				Bitmap oldValue, Bitmap newValue) {
			// This runs on eviction and also when put replaces a key. It drops the reference the
			// cache took in onPostExecute.
			super.entryRemoved(evicted, key, oldValue, newValue);
			BitmapDetective.decreaseReferenceCount(oldValue);
		}
	};

	/** Image views in the ViewPager */
	private ImageView[] mImageViews;
	/** View Switchers setup in the view pager */
	private ViewSwitcher[] mViewSwitchers;
	/** Paths of the image files to display in the view */
	private String[] mImages;
	/** Requested width of images to display in the view pager */
	private int mWidth=0;
	/** Requested Height of images to display in the view pager */
	private int mHeight=0;
	/** Activity used to inflate the pages and load the images */
	private Activity mActivity;
	/** Radius of corners to round in bitmap */
	private int mRadius;

	/**
	 * The length of images fixes the page count. Page views are created lazily for each position.
	 */
	public ImagePagerAdapter(String[] images, Activity activity) {
		Log.d("ImagePagerAdapter", "constructor");
		mActivity = activity;
		mImages = images;
		mImageViews = new ImageView[images.length];
		mViewSwitchers = new ViewSwitcher[images.length];
		mRadius = mActivity.getResources().getDimensionPixelSize(R.dimen.dish_image_corner_radius);
	}

	/**
	 * Call this before pages load. Each new load receives these values, which are 0 until set.
	 */
	public void setPrefferedSize(int width, int height) {
		mWidth = width;
		mHeight = height;
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) {

		// Each position's page is inflated once and reused when the pager instantiates it again.
		if (mViewSwitchers[position] == null) {
			mViewSwitchers[position] = (ViewSwitcher) mActivity.getLayoutInflater().inflate(R.layout.viewpager_page, null);
			ViewHolder holder = new ViewHolder();
			holder.imageView = (ImageView)mViewSwitchers[position].findViewById(R.id.dish_image);
			mViewSwitchers[position].setTag(holder);
		}

		final ImageView image = ((ViewHolder)mViewSwitchers[position].getTag()).imageView;

		// Stop previous load
		if (image.getTag() != null) {
			((AssetsBitmapLoader) image.getTag()).cancel(false);
		}

		Bitmap bitmap = sCache.get(mImages[position%mImages.length]);

		// Present cached value
		if (bitmap != null && !bitmap.isRecycled()) {

			// If the switcher is showing its other child, bring the image view forward.
			if (!ImageView.class.isInstance(((ViewSwitcher)image.getParent()).getCurrentView())) {
				((ViewSwitcher)image.getParent()).showNext();
			}

			// Each drawable showing the bitmap holds one reference. destroyItem or clearAllViews
			// releases it.
			BitmapDetective.increaseReferenceCount(bitmap);
			image.setImageDrawable(new SimpleRoundedDrawable(bitmap, mRadius));

		} else { // Start background thread to load bitmap

			if (ImageView.class.isInstance(((ViewSwitcher)image.getParent()).getCurrentView())) {
				((ViewSwitcher)image.getParent()).showPrevious();
			} 
			AssetsBitmapLoader task = new AssetsBitmapLoader() {
				// A successful load takes two references: one held by the cache and released in
				// entryRemoved, one held by the drawable and released in destroyItem or
				// clearAllViews.
				@Override
				protected void onPostExecute(LoaderParams result) {
					// Increase reference count to bitmap
					BitmapDetective.increaseReferenceCount(result.outBitmap);
					// Store in cache
					sCache.put(result.inPath, result.outBitmap);
					// Use on image.
					ImageView image = (ImageView) result.inView.get();
					// If the image view is already gone, only the cache keeps the bitmap.
					if (image != null) {
						image.setImageDrawable(new SimpleRoundedDrawable(result.outBitmap, mRadius));
						BitmapDetective.increaseReferenceCount(result.outBitmap);
						if (!ImageView.class.isInstance(((ViewSwitcher)image.getParent()).getCurrentView())) {
							((ViewSwitcher)image.getParent()).showNext();
						}
						// Clearing the tag marks that no load is pending, so later calls skip
						// cancelling.
						image.setTag(null);
					}
				}
			};

			// The tag holds the running loader so a later instantiateItem, destroyItem or
			// clearAllViews can cancel it.
			image.setTag(task);
			task.execute(
					new AssetsBitmapLoader.LoaderParams(mImages[position%mImages.length], image, mWidth, mHeight, mActivity));
		}

		ViewGroup.LayoutParams params =  
				new ViewGroup.LayoutParams( 
						ViewGroup.LayoutParams.WRAP_CONTENT,  
						ViewGroup.LayoutParams.MATCH_PARENT ); 
		container.addView(mViewSwitchers[position], 0, params);

		return mViewSwitchers[position];
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);

		Log.d("PagerAdapter", "destroyItem " + position);

		final ImageView image = ((ViewHolder)((View)object).getTag()).imageView;

		// Stop download process if running
		if (image.getTag() != null) {
			((AssetsBitmapLoader) image.getTag()).cancel(false);
		}

		// If the image has no SimpleRoundedDrawable, for example because its load never finished,
		// the cast or getBitmap throws and nothing is released.
		try {
			Bitmap bitmap = ((SimpleRoundedDrawable)image.getDrawable()).getBitmap();
			BitmapDetective.decreaseReferenceCount(bitmap);
			image.setImageDrawable(null);
		} catch (Exception e) {

		}
	}

	@Override
	public int getCount() {
		return mImages.length;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return (view == object);
	}

	/**
	 * This releases each page's drawable reference. The cache keeps its own references.
	 */
	public void clearAllViews() {

		for (ViewSwitcher vs : mViewSwitchers) {
			if (vs != null) {
				vs.showPrevious();
				ImageView image = ((ViewHolder)vs.getTag()).imageView;

				if (image != null) {
					// Stop download process if running
					if (image.getTag() != null) {
						((AssetsBitmapLoader) image.getTag()).cancel(false);
					}

					try {
						Bitmap bitmap = ((SimpleRoundedDrawable)image.getDrawable()).getBitmap();
						image.setImageDrawable(null);
						BitmapDetective.decreaseReferenceCount(bitmap);
					} catch (Exception e) {

					}
				}
			}
		}
	}
	
	/** 
	 * ViewHolder class works as tag for each page view, so the page layout is
	 * inflated only once and its image view can be found again when updating the page
	 */
	private static class ViewHolder {
		/** Image view which will load the Bitmap */
		ImageView imageView;

	}

	/**
	 * This logs each cache key with its bitmap hash code.
	 */
	public static void showCache() {
		String log="";
		for (Map.Entry<String, Bitmap> e : sCache.snapshot().entrySet()) {
			log += e.getKey() + " " + e.getValue().hashCode() +"\n";
		}
		Log.i("Cache", log);
	}
}
