package com.zenbedex.gustavoreceptai.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenbedex.gustavoreceptai.R;

public class DigitPicker extends TextView implements View.OnTouchListener {
	private static final String TAG = DigitPicker.class.getSimpleName();
	private int mInitialY;
	private int mCurrentDigit;
	private int mDistance=100;
	private int mMax=9;

	public DigitPicker(Context context) {
		super(context);
		init();
	}
	
	public DigitPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public DigitPicker(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		setOnTouchListener(this);
		mDistance = getResources().getDimensionPixelSize(R.dimen.digit_picker_distance);
	}

	public boolean onTouch(View v, MotionEvent me) {
		final int action = me.getAction();
		boolean handled = false;
		switch(action) {
		case MotionEvent.ACTION_DOWN:
			// get values
			mInitialY = (int) me.getY();
			mCurrentDigit = getDigit();
			setPressed(true);
			handled = true;
			break;
		case MotionEvent.ACTION_UP:
			setPressed(false);
			// falls through to apply the final position
		case MotionEvent.ACTION_MOVE:
			
			int diffY = mInitialY - (int) me.getY();
			int steps = diffY/mDistance;
			// Each mDistance of drag moves one digit, and division truncates toward zero. With
			// mMax 9, start 7 and a drag up of 250 px (distance 100), steps=2 and the result is
			// (2+7+100)%10=9. A drag down of 300 px gives steps=-3 and (−3+7+100)%10=4. The added
			// offset keeps the sum non-negative.
			int digit = (steps+mCurrentDigit+(mMax+1)*10) % (mMax+1);
			setText(Integer.toString(digit));
			
			handled = true;
		    break;
		default:
			break;
		}
		return handled;
	}
	
	/**
	 * This throws NumberFormatException unless the text is an integer. ACTION_DOWN depends on it.
	 */
	public int getDigit() {
		return Integer.parseInt(getText().toString());
	}
	
	public void setDigit(int digit) {
		// Only the last decimal digit is kept, whatever mMax is. For example, 23 becomes 3.
		super.setText(Integer.toString(digit%10));
	}
	
	public void setMax(int max) {
		mMax = max;
	}
	
	public void setEditable(boolean editable) {
		// A null listener turns off dragging.
		setOnTouchListener(editable ? this : null);
	}

}
