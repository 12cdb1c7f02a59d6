/*
 * Keeps PackageInfoManager in step with package add, remove and replace broadcasts and posts an
 * EventBus event for each. A replacement refreshes the cached entry and posts a TitledCount with
 * the version. A removal posts a KeyToggle, and an addition posts a LabeledToggle, each flagged
 * with whether it is part of an update.
 */
package com.framework.lite.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.framework.lite.data.PackageInfoManager;
import com.framework.lite.event.EventBus;
import com.framework.lite.model.bean.KeyToggle;
import com.framework.lite.model.bean.LabeledToggle;
import com.framework.lite.model.bean.TitledCount;

public class UninstallReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        if (Intent.ACTION_PACKAGE_REPLACED.equals(intent.getAction())) {
        	// The data string has the form "package:com.example.app", so index 1 holds
        	// "com.example.app".
        	String packageName = intent.getDataString()
        			.split(":") [1];
        	handlePackageReplaced(packageName, context);
        }
        if (Intent.ACTION_PACKAGE_REMOVED.equals(intent.getAction())) {
            String packageName = intent.getDataString().split(":")[1];
            // When the replacing extra is true, the removal is half of an update, so the cache
            // entry is kept and the REPLACED branch refreshes it.
            if (!intent.getBooleanExtra("android.intent.extra.REPLACING", false)) {
            	PackageInfoManager.getInstance().removePackageInfo(packageName);
            }
            KeyToggle checker = new KeyToggle();
            checker.key = packageName;
            // enabled carries the replacing flag, so subscribers can tell an update from a real
            // uninstall.
            checker.enabled = intent.getBooleanExtra("android.intent.extra.REPLACING", false);
            EventBus.getDefault().post(checker);
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
            String packageName = intent.getDataString().split(":")[1];
            // An added package whose replacing extra is true is an update, so it is not added
            // again here.
            if(!intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                PackageInfoManager.getInstance().addPackageInfo(context, packageName);
            }
            LabeledToggle checker = new LabeledToggle();
            checker.label = packageName;
            checker.checked = intent.getBooleanExtra(Intent.EXTRA_REPLACING, false);
            EventBus.getDefault().post(checker);
        }
    }
    
    private void handlePackageReplaced(String packageName, Context c) {
    	TitledCount item = new TitledCount();
    	item.title = packageName;
    	PackageInfo info = PackageInfoManager.getInstance().
    			replacePackageInfo(item.title, c);
    	// When no package info is returned, "-1" and -1 stand in for the version name and code.
    	item.subtitle = (info == null)?("-1"):(info.versionName);
    	item.count = (info == null)?(-1):(info.versionCode);
    	EventBus.getDefault().post(item);
    }
}
