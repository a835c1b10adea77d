package com.zenbedex.gustavoreceptai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WhatCanICookTest {

    /**
     * Only children currently laid out are searched. An absent product fails with its name as the
     * message.
     */
    private static int position(ListView list, String product) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i)).getText().toString().equals(product)) return i;
        }
        throw new AssertionError(product);
    }

    private static void tick(LeastMissingActivity cook, String product) {
        // The product list has 18 rows, matching the 18 products in the provider's data.
        ListView list = AppRunner.list(cook, 18);
        int at = position(list, product);
        AppRunner.clickRow(list, at);
        AppRunner.waitUntil(() -> ((CheckedTextView) AppRunner.list(cook, 18).getChildAt(at)).isChecked());
    }

    private static String dish(ListView list, int position) {
        return ((TextView) list.getChildAt(position).findViewById(R.id.dish_name)).getText().toString();
    }

    private static LeastMissingActivity open() {
        MainActivity main = AppRunner.start();
        AppRunner.click(main, R.id.category_tool);
        AppRunner.click(main, R.id.tools_recipe);
        return AppRunner.next(main, LeastMissingActivity.class);
    }

    @Test
    public void dishesThatUseTheProductsYouHaveComeMostFirst() {
        LeastMissingActivity cook = open();
        ListView products = AppRunner.list(cook, 18);
        assertEquals("Beetroot", ((TextView) products.getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, cook.findViewById(R.id.button_next).getVisibility());

        tick(cook, "Potato");
        tick(cook, "Onion");
        tick(cook, "Trout");
        AppRunner.click(cook, R.id.button_deselect_all);
        // The Trout row is looked up again on each poll, so the wait reads the row shown after
        // deselecting.
        AppRunner.waitUntil(() -> !((CheckedTextView) AppRunner.list(cook, 18).getChildAt(position(AppRunner.list(cook, 18), "Trout"))).isChecked());
        tick(cook, "Potato");
        tick(cook, "Onion");
        tick(cook, "Egg");

        // With potato, onion and egg ticked, six dishes come back, Potato pancakes then Potato
        // dumplings.
        AppRunner.click(cook, R.id.button_next);
        AppRunner.waitUntil(() -> cook.findViewById(R.id.dish_name) != null);
        ListView dishes = AppRunner.list(cook, 6);
        assertEquals(6, dishes.getCount());
        assertEquals("Potato pancakes", dish(dishes, 0));
        assertEquals("Potato dumplings", dish(dishes, 1));

        AppRunner.clickRow(dishes, 1);
        // Waits until the detail view exists and shows the chosen dish, not merely any dish name.
        AppRunner.waitUntil(() -> cook.findViewById(R.id.dish_description) != null
                && "Potato dumplings".equals(cook.<TextView>findViewById(R.id.dish_name).getText().toString()));
        assertFalse(cook.findViewById(R.id.dish_images_pager) == null);
        assertTrue(cook.findViewById(R.id.dish_description).isShown());
    }

    @Test
    public void likeSharesTheDishThroughTheFacebookApp() {
        LeastMissingActivity cook = open();
        // With only milk ticked, the first dish row is Thin pancakes, as the share title below
        // shows.
        tick(cook, "Milk");
        AppRunner.click(cook, R.id.button_next);
        AppRunner.waitUntil(() -> cook.findViewById(R.id.dish_name) != null);
        AppRunner.clickRow(AppRunner.list(cook, 1), 0);
        AppRunner.waitUntil(() -> cook.findViewById(R.id.dish_images_pager) != null
                && cook.<ViewPager>findViewById(R.id.dish_images_pager).getAdapter() != null);
        // Installed before pressing like, so the share request is addressed to
        // FacebookApp.PACKAGE.
        FacebookApp.install();
        AppRunner.click(cook, R.id.dish_like);

        Intent story = shadowOf(cook).getNextStartedActivityForResult().intent;
        assertEquals(FacebookApp.PACKAGE, story.getPackage());
        // The share arguments carry the dish title inside the ACTION string.
        assertTrue(story.getBundleExtra("com.facebook.platform.protocol.METHOD_ARGS").getString("ACTION")
                .contains("\"title\":\"Thin pancakes\""));
        // Answering RESULT_OK with FacebookApp's reply makes the screen show the shared toast once
        // the looper idles.
        shadowOf(cook).receiveResult(story, Activity.RESULT_OK, FacebookApp.answer(story, null));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(cook.getString(R.string.toast_shared_to_facebook), ShadowToast.getTextOfLatestToast());
    }
}
