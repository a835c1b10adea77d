package com.zenbedex.gustavoreceptai;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/**
 * Drives the app the way a user does: from the launcher, through clicks, to the activities it
 * starts.
 */
final class AppRunner {

    private AppRunner() {
    }

    /** The launcher's start, past the splash, on the category grid. */
    static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        return main;
    }

    /** Runs the main looper until the condition holds; loaders deliver from other threads. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The rows of the activity's list once its loader has filled it, laid out. */
    static ListView list(Activity activity, int rows) {
        waitUntil(() -> {
            ListView l = activity.findViewById(android.R.id.list);
            return l != null && l.isShown() && l.getAdapter().getCount() >= rows;
        });
        ListView list = activity.findViewById(android.R.id.list);
        shadowOf(list).populateItems();
        return list;
    }

    /** Opens the dish at the position in the category's list. */
    static MainActivity openDish(int categoryButton, int position) {
        MainActivity main = start();
        click(main, categoryButton);
        clickRow(list(main, position + 1), position);
        waitUntil(() -> {
            android.widget.TextView name = main.findViewById(R.id.dish_name);
            return name != null && name.getText().length() > 0;
        });
        return main;
    }

    static void clickRow(ListView list, int position) {
        View row = list.getChildAt(position - list.getFirstVisiblePosition());
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity the given one asked for, as the system would. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertTrue(intent.getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, intent).setup().get();
    }
}
