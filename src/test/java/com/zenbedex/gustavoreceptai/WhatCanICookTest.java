package com.zenbedex.gustavoreceptai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WhatCanICookTest {

    private static int position(ListView list, String product) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(product)) return i;
        }
        throw new AssertionError(product);
    }

    private static void tick(LeastMissingActivity cook, String product) {
        ListView list = AppRunner.list(cook, 18);
        int at = position(list, product);
        AppRunner.clickRow(list, at);
        AppRunner.waitUntil(() -> ((CheckedTextView) AppRunner.list(cook, 18).getChildAt(at)).isChecked());
    }

    private static String dish(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.dish_name)).getText().toString();
    }

    @Test
    public void dishesThatUseTheProductsYouHaveComeMostFirst() {
        MainActivity main = AppRunner.start();
        AppRunner.click(main, R.id.category_tool);
        AppRunner.click(main, R.id.tools_recipe);
        LeastMissingActivity cook = AppRunner.next(main, LeastMissingActivity.class);
        ListView products = AppRunner.list(cook, 18);
        assertEquals("Beetroot", ((TextView) products.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, cook.findViewById(R.id.button_next).getVisibility());

        tick(cook, "Potato");
        tick(cook, "Onion");
        tick(cook, "Trout");
        AppRunner.click(cook, R.id.button_deselect_all);
        AppRunner.waitUntil(() -> !((CheckedTextView) AppRunner.list(cook, 18).getChildAt(position(AppRunner.list(cook, 18), "Trout"))).isChecked());
        tick(cook, "Potato");
        tick(cook, "Onion");
        tick(cook, "Egg");

        AppRunner.click(cook, R.id.button_next);
        AppRunner.waitUntil(() -> cook.findViewById(R.id.dish_name) != null);
        ListView dishes = AppRunner.list(cook, 6);
        assertEquals(6, dishes.getCount());
        assertEquals("Potato pancakes", dish(dishes, 0));
        assertEquals("Potato dumplings", dish(dishes, 1));

        AppRunner.clickRow(dishes, 1);
        AppRunner.waitUntil(() -> cook.findViewById(R.id.dish_description) != null
                && "Potato dumplings".equals(cook.<TextView>findViewById(R.id.dish_name).getText().toString()));
        assertFalse(cook.findViewById(R.id.dish_images_pager) == null);
        assertTrue(cook.findViewById(R.id.dish_description).isShown());
    }
}
