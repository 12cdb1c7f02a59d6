/*
 * Returns a fixed list of messaging app package names.
 */
package com.framework.lite.data.protect;

import java.util.Arrays;
import java.util.List;

/**
 * The messaging apps that message security protects by default.
 */
public class DefaultProtectList {

    public static List<String> getProtectedList() {
        // Arrays.asList makes a fixed-size list on each call, so add or remove throws
        // UnsupportedOperationException; callers must copy it to grow it.
        return Arrays.asList("com.whatsapp", "com.facebook.orca", "jp.naver.line.android",
                "com.viber.voip", "org.telegram.messenger", "com.tencent.mm", "com.skype.raider",
                "kik.android", "com.kakao.talk", "com.snapchat.android", "com.instagram.android",
                "com.google.android.apps.messaging", "com.android.mms", "com.samsung.android.messaging",
                "com.imo.android.imoim", "com.bsb.hike", "com.zing.zalo");
    }
}
