package com.zenbedex.gustavoreceptai.fragments;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.widget.ListView;

/**
 * A list fed by a CursorLoader built from the QueryKeys bundle. Row clicks are reported to the
 * listener with the row id.
 */
public abstract class AbstractListFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {

	private OnItemClickListener mListener;

	/**
	 * Set when resetScroll is called without a view; the next load then opens at the top.
	 */
	private boolean mResetScroll;

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle b) {
		// A missing key comes back null: all columns, no filter or the default order.
		return new CursorLoader(getActivity(), Uri.parse(b.getString(QueryKeys.KEY_URI)),
				b.getStringArray(QueryKeys.KEY_PROJECTION), b.getString(QueryKeys.KEY_SELECTION),
				b.getStringArray(QueryKeys.KEY_SELECTION_ARGS), b.getString(QueryKeys.KEY_SORT_ORDER));
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		((CursorAdapter) getListAdapter()).swapCursor(cursor);
		if (mResetScroll) {
			mResetScroll = false;
			getListView().setSelection(0);
		}
		setListShown(true);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		((CursorAdapter) getListAdapter()).swapCursor(null);
	}

	public void resetScroll() {
		if (getView() != null) {
			getListView().setSelection(0);
		} else {
			mResetScroll = true;
		}
	}

	public void setOnItemClickListener(OnItemClickListener l) {
		mListener = l;
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		if (mListener != null) mListener.onItemClick(this, id);
	}
}
