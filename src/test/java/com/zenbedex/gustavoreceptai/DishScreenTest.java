/*
 * Tests the dish screen that opens from a category list: the trout's texts, its bulleted
 * ingredients, the video button and the image pager's arrows, and backing out to the list and then
 * the grid. It also covers back pressed before the dish has loaded, a dish without a video, and
 * the grocery button, which stores each ingredient once. Each test starts the app afresh through
 * AppRunner and reads views by id from MainActivity.
 */
package com.zenbedex.gustavoreceptai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.zenbedex.gustavoreceptai.database.DataContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DishScreenTest {

    /**
     * Reads the text of a TextView by id; an absent view throws a NullPointerException and a view
     * of another type throws a ClassCastException.
     */
    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void dishScreenShowsTheDishPagesItsImagesAndGoesBack() {
        MainActivity main = AppRunner.openDish(R.id.category_fish, 0);
        assertEquals("Baked trout", text(main, R.id.dish_name));
        assertEquals("A whole trout baked with lemon and butter.", text(main, R.id.dish_description));
        assertEquals("Salt the trout, fill it with lemon slices and butter, and bake it at 200 C for 25 minutes.",
                text(main, R.id.dish_directions));
        // The ingredients fill in later than the name, so the test waits for them; each ingredient
        // becomes a bulleted line ending in a semicolon, except the last, which ends in a period.
        AppRunner.waitUntil(() -> text(main, R.id.dish_ingredients).length() > 0);
        assertEquals("\u2022 1 trout;\n\u2022 1 lemon;\n\u2022 a pinch of salt;\n\u2022 50 g butter.",
                text(main, R.id.dish_ingredients));
        // A dish with a video shows the video button, and the dish screen hides the lrtlogo view,
        // which shows again on the list.
        assertEquals(View.VISIBLE, main.findViewById(R.id.dish_video).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lrtlogo).getVisibility());

        ViewPager pager = main.findViewById(R.id.dish_images_pager);
        AppRunner.waitUntil(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3);
        View left = main.findViewById(R.id.dish_arrow_left);
        View right = main.findViewById(R.id.dish_arrow_right);
        // On page 0 of 3 the left arrow is invisible and the right arrow shown; two clicks to the
        // right reach page 2, where the two arrows swap.
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());
        AppRunner.click(main, R.id.dish_arrow_right);
        AppRunner.click(main, R.id.dish_arrow_right);
        assertEquals(2, pager.getCurrentItem());
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());

        // The first back goes from the dish to the list and the second from the list to the
        // category grid.
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.findViewById(R.id.dish_images_pager));
        assertNotNull(main.findViewById(android.R.id.list));
        assertEquals(View.VISIBLE, main.findViewById(R.id.lrtlogo).getVisibility());
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(R.id.category_fish));
    }

    @Test
    public void backBeforeTheDishHasLoadedReturnsToTheList() {
        MainActivity main = AppRunner.start();
        AppRunner.click(main, R.id.category_fish);
        ListView list = AppRunner.list(main, 1);
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        // Runs the pending fragment change at once, so back is pressed right after the dish screen
        // is added, before its data has loaded.
        main.getSupportFragmentManager().executePendingTransactions();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(main.findViewById(android.R.id.list));
    }

    @Test
    public void dishWithoutVideoHidesTheVideoButton() {
        MainActivity main = AppRunner.openDish(R.id.category_cake, 0);
        assertEquals("Honey cake", text(main, R.id.dish_name));
        assertEquals(View.GONE, main.findViewById(R.id.dish_video).getVisibility());
    }

    @Test
    public void groceryButtonAddsEachIngredientOnceAndOpensTheList() {
        MainActivity main = AppRunner.openDish(R.id.category_fish, 0);
        AppRunner.waitUntil(() -> text(main, R.id.dish_ingredients).length() > 0);
        AppRunner.click(main, R.id.dish_grocery);
        AppRunner.next(main, GroceryListActivity.class);
        // The second click must add nothing, because the count of 4 equals the four ingredient
        // lines of the trout.
        AppRunner.click(main, R.id.dish_grocery);

        Cursor c = main.getContentResolver().query(DataContract.GroceryList.CONTENT_URI,
                new String[]{"groceryName", "groceryChecked", "groceryDishId"}, null, null, "_id");
        assertEquals(4, c.getCount());
        c.moveToFirst();
        // The first row is the first ingredient without its bullet and semicolon, unchecked and
        // tied to dish id 1.
        assertEquals("1 trout", c.getString(0));
        assertEquals(0, c.getInt(1));
        assertEquals(1, c.getInt(2));
        c.close();
    }
}
