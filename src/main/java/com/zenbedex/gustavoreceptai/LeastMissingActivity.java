/*
 * Leads from a product list to a dish list and then to one dish, all in one fragment container.
 * The product list starts attached, while the dish list and dish fragments are added detached.
 * Next swaps the product list for the dish list, and a dish click passes its id to the dish
 * fragment and swaps that in. Each swap goes on the back stack, so Back undoes it. Deselect-all
 * clears the product selection, and activity results are forwarded to the Facebook callback
 * manager that getCallbackManager hands out.
 */
package com.zenbedex.gustavoreceptai;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.View;

import com.facebook.CallbackManager;
import com.zenbedex.gustavoreceptai.fragments.CallbackManagerHost;
import com.zenbedex.gustavoreceptai.fragments.DishFragment;
import com.zenbedex.gustavoreceptai.fragments.DishHaveListFragment;
import com.zenbedex.gustavoreceptai.fragments.OnItemClickListener;
import com.zenbedex.gustavoreceptai.fragments.ProductHavetListFragment;

import java.util.Arrays;

public class LeastMissingActivity extends FragmentActivity implements OnItemClickListener, View.OnClickListener, CallbackManagerHost {
    private static final String TAG = MainActivity.class.getSimpleName();
    private CallbackManager callbackManager;

    private ProductHavetListFragment mProductHaveListF;
    private DishHaveListFragment mDishListF;
    private DishFragment mDishF;

    private View mButtonNext;
    private View mButtonDeselectAll;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Used in onActivityResult to pass results on to the Facebook SDK, as in MainActivity.
        callbackManager = CallbackManager.Factory.create();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The buttons are looked up in the shared layout and may be absent, so each listener is
        // set only when its button is found; the log records whether Next was found.
        mButtonNext = findViewById(R.id.button_next);
        Log.d(TAG, "mButtonNext null: " + (mButtonNext == null));
        if (mButtonNext != null) mButtonNext.setOnClickListener(this);
        mButtonDeselectAll = findViewById(R.id.button_deselect_all);
        if (mButtonDeselectAll != null) mButtonDeselectAll.setOnClickListener(this);

        // Each fragment is looked up by its class-name tag first, so after recreation the restored
        // instances are reused and the transaction adds only the missing ones.
        mProductHaveListF = (ProductHavetListFragment)getSupportFragmentManager().findFragmentByTag(ProductHavetListFragment.class.getName());
        mDishListF = (DishHaveListFragment)getSupportFragmentManager().findFragmentByTag(DishHaveListFragment.class.getName());
        mDishF = (DishFragment)getSupportFragmentManager().findFragmentByTag(DishFragment.class.getName());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mProductHaveListF == null) {
            mProductHaveListF = new ProductHavetListFragment();
            mProductHaveListF.setOutsideView(Arrays.asList(mButtonNext, mButtonDeselectAll));
            ft.add(R.id.fragment_container, mProductHaveListF, mProductHaveListF.getClass().getName());
        }
        if (mDishListF == null) {
            mDishListF = new DishHaveListFragment();
            ft.add(R.id.fragment_container, mDishListF, mDishListF.getClass().getName()).detach(mDishListF);
        }
        if (mDishF == null) {
            mDishF = new DishFragment();
            ft.add(R.id.fragment_container, mDishF, mDishF.getClass().getName()).detach(mDishF);
        }
        ft.commit();

        // Set on every create, whether the fragment is new or restored, so clicks reach this
        // activity instance.
        mDishListF.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(Fragment fragment, long id) {
        // Only dish-list clicks are handled. The id is set before the swap, so the dish fragment
        // already has it when attached.
        if (fragment == mDishListF) {
            mDishF.setDishId(id);
            getSupportFragmentManager().beginTransaction().addToBackStack(null).detach(mDishListF).attach(mDishF).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
        }
    }

    @Override
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_next:
                // Scroll is reset before attaching, so the dish list opens at the top.
                mDishListF.resetScroll();
                getSupportFragmentManager().beginTransaction().addToBackStack(null).detach(mProductHaveListF).attach(mDishListF).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE).commit();
                break;
            case R.id.button_deselect_all:
                mProductHaveListF.deselectAllProducts();
                break;
        }
    }
}
