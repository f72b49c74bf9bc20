package com.valtelin.gcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Hands each GCM message to GCMIntentService, holding a wake lock until the service releases it.
 */
public class GCMBroadcastReceiver extends WakefulBroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		startWakefulService(context, intent.setClass(context, GCMIntentService.class));
	}
}
