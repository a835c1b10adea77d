/*
 * Checks that liking a dish reorders its category list. The test opens the second pancake dish,
 * likes it and goes back, then expects that dish in the top row with its like shown, its
 * ingredients as a comma-separated line and a 64-pixel round thumbnail, and the other dish unliked
 * below it.
 */
package com.zenbedex.gustavoreceptai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedex.gustavoreceptai.graphics.drawable.SimpleCircleDrawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DishListTest {

    @Test
    public void categoryListsItsDishesLikedFirst() {
        // Position 1 is the second row, so after the like the thin pancakes must have moved up
        // from it to row 0.
        MainActivity main = AppRunner.openDish(R.id.category_pancake, 1);
        assertEquals("Thin pancakes", main.<TextView>findViewById(R.id.dish_name).getText().toString());
        ViewPager pager = main.findViewById(R.id.dish_images_pager);
        // The like is clicked only once the image pager has an adapter, that is once the dish
        // screen has loaded its images.
        AppRunner.waitUntil(() -> pager.getAdapter() != null);
        AppRunner.click(main, R.id.dish_like);
        main.onBackPressed();

        // After back the list is filled again by its loader, so the test polls until the first row
        // shows the like before it reads any row.
        AppRunner.waitUntil(() -> AppRunner.list(main, 2).getChildAt(0).findViewById(R.id.dish_like).isSelected());
        ListView list = AppRunner.list(main, 2);
        assertEquals(2, list.getCount());

        View first = list.getChildAt(0);
        assertEquals("Thin pancakes", ((TextView) first.findViewById(R.id.dish_name)).getText().toString());
        assertEquals("flour, milk, egg, sugar, butter", ((TextView) first.findViewById(R.id.dish_ingredients)).getText().toString());
        assertTrue(first.findViewById(R.id.dish_like).isSelected());
        View second = list.getChildAt(1);
        assertEquals("Potato pancakes", ((TextView) second.findViewById(R.id.dish_name)).getText().toString());
        assertFalse(second.findViewById(R.id.dish_like).isSelected());

        ImageView thumbnail = first.findViewById(R.id.dish_image);
        // The thumbnail is set later than the row's text, so the test waits until it has become a
        // SimpleCircleDrawable before it checks the bitmap's width.
        AppRunner.waitUntil(() -> thumbnail.getDrawable() instanceof SimpleCircleDrawable);
        assertEquals(64, ((SimpleCircleDrawable) thumbnail.getDrawable()).getBitmap().getWidth());
    }
}
