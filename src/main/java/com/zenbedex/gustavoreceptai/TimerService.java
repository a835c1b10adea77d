/*
 * Runs a countdown timer as a bound foreground service that a client drives through TimerBinder.
 * startTimer records the start and end times, shows an ongoing notification and posts a runnable
 * that calls updateProgress every 100 ms. Each tick sends a local ACTION_TIMER broadcast with the
 * remaining and elapsed time, and it rewrites the notification title only when the whole-minute
 * count changes. Once the end time passes, it broadcasts STATUS_FINISHED, swaps the ongoing
 * notification for one that sounds an alarm, and schedules its own stop. mIsRunning and mHasBinds
 * together decide when the service may stop itself.
 */
package com.zenbedex.gustavoreceptai;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;

public class TimerService extends Service{

    private static final String TAG = TimerService.class.getSimpleName();

    public static final String ACTION_TIMER  = "com.zenbedex.gustavoreceptai.ACTION_TIMER";
    public static final String EXTRA_STATUS = "extraStatus";
    public static final String EXTRA_TIME_LEFT = "extraTimeLeft";
    public static final String EXTRA_TIME = "extraTime";
    public static final String EXTRA_TIME_RUNNING = "extraTimeRunning";

    /**
     * Separate IDs let the finished notification stay up after stopForeground(true) removes the
     * ongoing one.
     */
    private static final int NOTIFICATION_ONGOING_ID = 1;
    private static final int NOTIFICATION_FINISHED_ID = 2;

    private static final String ACTION_NOTIFICATION_DELETED =
            "com.zenbedex.gustavoreceptai.ACTION_NOTIFICATION_DELETED";

    public static final int STATUS_RUNNING = 1;
    public static final int STATUS_FINISHED = 2;
    public static final int STATUS_STOPPED = 3;


    /**
     * Delay after finishing before the service tries to stop itself, which leaves the alarm sound
     * time to play.
     */
    private static final int RINGTONE_DURATION = 10000; // 10 sec

    private long mStartTime;
    private long mEndTime;
    private Handler mHandler;
    private NotificationCompat.Builder mNotification;
    private boolean mIsRunning = false;
    private boolean mHasBinds = false;
    private LocalBroadcastManager mBroadcastManager;
    private BroadcastReceiver mReceiver;
    private NotificationManager mNotificationManager;
    private Runnable mRunnable;

    private boolean mNotificationIsShowing = false;
    private NotificationCompat.Builder mNotificationFinished;

    private final TimerBinder mBinder = new TimerBinder();

    /**
     * Whole minutes last written to the ongoing title; each tick compares against it, so notify
     * runs only when the minute changes.
     */
    private int mLastDisplayedMinute;






    /**
     * Tick period; at 100 ms the activity gets about ten STATUS_RUNNING broadcasts per second.
     */
    private static final int UPDATE_INTERVAL = 100; // in ms






    @Override
    public void onCreate() {
        super.onCreate();

        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        mBroadcastManager = LocalBroadcastManager.getInstance(this);

        mHandler = new Handler();
        // The tick reposts itself only while mIsRunning is true, so clearing that flag on finish
        // or in stopTimer ends the loop after the current run.
        mRunnable = new Runnable() {
            @Override
            public void run() {
                synchronized (TimerService.this){
                    if (mIsRunning) {
                        updateProgress();
                        mHandler.postDelayed(mRunnable, UPDATE_INTERVAL);
                    }
                }
            }
        };



    }



