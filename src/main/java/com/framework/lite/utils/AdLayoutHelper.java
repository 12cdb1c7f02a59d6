/*
 * Holds layout constants for ad views and fits an ad's call-to-action button and content title
 * into a target height. Static fields initialise in source order, so the dp sizes and
 * extraScreenHeight are computed through DeviceUtils when the class first loads, before
 * STATUS_BAR_HEIGHT and the package lists. getAdmobContentTextMinHeight writes heights straight
 * into the two views' LayoutParams. It returns a height only when there is room beyond the 48dp
 * button minimum, and -1 otherwise.
 */
package com.framework.lite.utils;

import android.view.View;

import java.util.Arrays;
import java.util.List;

/**
 * @Description 布局助手，可以方便广告使用 和 换算，通用标准的适配
 */

public class AdLayoutHelper {

    /**
     * Shortfall, in dp, of the screen height below 640dp, set once by the static block; it stays 0
     * on screens 640dp or taller. It is public and not final, so other code can overwrite it.
     */
    public static int extraScreenHeight = 0;

    public static final int SIZE_8DP = DeviceUtils.dp2Px(8);
    public static final int SIZE_12DP = DeviceUtils.dp2Px(12);
    public static final int SIZE_16DP = DeviceUtils.dp2Px(16);
    public static final int SIZE_32DP = DeviceUtils.dp2Px(32);

    static {
        int height = 640;

        // Converted to dp so it can be compared with the 640dp reference; for a 592dp-tall screen,
        // extraScreenHeight becomes 48.
        int screenHeight = DeviceUtils.px2Dp(DeviceUtils.getScreenHeight());

        if (screenHeight < height) {

            extraScreenHeight = height - screenHeight;
        }

    }

    /**
     * 状态栏高度
     */
    public static final int STATUS_BAR_HEIGHT = DeviceUtils.getStatusBarHeight();


    /**
     * 常用应用包名
     */
    public static final List<String> SOCIAL_PACKAGES = Arrays.asList("com.facebook.katana", "com.facebook.orca",
            "com.whatsapp", "jp.naver.line.android", "com.viber.voip",
            "com.tencent.mm", "com.skype.raider", "com.bbm",
            "com.sgiggle.production", "com.pinterest", "com.paypal.android.p2pmobile",
            "com.taobao.taobao", "com.groupon", "com.walmart.android", "com.ebay.mobile",
            "com.amazon.mShop.android.shopping",

            //Snapchat
            "com.snapchat.android",
            //Kik
            "kik.android",

            //BSB
            "com.bsb.hike",

            //Telegram
            "org.telegram.messenger",

            //Kakao talk
            "com.kakao.talk",

            //momo
            "com.immomo.momo",

            //Twitter
            "com.twitter.android",

            //qq
            "com.tencent.mobileqq", "com.tencent.mobileqqi",

            //领英
            "com.linkedin.android",

            //Plenty of Fish
            "com.pof.android",

            //Myyearbook/Zoosk/Skout
            "com.myyearbook.m", "com.zoosk.zoosk", "com.skout.android",

            //MocoSpace
            "com.jnj.mocospace.android",

            //GroupMe
            "com.groupme.android", "com.tinder",

            //谷歌邮箱，雅虎邮箱，Google Keep，evernote，instagram
            "com.google.android.gm", "com.yahoo.mobile.client.android.mail", "com.google.android.keep", "com.evernote", "com.instagram.android",

            //墨西哥银行
            "com.kony.android", "com.citibanamex.banamexmobile", "com.bancomer.mbanking",

            //印度银行，airtel
            "com.airtel.money", "com.snapwork.hdfc", "com.axis.mobile", "com.whizdm.moneyview", "com.sgs.sbi.mbanking", "com.sbi.SBIFreedomPlus",

            //BitCoin 及金融应用
            "de.schildbach.wallet", "com.netgate", "com.usaa.mobile.android.usaa", "com.geico.mobile", "com.intuit.turbotax.mobile", "com.konylabs.capitalone",
            "com.creditkarma.mobile", "com.wf.wellsfargomobile", "com.google.android.apps.walletnfcrel", "gov.irs", "com.chase.sig.android", "com.eg.android.AlipayGphone",

            "com.path", "com.beetalk", "com.google.android.talk", "com.sina.weibo",
            "sh.whisper", "com.badoo.mobile", "com.tumblr", "co.vine.android", "com.klinker.android.twitter",
            "com.vkontakte.android", "com.android.settings", "com.android.chrome", "com.UCMobile.intl",
            "com.google.android.youtube", "com.verizon.messaging.vzmsgs", "com.google.android.apps.messaging",
            "com.google.android.apps.photos", "com.samsung.android.contacts", "com.zing.zalo",
            "com.samsung.android.messaging", "com.imo.android.imoim", "com.android.gallery3d",
            "com.android.contacts", "com.android.mms"

    );

