/*
 * Relays screen on and off broadcasts as ScreenOnEvent or ScreenOffEvent posts on the EventBus.
 * Every receipt is logged, and any other action is ignored.
 */
package com.framework.lite.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.framework.lite.log.Logger;
import com.framework.lite.event.EventBus;
import com.framework.lite.model.bean.ScreenOffEvent;
import com.framework.lite.model.bean.ScreenOnEvent;

public class ScreenStatusChangeReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Logger.d("ScreenStatusChangeReceiver------>", "onreceive");
		String intent_action = intent.getAction();
		// Calling equals on the constant keeps a null action from throwing.
		if (Intent.ACTION_SCREEN_ON.equals(intent_action)) {
			EventBus.getDefault().post(new ScreenOnEvent());
		} else if (Intent.ACTION_SCREEN_OFF.equals(intent_action)) {
			EventBus.getDefault().post(new ScreenOffEvent());
		}
	}
}
