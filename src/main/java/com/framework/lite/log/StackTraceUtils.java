package com.framework.lite.log;

public class StackTraceUtils {

    /**
     * "file:line method" of the caller, depth frames above the method that calls this one.
     */
    public static String getFileLineMethod(int depth) {
        StackTraceElement[] trace = new Throwable().getStackTrace();
        int index = Math.min(depth + 1, trace.length - 1);
        StackTraceElement e = trace[index];
        return e.getFileName() + ":" + e.getLineNumber() + " " + e.getMethodName();
    }
}
