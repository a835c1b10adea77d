/*
 * Callback through which a fragment reports a chosen item id together with the fragment that
 * raised it.
 */
package com.zenbedex.gustavoreceptai.fragments;

import android.support.v4.app.Fragment;

public interface OnItemClickListener {

	public void onItemClick(Fragment f, long id);
}
