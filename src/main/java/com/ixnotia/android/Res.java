/*
 * Holds resource ids as literal ints, grouped by resource type, plus the activity class to launch.
 * Because the ids are fixed numbers rather than generated references, each stays correct only
 * while the build keeps assigning that same id to the resource; otherwise it points at a different
 * resource or none.
 */
package com.ixnotia.android;

import com.ixnotia.android.unity.UnityPlayerActivity;

public final class Res {
    public static final class id {
        public static final int notification_contentView  = 0x7f08037a;
    }

    public static final class layout {
        public static final int notification  = 0x7f0b00f7;
    }

    public static final class drawable {
        public static final int app_icon  = 0x7f0c0000;
        public static final int ic_notification_small  = 0x7f0700b1;
    }

    public static final class string {
        public static final int app_name  = 0x7f0e002c;
        public static final int default_notification_channel_id  = 0x7f0e003a;
        public static final int default_notification_channel_name  = 0x7f0e003b;
        /**
            IAB 功能不可用
         */
        public static final int dlg_iab_not_support  = 0x7f0e0040;
        /**
            内购
         */
        public static final int dlg_iab_notice  = 0x7f0e0041;
        public static final int dlg_iab_ok  = 0x7f0e0042;
        public static final int ic_color_notification_small  = 0x7f0e0052;
        public static final int tip_waiting  = 0x7f0e00b1;
    }

    /**
     * 启动的Activity
     */
    public final static Class<?> launchActivityCls = UnityPlayerActivity.class;
}
