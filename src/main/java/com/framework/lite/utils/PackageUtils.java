/*
 * Wraps PackageManager lookups and system settings intents for a package name, mostly through the
 * ApplicationFramework instance. The lookup and launch methods catch their own exceptions and
 * return a fallback such as false, null, an empty string or 0, or show a toast, instead of
 * throwing. getFirstInstallTime falls back to a value saved through PreferenceUtils when the
 * system reports none. The last two methods only compare Build.VERSION.SDK_INT.
 */
package com.framework.lite.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.widget.Toast;

import com.framework.lite.AppResourceIds;
import com.framework.lite.ApplicationFramework;
import com.framework.lite.log.Logger;
import com.framework.lite.preference.PreferenceUtils;

/**
 * Package工具类
 *
 */
public class PackageUtils {

    /**
     * Any exception, including NameNotFoundException for a missing package, yields false.
     */
    public static boolean isAppInstalled(String pkg) {
        try {
            PackageInfo packageInfo = ApplicationFramework.getInstance().getPackageManager().getPackageInfo(pkg, 0);
            if (packageInfo != null) {
                return true;
            } else {
                return false;
            }
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Gets the software name by package name.
     */
    public static String getNameByPackage(String packageName) {
        // Passes true, so a failed lookup returns the uninstalled_app string rather than null.
        return getNameByPackage(packageName, true);
    }

    /**
     * Gets the name by package.
     *
     * @param defaultName 查询失败时是否返回“未安装”提示
     */
    public static String getNameByPackage(String packageName, boolean defaultName) {

        String ret = null;
        if (!TextUtils.isEmpty(packageName)) {
            try {
                PackageManager pm = ApplicationFramework.getInstance().getPackageManager();
                // GET_UNINSTALLED_PACKAGES also matches packages removed with their data kept, so
                // their label may still resolve.
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info != null) {
                    ret = info.loadLabel(pm).toString();
                }
            } catch (Exception e) {
                // Only an exception triggers the fallback; an empty packageName returns null
                // whatever defaultName is.
                if (defaultName) {
                    ret = ResourceUtils.getString(AppResourceIds.StringResourceIds.uninstalled_app);
                }
            }
        }
        return ret;
    }

    /**
     * Gets the software name by package name.
     *
     * @param defaultName 查询失败时返回的名称，为null时按进程名前缀再查一次
     */
    public static String getNameByPackage(String packageName, String defaultName) {
        String ret = null;
        if (!TextUtils.isEmpty(packageName)) {
            PackageManager pm = ApplicationFramework.getInstance().getPackageManager();
            try {
                ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
                if (info != null) {
                    ret = info.loadLabel(pm).toString();
                }
            } catch (Exception e) {
                if (defaultName == null) {
                    try {
                        // Retries with the text before the first colon, so a process name such as
                        // com.example:push is looked up as com.example.
                        ApplicationInfo info = pm.getApplicationInfo(packageName.split(":")[0], PackageManager.GET_UNINSTALLED_PACKAGES);
                        if (info != null) {
                            ret = info.loadLabel(pm).toString();
                        }
                    } catch (Exception ex) {
                        // If the prefix lookup also fails, the raw packageName itself becomes the
                        // name; other throwables leave null.
                        ret = packageName;
                    } catch (Throwable ex) {
                    }
                } else {
                    // A non-null defaultName is returned as given, without the prefix retry.
                    ret = defaultName;
                }
            } catch (Throwable e) {
            }
        }
        return ret;
    }

	/**
	 * 获取应用版本号
	 */
	public static String getAppVersion(Context context,String packageName) {
		// Gives an empty string, not null, when the package is missing; the error is logged.
		String appVersion = "";
		try {
			appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionName;
		} catch (Exception e) {
			Logger.error(e);
		}
		return appVersion;
	}

    /**
     * Gets the version code.
     *
     * @param context the context
     * @return the version code
     */
    public static int getVersionCode(Context context) {
        int versionCode = 0;
        try {
            // Reads the calling app's own version; only NameNotFoundException is logged, and other
            // throwables silently give 0.
            versionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error(e);
        } catch (Throwable e) {
        }
        return versionCode;
    }

	/**
	 * 获取应用版本号
	 */
	public static int getAppVersionCode(Context context,String packageName) {
		int appVersion = 0;
		try {
			// Same lookup for any package; 0 means it failed.
			appVersion = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (Exception e) {
			Logger.error(e);
		}
		return appVersion;
	}

	/**
	 * 显示应用安装后的详情界面
	 */
	public static void showInstalledAppDetails(String packageName) {
		try {
			Intent intent = new Intent();
			final int apiLevel = Build.VERSION.SDK_INT;
			// API 9 and above use the public details-settings action with a package: URI; older
			// levels target the Settings component directly.
			if (apiLevel >= 9) {
				intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
				Uri uri = Uri.fromParts("package",packageName, null);
				intent.setData(uri);
			} else {
				// Older Settings reads the package from an extra whose key is pkg on API 8 and
				// com.android.settings.ApplicationPkgName below that.
				final String appPkgName = (apiLevel == 8 ? "pkg" : "com.android.settings.ApplicationPkgName");
				intent.setAction("android.intent.action.VIEW");
				intent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
				intent.putExtra(appPkgName, packageName);
			}
			// NEW_TASK is required because the application context, not an Activity, starts it;
			// CLEAR_TASK only takes effect alongside NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationFramework.getInstance().startActivity(intent);
		} catch (Exception e) {
			// If no activity handles the intent, a short toast shows the system_activity_404_tips
			// string instead.
			Toast.makeText(ApplicationFramework.getInstance(), ApplicationFramework.getInstance().getString(AppResourceIds.StringResourceIds.system_activity_404_tips),
					Toast.LENGTH_SHORT).show();
		}

	}

    /**
     * 卸载已安装的应用
     */
	public static void showUninstallActivity(String packageName){
		try{
			// ACTION_DELETE with a package: URI opens the system uninstall prompt, which the user
			// still has to confirm.
			Uri uri = Uri.parse("package:" + packageName);
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,uri);

			uninstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			ApplicationFramework.getInstance().startActivity(uninstallIntent);
		} catch(Exception e){
			Logger.error(e);
		}
	}
	
	
	/**
	 * 判断applicationInfo是否是系统级应用
	 */
	public static boolean isSystemApp(String pkg){
		boolean ret = false;
		try {
			ApplicationInfo info = ApplicationFramework.getInstance().getPackageManager().getPackageInfo(pkg, 0).applicationInfo;
			// A set FLAG_SYSTEM bit marks an app on the system image; any lookup failure leaves
			// false.
			ret = (info.flags & ApplicationInfo.FLAG_SYSTEM) > 0;
		} catch (Exception e) {
			
		}
		return ret;
	}

    /**
     * 根据包名，获取对应的apk路径
     */
    public static String getPublicSourceDir(String pkg) {
        // Empty string when the package is missing; otherwise the path of its publicly readable
        // APK.
        String filePath = "";
        try {
            PackageInfo packageInfo = ApplicationFramework.getInstance().getPackageManager().getPackageInfo(pkg, 0);
            filePath = packageInfo.applicationInfo.publicSourceDir;

        } catch (Exception e) {
        } catch (Throwable e) {
        }
        return filePath;
    }

    /**
     * 不抛异常
     */
    public static Intent getLaunchIntentForPackage(PackageManager packageManager, String packageName) {
        Intent launchIntent = null;
        try {
            // Null both when the package has no launch entry and when the call throws.
            launchIntent = packageManager.getLaunchIntentForPackage(packageName);
        } catch (Throwable e) {
        }
        return launchIntent;
    }
    
    /**
     * 获取首次安装时间，取不到时读取本地保存的值
     */
    public static long getFirstInstallTime(){
    	long firstInstallTime = 0;
    	
    	try {
            Context context = ApplicationFramework.getInstance();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
        
            firstInstallTime = packageInfo.firstInstallTime;
            // Returning here still runs the finally block, but firstInstallTime is non-zero, so
            // the fallback is skipped.
            if (0 != firstInstallTime) {
               return firstInstallTime;
            }
        } catch (Throwable e) {
        	
        } finally{
        	// A zero from the system, or any throwable, falls back to the saved first_install_time
        	// preference, which itself defaults to 0.
        	if(0 == firstInstallTime){
        		firstInstallTime = PreferenceUtils.getLong("first_install_time", 0);
        	}
        }
    	
    	return firstInstallTime;
    }

	/**
	 * 是否是android N及以上
	 */
	public static boolean isAndroidN(){
		 // True on API 24 and later.
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			 return true;
		 }

		 return false;
	}

	public static boolean isAndroidLollipop(){
		// True only on API 21 and 22; Marshmallow and later return false.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
			return true;
		}

		return false;
	}

}
