/*
 * Collects junk-scan results into five section groups and reports progress to one ScanCallback.
 * startScan builds scan jobs from a bit mask. beforeScanStart then bumps the static scanVersion,
 * wipes sizes, groups and notify flags, and stops old jobs before the new ones start. Jobs report
 * through the event bus: each JunkFoundEvent is routed by its data type to an add method, which
 * inserts a node into a section group and grows that section's size and the total. Each
 * JobDoneEvent removes its job, and sections end as the jobs feeding them finish. Events whose
 * version differs from scanVersion are dropped, and sectionLock, sizeLock and jobLock guard the
 * groups, the sizes and the job map.
 */
package com.vellalin.cache;

import android.content.Context;
import android.text.TextUtils;
import android.util.SparseArray;
import android.util.SparseBooleanArray;

import com.framework.lite.event.EventBus;
import com.vellalin.logging.Logger;
import com.vellalin.model.CustomFolderConfig;
import com.vellalin.model.JunkChild;
import com.vellalin.model.JunkCompositeNode;
import com.vellalin.model.JunkDetail;
import com.vellalin.model.JunkInfo;
import com.vellalin.model.JunkLeafNode;
import com.vellalin.model.JunkNode;
import com.vellalin.model.JunkSectionContent;
import com.vellalin.model.JunkSectionGroup;
import com.vellalin.model.JunkSubItem;
import com.vellalin.model.PathJunk;
import com.vellalin.resource.JunkStringIds;
import com.vellalin.scan.AppDataScanJob;
import com.vellalin.scan.CacheScanJob;
import com.vellalin.scan.MemoryScanJob;
import com.vellalin.scan.ResidualScanJob;
import com.vellalin.scan.ScanJob;
import com.vellalin.events.JobDoneEvent;
import com.vellalin.events.JunkFoundEvent;
import com.vellalin.events.PathFoundEvent;
import com.vellalin.system.InstalledAppManager;
import com.vellalin.task.TaskExecutor;
import com.vellalin.util.CacheConfig;
import com.vellalin.util.CacheRule;
import com.vellalin.util.PackageUtils;
import com.vellalin.util.ResidualRule;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Junk Scanner - manages scanning operations for various junk types
 * This class coordinates all scanning activities and maintains scan results
 */
public class JunkScanner {

    private static JunkScanner instance = null;
    private long scanStartTime = 0;
    /**
     * List indexes follow createSectionGroups: 0 junk_cache_junk, 1 junk_obsolete_apks, 2
     * junk_redisual_junk_files, 3 junk_ad_cache, 4 junk_memory_boost. The list is null after
     * clearJunkCacheInfo, and then the add methods insert nothing.
     */
    private List<JunkSectionGroup> sectionGroups = null;
    private final Object sectionLock = new Object();
    private SparseBooleanArray sectionEnabled = new SparseBooleanArray();
    /**
     * Byte totals per section key 1 to 5, not per list index. initSizes creates all five keys and
     * resets only zero them, so lookups of those keys always find a value.
     */
    private SparseArray<Long> sectionSizes = new SparseArray<>();
    private final Object sizeLock = new Object();
    /**
     * Sum of all section sizes, grown next to each addSectionSize call and rebuilt from the map by
     * recalcTotalSize.
     */
    private long totalSize = 0;
    /**
     * Jobs of the current scan keyed by jobType(). A job leaves the map when its JobDoneEvent for
     * the current version arrives, and an empty map means the scan is over.
     */
    SparseArray<ScanJob> scanJobs = new SparseArray<>();
    final Object jobLock = new Object();
    /**
     * Per section key, whether onScanSectionEnd has already fired in this scan, so each section
     * ends at most once.
     */
    private SparseBooleanArray sectionNotified = new SparseBooleanArray();
    /**
     * Raised by every beforeScanStart; jobs and events carry it, so results of an older scan can
     * be recognised and ignored.
     */
    static int scanVersion = 0;
    ScanCallback callback;
    /**
     * True from startScan until the UI-thread end task of the same version clears it; while true,
     * startPreload refuses and hasValidCache is false.
     */
    AtomicBoolean scanRunning = new AtomicBoolean(false);
    /**
     * Set only by the first getInstance call; contexts passed later are ignored.
     */
    static Context appContext;

    private Set<String> leftScanPathList;

    private JunkScanner() {
        // Registration lets the onEvent methods below receive job events; the check keeps the
        // scanner from registering twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initFlags();
    }

