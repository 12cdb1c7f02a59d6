/*
 * Integer bit-flag helpers that test, set and clear flags, plus makeCrash, which divides by zero
 * to throw ArithmeticException only when DebugFlags.enabled is true.
 */
package com.framework.lite.utils;

public class BitUtils {

    public static boolean typeMatch(int target, int type) {
        boolean match = false;
            match = (type & target) > 0;
        return match;
    }

    /**
     * 刻意引发崩溃的代码
     */
    public static void makeCrash() {
        if(DebugFlags.enabled){
            int a = 1 / 0;
        }
    }

    public static int setBit(int original, int flag) {
        return original | flag;
    }

    public static int resetBit(int original, int flag) {
        return original & (~flag);
    }
}
