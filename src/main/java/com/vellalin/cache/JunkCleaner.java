/*
 * Deletes the files behind one junk node and reports progress to a JunkCleanListener on the UI
 * thread. doJunkClean runs on a background task, either inline or in a queue, and calls
 * cleanContent. That method chooses a path list from the node's type or channel, or restarts
 * checked packages, and sends each path to cleanFile. cleanFile may first try a shell rm -r
 * through deletePath, then walks whatever is left with cleanDirectory and deleteFile. A per-call
 * counter shared by these helpers limits progress callbacks to about one in ten deletions.
 */
package com.vellalin.cache;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;

import com.vellalin.task.TaskExecutor;
import com.vellalin.resource.JunkStringIds;
import com.vellalin.logging.Logger;
import com.vellalin.model.JunkChild;
import com.vellalin.model.JunkCompositeNode;
import com.vellalin.model.JunkInfo;
import com.vellalin.model.JunkNode;
import com.vellalin.model.JunkSubItem;
import com.vellalin.model.PathJunk;
import com.vellalin.util.SystemUtils;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

public class JunkCleaner {

    /**
     * Set only on the first getInstance call; used for the ActivityManager lookup and for the
     * thumbnails string in hasManyItems.
     */
    private static Context appContext;
    private static JunkCleaner instance = null;
    /**
     * Gates the shell deletion in cleanFile; while false, files are removed only through
     * java.io.File.
     */
    public static boolean enabled = false;
    private AtomicBoolean stopped = new AtomicBoolean(false);
    /**
     * Filled with each restarted package and never cleared, so it builds up across cleans;
     * getLastCleanRunningAppMap returns this same map.
     */
    private Map<String, JunkSubItem> runningAppMap = new HashMap<String, JunkSubItem>();

    private JunkCleaner() {
    }

