/*
 * Shows a grid of eight category buttons and turns a tap on one of them into a category number for
 * one registered listener. onViewCreated makes this fragment the click listener of every button,
 * and onClick maps the tapped view's id to a category constant, with CATEGORY_TOOLS used for the
 * tool button. Taps are ignored while no listener is set, or after null has been set.
 */
package com.zenbedex.gustavoreceptai.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenbedex.gustavoreceptai.CategoryConstants;
import com.zenbedex.gustavoreceptai.R;

public class CategoryGridFragment extends Fragment implements View.OnClickListener, CategoryConstants {

    /**
     * Category number reported when the tool button is tapped.
     */
    public static final int CATEGORY_TOOLS = -1;
    /**
     * Must match the length of the ids array in onViewCreated, because the loop indexes both
     * mButtons and ids up to this count.
     */
    private static final int ITEM_COUNT = 8;
    private View[] mButtons;
    private OnItemClickListener mListener;

    public CategoryGridFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_category_grid, container,
                false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mButtons = new View[ITEM_COUNT];
        // Button ids in the order they are stored in mButtons; each view is looked up in the
        // inflated layout and given this fragment as its click listener.
        int[] ids = {R.id.category_fish, R.id.category_cake, R.id.category_pancake, R.id.category_soup,
                R.id.category_hot_dish, R.id.category_appetizer, R.id.category_salad, R.id.category_tool};
        for (int i = 0; i < ITEM_COUNT; i++) {
            mButtons[i] = view.findViewById(ids[i]);

            mButtons[i].setOnClickListener(this);
        }

    }

    public void setOnItemClickListener(OnItemClickListener l) {
        mListener = l;
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {

            // Stays 0 if the clicked view's id matches none of the cases below, and the listener
            // then receives 0.
            int categoryID = 0;

            switch (v.getId()) {
                case R.id.category_fish:
                    categoryID = CATEGORY_FISH;
                    break;
                case R.id.category_cake:
                    categoryID = CATEGORY_CAKE;
                    break;
                case R.id.category_pancake:
                    categoryID = CATEGORY_PANCAKE;
                    break;
                case R.id.category_soup:
                    categoryID = CATEGORY_SOUP;
                    break;
                case R.id.category_hot_dish:
                    categoryID = CATEGORY_HOT_DISH;
                    break;
                case R.id.category_appetizer:
                    categoryID = CATEGORY_APPETIZER;
                    break;
                case R.id.category_salad:
                    categoryID = CATEGORY_SALAD;
                    break;
                case R.id.category_tool:
                    categoryID = CATEGORY_TOOLS;
                    break;

            }

            // The listener receives this fragment as well as the category number.
            mListener.onItemClick(this, categoryID);
        }
    }
}
