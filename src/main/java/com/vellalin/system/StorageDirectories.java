/*
 * Keeps the list of storage roots to scan: mounted external storage, the data directory, and the
 * download cache directory. Each is kept only if it exists, is a directory and is readable. The
 * list is built when the single instance is created and is guarded by synchronizing on the list
 * itself.
 */
package com.vellalin.system;

import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class StorageDirectories {
    private List<String> scanDirs = new ArrayList<String>();

    private static StorageDirectories instance;

    private StorageDirectories() {
        refreshScanDirs();
    }

    private String getValidDirPath(File directory) {
        if (directory == null) {
            return null;
        }
        // Missing, non-directory or unreadable paths give null, which the caller skips.
        if (directory.exists() && directory.isDirectory() && directory.canRead()) {
            return directory.getAbsolutePath();
        }
        return null;
    }

    private void refreshScanDirs() {
        // An exception stops filling the list, and the roots already added stay.
        synchronized (scanDirs) {
            scanDirs.clear();
            try {
                String str = getValidDirPath( getExternalStorageDirectory());
                if (!TextUtils.isEmpty(str)) {
                    scanDirs.add(str);
                }
                str = getValidDirPath( Environment.getDataDirectory());
                if (!TextUtils.isEmpty(str)) {
                    scanDirs.add(str);
                }
                str = getValidDirPath(Environment.getDownloadCacheDirectory());
                if (!TextUtils.isEmpty(str)) {
                    scanDirs.add(str);
                }
            } catch (Exception e) {
            }

        }
    }

    /**
     * Returns the external storage directory only when its state is "mounted". Any other state, an
     * empty state, or any thrown error gives null.
     */
    public static File getExternalStorageDirectory() {
        File file = null;
        try {
            String state = Environment.getExternalStorageState();
            if (TextUtils.isEmpty(state)) {
                return file;
            }
            if (state.equals("mounted")) {
                file = Environment.getExternalStorageDirectory();
                return file;
            }
            return file;

        } catch (Exception e) {

            return file;
        } catch (Throwable th) {

            return file;
        }


    }


    /**
     * The whole check-and-create runs under the class lock, so only one instance is made.
     */
    public static StorageDirectories getInstance() {
        synchronized (StorageDirectories.class) {
            if (instance == null) {
                instance = new StorageDirectories();
            }
            return instance;
        }
    }

    public final List<String> getScanDirs() {
        List<String> list;
        synchronized (this.scanDirs) {
            // The live list is returned, not a copy. The lock covers only reading the reference.
            list = this.scanDirs;
        }
        return list;
    }


}