    /**
     * Double-checked lazy creation; the context of the first call becomes appContext for the
     * scanner's whole life.
     */
    public static JunkScanner getInstance(Context context) {
        if (instance == null) {
            synchronized (JunkScanner.class) {
                if (instance == null) {
                    appContext = context;
                    instance = new JunkScanner();
                }
            }
        }
        return instance;
    }

    private void initFlags() {
        initSectionFlags();
        initSizes();
        initNotifyFlags();
    }

    private void initSectionFlags() {
        sectionEnabled.put(1, false);
        sectionEnabled.put(2, false);
        sectionEnabled.put(5, false);
        sectionEnabled.put(3, false);
        sectionEnabled.put(4, false);
    }

    private void initSizes() {
        synchronized (sizeLock) {
            sectionSizes.put(1, 0L);
            sectionSizes.put(2, 0L);
            sectionSizes.put(5, 0L);
            sectionSizes.put(3, 0L);
            sectionSizes.put(4, 0L);
        }
    }

    /**
     * Keeps the five keys and sets each value back to zero, so getSectionJunkSize still finds a
     * value.
     */
    private void resetSizes() {
        synchronized (sizeLock) {
            for (int i = 0; i < sectionSizes.size(); i++) {
                int key = sectionSizes.keyAt(i);
                sectionSizes.put(key, 0L);
            }
        }
    }

    private void initNotifyFlags() {
        synchronized (sectionNotified) {
            sectionNotified.put(1, false);
            sectionNotified.put(2, false);
            sectionNotified.put(5, false);
            sectionNotified.put(3, false);
            sectionNotified.put(4, false);
        }
    }

    /**
     * Rearms every section so notifySectionEnd can fire again in the new scan.
     */
    private void resetNotifyFlags() {
        synchronized (sectionNotified) {
            for (int i = 0; i < sectionNotified.size(); i++) {
                int key = sectionNotified.keyAt(i);
                sectionNotified.put(key, false);
            }
        }
    }

