package com.obmevo.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Fragment;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.jh.R;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.NetworkJobsTest;
import com.jalnevo.qmsdk.common.util.SdkPreferenceUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.obmevo.backend.BackendKeys;
import com.obmevo.backend.BackendServer;
import com.obmevo.host.HostApplication;
import com.obmevo.plugin.substitute.InitPluginService;
import com.obmevo.plugin.substitute.activity.MainActivity;
import com.obmevo.plugin.substitute.device.manager.DeviceStateManager;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.PluginCommon;
import com.obmevo.util.PreferenceUtil;

import org.bouncycastle.jce.provider.BouncyCastleProvider;
import org.eclipse.paho.android.service.MqttService;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.security.Security;

/**
 * Plays the host under Robolectric: hands the plug-in the host's interface and start mode, starts
 * InitPluginService, then MainActivity, against the local backend (MAIN_SERVER, started here once
 * per JVM) and the broker (mosquitto, stubs/mqtt). The client's RSA keys are put in the
 * preferences first, as an installed host has them. A saved login is restored (the SDK's automatic
 * login) before the activity starts.
 */
final class HostStart {
    private static BackendServer backend;

    static synchronized BackendServer backend() throws IOException {
        if (backend == null) {
            backend = new BackendServer();
            backend.start(BackendServer.PORT);
        }
        return backend;
    }

    /** The preferences the plug-in will read, with the client's keys in place. */
    static SdkPreferenceUtil preferences() {
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtil.initPreference(app, new HostApplication(app).parentFileName());
        SdkPreferenceUtil.getInstance().setString("server_public_key", BackendKeys.SERVER_PUBLIC_KEY);
        SdkPreferenceUtil.getInstance().setString("client_private_key", BackendKeys.CLIENT_PRIVATE_KEY);
        return SdkPreferenceUtil.getInstance();
    }

    static MainActivity start(String mode) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // what Android gives the MQTT client: the bound service, the BKS key store, TLS 1.2 under "TLSv1"
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MqttService.class),
                Robolectric.buildService(MqttService.class).create().get().onBind(new Intent()));
        Security.addProvider(new BouncyCastleProvider());
        Security.insertProviderAt(new NetworkJobsTest.AndroidTls(), 1);
        backend();
        preferences();
        HostInterfaceManager.setHostApplicationItf(new HostApplication(app));
        PluginCommon.start_mode = mode;
        Robolectric.buildService(InitPluginService.class).create().startCommand(0, 1);
        for (int i = 0; i < 100 && SdkPreferenceUtil.getInstance().getIsLogin()
                && SdkInterfaceManager.getHostApplicationItf().get_me() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * Starts with the login a last run left: its server addresses (QMCoreApi.initIPAddress) and
     * identity (HostNetImp.login), so the SDK logs in again.
     */
    static MainActivity startLoggedIn(String mode, String identity, String password) throws Exception {
        SdkPreferenceUtil saved = preferences();
        saved.setString("xjbaddress", RuntimeEnvironment.getApplication().getString(R.string.MAIN_SERVER));
        saved.setString("xjbip", RuntimeEnvironment.getApplication().getString(R.string.MASTSERVER_IP));
        saved.setIdentify(identity);
        saved.setPassword(password);
        saved.setIsLogin(true);
        return start(mode);
    }

    /**
     * Ends a test: its server replies and MQTT reconnects end here, not in the next test, and so do
     * its open dialogs and its Bluetooth link (as the program's exit ends it), which outlive it in
     * static fields.
     */
    static void exit() throws InterruptedException {
        settle();
        QMCoreApi.userExit();
        settle();
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            shown.dismiss();
        }
        DeviceStateManager.getInstance().release();
    }

    /** Lets the replies of requests in flight (from the local servers) reach their handlers. */
    static void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
    }

    /** The page shown: the fragment in R.id.frame_main, and the controller's current tag. */
    static String screen(Activity activity) {
        Fragment shown = activity.getFragmentManager().findFragmentById(R.id.frame_main);
        return (shown == null ? "none" : shown.getClass().getName()) + " (current tag "
                + MainFragmentController.getInstance().currentTag + ")";
    }

    static File picture(Activity activity, File file) throws IOException {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }
}