    /**
     * Only posts the callback to the UI thread; a null listener means nothing is posted.
     */
    private synchronized void notifyPathDeleted(final int position, final String path, final JunkCleanListener listener) {
        if (listener != null) {
            TaskExecutor.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    listener.onJunkDeletePath(position, path);
                }
            });
        }
    }

    // type 4 marks running processes, type 5 a plain path list; otherwise the channel selects the path list
    private void cleanContent(AtomicInteger counter, int position, final JunkNode<JunkInfo> junkNode, boolean isnotify,
                              final JunkCleanListener listener) {

        if (junkNode.getContent().type == 4) {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            for (JunkSubItem junkSubItem : junkNode.getContent().subItems) {
                if (junkSubItem.checked) {
                    // Each checked package is restarted and recorded under its package name;
                    // unchecked entries are left alone.
                    am.restartPackage(junkSubItem.packageName);
                    runningAppMap.put(junkSubItem.packageName, junkSubItem);
                }
            }
        } else if (junkNode instanceof JunkCompositeNode) {
            // A child with a path list has every path cleaned without progress callbacks, and
            // continue then skips its single path field.
            for (JunkChild junk : ((JunkCompositeNode) junkNode).getExpandableContent()) {
                if (junk != null) {
                    if (junk.hasPathList) {
                        for (String path : junk.pathList) {
                            cleanFile(counter, position, new File(path), false, listener);
                        }
                        continue;
                    }
                    if (junk.path != null) {
                        cleanFile(counter, position, new File(junk.path), isnotify, listener);
                    }
                }
            }
        } else if (junkNode.getContent().type == 5) {
            for (String path : ((PathJunk) junkNode).getPathList()) {
                if (!(path == "")) {
                    // The path is reported before cleanFile runs, so the listener sees it whether
                    // or not deletion later succeeds.
                    if (isnotify) {
                        notifyPathDeleted(position, path, listener);
                    }

                    cleanFile(counter, position, new File(path), isnotify, listener);
                }
            }
        } else if (junkNode.getContent().channel == 2 && junkNode.getContent().apkPaths != null) {
            // The branches are tested in order and only the first match runs; a node whose
            // matching list is null falls through to the single path branch.
            for (String path : junkNode.getContent().apkPaths) {
                if (isnotify) {
                    notifyPathDeleted(position, path, listener);
                }

                cleanFile(counter, position, new File(path), isnotify, listener);
            }
        } else if (junkNode.getContent().channel == 4 && junkNode.getContent().filePaths != null) {
            for (String path : junkNode.getContent().filePaths) {
                if (isnotify) {
                    notifyPathDeleted(position, path, listener);
                }

                cleanFile(counter, position, new File(path), isnotify, listener);
            }
        } else if (junkNode.getContent().channel == 41 && junkNode.getContent().filePaths != null) {
            for (String path : junkNode.getContent().filePaths) {
                if (isnotify) {
                    notifyPathDeleted(position, path, listener);
                }

                cleanFile(counter, position, new File(path), isnotify, listener);
            }
        } else if (junkNode.getContent().channel == 5 && junkNode.getContent().namedFilePaths != null) {
            for (String path : junkNode.getContent().namedFilePaths) {
                if (isnotify) {
                    notifyPathDeleted(position, path, listener);
                }

                cleanFile(counter, position, new File(path), isnotify, listener);
            }
        } else if (junkNode.getContent().channel == 7 && junkNode.getContent().extraPaths != null) {
            for (String path : junkNode.getContent().extraPaths) {
                if (isnotify) {
                    notifyPathDeleted(position, path, listener);
                }

                cleanFile(counter, position, new File(path), isnotify, listener);
            }
        } else if (junkNode.getContent().channel == 6
                && junkNode.getContent().thumbnailPaths != null) {
            for (String path : junkNode.getContent().thumbnailPaths) {
                if (isnotify) {
                    notifyPathDeleted(position, path, listener);
                }

                cleanFile(counter, position, new File(path), isnotify, listener);
            }
        } else if (junkNode != null) {
            // Fallback for any other node: only its single path is reported and cleaned, and a
            // null content or path does nothing.
            if (junkNode.getContent() != null)
                if (junkNode.getContent().path != null) {
                    if (isnotify) {
                        notifyPathDeleted(position, junkNode.getContent().path, listener);
                    }
                    cleanFile(counter, position, new File(junkNode.getContent().path), isnotify, listener);
                }
        }
    }

    private void cleanFile(AtomicInteger counter, int position, File file, boolean isnotify,
                           JunkCleanListener listener) {
        // The shell removal is tried only on API 14 or later, when not stopped and when enabled;
        // the Java walk below still runs. If rm removed the path, exists() is false and the walk
        // is skipped.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if (!stopped.get() && enabled) {
                try {
                    deletePath(counter, position, file.getAbsolutePath(), isnotify, listener);
                } catch (Exception e) {
                    Logger.error(e);
                }
            }
        }
        try {
            if (file != null && file.exists()) {
                cleanDirectory(counter, position, file, isnotify, listener);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private final void deletePath(AtomicInteger counter, int position, String path, boolean isnotify, JunkCleanListener listener) {
        try {
            // An empty path, or one that trims to "/", is refused before any command is built.
            if (TextUtils.isEmpty(path) || path.trim().equals("/")) return;
            File file = new File(path);
            if (file != null && file.exists()) {
                // The path goes inside single quotes, and each embedded quote is closed, escaped
                // and reopened, so it's becomes 'it'\''s'.
                String escapedPath = shellQuote(path);
                SystemUtils.execDeleteJunkWithProcess("rm -r " + escapedPath);
                counter.getAndIncrement();
                // Reports on the first removal and then whenever the count is a multiple of ten
                // (1, 10, 20, ...); the 20 ms sleep slows the loop on each report.
                if (isnotify && (counter.get() % 10 == 0 || counter.get() <= 1)) {
                    SystemClock.sleep(20);
                    notifyPathDeleted(position, path, listener);
                }
            }
        } catch (Exception e) {
            Logger.error(e);
        }
    }

    private static String shellQuote(String value) {
        return "'" + value.replace("'", "'\\''") + "'";
    }

    /**
     * Decides whether doJunkClean queues the work. It is true for type 4, for a node named like
     * the thumbnails folder, or when the list that cleanContent would use holds more than 8 paths:
     * 8 paths give false, 9 give true.
     */
    final boolean hasManyItems(JunkNode<JunkInfo> junkNode) {
        if (junkNode.getContent().type == 4) {
            return true;
        } else if (junkNode.getContent() != null && junkNode.getContent().name != null &&
                junkNode.getContent().name.equals(appContext.getString(JunkStringIds.junk_thumbnails_folder))) {
            return true;
        }
        if (junkNode.getContent().type == 5) {
            List<String> pathList = ((PathJunk) junkNode).getPathList();
            if (pathList != null && pathList.size() > 8) {
                return true;
            }
        }
        if (junkNode.getContent().channel == 2 &&
                junkNode.getContent().apkPaths != null && junkNode.getContent().apkPaths.size() > 8) {
            return true;
        } else if (junkNode.getContent().channel == 4 &&
                junkNode.getContent().filePaths != null && junkNode.getContent().filePaths.size() > 8) {
            return true;
        } else if (junkNode.getContent().channel == 41 &&
                junkNode.getContent().filePaths != null && junkNode.getContent().filePaths.size() > 8) {
            return true;
        } else if (junkNode.getContent().channel == 5 &&
                junkNode.getContent().namedFilePaths != null && junkNode.getContent().namedFilePaths.size() > 8) {
            return true;
        } else if (junkNode.getContent().channel == 7 &&
                junkNode.getContent().extraPaths != null && junkNode.getContent().extraPaths.size() > 8) {
            return true;
        } else if (junkNode.getContent().channel == 6 &&
                junkNode.getContent().thumbnailPaths != null && junkNode.getContent().thumbnailPaths.size() > 8) {
            return true;
        }
        return false;
    }

    private void cleanDirectory(AtomicInteger counter, int position, File path, boolean isnotify, JunkCleanListener listener) {

        // Walks breadth-first with tree as the queue and removes files as they are found;
        // directories keeps every subdirectory in the order found.
        LinkedList<File> tree = new LinkedList<>();
        File files[] = null;
        try {
            files = path.listFiles();
        } catch (OutOfMemoryError er) {
            // When listing runs out of memory, this path is left entirely untouched.
            return;
        }
        // A null listing means a plain file or an unreadable directory, so the path itself goes to
        // deleteFile.
        if (files != null) {
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                    tree.add(files[i]);
                } else {
                    deleteFile(counter, position, files[i], isnotify, listener);
                }
            }
            List<File> directories = new LinkedList<>();
            while (!tree.isEmpty()) {
                File file = tree.removeFirst();
                if (file.isDirectory()) {
                    directories.add(file);
                    File children[] = null;
                    try {
                        children = file.listFiles();

                        // An unlistable directory is skipped here, but it stays in directories for
                        // the removal pass.
                        if (children == null) continue;
                    } catch (OutOfMemoryError error) {
                        continue;
                    }
                    for (int i = 0; i < children.length; i++) {
                        if (children[i].isDirectory()) {
                            tree.add(children[i]);
                        } else {
                            deleteFile(counter, position, children[i], isnotify, listener);
                        }
                    }
                } else {
                    deleteFile(counter, position, file, isnotify, listener);
                }
            }
            // delete directories deepest first, once their files are gone
            for (int i = directories.size(); i > 0; i--) {
                // Working backward from the end of the list, root/a/b gives directories [a, b], so
                // b is deleted before a and root goes last. The count rises for each attempt, even
                // when delete fails.
                counter.getAndIncrement();
                directories.get(i - 1).delete();
                if (isnotify && counter.get() % 10 == 0) {
                    SystemClock.sleep(20);
                    notifyPathDeleted(position, directories.get(i - 1).getPath(), listener);
                }
            }
            tree.clear();
            directories.clear();
            path.delete();
        } else {
            deleteFile(counter, position, path, isnotify, listener);
        }
    }

    private void deleteFile(AtomicInteger counter, int position, File file, boolean isnotify, JunkCleanListener listener) {
        // Counts every attempt, but reports only a successful delete that lands on a multiple of
        // ten.
        counter.getAndIncrement();
        if ((stopped.get() && file.length() > 500 * 1024 && !file.getPath().contains("thumbnails"))) {

        }
        boolean result = file.delete();
        if (result && isnotify && (counter.get() % 10 == 0)) {
            SystemClock.sleep(20);
            notifyPathDeleted(position, file.getPath(), listener);
        }
    }

    /**
     * Only the first call stores its context; later calls ignore the argument.
     */
    public static JunkCleaner getInstance(Context context) {
        if (instance == null) {
            synchronized (JunkCleaner.class) {
                if (instance == null) {
                    appContext = context;
                    instance = new JunkCleaner();
                }
            }
        }
        return instance;
    }

    /**
     * Cleaning junk files
     */
    public void doJunkClean(final JunkNode<JunkInfo> junkNode, final int position, final boolean isnotify,
                            final JunkCleanListener listener) {
        TaskExecutor.run(new Runnable() {

            @Override
            public void run() {
                // A fresh counter for each call, shared by every helper that works on this node.
                final AtomicInteger counter = new AtomicInteger(0);
                long delay = 0L;
                if (hasManyItems(junkNode)) {
                    // Large nodes go to the TaskExecutor queue, and this task continues without
                    // waiting for them.
                    TaskExecutor.scheduleInQueue(new Runnable() {

                        @Override
                        public void run() {
                            cleanContent(counter, position, junkNode, isnotify, listener);
                        }
                    });
                    // The end callback waits a fixed delay rather than for the queued work: 0 ms
                    // for type 4, otherwise 300 plus a truncated random value below 200, so 300 to
                    // 499 ms.
                    delay = junkNode.getContent().type == 4 ? 0 : 300 + ((long) (Math.random() * 200));
                } else {
                    // Small nodes are cleaned on this task, so the end callback, with zero delay,
                    // is scheduled only after cleaning returns.
                    cleanContent(counter, position, junkNode, isnotify, listener);
                }
                // The end callback is sent only when isnotify is set, and the listener is then
                // called without a null check.
                if (isnotify) {
                    TaskExecutor.scheduleTaskOnUiThread(delay, new Runnable() {
                        @Override
                        public void run() {
                            listener.onJunkCleanItemEnd(position);
                        }
                    });
                }
            }
        });
    }

    public Map<String, JunkSubItem> getLastCleanRunningAppMap() {
        return runningAppMap;
    }

}
