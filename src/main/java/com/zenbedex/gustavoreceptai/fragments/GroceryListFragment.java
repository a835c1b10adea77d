/*
 * Shows an editable grocery list loaded from the grocery content URI, with each row binding its
 * name and checked flag to one checkable view. Tapping a row writes the inverted flag through the
 * ContentResolver. New items come from an input header that is inflated twice: once as the list
 * header and once as the empty view, because ListView hides its headers while the adapter is
 * empty. The add button picks whichever field is visible, and the keyboard's Done action adds from
 * the field that raised it.
 */
package com.zenbedex.gustavoreceptai.fragments;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.BaseColumns;
import android.support.v4.widget.SimpleCursorAdapter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.Checkable;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedex.gustavoreceptai.R;
import com.zenbedex.gustavoreceptai.database.DataContract;

public class GroceryListFragment extends AbstractListFragment 
							implements QueryKeys, 
										BaseColumns,
										DataContract.GroceryListColumns,
										SimpleCursorAdapter.ViewBinder,
                                        View.OnClickListener,
                                        TextView.OnEditorActionListener {
	
	private static final int LOADER_DEFAULT = 0;
	
	private SimpleCursorAdapter mAdapter;
	
	private View mListHeader;
	
	private EditText mAddGroceryEmptyText;
	
	private EditText mAddGroceryText;

    public void onCreate(Bundle bundle){
		super.onCreate(bundle);
				
		// Both columns target the same view: the name is bound as text by default, the checked
		// flag by setViewValue.
		String[] from = new String[] {GROCERY_NAME, 
									  GROCERY_CHECKED};
										
		int[] to = new int[] {R.id.grocery_name,
							  R.id.grocery_name};

		mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.list_item_grocery, null, from, to, 0);
		mAdapter.setViewBinder(this);
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState){
		super.onViewCreated(view, savedInstanceState);
		
		// The header is inflated once and kept in the field, but it is added to each new ListView.
		if(mListHeader == null){
			mListHeader = getLayoutInflater(savedInstanceState).inflate(R.layout.list_header_grocery, null);
			
			mAddGroceryText = (EditText) mListHeader.findViewById(R.id.grocery_add_text);
			Button btn = (Button) mListHeader.findViewById(R.id.grocery_add_button);			
			btn.setOnClickListener(this);	
			mAddGroceryText.setOnEditorActionListener(this);
		}

		getListView().addHeaderView(mListHeader);
		
		// A separate copy serves as the empty view; it is added to the list's parent so it is part
		// of the layout.
		View emptyView = getLayoutInflater(savedInstanceState).inflate(
                R.layout.list_header_grocery, null);
		if(emptyView != null){
			mAddGroceryEmptyText = (EditText) emptyView.findViewById(R.id.grocery_add_text);
			Button btn = (Button) emptyView.findViewById(R.id.grocery_add_button);			
			btn.setOnClickListener(this);	
			mAddGroceryEmptyText.setOnEditorActionListener(this);
			
			((ViewGroup)getListView().getParent()).addView(emptyView);
			getListView().setEmptyView(emptyView);
		}

		// The adapter is set after addHeaderView, which older Android versions require.
		setListAdapter(mAdapter);

        ListView list = getListView();
        list.setSelector(android.R.color.transparent);
        list.setDivider(null);
        list.setDividerHeight(0);
        list.setFadingEdgeLength(50);
        list.setVerticalFadingEdgeEnabled(true);

		setListShown(false);
		
		Bundle args = new Bundle();
		
		args.putString(KEY_URI, DataContract.GroceryList.CONTENT_URI.toString());
		args.putStringArray(KEY_PROJECTION, new String[] {_ID,
                GROCERY_NAME, GROCERY_CHECKED});
		
		// Rows are grouped by groceryDishId, newest entries first within a group.
		String sortOrder = "groceryDishId ASC, _id DESC";
		args.putString(KEY_SORT_ORDER, sortOrder);
        
		// restartLoader replaces an existing loader, since initLoader would keep the old
		// arguments.
		if(getLoaderManager().getLoader(LOADER_DEFAULT) == null){
			getLoaderManager().initLoader(LOADER_DEFAULT, args, this);
		} else {
			getLoaderManager().restartLoader(LOADER_DEFAULT, args, this);
		}
	}
	
	@Override
	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
		boolean result = false;
		
		if(cursor.getColumnName(columnIndex).equals(GROCERY_CHECKED)){
			((Checkable) view).setChecked((cursor.getInt(columnIndex) == 1));
			result = true;
		}
		
		return result;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		Uri uri = Uri.withAppendedPath(DataContract.GroceryList.CONTENT_URI, Long.toString(id));
		ContentValues values = new ContentValues();
		// The new value is the inverse of what the row currently shows.
		values.put(GROCERY_CHECKED, !((Checkable)v.findViewById(R.id.grocery_name)).isChecked());
		getActivity().getContentResolver().update(uri, values, null, null);
	}

	@Override
	public void onClick(View v) {		
		switch(v.getId()){
		case R.id.grocery_add_button:
			// While the adapter is empty only the empty view's field is visible, so its text is
			// used.
			if(getListAdapter().isEmpty()){
				onNewEntry(mAddGroceryEmptyText);
			} else {
				onNewEntry(mAddGroceryText);
			}
			
			break;
		}
	}
	
	private void onNewEntry(EditText v){
		String entry = v.getText().toString();
		
		// The field is cleared even when empty; only non-empty text is inserted, so "  " (length
		// 2) is still added.
		v.setText("");
		
		if(entry.length() > 0){
			ContentValues values = new ContentValues();
			values.put(GROCERY_NAME, entry);
			// New entries start unchecked.
			values.put(GROCERY_CHECKED, "0");
			
			getActivity().getContentResolver().insert(DataContract.GroceryList.CONTENT_URI, values);
		}
	}

	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		boolean result = false;
		
		// Only the Done action adds an entry; other actions return false and keep their default
		// handling.
		if(actionId == EditorInfo.IME_ACTION_DONE){
			onNewEntry((EditText) v);
			result = true;
		}
		
		return result;
	}
}