    /**
     * Rebuilds one section from restored data. It makes sure a five-slot list exists, zeroes the
     * section's size and puts a fresh group at the position toSectionIndex gives for junkKey.
     */
    private void initSectionGroups(int junkKey) {
        synchronized (sectionLock) {
            if (sectionGroups == null) {
                // Placeholder groups fill all five slots so the set call below has an entry to
                // replace, even when only one section is restored.
                sectionGroups = new ArrayList<>();
                int i = 0;
                while (i < 5) {
                    sectionGroups.add(new JunkSectionGroup());
                    i++;
                }
            }
            JunkSectionGroup group = new JunkSectionGroup();
            JunkSectionContent content = new JunkSectionContent();
            // Only this key's size is zeroed; recalcTotalSize then rebuilds the total from all
            // five keys, so sizes of other restored sections stay counted.
            sectionSizes.put(junkKey, 0L);
            recalcTotalSize();
            switch (junkKey) {
                case 1:
                    content.titleId = JunkStringIds.junk_obsolete_apks;
                    content.size = 0L;
                    group.setContent(content);
                    group.setCheckStatus(true);
                    group.open();
                    int index = toSectionIndex(junkKey);
                    sectionGroups.set(index, group);
                    break;
                case 2:
                    content.titleId = JunkStringIds.junk_cache_junk;
                    content.size = 0L;
                    group.setContent(content);
                    group.setCheckStatus(true);
                    group.open();
                    int indexA = toSectionIndex(junkKey);
                    sectionGroups.set(indexA, group);
                    break;
                case 3:
                    content.titleId = JunkStringIds.junk_redisual_junk_files;
                    content.size = 0L;
                    group.setContent(content);
                    group.setCheckStatus(true);
                    group.open();
                    int indexB = toSectionIndex(junkKey);
                    sectionGroups.set(indexB, group);
                    break;
                case 4:
                    content.titleId = JunkStringIds.junk_ad_cache;
                    content.size = 0L;
                    group.setContent(content);
                    group.setCheckStatus(true);
                    group.open();
                    int indexC = toSectionIndex(junkKey);
                    sectionGroups.set(indexC, group);
                    break;
                case 5:
                    content.titleId = JunkStringIds.junk_memory_boost;
                    content.size = 0L;
                    group.setContent(content);
                    group.setCheckStatus(true);
                    // The junk_memory_boost group starts closed, unlike the other four.
                    group.close();
                    int indexD = toSectionIndex(junkKey);
                    sectionGroups.set(indexD, group);
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Replaces the whole list with five fresh, checked, zero-sized groups in index order 0 to 4,
     * of which only the last starts closed. It is reached from beforeScanStart through
     * resetScanState, so the nodes of the previous scan are dropped.
     */
    private void createSectionGroups() {
        synchronized (sectionLock) {
            sectionGroups = new ArrayList<>();
            int i = 0;
            JunkSectionGroup group = new JunkSectionGroup();
            JunkSectionContent content = new JunkSectionContent();
            content.titleId = JunkStringIds.junk_cache_junk;
            content.size = 0L;
            group.setContent(content);
            group.setCheckStatus(true);
            group.open();
            sectionGroups.add(i++, group);

            group = new JunkSectionGroup();
            content = new JunkSectionContent();
            content.titleId = JunkStringIds.junk_obsolete_apks;
            content.size = 0L;
            group.setContent(content);
            group.setCheckStatus(true);
            group.open();
            sectionGroups.add(i++, group);

            group = new JunkSectionGroup();
            content = new JunkSectionContent();
            content.titleId = JunkStringIds.junk_redisual_junk_files;
            content.size = 0L;
            group.setContent(content);
            group.setCheckStatus(true);
            group.open();
            sectionGroups.add(i++, group);

            group = new JunkSectionGroup();
            content = new JunkSectionContent();
            content.titleId = JunkStringIds.junk_ad_cache;
            content.size = 0L;
            group.setContent(content);
            group.setCheckStatus(true);
            group.open();
            sectionGroups.add(i++, group);

            group = new JunkSectionGroup();
            content = new JunkSectionContent();
            content.titleId = JunkStringIds.junk_memory_boost;
            content.size = 0L;
            group.setContent(content);
            group.setCheckStatus(true);
            group.close();
            sectionGroups.add(i++, group);
        }
    }


    /**
     * Maps a section key, as used by sectionSizes and setSectionData, to a list index. For
     * example, key 3 gives index 2 and key 5 gives index 4. Key 2 and unknown keys fall to the
     * default, index 0.
     */
    private int toSectionIndex(int type) {
        int index = 0;
        switch (type) {
            case 1:
                index = 1;
                break;
            case 3:
                index = 2;
                break;
            case 4:
                index = 3;
                break;
            case 5:
                index = 4;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Maps a node's data type (JunkInfo.type) to a list index, a numbering unlike the section
     * keys: type 2 gives 0, 1 gives 1, 5 gives 2, 10 gives 3 and 4 gives 4. Unknown types land in
     * index 0.
     */
    private int toSectionIndex(JunkNode<JunkInfo> data) {
        int index;
        switch (data.getContent().type) {
            case 1:
                index = 1;
                break;
            case 2:
                index = 0;
                break;
            case 4:
                index = 4;
                break;
            case 5:
                index = 2;
                break;
            case 10:
                index = 3;
                break;
            default:
                index = 0;
                break;
        }
        return index;
    }

    /**
     * Turns a data type into the section key sent with onJunkDataUpdate, matching the key each add
     * method grows. For example, type 5 gives key 3, type 10 key 4 and type 4 key 5; unknown types
     * give 0.
     */
    private int toSectionTab(int type) {
        int index = 0;
        switch (type) {
            case 1:
                index = 1;
                break;
            case 2:
                index = 2;
                break;
            case 4:
                index = 5;
                break;
            case 5:
                index = 3;
                break;
            case 10:
                index = 4;
                break;
            default:
                break;
        }
        return index;
    }

    /**
     * Rebuilds the total from section keys 1 through 5; every one of those keys must have an
     * entry, which initSizes provides.
     */
    private void recalcTotalSize() {
        totalSize = 0;
        for (int i = 1; i < 6; i++) {
            totalSize += sectionSizes.get(i);
        }
    }

    /**
     * Posts a JobDoneEvent for each tracked job, carrying that job's own version, so the normal
     * done handler removes it as if it had finished.
     */
    private void postAllJobs() {
        for (int i = 0; i < scanJobs.size(); i++) {
            int jobType = scanJobs.keyAt(i);
            EventBus.getDefault().post(new JobDoneEvent(jobType, scanJobs.valueAt(i).getVersion()));
        }
    }

    /**
     * Handles data type 1. The size counts toward the total and section key 1 only when the node
     * was inserted, so nothing is counted while sectionGroups is null.
     */
    private void addCacheItem(JunkInfo info) {
        JunkLeafNode wrapper = new JunkLeafNode();
        wrapper.setContent(info);
        // Here the check state follows the item's selected flag; the other add methods always
        // check their nodes.
        wrapper.setCheckStatus(info.selected);
        if(addNodeToSection(wrapper)) {
            totalSize += info.size;
            addSectionSize(1, info.size);
        }
    }

    /**
     * Inserts at a level the caller gives, through the group's two-argument add. Returns false
     * when the groups are cleared or the index lies beyond the list.
     */
    private boolean addToSection(JunkNode data, final int level) {
        final int index = toSectionIndex(data);
        boolean inserted = false;
        synchronized (sectionLock) {
            if ((sectionGroups != null) && sectionGroups.size() > index) {
                sectionGroups.get(index).add(data, level);
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Handles data type 5. The node starts with info.path as its only path, and the size goes to
     * section key 3 only if the node was inserted.
     */
    private void addPathItem(JunkInfo info) {
        PathJunk junk = new PathJunk();
        junk.setContent(info);
        junk.setCheckStatus(true);
        junk.getPathList().add(info.path);
        if(addNodeToSection(junk)) {
            totalSize += info.size;
            addSectionSize(3, info.size);
        }
    }

    /**
     * Entry point for data type 10; after adding, asks the UI to refresh section key 4.
     */
    private void addSectionItem(JunkInfo info) {
        addAppCacheItem(info);
        notifyJunkUpdate(info.type);
    }

    /**
     * Only selected items count. A node is added only when the mode is 2, yet the size is counted
     * for every counted item.
     */
    private void addAppCacheItem(JunkInfo info) {
        if (info.selected) {
            if (info.mode == 2) {
                JunkLeafNode wrapper = new JunkLeafNode();
                wrapper.setContent(info);
                wrapper.setCheckStatus(true);
                addNodeToSection(wrapper);
            }
            totalSize += info.size;
            addSectionSize(4, info.size);
        }
    }

    /**
     * Composite nodes use the group's composite overload, chosen by exact class, so a subclass of
     * JunkCompositeNode takes the plain add. Returns false, inserting nothing, when the groups are
     * null or too short.
     */
    private boolean addNodeToSection(JunkNode data) {
        final int index = toSectionIndex(data);
        boolean inserted = false;
        synchronized (sectionLock) {
            if ((sectionGroups != null) && sectionGroups.size() > index) {
                if (data.getClass() == JunkCompositeNode.class) {
                    sectionGroups.get(index).add((JunkCompositeNode) data);
                } else {
                    sectionGroups.get(index).add(data);
                }
                inserted = true;
            }
        }
        return inserted;
    }

    /**
     * Entry point for data type 1 from the event handler; setSectionData calls addCacheItem
     * directly and sends no update.
     */
    private void addJunkItem(JunkInfo info) {
        addCacheItem(info);
        notifyJunkUpdate(info.type);
    }

    /**
     * Entry point for data type 2; the refresh goes to section key 2.
     */
    private void addItemAndUpdate(JunkInfo info) {
        addGroupedItem(info);
        notifyJunkUpdate(info.type);
    }

    /**
     * Cache items from channel 1 or 7 are retitled as system cache. Items from channel 41 get the
     * custom-scan title, and their level depends on what heads group 0.
     */
    private void addGroupedItem(JunkInfo info) {
        if (info.selected) {
            if (info.mode == 2) {
                JunkLeafNode junk = new JunkLeafNode();
                junk.setContent(info);
                junk.setCheckStatus(true);
                if ((sectionGroups != null) && sectionGroups.size() > 0) {
                    if (info.channel != 1 && info.channel != 7) {
                        if (info.channel == 41) {
                            // If group 0 is empty, a plain add is used. If its first item is
                            // system cache (channel 1 or 7), the item goes in at level 1,
                            // otherwise at level 0.
                            if (sectionGroups.get(0).getItems().size() == 0) {
                                info.name = appContext.getString(JunkStringIds.junk_customscan_title);
                                info.secondTitle = appContext.getString(JunkStringIds.junk_customscan_title);
                                addNodeToSection(junk);
                            } else if (sectionGroups.get(0).getItems().get(0).getContent().channel == 1
                                    || sectionGroups.get(0).getItems().get(0).getContent().channel == 7) {
                                info.name = appContext.getString(JunkStringIds.junk_customscan_title);
                                info.secondTitle = appContext.getString(JunkStringIds.junk_customscan_title);
                                addToSection(junk, 1);
                            } else {
                                info.name = appContext.getString(JunkStringIds.junk_customscan_title);
                                info.secondTitle = appContext.getString(JunkStringIds.junk_customscan_title);
                                addToSection(junk, 0);
                            }
                        } else {
                            // Any other channel keeps its own titles and goes in through a plain
                            // add.
                            addNodeToSection(junk);
                        }
                    } else {
                        // System cache from channel 1 or 7 always goes in at level 0.
                        info.name = appContext.getString(JunkStringIds.junk_system_cache);
                        info.secondTitle = appContext.getString(JunkStringIds.junk_system_cache);
                        addToSection(junk, 0);
                    }
                }
            } else {
                // Only composites from channel 1 get children, one per JunkDetail in info.details.
                JunkCompositeNode junk = new JunkCompositeNode();
                if (info.channel == 1) {
                    info.secondTitle = appContext.getString(JunkStringIds.junk_system_cache);
                    info.name = appContext.getString(JunkStringIds.junk_system_cache);
                    for (JunkDetail detail : info.details) {
                        JunkChild child = toCacheEntry(detail);
                        junk.add(child);
                    }
                }
                junk.setContent(info);
                junk.setCheckStatus(true);
                addNodeToSection(junk);
            }
            // Counted for every selected item, even when no node was inserted because the groups
            // were null or empty.
            totalSize += info.size;
            addSectionSize(2, info.size);
        }
    }

    /**
     * Residual items with the same name are merged. The matching node and the group header both
     * grow by info.size instead of a second node being added.
     */
    private void addResidualItem(JunkInfo info) {
        if (info.selected) {
            JunkLeafNode junk = new JunkLeafNode();
            junk.setContent(info);
            junk.setCheckStatus(true);
            synchronized (sectionLock) {
                // All five groups must exist; with a null or shorter list the item is dropped and
                // nothing is counted.
                if ((sectionGroups != null) && sectionGroups.size() > 4) {
                    boolean exist = false;
                    // merge into an existing entry with the same title
                    for (JunkNode<JunkInfo> node : sectionGroups.get(4).items) {
                        // The loop does not stop at the first match, so every node with this name
                        // grows. For example, a node at 100 that receives 40 becomes 140, and the
                        // group header and key 5 also grow by 40.
                        if (TextUtils.equals(node.getContent().name, info.name)) {
                            node.getContent().size += info.size;
                            exist = true;
                        }
                    }
                    if (!exist) {
                        // Items marked onTop go in at level 0.
                        if (junk.getContent().onTop) {
                            // addToSection and addNodeToSection take sectionLock again, which
                            // works because Java monitors are reentrant.
                            addToSection(junk, 0);
                        } else {
                            addNodeToSection(junk);
                        }

                    } else {
                        sectionGroups.get(4).getContent().size += info.size;
                    }
                    totalSize += info.size;
                    addSectionSize(5, info.size);
                }
            }
        }
    }

    /**
     * Copies the detail's path, title and size into a child that starts checked.
     */
    private JunkChild toCacheEntry(JunkDetail detail) {
        JunkChild child = new JunkChild();
        child.checked = true;
        child.path = detail.path;
        child.title = detail.title;
        child.size = detail.size;
        return child;
    }

    /**
     * Entry point for data type 4; the refresh goes to section key 5.
     */
    private void addResidualAndUpdate(JunkInfo info) {
        addResidualItem(info);
        notifyJunkUpdate(info.type);
    }

    /**
     * Entry point for data type 5; the refresh goes to section key 3.
     */
    private void addPathAndUpdate(JunkInfo info) {
        addPathItem(info);
        notifyJunkUpdate(info.type);
    }

    /**
     * The read and the write happen under one hold of sizeLock, so two adds to the same key cannot
     * interleave between them. The section must be one of keys 1 to 5.
     */
    private void addSectionSize(int section, long size) {
        synchronized (sizeLock) {
            long total = getSectionJunkSize(section);
            putSectionSize(section, total + size);
        }
    }

    private void putSectionSize(int section, long size) {
        synchronized (sizeLock) {
            sectionSizes.put(section, size);
        }
    }

    /**
     * The flag is set even when no callback is present, so an observer attached later never gets
     * this section's end. The version passed is read when the UI task runs, not when it is queued.
     */
    private void notifySectionEnd(final int section) {
        if (!sectionNotified.get(section)) {
            if (callback != null) {
                TaskExecutor.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.onScanSectionEnd(scanVersion, section);
                    }
                });
            }
            sectionNotified.put(section, true);
        }
    }

    /**
     * The callback is checked again on the UI thread, because the end task can clear it before
     * this task runs.
     */
    private void notifyJunkUpdate(int dataType) {
        final int section = toSectionTab(dataType);
        if (callback != null) {
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (callback != null) {
                        callback.onJunkDataUpdate(scanVersion, section);
                    }
                }
            });
        }
    }

    /**
     * Ends each section once the jobs feeding it are gone from the map: key 1 needs job 1, key 5
     * needs job 3, keys 3 and 4 need jobs 1 and 4, and key 2 needs jobs 1, 2 and 4. For example,
     * with jobs 2 and 4 still running, only keys 1 and 5 end. Job types that were never started
     * count as finished.
     */
    private void checkJobsFinished() {
        synchronized (jobLock) {
            if (scanJobs.get(1) == null) {
                notifySectionEnd(1);
            }
            if (scanJobs.get(3) == null) {
                notifySectionEnd(5);
            }
            if (scanJobs.get(1) == null
                    && scanJobs.get(4) == null) {
                notifySectionEnd(3);
                notifySectionEnd(4);
            }
            if (scanJobs.get(1) == null
                    && scanJobs.get(2) == null
                    && scanJobs.get(4) == null) {
                notifySectionEnd(2);
            }
        }
    }

    private void resetScanState() {
        createSectionGroups();
    }

    /**
     * True when dirPath lies inside an installed app's folder under Android/data of any search
     * root. The first path segment after that prefix is looked up; with root /sdcard, the path
     * /sdcard/Android/data/pkg.a/cache looks up pkg.a. A path equal to the prefix, with nothing
     * after it, gives false.
     */
    private boolean isAppDataPath(String dirPath) {
        boolean GroupSkip = false;
        try {
            List<String> searchPathList = PackageUtils.getSearchPathList(appContext);
            for (String path : searchPathList) {
                String googleOne = path + "/Android/data/";

                if (dirPath.startsWith(googleOne) && (dirPath.length() > googleOne.length())) {
                    String folderName = dirPath.substring(googleOne.length());
                    if (folderName.indexOf("/") == -1) {
                        if (InstalledAppManager.getInstance(appContext).getInstalledAppMap().containsKey(folderName)) {
                            GroupSkip = true;
                        }
                    } else {
                        int i = folderName.indexOf("/");
                        String folder = folderName.substring(0, i);
                        if (InstalledAppManager.getInstance(appContext).getInstalledAppMap().containsKey(folder)) {
                            GroupSkip = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            // on failure the path is treated as not belonging to an installed app
        }
        return GroupSkip;
    }

    /**
     * Tells the observer on the UI thread that jobs have started; the version is read when that
     * task runs.
     */
    public void afterScanStart() {
        if (callback != null) {
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    callback.onScanStart(scanVersion);
                }
            });
        }
        Logger.d("junk_clean_jar", "afterScanStart");
    }

    /**
     * Starts a new scan epoch, raising the version first so events from old jobs stop matching
     * right away. Sizes, groups and notify flags are wiped. Then the current callback, which
     * startScan has not yet replaced, hears onScanInterrupted on the calling thread, and the old
     * jobs still in the map are told to stop.
     */
    public void beforeScanStart() {
        scanVersion++;
        Logger.d("junk_clean_jar", "beforeScanStart: " + scanVersion);
        totalSize = 0;
        resetSizes();
        resetScanState();
        resetNotifyFlags();
        if (callback != null) {
            callback.onScanInterrupted(scanVersion);
        }
        for (int i = 0; i < scanJobs.size(); i++) {
            scanJobs.get(scanJobs.keyAt(i)).stopJob();
        }
    }

    /**
     * Drops all groups, so later adds insert nothing and getSectionJunkData returns an empty list
     * until setSectionData or a new scan rebuilds them.
     */
    public void clearJunkCacheInfo() {
        synchronized (sectionLock) {
            sectionGroups = null;
        }
        totalSize = 0;
        resetSizes();
    }

    @Override
    protected void finalize() {
        // Unregisters from the event bus once the scanner is finalized.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public Set<String> getLeftScanPathList() {
        return leftScanPathList;
    }

    public int getScanVersion() {
        return scanVersion;
    }

    /**
     * Returns a new list holding the same node references for a section key. Collections.copy
     * needs a destination at least as long as the source, hence the list prefilled with
     * data.size() nulls.
     */
    public List<JunkNode<JunkInfo>> getSectionJunkData(int junkKey) {
        List<JunkNode<JunkInfo>> copy;
        synchronized (sectionLock) {
            if (sectionGroups != null) {
                int index = toSectionIndex(junkKey);

                List data = sectionGroups.get(index).getItems();
                copy = new ArrayList(Arrays.asList(new Object[data.size()]));
                Collections.copy(copy, data);
            } else {
                copy = new ArrayList<>();
            }
        }
        return copy;
    }

    /**
     * Keys 1 to 5 always have entries; any other key has none, and unboxing its null would throw.
     */
    public long getSectionJunkSize(int junkKey) {
        return sectionSizes.get(junkKey);
    }

    public long getTotalJunkSize() {
        return totalSize;
    }

    /**
     * Cached results count only when no scan is running, groups exist and at least one byte was
     * found.
     */
    public boolean hasValidCache() {
        return !scanRunning.get()
                && sectionGroups != null
                && sectionGroups.size() > 0
                && totalSize > 0;
    }

    /**
     * Events from an older scan, and a second done event for a job already removed, are ignored.
     * Removing the last job queues the end task on the UI thread with the version captured at that
     * moment.
     */
    public void onEventAsync(JobDoneEvent e) {
        if (e.version == scanVersion) {
            synchronized (jobLock) {
                if (scanJobs.get(e.jobType) != null) {
                    scanJobs.remove(e.jobType);
                    checkJobsFinished();
                    if (scanJobs.size() == 0
                            && callback != null) {
                        final int currentVersion = scanVersion;
                        TaskExecutor.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The end, the observer and the running flag belong to this scan
                                // only if no newer scan began before this task ran.
                                if (callback != null && currentVersion == scanVersion) {
                                    callback.onScanEnd(scanVersion);
                                }
                                if (currentVersion == scanVersion) {
                                    callback = null;
                                    scanRunning.set(false);
                                }
                                // Runs whatever the version, so a pending executor shutdown still
                                // happens even after a stale end task.
                                if (CleanerManager.getInstance(appContext).isShutDown()) {
                                    TaskExecutor.shutdown();
                                }
                            }
                        });

                    }
                }
            }
        }
    }

