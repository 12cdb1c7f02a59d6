// Stand-in for the cloud-scan SDK (outside code): an installed package's name, APK path, APK md5
// and size.
package com.lorlebex.sdk.b;

public class e {
    private final String pkgName;
    private final String pkgPath;
    private final String md5;
    private final long pkgSize;

    public e(String pkgName, String pkgPath, String md5, long pkgSize) {
        this.pkgName = pkgName;
        this.pkgPath = pkgPath;
        this.md5 = md5;
        this.pkgSize = pkgSize;
    }

    public String getPkgName() {
        return pkgName;
    }

    public String getPkgPath() {
        return pkgPath;
    }

    public String getMd5() {
        return md5;
    }

    public long getPkgSize() {
        return pkgSize;
    }
}
