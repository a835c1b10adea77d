/*
 * Shows the grocery list fragment and a clear button. The fragment is looked up by its class-name
 * tag before being added, so an instance restored after recreation is reused instead of being
 * added a second time. The button sends a delete for the grocery list content URI through the
 * content resolver.
 */
package com.zenbedex.gustavoreceptai;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.zenbedex.gustavoreceptai.database.DataContract;
import com.zenbedex.gustavoreceptai.fragments.GroceryListFragment;

public class GroceryListActivity extends FragmentActivity {
    GroceryListFragment mGroceryF;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_grocery_list);

        mGroceryF = (GroceryListFragment)getSupportFragmentManager().findFragmentByTag(GroceryListFragment.class.getName());
        if (mGroceryF == null) {
            mGroceryF = new GroceryListFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, mGroceryF, mGroceryF.getClass().getName()).commit();
        }

        findViewById(R.id.grocery_clear).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Issues the delete with an empty selection and no arguments; which rows
                        // go is decided by the provider behind the URI.
                        getContentResolver().delete(DataContract.GroceryList.CONTENT_URI, "", new String[0]);
                    }
                }
        );
    }
}
