/*
 * Fills the inherited dish list with rows from the DishLeast provider whose
 * dishIngredientHaveCount is above zero, highest count first, through a single loader with id 0.
 */
package com.zenbedex.gustavoreceptai.fragments;

import android.os.Bundle;
import android.provider.BaseColumns;

import com.zenbedex.gustavoreceptai.database.DataContract;

public class DishHaveListFragment extends DishListFragment {
	private static final int LOADER_ID_DEFAULT = 0;

	@Override
	protected void loadData() {
		Bundle b = new Bundle();
		String[] projection = new String[] {
				DISH_NAME,
				DISH_IMAGE,
				DISH_INGREDIENT_NAMES,
				BaseColumns._ID,
				DISH_LIKE};
		String selection = "dishIngredientHaveCount>0";

		b.putString(QueryKeys.KEY_URI, DataContract.DishLeast.CONTENT_URI
				.toString());
		b.putStringArray(QueryKeys.KEY_PROJECTION, projection);
		b.putString(QueryKeys.KEY_SELECTION, selection);
		b.putString(QueryKeys.KEY_SORT_ORDER, "dishIngredientHaveCount DESC");

		if (getLoaderManager().getLoader(LOADER_ID_DEFAULT) == null) {
			getLoaderManager().initLoader(LOADER_ID_DEFAULT, b, this);
		} else {
			getLoaderManager().restartLoader(LOADER_ID_DEFAULT, b, this);
		}

	}

}