    /**
     * Routes a found item by data type: 1 to addJunkItem, 2 to addItemAndUpdate, 4 to
     * addResidualAndUpdate, 5 to addPathAndUpdate and 10 to addSectionItem. Other types and events
     * of other versions are dropped.
     */
    public void onEventAsync(JunkFoundEvent e) {
        if (e.version == scanVersion) {
            JunkInfo info = e.getMessage();
            switch (info.type) {
                case 1:
                    addJunkItem(info);
                    break;
                case 2:
                    addItemAndUpdate(info);
                    break;
                case 4:
                    addResidualAndUpdate(info);
                    break;
                case 5:
                    // Type 5 paths inside an installed app's Android/data folder are skipped;
                    // items with a null path are kept.
                    if (e.getMessage().path != null && isAppDataPath(e.getMessage().path)) {
                        break;
                    } else {
                        addPathAndUpdate(info);
                    }
                    break;
                case 10:
                    addSectionItem(info);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Forwards each scanned path without checking its version.
     */
    public void onEventMainThread(final PathFoundEvent e) {
        if (callback != null) {
            callback.onSucScanOnePath(scanVersion, e.path);
        }
    }

    /**
     * Restores one section without sending callbacks. Residual nodes (type 4) are rebuilt from sub
     * items not yet marked restored. All other nodes are routed by junkKey instead of their own
     * type, and with junkKey 5 they are dropped.
     */
    public void setSectionData(int junkKey, List<JunkNode<JunkInfo>> data) {
        initSectionGroups(junkKey);
        for (JunkNode<JunkInfo> node : data) {
            if (node.getContent().type == 4) {
                JunkInfo info = new JunkInfo(4);
                info.name = node.getContent().name;
                info.subItems = new ArrayList<>();
                info.size = 0;
                info.selected = true;
                for (JunkSubItem sub : node.getContent().subItems) {
                    // Marking each sub item keeps a second restore of the same node from counting
                    // it again; that node then yields a zero-size item.
                    if (!sub.restored) {
                        sub.restored = true;
                        info.subItems.add(sub);
                    }
                }
                // The size is the sum of the taken items; for example, sizes 100 and 250 give
                // 350.
                for (JunkSubItem sub : info.subItems) {
                    info.size += sub.size;
                }
                addResidualItem(info);
            } else {
                switch (junkKey) {
                    case 1:
                        addCacheItem(node.getContent());
                        break;
                    case 2:
                        addGroupedItem(node.getContent());
                        break;
                    case 3:
                        addPathItem(node.getContent());
                        break;
                    case 4:
                        addAppCacheItem(node.getContent());
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Returns false without scanning while another scan runs; otherwise starts one and returns
     * true.
     */
    public boolean startPreload(int types, ScanCallback observer) {
        boolean ret;
        if (scanRunning.get()) {
            ret = false;
        } else {
            Logger.d("junk_clean_jar", "startPreload");
            startScan(types, observer);
            ret = true;
        }
        return ret;
    }

    /**
     * Marks the scan as running at once on the caller's thread, then does the setup on the task
     * queue. types is a bit mask: 1 AppDataScanJob, 4 CacheScanJob, 8 ResidualScanJob, 0x10
     * MemoryScanJob. For example, 0x0C runs the cache and residual jobs.
     */
    public void startScan(int types, final ScanCallback observer) {
        scanRunning.set(true);
        TaskExecutor.scheduleInQueue(new Runnable() {
            @Override
            public void run() {
                Logger.d("junk_clean_jar", "startScan begin");
                CacheConfig.getInstance().loadrulestring(appContext);
                List<String> searchPathList = PackageUtils.getSearchPathList(appContext);
                Map<String, CustomFolderConfig> customFolder = CacheConfig.getInstance().getCustomFolder();
                // Every job that gets these sets receives the same set instances; only
                // AppDataScanJob receives the root-dir set.
                HashSet<String> appDataRootDirs = new HashSet<>();
                HashSet<String> ignoredPathList = new HashSet<>();
                Map<String, List<CacheRule>> cachesMap = CacheConfig.getInstance().getCachesMap();
                Map<String, List<ResidualRule>> residualMap = CacheConfig.getInstance().getResidualMap();
                List<ScanJob> scanJobs = new ArrayList<>();
                if ((types & 1) > 0) {
                    AppDataScanJob job = new AppDataScanJob(appContext);
                    job.setRootDirInfo(appDataRootDirs);
                    job.setSearchPathList(searchPathList);
                    job.setCustomFolderMap(customFolder);
                    job.setIgnorePathInfo(ignoredPathList);
                    scanJobs.add(job);
                }
                if ((types & 4) > 0) {
                    CacheScanJob job = new CacheScanJob(appContext);
                    job.setSearchPathList(searchPathList);
                    job.setIgnorePathInfo(ignoredPathList);
                    job.setCachesMap(cachesMap);
                    scanJobs.add(job);
                }
                if ((types & 8) > 0) {
                    ResidualScanJob job = new ResidualScanJob(appContext);
                    job.setSearchPathList(searchPathList);
                    job.setIgnorePathInfo(ignoredPathList);
                    job.setCachesMap(cachesMap);
                    job.setResidualMap(residualMap);
                    scanJobs.add(job);
                }
                if ((types & 0x10) > 0) {
                    MemoryScanJob job = new MemoryScanJob(appContext);
                    scanJobs.add(job);
                }
                // Holding jobLock while the jobs start keeps the done handler, which takes the
                // same lock, from seeing a partly filled map and ending the scan early.
                synchronized (jobLock) {
                    beforeScanStart();
                    // Set after beforeScanStart so that the interrupt goes to the previous
                    // observer.
                    callback = observer;
                    JunkScanner.this.scanJobs.clear();
                    for (ScanJob job : scanJobs) {
                        // Keyed by jobType, so at most one job per type is tracked; each job gets
                        // the new version before it starts.
                        JunkScanner.this.scanJobs.put(job.jobType(), job);
                        job.setVersion(scanVersion);
                        job.start();
                    }
                    afterScanStart();
                }
                Logger.d("junk_clean_jar", "startScan end");
            }

        });
    }

    /**
     * Stops every tracked job, then posts done events for them so the usual end path runs.
     */
    public void stopAllJob() {
        synchronized (jobLock) {
            for (int i = 0; i < scanJobs.size(); i++) {
                int key = scanJobs.keyAt(i);
                scanJobs.get(key).stopJob();
            }
            postAllJobs();
        }
    }

}
