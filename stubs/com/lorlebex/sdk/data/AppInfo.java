// Stand-in for the cloud-scan SDK (outside code): an app whose APK the cloud asked for.
package com.lorlebex.sdk.data;

public class AppInfo {
    public String pkg;
    public String md5;
    public String path;
    public long size;
}
