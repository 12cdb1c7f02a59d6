/*
 * Handles the Play Store install-referrer broadcast. It URL-decodes the referrer extra, stores the
 * whole string, then splits it into &-separated key=value pairs: a channel is stored as is, and a
 * sub-channel is stored with a device-form suffix. The intent is then passed on to Google's
 * conversion-tracking receiver, and in debug builds the utm_source value is logged.
 */
package com.framework.lite.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.framework.lite.ApplicationFramework;
import com.framework.lite.log.Logger;
import com.framework.lite.preference.PreferenceUtils;
import com.framework.lite.utils.DebugFlags;
import com.framework.lite.utils.DeviceIdUtils;
import com.framework.lite.utils.StringUtils;
import com.google.ads.conversiontracking.InstallReceiver;

import java.net.URLDecoder;

public class InstallRefererReceiver extends BroadcastReceiver {
	
	@Override
	public void onReceive(Context context, Intent intent) {

		// Every exception is swallowed here. A pair with no '=' is skipped.
		try {
			String utm_source = "";
			if (intent.getAction().equals("com.android.vending.INSTALL_REFERRER") && intent.hasExtra("referrer")) {
				if (DebugFlags.DEBUG) {
					Logger.d("InstallRefererReceiver", "Install:"
							+ intent.getStringExtra("referrer"));
				}
				// Decoding runs before the split, so encoded separators become real ones:
				// "utm_source%3Dabc%26sub_ch%3Dx" decodes to "utm_source=abc&sub_ch=x".
				String referrer = URLDecoder.decode(intent.getStringExtra("referrer"),"UTF-8");
				String referrers[] = referrer.split("&");
				PreferenceUtils.setString("referrer", referrer);

				String subChannel = "";
				for (String s : referrers) {
					// Only kv[1] is kept, so a value that itself holds '=' is cut short:
					// "channel=a=b" stores "a".
					String[] kv = s.split("=");
					if (kv.length < 2) {
						continue;
					}
					if (kv[0].equals("utm_source")) {
						utm_source = kv[1];
					} else if (kv[0].equals("channel")) {
						PreferenceUtils.setString("channel", kv[1]);
					} else if (kv[0].equals("sub_ch")) {
						subChannel = kv[1];
					}
				}

				// sub_ch is written on every referrer broadcast: "sub_ch=promo" on a tablet gives
				// "promo-pad", and no sub_ch on a phone gives "-phone".
				String deviceSuffix = DeviceIdUtils.isPad()?("-pad"):("-phone");
				PreferenceUtils.setString("sub_ch",
						StringUtils.isEmpty(subChannel) ? deviceSuffix : subChannel + deviceSuffix);

				// The untouched intent goes to the conversion-tracking receiver so it can read the
				// referrer too.
				new InstallReceiver().onReceive(context, intent);

				String last_report_channel_info = PreferenceUtils.getString("last_report_channel_info", "");
				String channel_info = PreferenceUtils.getString("channel", "");

				long t = System.currentTimeMillis() - ApplicationFramework.getInstance().getInitialTime();

				if (DebugFlags.DEBUG) {
					Logger.d("InstallRefererReceiver", String.format("Install(%s)", utm_source));
				}
			}
		} catch (Exception e) {
		}
	}
}
