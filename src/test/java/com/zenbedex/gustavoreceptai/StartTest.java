/*
 * Checks how MainActivity starts. The splash covers the screen at first, and the category grid
 * appears after one second of main-looper time, with all eight category buttons labelled and the
 * last labelled Tools. The grid must still appear when the activity is stopped with saved state,
 * or recreated, within that first second.
 */
package com.zenbedex.gustavoreceptai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;

import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashThenCategoryGrid() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity a = c.get();
        // Right after setup the grid is not yet in the view hierarchy.
        assertNull(a.findViewById(R.id.category_fish));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        int[] buttons = {R.id.category_fish, R.id.category_cake, R.id.category_pancake, R.id.category_soup,
                R.id.category_hot_dish, R.id.category_appetizer, R.id.category_salad, R.id.category_tool};
        for (int id : buttons) {
            assertTrue(((Button) a.findViewById(id)).getText().length() > 0);
        }
        assertEquals("Tools", ((Button) a.findViewById(R.id.category_tool)).getText().toString());
    }

    @Test
    public void splashEndsAfterTheAppLeavesOrTurnsWithinASecond() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        // The activity is stopped with its state saved while the splash is still up, and the
        // second passes while it is stopped; after it restarts, the grid must show within another
        // second.
        c.pause().saveInstanceState(new Bundle()).stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        c.restart().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(c.get().findViewById(R.id.category_fish).isShown());

        c = Robolectric.buildActivity(MainActivity.class).setup();
        // Recreating the activity within the second must still end in the grid, not in a splash
        // that stays.
        c.recreate();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertTrue(c.get().findViewById(R.id.category_fish).isShown());
    }
}
