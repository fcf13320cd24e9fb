package com.jalnevo.qmsdk;

import android.app.Application;

import com.jalnevo.qmsdk.plugin.HostApplicationImp;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.host.HostApplication;
import com.obmevo.plugincommon.HostInterfaceManager;

import org.robolectric.RuntimeEnvironment;

/** Starts the SDK the way the plug-in does: host interface, the SDK's own one, then the core. */
final class SdkHost {
    static Application start() {
        Application app = RuntimeEnvironment.getApplication();
        HostInterfaceManager.setHostApplicationItf(new HostApplication(app));
        SdkInterfaceManager.setHostApplicationItf(new HostApplicationImp());
        QMCoreApi.initXJBCore(app);
        return app;
    }
}
