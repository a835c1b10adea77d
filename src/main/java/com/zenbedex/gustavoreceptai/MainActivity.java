/*
 * Main screen: a splash, then a category grid leading to a dish list and one dish, plus a tools
 * page that launches ConverterActivity, GroceryListActivity, LeastMissingActivity and
 * TimerActivity. All five fragments share one container, with one attached at a time. onItemClick
 * passes the chosen id to the next fragment, and swapFragments detaches the old fragment and
 * attaches the new one on the back stack. The splash is ended by a delayed Runnable posted in
 * onResume and cancelled in onPause. The Facebook SDK is initialized here, and its callback
 * manager receives activity results.
 */
package com.zenbedex.gustavoreceptai;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;

import com.facebook.CallbackManager;
import com.facebook.FacebookSdk;
import com.zenbedex.gustavoreceptai.fragments.CallbackManagerHost;
import com.zenbedex.gustavoreceptai.fragments.CategoryGridFragment;
import com.zenbedex.gustavoreceptai.fragments.DishFragment;
import com.zenbedex.gustavoreceptai.fragments.DishListFragment;
import com.zenbedex.gustavoreceptai.fragments.OnItemClickListener;
import com.zenbedex.gustavoreceptai.fragments.SplashFragment;
import com.zenbedex.gustavoreceptai.fragments.ToolsFragment;

public class MainActivity extends FragmentActivity implements OnItemClickListener, CallbackManagerHost {
    private static final int SPLASH_DURATION = 1000;
    private CallbackManager callbackManager;

    private SplashFragment mSplashF;
    private final Handler mHandler = new Handler();
    private CategoryGridFragment mCategoryGridF;
    private DishListFragment mDishListF;
    private DishFragment mDishF;
    private ToolsFragment mToolsF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate, which restores fragments, so the manager is already set
        // if a restored fragment asks for it.
        callbackManager = CallbackManager.Factory.create();
        super.onCreate(savedInstanceState);
        FacebookSdk.sdkInitialize(getApplicationContext());
        setContentView(R.layout.activity_main);

        // Looked up by tag, as the framework restores it when the activity is recreated before
        // the splash ended; first launch creates it below.
        mSplashF = (SplashFragment)getSupportFragmentManager().findFragmentByTag(SplashFragment.class.getSimpleName());

        // These are the same class-name tags used in the adds below, so restored fragments are
        // reused rather than added again.
        mCategoryGridF = (CategoryGridFragment)getSupportFragmentManager().findFragmentByTag(CategoryGridFragment.class.getName());
        mDishListF = (DishListFragment)getSupportFragmentManager().findFragmentByTag(DishListFragment.class.getName());
        mDishF = (DishFragment)getSupportFragmentManager().findFragmentByTag(DishFragment.class.getName());
        mToolsF = (ToolsFragment)getSupportFragmentManager().findFragmentByTag(ToolsFragment.class.getName());

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (mCategoryGridF == null) {
            mCategoryGridF = new CategoryGridFragment();
            ft.add(R.id.fragment_container, mCategoryGridF, mCategoryGridF.getClass().getName());
        }
        if (mDishListF == null) {
            mDishListF = new DishListFragment();
            ft.add(R.id.fragment_container, mDishListF, mDishListF.getClass().getName()).detach(mDishListF);
        }
        if (mDishF == null) {
            mDishF = new DishFragment();
            ft.add(R.id.fragment_container, mDishF, mDishF.getClass().getName()).detach(mDishF);
        }
        if (mToolsF == null) {
            mToolsF = new ToolsFragment();
            ft.add(R.id.fragment_container, mToolsF, mToolsF.getClass().getName()).detach(mToolsF);
        }
        // First launch only: the grid is hidden behind the splash. SPLASH_DURATION (1000 ms) after
        // each resume while it shows, the splash is removed and the grid attached. On recreation
        // the framework restores whatever fragment was showing.
        if (savedInstanceState == null) {
            mSplashF = new SplashFragment();
            ft.detach(mCategoryGridF);
            // The splash tag uses the simple class name, matching the lookup above, while the
            // other fragments use the full name.
            ft.add(R.id.fragment_container, mSplashF, mSplashF.getClass().getSimpleName());
        }
        ft.commit();

        // Listeners are set on every create, on new or restored fragments, so clicks reach this
        // instance after recreation.
        mCategoryGridF.setOnItemClickListener(this);
        mDishListF.setOnItemClickListener(this);
        mToolsF.setOnItemClickListener(this);
    }

    @Override
    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    @Override
    public void onItemClick(Fragment fragment, long id) {
        if (fragment == mCategoryGridF) {
            // The tools tile has its own id, CATEGORY_TOOLS. Any other id is treated as a category
            // and passed to the dish list before that list is attached.
            if (id == CategoryGridFragment.CATEGORY_TOOLS)
                swapFragments(mToolsF, mCategoryGridF);
            else {
                mDishListF.setCategoryId(id);
                swapFragments(mDishListF, mCategoryGridF);
            }
        }
        else if (fragment == mDishListF) {
            // The dish id is set before attaching, so the dish fragment shows the clicked dish.
            mDishF.setDishId(id);
            swapFragments(mDishF, mDishListF);
        }
        else if (fragment == mToolsF) {
            // The id is narrowed to int to match the TOOL_ constants; an id that matches none of
            // the four does nothing.
            switch ((int)id) {
                case ToolsFragment.TOOL_CONVERTER:
                    startActivity(new Intent(this, ConverterActivity.class));
                    break;
                case ToolsFragment.TOOL_GROCERY:
                    startActivity(new Intent(this, GroceryListActivity.class));
                    break;
                case ToolsFragment.TOOL_RECIPE:
                    startActivity(new Intent(this, LeastMissingActivity.class));
                    break;
                case ToolsFragment.TOOL_TIMER:
                    startActivity(new Intent(this, TimerActivity.class));
                    break;
            }
        }
    }

    /**
     * Because the swap is on the back stack, Back reverses it, detaching in and reattaching out.
     */
    private void swapFragments(Fragment in, Fragment out) {
        getSupportFragmentManager().beginTransaction().addToBackStack(null).setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE).detach(out).attach(in).commit();
    }

    private final Runnable mEndSplash = new Runnable() {

        @Override
        public void run() {
            // Not added to the back stack, so Back from the grid does not bring the splash back.
            getSupportFragmentManager()
                    .beginTransaction()
                    .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_CLOSE)
                    .remove(mSplashF)
                    .attach(mCategoryGridF)
                    .commit();
            // Cleared so that later onResume calls no longer post the end of the splash.
            mSplashF = null;
        }

    };

    @Override
    protected void onResume() {
        super.onResume();
        getWindow().getDecorView().requestLayout();
        if (mSplashF != null) {
            mHandler.postDelayed(mEndSplash, SPLASH_DURATION);
        }
    }

    @Override
    protected void onPause() {
        // The splash ends only while the activity is resumed, when its state is not yet saved.
        mHandler.removeCallbacks(mEndSplash);
        super.onPause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes each result on to the callback manager after the default handling.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }
}
