/*
 * Bundle keys under which the list fragments pass the content URI (as a string), projection, sort
 * order and selection to their loaders.
 */
package com.zenbedex.gustavoreceptai.fragments;

public interface QueryKeys {

	/* Bundle keys for loaders */
	public static final String KEY_URI = "keyUri";		
	public static final String KEY_PROJECTION = "keyProjection";
	public static final String KEY_SORT_ORDER = "keySortOrder";
	public static final String KEY_SELECTION = "keySelection";
	public static final String KEY_SELECTION_ARGS = "keySelectionArgs";
}
