/*
 * Uploads the host logs when asked, at most once per 3 seconds. It then publishes a report message
 * with the device model, OS levels, app version code and plugin version.
 */
package com.jalnevo.qmsdk.notification.impl;

import android.content.pm.PackageManager;

import com.obmevo.common.c2c.ReportLogNotification;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.net.C2CMessageUtil;

public class UploadLogNotificationProc implements NotificationProcessItf {
        /**
         * Static, so the rate limit is shared by all instances. It starts at 0, so the first
         * request always passes.
         */
        private static long tick;

        @Override
        public void process(String content) {
            long nowtick = System.currentTimeMillis();
            // Example: tick = 10000 and a request at 12500 gives 2500 < 3000, so it is dropped and
            // tick is left alone. A request at 13000 then passes.
            if (nowtick - tick < 3000) {
                HostInterfaceManager.getHostApplicationItf().addlog("upload log too fast!");
                return;
            }
            tick = nowtick;
            HostInterfaceManager.getHostApplicationItf().uploadLog();

            ReportLogNotification notification = new ReportLogNotification();
            notification.setNotify_type(3001);

            notification.setPhone_type(android.os.Build.MODEL);
            notification.setSdk_ver(android.os.Build.VERSION.SDK_INT + "");
            notification.setSystem_ver(android.os.Build.VERSION.RELEASE);
            try {
                // If the package cannot be found, the version stays unset and the report is still
                // sent.
                notification.setVersion(App.getInst().getPackageManager().getPackageInfo(App.getInst().getPackageName(), 0).versionCode);
            } catch (PackageManager.NameNotFoundException e) {
            }
            notification.setError("plugin version:" + App.getInst().getGlobalMap().get("plugin_verion"));
            C2CMessageUtil.sendmsgbytopic("performance_log_topic_xiangjiabao", notification);
        }
    }
