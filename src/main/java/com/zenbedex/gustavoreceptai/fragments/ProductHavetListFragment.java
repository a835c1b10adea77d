/*
 * Lists products with a have flag, loaded from the product-have content URI and ordered by name.
 * Tapping a row writes the inverted flag through the ContentResolver, and deselectAllProducts
 * clears the flag on every row. Views passed in through setOutsideView are hidden when the view is
 * created or destroyed, and shown once the loader delivers data.
 */
package com.zenbedex.gustavoreceptai.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.View;
import android.widget.Checkable;
import android.widget.ListView;

import com.zenbedex.gustavoreceptai.R;
import com.zenbedex.gustavoreceptai.database.DataContract;

import java.util.List;

public class ProductHavetListFragment extends AbstractListFragment
		implements SimpleCursorAdapter.ViewBinder, DataContract.ProductHaveColumns {
	
	private SimpleCursorAdapter mAdapter;
	
	private List<View> mOuterView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String[] from = new String[] { PRODUCT_NAME,
				PRODUCT_HAVE };

		// Both columns go to one view: the name as text, the have flag as its checked state via
		// setViewValue.
		int[] to = new int[] { R.id.product_name, R.id.product_name };

		mAdapter = new SimpleCursorAdapter(getActivity(),
				R.layout.list_item_product, null, from, to, 0);
		mAdapter.setViewBinder(this);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		Bundle args = new Bundle();

		args.putString(QueryKeys.KEY_URI, DataContract.ProductHave.CONTENT_URI.toString());
		args.putString(QueryKeys.KEY_SORT_ORDER, "productName ASC");

		setListShown(false);
		
		// Outside views stay hidden until onLoadFinished shows them.
		if(mOuterView != null){
			for(View v : mOuterView){
				v.setVisibility(View.GONE);
			}
		}

        ListView list = getListView();
        list.setSelector(android.R.color.transparent);
        list.setDivider(null);
        list.setDividerHeight(getResources().getDimensionPixelSize(R.dimen.product_list_divider_height));

		setListAdapter(mAdapter);

		// restartLoader is used when a loader already exists so the new arguments take effect.
		if (getLoaderManager().getLoader(0) == null) {
			getLoaderManager().initLoader(0, args, this);
		} else {
			getLoaderManager().restartLoader(0, args, this);
		}

		
	}
	
	public void onDestroyView(){
		super.onDestroyView();
		
		if(mOuterView != null){
			for(View v : mOuterView){
				v.setVisibility(View.GONE);
			}
		}
	}
	
	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		super.onLoadFinished(loader, cursor);
		
		// Outside views become visible only after data arrives.
		if(mOuterView != null){
			for(View v : mOuterView){
				v.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean result = false;

		if (cursor.getColumnName(columnIndex).equals(PRODUCT_HAVE)) {
			((Checkable) view).setChecked((cursor.getInt(columnIndex) == 1));
			result = true;
		}

		return result;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Uri uri = Uri.withAppendedPath(DataContract.ProductHave.CONTENT_URI,
				Long.toString(id));
		ContentValues values = new ContentValues();
		// Writes the inverse of the row's current checked state.
		values.put(PRODUCT_HAVE, !((Checkable) v
				.findViewById(R.id.product_name)).isChecked());
		getActivity().getContentResolver().update(uri, values, null, null);
	}
	
	public void deselectAllProducts(){
		ContentValues values = new ContentValues();
		// With no selection the update applies to every row under the URI.
		values.put(PRODUCT_HAVE, false);
		
		getActivity().getContentResolver().update(DataContract.ProductHave.CONTENT_URI, values, null, null);
	}
	
	/**
	 * The list is kept by reference; passing null turns the visibility handling off.
	 */
	public void setOutsideView(List<View> v){
		mOuterView = v;
	}

}
