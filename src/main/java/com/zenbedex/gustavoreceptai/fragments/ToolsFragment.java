/*
 * Shows a grid of four tool icons and turns each tap into one of the TOOL_ constants, which is
 * passed with this fragment to the listener set through setOnItemClickListener. Taps are ignored
 * while no listener is set.
 */
package com.zenbedex.gustavoreceptai.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenbedex.gustavoreceptai.R;

public class ToolsFragment extends Fragment implements View.OnClickListener {
	
	public static final int TOOL_CONVERTER = 1; 
	
	public static final int TOOL_GROCERY = 2; 
	
	public static final int TOOL_RECIPE = 3; 
	
	public static final int TOOL_TIMER = 4; 
	
	/**
	 * Must match the length of the ids array in onViewCreated.
	 */
	private static final int ITEM_COUNT = 4;
	
	private OnItemClickListener mListener;
	
	private ImageView[] mButtons;

    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_tools_grid, container, false);
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		mButtons = new ImageView[ITEM_COUNT];
		
		// The order here does not affect the mapping, since onClick switches on the view id.
		int[] ids = {R.id.tools_converter, R.id.tools_grocery, R.id.tools_recipe, R.id.tools_timer};
		
		for(int i = 0; i < ITEM_COUNT; i++){
			mButtons[i] = (ImageView) view.findViewById(ids[i]);
			mButtons[i].setOnClickListener(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Stays 0 if the view id matches no case, though only the four buttons register this
		// listener.
		long id = 0l;
		
		switch(v.getId()){
		case R.id.tools_converter:
			id = TOOL_CONVERTER;
			break;
		case R.id.tools_grocery:
			id = TOOL_GROCERY;
			break;
		case R.id.tools_recipe:
			id = TOOL_RECIPE;
			break;
		case R.id.tools_timer:
			id = TOOL_TIMER;
			break;
		}
		
		if(mListener != null) mListener.onItemClick(this, id);
	}
	
	public void setOnItemClickListener(OnItemClickListener l){
		mListener = l;
	}
}