    /**
     * Both package lists come from Arrays.asList, so they are fixed-size and add or remove throws;
     * com.android.settings appears in both.
     */
    public static final List<String> SYSTEM_PACKAGES = Arrays.asList(
            "com.android.systemui", //系统界面
            "com.android.dialer", //拨号
            "com.android.settings",
            "com.android.packageinstaller"
    );


    /**
     * 尝试用admob的平台构造 内容视图的最小间隔高度
     */
    public static final int getAdmobContentTextMinHeight(int desiredAdHeight, View contentTextTitle, View btnCallToAction) {


        // -1 is returned when either view is null and also whenever the space left is under the
        // 48dp minimum.
        int result = -1;
        if (btnCallToAction == null || contentTextTitle == null) {
            return result;
        }

        int minCTAHeight = DeviceUtils.dp2Px(48);

        // Space left for the button after reserving 408dp (360 + 48); it goes negative when
        // desiredAdHeight is below that.
        int adHeight = desiredAdHeight - DeviceUtils.dp2Px(360 + 48);
        if (adHeight < minCTAHeight) {
            int diff = minCTAHeight - adHeight;
            // Small shortfall: the button shrinks to exactly adHeight, between 40dp and 48dp, and
            // the title is left alone.
            if (diff <= DeviceUtils.dp2Px(8)) {
                btnCallToAction.getLayoutParams().height = DeviceUtils.dp2Px(48) - diff;
            } else if (diff <= DeviceUtils.dp2Px(48)) {
                // Shortfall of 8dp to 48dp: the button is pinned at 40dp and the title absorbs the
                // rest, from 200dp down to 160dp; a 20dp shortfall gives a 188dp title.
                btnCallToAction.getLayoutParams().height = DeviceUtils.dp2Px(40);
                contentTextTitle.getLayoutParams().height = DeviceUtils.dp2Px(200) - (diff - DeviceUtils.dp2Px(8));
            } else {
                // Shortfall beyond 48dp: both views take their floor sizes, 40dp and 160dp.
                btnCallToAction.getLayoutParams().height = DeviceUtils.dp2Px(40);
                contentTextTitle.getLayoutParams().height = DeviceUtils.dp2Px(160);
            }
        }

        // Enough room: the surplus above 48dp goes to the title, capped at 30dp extra.
        if (adHeight >= minCTAHeight) {
            // adHeight is at least minCTAHeight here, so Math.abs never changes the value.
            int diff = Math.abs(adHeight - minCTAHeight);

            // Working in dp, a desiredAdHeight of 466dp gives adHeight 58dp and diff 10dp, so the
            // title becomes 210dp; the result in this branch is always 48dp.
            if (DeviceUtils.dp2Px(30) >= diff) {
                contentTextTitle.getLayoutParams().height = DeviceUtils.dp2Px(200) + diff;
                result = adHeight - diff;
            } else {
                contentTextTitle.getLayoutParams().height = DeviceUtils.dp2Px(230);
                // With a surplus over 30dp, the title is fixed at 230dp and the result keeps
                // everything above 30dp, so an adHeight of 100dp returns 70dp.
                result = adHeight - DeviceUtils.dp2Px(30);
            }
        }

        return result;
    }

}
