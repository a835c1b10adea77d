package com.zenbedex.gustavoreceptai.fragments;

import com.facebook.CallbackManager;

/**
 * Implemented by the activities that host DishFragment. Their CallbackManager gets the results of
 * the activities that the Facebook SDK starts, so a share's outcome reaches its callback.
 */
public interface CallbackManagerHost {

	public CallbackManager getCallbackManager();
}
