/*
 * Robolectric tests of the kitchen timer. openTimer registers a given TimerService's binder for
 * binding and walks from the main screen through the tool category to TimerActivity. drag sends
 * one touch gesture to a digit picker. The tests set digits by dragging, start the timer with the
 * toggle button and check three things: the ongoing foreground notification, the finished
 * notification posted under id 2, and the digits and button state. The digits and button follow
 * ACTION_TIMER broadcasts, and one test drives the service only through its TimerBinder.
 */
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
import android.support.v4.content.LocalBroadcastManager;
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
        // This must happen before the timer screen opens, so that binding TimerService from the
        // app gets this service's binder and the test can inspect the same instance.
        shadowOf(main.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(main, TimerService.class), service.onBind(new Intent()));
        AppRunner.click(main, R.id.category_tool);
        AppRunner.click(main, R.id.tools_timer);
        TimerActivity timer = AppRunner.next(main, TimerActivity.class);
        // Runs the main looper's pending tasks so that queued callbacks, including any service
        // connection delivery, have run before the caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
        return timer;
    }

    /** Drags the picker by the given number of pixels, up for positive ones. */
    static void drag(TextView picker, int up) {
        // All three events share one timestamp and x = 5, starting at y = 200. A positive up ends
        // higher on screen: up = 30 moves from y 200 to 170.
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
        // Two picker distances up moves the seconds digit from 0 to 2.
        drag(seconds, 2 * timer.getResources().getDimensionPixelSize(R.dimen.digit_picker_distance));
        assertEquals("2", seconds.getText().toString());

        ToggleButton button = timer.findViewById(R.id.timer_button);
        button.performClick();
        assertTrue(button.isChecked());
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        assertNotNull(ongoing);
        // The foreground notification must carry FLAG_ONGOING_EVENT while the timer counts.
        assertTrue((ongoing.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // The service reads the wall clock, so the test lets the real seconds pass as the ticks run.
        NotificationManager manager = (NotificationManager) timer.getSystemService(Context.NOTIFICATION_SERVICE);
        // At most 100 rounds, each advancing the looper 100 ms and sleeping 50 ms of real time.
        // The loop stops once notification 2 exists, and the button must stay checked on every
        // round until then.
        for (int i = 0; i < 100 && shadowOf(manager).getNotification(2) == null; i++) {
            assertTrue(button.isChecked());
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        Notification finished = shadowOf(manager).getNotification(2);
        // Once finished, the seconds digit is back at 0 and the toggle button is released.
        assertEquals("0", seconds.getText().toString());
        assertEquals(timer.getString(R.string.timer_notification_finished_title),
                finished.extras.getString(Notification.EXTRA_TITLE));
        assertFalse(button.isChecked());
    }

    @Test
    public void aNewTimerKeepsTheServiceAfterTheLastOneFinished() {
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        TimerService.TimerBinder binder = (TimerService.TimerBinder) service.onBind(new Intent());
        // A zero-length timer finishes as soon as the looper idles. Starting a 60000 ms timer
        // after it must keep the service alive through unbinding and 10 simulated seconds.
        binder.startTimer(0);
        shadowOf(Looper.getMainLooper()).idle();
        binder.startTimer(60000);
        service.onUnbind(new Intent());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(shadowOf(service).isStoppedBySelf());
        assertTrue(binder.isRunning());
    }

    private static String digits(TimerActivity timer) {
        String shown = "";
        // Reads in display order, tens of minutes, minutes, tens of seconds, seconds, so "0314"
        // means 3 min 14 s.
        for (int id : new int[]{R.id.timer_min_10, R.id.timer_min_1, R.id.timer_sec_10, R.id.timer_sec_1}) {
            shown += timer.<TextView>findViewById(id).getText();
        }
        return shown;
    }

    @Test
    public void dragsSetTheDigitsAndThreeFourteenShowsPi() {
        TimerService service = Robolectric.buildService(TimerService.class).create().get();
        TimerActivity timer = openTimer(service);
        int step = timer.getResources().getDimensionPixelSize(R.dimen.digit_picker_distance);
        TextView seconds = timer.findViewById(R.id.timer_sec_1);
        // Two and a half steps still lands on 2: the leftover half step does not advance the
        // digit.
        drag(seconds, step * 5 / 2);
        assertEquals("2", seconds.getText().toString());
        // Three steps down from 2 wraps past 0: 2, 1, 0, 9.
        drag(seconds, -3 * step);
        assertEquals("9", seconds.getText().toString());
        // Five steps down from 9 leaves the seconds digit at 4.
        drag(seconds, -5 * step);
        // Tens of seconds count to 5 only.
        drag(timer.findViewById(R.id.timer_sec_10), 7 * step);
        // Three steps up sets the minutes digit to 3, giving 3:14.
        drag(timer.findViewById(R.id.timer_min_1), 3 * step);
        assertEquals("0314", digits(timer));

        timer.findViewById(R.id.timer_button).performClick();
        Notification ongoing = shadowOf(service).getLastForegroundNotification();
        // At 3:14 the ongoing notification's title uses the pi character instead of the time.
        assertEquals("\u03c0 min left", ongoing.extras.getString(Notification.EXTRA_TITLE));
        // Once the service counts, the digits no longer follow drags.
        shadowOf(Looper.getMainLooper()).idle();
        // Snapshot taken after the looper has run, so it holds the digits the counting service
        // shows.
        String counting = digits(timer);
        drag(seconds, step);
        assertEquals(counting, digits(timer));
    }

    @Test
    public void serviceTimeShowsAsMinutesAndSeconds() {
        TimerActivity timer = openTimer(Robolectric.buildService(TimerService.class).create().get());
        LocalBroadcastManager broadcasts = LocalBroadcastManager.getInstance(timer);
        // 754999 ms is 754.999 s, which is 12 min 34.999 s. The display shows "1234", so the
        // fraction of a second is dropped, not rounded up.
        broadcasts.sendBroadcastSync(new Intent(TimerService.ACTION_TIMER)
                .putExtra(TimerService.EXTRA_TIME_LEFT, 754999L).putExtra(TimerService.EXTRA_STATUS, TimerService.STATUS_RUNNING));
        assertEquals("1234", digits(timer));
        assertTrue(timer.<ToggleButton>findViewById(R.id.timer_button).isChecked());
        // A negative time left with the finished status still shows "0000" and unchecks the
        // button.
        broadcasts.sendBroadcastSync(new Intent(TimerService.ACTION_TIMER)
                .putExtra(TimerService.EXTRA_TIME_LEFT, -40L).putExtra(TimerService.EXTRA_STATUS, TimerService.STATUS_FINISHED));
        assertEquals("0000", digits(timer));
        assertFalse(timer.<ToggleButton>findViewById(R.id.timer_button).isChecked());
    }
}
