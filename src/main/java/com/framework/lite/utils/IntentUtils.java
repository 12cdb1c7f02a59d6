/*
 * Builds activity-launch intents that always carry a parent_type extra, adding
 * FLAG_ACTIVITY_NEW_TASK when the context is not an Activity. createActivityStartIntentWithFrom
 * builds on createActivityStartIntent and overwrites that extra. queryIntentActivities lists the
 * activities that match an intent without throwing.
 */
package com.framework.lite.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.framework.lite.ApplicationFramework;

import java.util.ArrayList;
import java.util.List;

/**
 * Intent工具类
 *
 */
public class IntentUtils {

    private static String defaultParentType = "";

    /**
     * 创建无参数的界面跳转Intent
     */
    public static Intent createActivityStartIntent(Context context, Class activityClazz) {
        Intent intent = new Intent(context, activityClazz);
        // putExtra replaces by key, so the value set later by createActivityStartIntentWithFrom
        // wins.
        intent.putExtra("parent_type", defaultParentType);

        // 非Activity上下文启动界面需要新任务栈
        if (!Activity.class.isAssignableFrom(context.getClass())) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /**
     * 创建无参数的界面跳转Intent
     *
     * @param fromFlag      从哪里来
     */
    public static Intent createActivityStartIntentWithFrom(Context context, Class activityClazz, String fromFlag) {
        Intent intent = createActivityStartIntent(context, activityClazz);
        intent.putExtra("parent_type", fromFlag);
        return intent;
    }

    public static List<ResolveInfo> queryIntentActivities(Intent intent) {
        List<ResolveInfo> list = new ArrayList<>();
        try {
            PackageManager manager = ApplicationFramework.getInstance().getApplicationContext().getPackageManager();
            // Results are copied into a new ArrayList, which stays empty if the query throws.
            list.addAll(manager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY));
        } catch (Exception e) {
        }

        return list;
    }
}
