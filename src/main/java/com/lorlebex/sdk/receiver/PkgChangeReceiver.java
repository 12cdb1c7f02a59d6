package com.lorlebex.sdk.receiver;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.lorlebex.sdk.service.PkgChangeService;

/**
 * This broadcast receiver will get fired when an installation or removal of an app is occurred.
 */

public class PkgChangeReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Copies the received broadcast so PkgChangeService sees the same action and extras.
        Intent service = new Intent(intent);
        service.setClass(context, PkgChangeService.class);
        startWakefulService(context, service);
    }
}
