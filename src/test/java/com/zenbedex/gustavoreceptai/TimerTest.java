package com.zenbedex.gustavoreceptai;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TimerTest {

    /** The timer screen from the tools, with the service the system binds it to. */
    static TimerActivity openTimer(TimerService service) {
        MainActivity main = AppRunner.start();
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, TimerService.class), service.onBind(new Intent()));
        AppRunner.click(main, R.id.category_tool);
        AppRunner.click(main, R.id.tools_timer);
        TimerActivity timer = AppRunner.next(main, TimerActivity.class);
        shadowOf(Looper.getMainLooper()).idle();
        return timer;
    }

    /** Drags the picker by the given number of pixels, up for positive ones. */
    static void drag(TextView picker, int up) {
        long t = SystemClock.uptimeMillis();
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 200, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 5, 200 - up, 0));
        picker.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 200 - up, 0));
    }

    @Test
    public void timerCountsDownAndPostsTheFinishedNotification() throws InterruptedException {
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        TimerActivity timer = openTimer(service);
        TextView seconds = timer.findViewById(R.id.timer_sec_1);
        drag(seconds, 2 * timer.getResources().getDimensionPixelSize(R.dimen.digit_picker_distance));
        assertEquals("2", seconds.getText().toString());

        ToggleButton button = timer.findViewById(R.id.timer_button);
        button.performClick();
        assertTrue(button.isChecked());
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertNotNull(ongoing);
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The service reads the wall clock, so the test lets the real seconds pass as the ticks run.
        NotificationManager manager = (NotificationManager) timer.getSystemService(Context.NOTIFICATION_SERVICE);
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(2) == null; i++) {
            assertTrue(button.isChecked());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Notification finished = shadowOf(manager).getNotification(2);
        assertEquals("0", seconds.getText().toString());
        assertEquals(timer.getString(R.string.timer_notification_finished_title),
                finished.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(button.isChecked());
    }
}
