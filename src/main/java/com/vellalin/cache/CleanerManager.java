/*
 * Holds the shared settings for the cleaning module in one process-wide instance: the context, the
 * cloud rule directory, file and cache database names, a package whitelist, an optional icon
 * provider and a shutdown flag. doInitWork runs setup at most once: it hands rule loading and the
 * installed-app scan to TaskExecutor, then creates the CleanQueue and JunkCleaner singletons with
 * the same context. close only sets the flag that isShutDown reports.
 */
package com.vellalin.cache;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.vellalin.task.TaskExecutor;
import com.vellalin.system.InstalledAppManager;
import com.vellalin.util.CacheConfig;
import com.vellalin.util.PreferenceNames;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Manager of cleaning module
 */
public class CleanerManager {
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile CleanerManager instance = null;

    Context context;

    private String clouddbDir = "cleaner";
    private String clouddbFile = "rule";

    private String cacheDatabaseName = "internal";

    /**
     * A flag of thread safe about initialization
     */
    private AtomicBoolean initialized = new AtomicBoolean(false);

    private IconProvider functionInterface;

    private Set<String> whiteList = new HashSet<String>();

    private AtomicBoolean shutDown = new AtomicBoolean(false);


    private CleanerManager(Context context) {
        this.context = context;
    }

    /**
     * The context is used only by the call that creates the instance; later calls return the
     * existing manager and ignore their argument.
     */
    public static CleanerManager getInstance(Context context) {
        if (instance == null) {

            synchronized (CleanerManager.class) {
                if (instance == null) {
                    instance = new CleanerManager(context);
                }
            }
        }
        return instance;
    }

    public void close() {
        shutDown.set(true);
    }

    public void doInitWork() {
        // compareAndSet lets only one caller through, even when several call at once; the flag is
        // set before the work starts, so a failure inside initModules does not allow a retry.
        if (initialized.compareAndSet(false, true)) {
            initModules();
            postInit();
        }
    }


    private void initModules() {

        // The rule load and installed-app scan are handed to TaskExecutor, so doInitWork does not
        // wait for them to finish.
        TaskExecutor.run(new Runnable() {

            @Override
            public void run() {
                CacheConfig config = CacheConfig.getInstance();
                config.loadrulestring(context);
            }

        });

        TaskExecutor.run(new Runnable() {

            @Override
            public void run() {
                InstalledAppManager.getInstance(CleanerManager.this.context).getInstalledAppMap();
            }

        });

        // Creating these singletons here fixes their context, because JunkCleaner keeps the
        // context only from its first getInstance call.
        CleanQueue.getInstance(this.context);

        JunkCleaner.getInstance(context);

    }


    private void postInit() {

    }


    public String getCacheDatabaseName() {
        return cacheDatabaseName;
    }

    public String getClouddbDir() {
        return clouddbDir;
    }

    public String getClouddbFile() {
        return clouddbFile;
    }

    public SharedPreferences getGlobalSettingPreference() {
        return context.getSharedPreferences(PreferenceNames.GLOBAL_SETTING, Context.MODE_PRIVATE);
    }

    /**
     * Returns null while no IconProvider has been set.
     */
    public Bitmap getIconBitmap(String packgename) {
        if (functionInterface != null)
            return functionInterface.getIconBitmap(packgename);
        return null;
    }


    /**
     * Returns the live set itself, so changes made by callers are seen by every other user of the
     * manager.
     */
    public Set<String> getWhiteList() {
        return whiteList;
    }

    public boolean isShutDown() {
        return shutDown.get();
    }

    public void setFunctionInterface(IconProvider fuction) {
        this.functionInterface = fuction;
    }


    /**
     * Adds to the set without clearing it, so repeated calls accumulate entries and duplicates
     * collapse.
     */
    public void setWhiteList(List<String> list) {
        whiteList.addAll(list);
    }

}
