/*
 * Shows a list of dishes read through a loader from the dish-ingredient content URI, optionally
 * filtered by a category id that is kept in the saved state bundle. A SimpleCursorAdapter maps
 * cursor columns to row views, and this fragment is its view binder, so it handles the image, the
 * like flag and the ingredient text itself. Thumbnails are loaded in the background by
 * AssetsBitmapLoader, kept in a static LruCache shared by every instance, and reference-counted
 * through BitmapDetective. Each row's pending loader is stored in its ImageView tag, so a later
 * bind or onDestroyView can cancel it before it touches a reused row.
 */
package com.zenbedex.gustavoreceptai.fragments;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.util.LruCache;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.zenbedex.gustavoreceptai.R;
import com.zenbedex.gustavoreceptai.database.DataContract;
import com.zenbedex.gustavoreceptai.graphics.drawable.SimpleCircleDrawable;
import com.zenbedex.gustavoreceptai.utils.AssetsBitmapLoader;
import com.zenbedex.gustavoreceptai.utils.BitmapDetective;

import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

public class DishListFragment extends AbstractListFragment
		implements SimpleCursorAdapter.ViewBinder, DataContract.DishIngredientColumns {

	private static final String TAG = DishListFragment.class.getSimpleName();

	/**
	 * Sentinel for "no category filter"; loadData then adds no selection.
	 */
	public static final long CATEGORY_NONE = -1l;
	
	private static final int LOADER_ID_DEFAULT = 0;
	
	private static final String KEY_CATEGORY_ID = "categoryId";

	/**
	 * Cache budget in bytes: one sixteenth of the VM's maximum heap, e.g. a 64 MB heap gives
	 * 4194304 bytes, logged as 4096 kB.
	 */
	private static final int CACHE_SIZE = (int) (Runtime.getRuntime().maxMemory() / 16);
	
	/**
	 * Static, so it is created once and keeps its thumbnails across fragment instances and view
	 * teardowns.
	 */
	private static LruCache<String, Bitmap> mCache;

	private long mCategoryId = CATEGORY_NONE;

	// Views handed out by the adapter; their bitmaps are released in onDestroyView
	private Set<View> mViewsInList;
	
	private SimpleCursorAdapter mAdapter;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restores the category filter on recreation; without a saved state the field keeps
		// CATEGORY_NONE.
		if (savedInstanceState != null) {
			mCategoryId = savedInstanceState.getLong(KEY_CATEGORY_ID, CATEGORY_NONE);
		}
		
		Log.i(TAG, "Thumbnail cache size (kB): " + (CACHE_SIZE/1024));
		
		mViewsInList = new HashSet<View>();
		
		// This array runs parallel to "to". DISH_LIKE appears twice, so both the like view and
		// the image switcher get their selected state from it.
		String[] from = {DISH_NAME, 
                DISH_IMAGE, 
                DISH_INGREDIENT_NAMES,
                DISH_LIKE, 
                DISH_LIKE};
		
		int[] to = {R.id.dish_name,
 R.id.dish_image, R.id.dish_ingredients, R.id.dish_like,
                R.id.dish_image_switcher};

		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_item_dish, null,
                from, to, 0) {
            @Override
			public View getView(int position, View convertView, ViewGroup parent) {
                // Every row view the list hands out is recorded, recycled ones included; the
                // HashSet stores a reused convertView only once.
                View v = super.getView(position, convertView, parent);

                mViewsInList.add(v);

				return v;
			}
		};
		
		mAdapter.setViewBinder(this);
		setListAdapter(mAdapter);
		
		// Only the first instance builds the cache; later instances reuse it together with its
		// contents.
		if(mCache == null) {
			mCache = new LruCache<String, Bitmap>(CACHE_SIZE) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
					// Size is measured in bytes to match CACHE_SIZE, e.g. a 100x100 ARGB_8888
					// bitmap has 400 row bytes, so it counts 40000.
					return value.getRowBytes() * value.getHeight();
				}

				@Override
				protected void entryRemoved(boolean evicted, String key, Bitmap oldValue, Bitmap newValue) {
					super.entryRemoved(evicted, key, oldValue, newValue);
					
					// Runs on eviction, on removal and when put replaces a key, releasing the
					// reference the cache took in onPostExecute.
					BitmapDetective.decreaseReferenceCount(oldValue);
				}
				
			};
		}
	}

    public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

        ListView list = getListView();
        list.setSelector(android.R.color.transparent);
        list.setDivider(null);
        list.setDividerHeight(0);
        
		setListShown(false);

        loadData();
	}
	
	/**
	 * Builds the query bundle for the loader; _ID is part of the projection because a
	 * CursorAdapter requires an _id column.
	 */
	protected void loadData() {					
		Bundle args = new Bundle();		
		String[] projection = {DISH_NAME, 
                DISH_IMAGE, 
								DISH_INGREDIENT_NAMES, 
                BaseColumns._ID, 
                DISH_LIKE};

		args.putString(QueryKeys.KEY_URI, DataContract.DishIngredient.CONTENT_URI.toString());
		args.putStringArray(QueryKeys.KEY_PROJECTION, projection);
		// Non-zero like values sort first, so liked dishes lead the list.
		args.putString(QueryKeys.KEY_SORT_ORDER, "dishLike DESC");
		
		if(mCategoryId != CATEGORY_NONE){
			String selection = "categoryId=?";
			String[] selectionArgs = {Long.toString(mCategoryId)};
			
			args.putString(QueryKeys.KEY_SELECTION, selection);
			args.putStringArray(QueryKeys.KEY_SELECTION_ARGS, selectionArgs);
		}

		// initLoader on an existing loader keeps its old arguments, so restartLoader is needed for
		// a changed category to take effect.
		if(getLoaderManager().getLoader(LOADER_ID_DEFAULT) == null){
			getLoaderManager().initLoader(LOADER_ID_DEFAULT, args, this);
		} else {
			getLoaderManager().restartLoader(LOADER_ID_DEFAULT, args, this);
		}
	}
	
	/**
	 * Only stores the id and resets the scroll position; the new filter is used at the next
	 * loadData call, such as in onViewCreated.
	 */
	public void setCategoryId(long id){
		mCategoryId = id;
		resetScroll();
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean result = false;

		// The ImageView sits in a ViewSwitcher whose other child is a placeholder; the image child
		// is shown only once a bitmap is set.
		if (cursor.getColumnName(columnIndex).equals(DISH_IMAGE)) {
			try {
				ImageView imgView = (ImageView) view;
				String f = cursor.getString(columnIndex);
				// The image path from the cursor is the cache key.
				Bitmap bmp = mCache.get(f);
				
				// A recycled bitmap still in the cache is treated as a miss and loaded again.
				if(bmp != null && !bmp.isRecycled()){					
					// Cancels a load still pending for this reused row, so an older, slower result
					// cannot replace the current dish's image.
					if(imgView.getTag() != null){
						((AssetsBitmapLoader) imgView.getTag()).cancel(true);
					}
					
					switchBitmap(imgView, bmp);					

					if(!ImageView.class.isInstance(((ViewSwitcher) imgView.getParent()).getCurrentView())){
						((ViewSwitcher) imgView.getParent()).showNext();
					}
					
				} else {
					// On a miss the placeholder is shown first, so a reused row does not display
					// the previous dish's image while loading.
					if(ImageView.class.isInstance(((ViewSwitcher) imgView.getParent()).getCurrentView())){
						((ViewSwitcher) imgView.getParent()).showPrevious();
					}
					
					// Thumbnails are requested as a square of this dimension.
					int prefSize = getActivity().getResources().getDimensionPixelSize(R.dimen.dish_list_thumbnail_size);
															
					if(imgView.getTag() != null){
						((AssetsBitmapLoader) imgView.getTag()).cancel(true);
					}
					
					AssetsBitmapLoader l = new AssetsBitmapLoader() {

						@Override
						protected void onPostExecute(LoaderParams result) {
							// Cancelled tasks do nothing; otherwise the cache takes one reference
							// here and switchBitmap adds another for the view.
							if(!this.isCancelled()){
								BitmapDetective.increaseReferenceCount(result.outBitmap);
								mCache.put(result.inPath, result.outBitmap);
								
								// The view reference can come back null, in which case only the
								// cache keeps the bitmap.
								ImageView imgView = (ImageView) result.inView.get();
								
								if(imgView != null){
									switchBitmap(imgView, result.outBitmap);	

									if(!ImageView.class.isInstance(((ViewSwitcher) imgView.getParent()).getCurrentView())){
										((ViewSwitcher) imgView.getParent()).showNext();
									}
									
									// Clears the tag so a later bind does not cancel a task that
									// has already finished.
									imgView.setTag(null);
								}
							}
						}						
					};
					
					// The tag holds the task so later binds and onDestroyView can cancel it.
					imgView.setTag(l);		
					l.execute(new AssetsBitmapLoader.LoaderParams(f, imgView, prefSize, prefSize, getActivity()));
				}
				
				result = true;
			} catch (Exception e) {
				Log.e("setViewValue", e.getMessage());
			}

		} else if (cursor.getColumnName(columnIndex).equals(DISH_LIKE)){
			// Non-zero means liked; this same binding also sets the image switcher's selected
			// state.
			view.setSelected((cursor.getInt(columnIndex) != 0));
			
			result = true;
		} else if(cursor.getColumnName(columnIndex).equals(DISH_INGREDIENT_NAMES)){
			// Lower-casing with a fixed English locale keeps the result independent of the device
			// locale.
			String ingr = cursor.getString(columnIndex).toLowerCase(Locale.ENGLISH);
			((TextView) view).setText(ingr);
			
			result = true;
		}

		return result;
	}
	
	/**
	 * Moves the view's reference count from its current bitmap to the new one; passing null only
	 * releases the old one. A non-null drawable is expected to be a SimpleCircleDrawable.
	 */
	private void switchBitmap(ImageView v, Bitmap bitmap){
		if(v.getDrawable() != null){
			Bitmap old = ((SimpleCircleDrawable) v.getDrawable()).getBitmap();
			
			if(old != null){
				BitmapDetective.decreaseReferenceCount(old);	
			}
		}
		
		if(bitmap != null){
			BitmapDetective.increaseReferenceCount(bitmap);
		}
		
		v.setImageDrawable(new SimpleCircleDrawable(bitmap));
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		
		// Read back in onCreate to restore the category filter.
		outState.putLong(KEY_CATEGORY_ID, mCategoryId);
	}	
	
	@Override
	public void onDestroyView() {
		// Releases every bitmap reference held by list rows before the views are torn down, and
		// cancels their pending loads, which would otherwise add a reference to a dead row.
		for(View v : mViewsInList){
			ImageView imgView = (ImageView) v.findViewById(R.id.dish_image);
			
			if(imgView.getTag() != null){
				((AssetsBitmapLoader) imgView.getTag()).cancel(true);
			}
			
			if(imgView != null && SimpleCircleDrawable.class.isInstance(imgView.getDrawable())){
				switchBitmap(imgView, null);
			}
			
			// Returns the switcher to its placeholder so the torn-down row holds no image view in
			// front.
			if(ImageView.class.isInstance(((ViewSwitcher) imgView.getParent()).getCurrentView())){
				((ViewSwitcher) imgView.getParent()).showPrevious();
			}
		}
		// Emptied so the set holds no views from the destroyed hierarchy.
		mViewsInList.clear();
		
		super.onDestroyView();
	}

}
