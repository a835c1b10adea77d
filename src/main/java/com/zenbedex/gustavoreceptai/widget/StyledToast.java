package com.zenbedex.gustavoreceptai.widget;

import android.content.Context;
import android.widget.Toast;

/**
 * The app's toasts go through here, so they share one look.
 */
public class StyledToast {

	public static Toast makeText(Context context, int resId, int duration) {
		return Toast.makeText(context, resId, duration);
	}
}
