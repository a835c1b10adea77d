/*
 * Lets the user set a countdown in minutes and seconds with four digit pickers, and start or stop
 * it through TimerService. onCreate registers a local broadcast receiver for the service's timer
 * action, then starts and binds the service. The receiver copies the remaining time and running
 * status back into the pickers and the toggle button. Clicks act only after the binding has
 * connected and set mBinder, and onDestroy unbinds before unregistering the receiver.
 */
package com.zenbedex.gustavoreceptai;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.zenbedex.gustavoreceptai.widget.DigitPicker;

public class TimerActivity extends FragmentActivity implements View.OnClickListener {

	private TextView mTime;
	private DigitPicker[] mDigits;
	private ToggleButton mButton;
	private boolean mIsBound = false;
	private TimerService.TimerBinder mBinder;
	private BroadcastReceiver mReceiver;
	private static final int DIGITS_COUNT = 4;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_timer);

		mButton = (ToggleButton) findViewById(R.id.timer_button);
		mButton.setOnClickListener(this);

		mDigits = new DigitPicker[DIGITS_COUNT];
		final int[] digitIds = new int[] { R.id.timer_min_10, R.id.timer_min_1, R.id.timer_sec_10, R.id.timer_sec_1 };

		for (int i = 0; i < DIGITS_COUNT; i++) {
			mDigits[i] = (DigitPicker) findViewById(digitIds[i]);
		}

		// the first digit of seconds counts to 5, not to 9
		mDigits[2].setMax(5);

		mReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(final Context context, final Intent intent) {
				// A broadcast without the time extra falls back to 15 ms, which setTime shows as
				// 00:00 because it keeps whole seconds only; negative values are clamped to zero.
				final long timeLeft = intent.getLongExtra(TimerService.EXTRA_TIME_LEFT, 15);
				setTime(timeLeft <= 0 ? 0 : timeLeft);
				final int status = intent.getExtras().getInt(TimerService.EXTRA_STATUS);
				// status 1 means the timer is counting
				setDigitsEditable(status != TimerService.STATUS_RUNNING);
				mButton.setChecked(status == TimerService.STATUS_RUNNING);
			}
		};

		final IntentFilter intentFilter = new IntentFilter(TimerService.ACTION_TIMER);
		LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);

		startService(new Intent(this, TimerService.class));
		bindService(new Intent(this, TimerService.class), mConnection, Context.BIND_AUTO_CREATE);
	}

	@Override
	public void onUserInteraction() {
		super.onUserInteraction();
		// The notification is cancelled only while the timer is stopped, so touching the screen
		// during a countdown leaves it shown.
		if (mBinder != null && !mBinder.isRunning()) {
			mBinder.cancelNotification();
		}
	}

	@Override
	public void onClick(View v) {
		if (mIsBound) {
			if (mBinder.isRunning()) {
				mBinder.stopTimer();
				setDigitsEditable(true);
			} else {
				final long timeLeft = getTime();
				if (timeLeft > 0) {
					mBinder.startTimer(timeLeft);
				}
				// When all digits are zero no timer starts, so the toggle is forced back to
				// unchecked instead of keeping its clicked state.
				mButton.setChecked(timeLeft > 0);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// mBinder is non-null whenever mIsBound is true, because the connection callbacks set both
		// together.
		if (mIsBound) {
			mBinder.cancelNotification();
			unbindService(mConnection);
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	private ServiceConnection mConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(final ComponentName className, final IBinder service) {
			mBinder = (TimerService.TimerBinder) service;
			mIsBound = true;
		}

		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBinder = null;
			mIsBound = false;
		}
	};

	private long getTime() {
		// For example, digits 1, 2, 3, 4 give (12 * 60 + 34) * 1000 = 754000 ms, that is 12:34.
		final long time = (mDigits[0].getDigit() * 10 + mDigits[1].getDigit()) * 60 * 1000 + mDigits[2].getDigit() * 10
				* 1000 + mDigits[3].getDigit() * 1000;
		return time;
	}

	private void setTime(final long time) {
		// Inverse of getTime: 754000 ms is 754 s, giving 4, then 75 % 6 = 3, then 12 % 10 = 2,
		// then 1. Minutes above 99 wrap.
		mDigits[3].setDigit((int) (time / 1000) % 10);
		mDigits[2].setDigit((int) (time / 1000 / 10) % 6);
		mDigits[1].setDigit((int) (time / 1000 / 60) % 10);
		mDigits[0].setDigit((int) (time / 1000 / 60 / 10) % 10);
	}

	private void setDigitsEditable(final boolean isEditable) {
		for(int i = 0; i < DIGITS_COUNT; i++) {
			mDigits[i].setEditable(isEditable);
		}
	}
}