    /**
     * Builds either the ongoing notification (finished false) or the finish alert; both open
     * TimerActivity on tap, with its parent stack behind it.
     */
    private NotificationCompat.Builder createNotification(boolean finished) {

        final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_UPDATE_CURRENT;

        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this);
        Intent onTapIntent = new Intent(this, TimerActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addParentStack(TimerActivity.class);
        taskStackBuilder.addNextIntent(onTapIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT makes both notifications share one
        // PendingIntent, refreshing its extras instead of creating a second one.
        PendingIntent onTapPendingIntent = taskStackBuilder.getPendingIntent(0, PENDING_INTENT_FLAGS);

        notificationBuilder.setContentText(getResources().getString(R.string.timer_notification_text))
                .setSmallIcon(R.drawable.ic_notification)
                .setContentIntent(onTapPendingIntent);

        if (!finished) {
            notificationBuilder.setOngoing(true);
        } else {
            // Falls back to the default notification sound when no alarm ringtone resolves.
            Uri soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            if (RingtoneManager.getRingtone(this, soundUri) == null) {
                Log.w(TAG, "Alarm sound null");
                soundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
            }

            // Auto-cancel clears the alert when it is tapped; the sound plays on the alarm stream,
            // so it follows the alarm volume.
            notificationBuilder.setAutoCancel(true)
                    .setOnlyAlertOnce(true)
                    .setContentTitle(getResources().getString(R.string.timer_notification_finished_title))
                    .setSound(soundUri, AudioManager.STREAM_ALARM);
        }


        return notificationBuilder;
    }

    private void updateProgress() {
        long currentTime = System.currentTimeMillis();

        if (mEndTime > currentTime) {
            Intent intent = createIntent(ACTION_TIMER, STATUS_RUNNING);
            mBroadcastManager.sendBroadcast(intent);

            // Whole minutes, truncated: 150000 ms left gives 2, and anything under 60000 ms gives
            // 0, which selects the "zero" title.
            int timeInMinutes = (int) (mEndTime - currentTime) / 1000 / 60;

            if (mLastDisplayedMinute != timeInMinutes) {
                mNotification.setContentTitle(getTimeLeftMessage(timeInMinutes));
                mLastDisplayedMinute = timeInMinutes;

                mNotificationManager.notify(NOTIFICATION_ONGOING_ID, mNotification.build());
            }
        } else {
            Intent intent = createIntent(ACTION_TIMER, STATUS_FINISHED);
            mBroadcastManager.sendBroadcast(intent);

            // Cleared before the runnable checks it again, so the tick loop stops here.
            mIsRunning = false;

            // Removes the ongoing notification and takes the service out of the foreground.
            stopForeground(true);

            // Built once and reused by later finishes.
            if (mNotificationFinished == null) {
                mNotificationFinished = createNotification(true);
            }

            mNotificationFinished.setWhen(System.currentTimeMillis()); // since we now have a new notification, we set the time

            mNotificationManager.notify(NOTIFICATION_FINISHED_ID, mNotificationFinished.build());

            mNotificationIsShowing = true;

            // Stop the service after a delay unless something is still bound or a new timer runs
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!mHasBinds && !mIsRunning) {
                        stopSelf();
                        Log.w("service", "stopSelf");
                    }
                }
            }, RINGTONE_DURATION);
        }
    }


    /**
     * Counts above zero go into a formatted string; zero uses a separate fixed string.
     */
    private String getTimeLeftMessage(int timeInMinutes) {
        if (timeInMinutes > 0) {
            String format = getResources().getString(R.string.timer_time_left);

            return String.format(format, timeInMinutes);
        } else {
            return getResources().getString(R.string.timer_time_left_zero);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.i("service", "onBind");
        // Records a bound client so the finish and unbind paths keep the service alive.
        mHasBinds = true;

        return mBinder;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);

        Log.i("service", "onRebind");
        mHasBinds = true;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning true below makes the system call onRebind instead of onBind for later clients;
        // the service stops here only if no timer is running.
        mHasBinds = false;

        if (!mIsRunning) {
            stopSelf();
            Log.i("service", "stopSelf");
        }

        return true;
    }

    @Override
    public void onDestroy() {
        Log.w("service", "destroyed");
        // Drops pending ticks so updateProgress never runs after destruction.
        mHandler.removeCallbacks(mRunnable);
        super.onDestroy();
    }

    /**
     * Packs timing into extras: with start 1000, end 61000 and now 31000, both time left and time
     * running are 30000 ms.
     */
    private Intent createIntent(String action, int status) {
        Intent intent = new Intent(action);
        long currentTime = System.currentTimeMillis();
        intent.putExtra(EXTRA_TIME_LEFT, mEndTime - currentTime);
        intent.putExtra(EXTRA_TIME, currentTime);
        intent.putExtra(EXTRA_TIME_RUNNING, currentTime - mStartTime);
        intent.putExtra(EXTRA_STATUS, status);

        intent.setClass(this, TimerActivity.class);

        return intent;
    }







    public class TimerBinder extends Binder {

        /**
         * timerTime is the duration in milliseconds; calling this again restarts from now.
         */
        public void startTimer(long timerTime) {
            mStartTime = System.currentTimeMillis();
            mEndTime = mStartTime + timerTime;
            mIsRunning = true;

            mHandler.post(mRunnable);

            // MAX_VALUE matches no real minute count, so the first tick always sets the title and
            // notifies.
            mLastDisplayedMinute = Integer.MAX_VALUE;
            if (mNotification == null) {
                mNotification = createNotification(false);
            }

            mNotification.setWhen(mEndTime);

            // A 3:14 timer shows pi in place of the 3
            if (timerTime == 194 * DateUtils.SECOND_IN_MILLIS) {
                // Preset to 3 so ticks while 3 whole minutes remain (180000–193999 ms) leave the π
                // title in place; it is replaced once 2 minutes remain.
                mLastDisplayedMinute = 3;

                String timeLeftMessage = getTimeLeftMessage(3);
                timeLeftMessage = timeLeftMessage.replace('3', 'π');
                mNotification.setContentTitle(timeLeftMessage);
            }

            // Shows the ongoing notification and keeps the service in the foreground while the
            // timer runs.
            startForeground(NOTIFICATION_ONGOING_ID, mNotification.build());
        }

        /**
         * Ends the timer without finishing it: ticks stop, STATUS_STOPPED is broadcast and the
         * ongoing notification is removed, with no finish alert.
         */
        public void stopTimer() {
            synchronized (TimerBinder.this) {
                mIsRunning = false;
                mBroadcastManager.sendBroadcast(createIntent(ACTION_TIMER, STATUS_STOPPED));
            }

            stopForeground(true);
        }

        public boolean isRunning() {
            return mIsRunning;
        }

        public void cancelNotification() {
            mNotificationManager.cancel(NOTIFICATION_FINISHED_ID);
        }
    }
}
