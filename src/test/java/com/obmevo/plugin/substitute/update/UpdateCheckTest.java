package com.obmevo.plugin.substitute.update;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.os.Looper;

import com.jalnevo.qmsdk.net.Utilities;
import com.jalnevo.qmsdk.plugin.HostApplicationImp;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.host.HostApplication;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The settings page's update check against a version file served on this machine. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
    HttpServer server;
    volatile String versionFile;
    Activity owner;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        HostInterfaceManager.setHostApplicationItf(new HostApplication(app));
        SdkInterfaceManager.setHostApplicationItf(new HostApplicationImp());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 5;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(app.getString(R.string.VERSIONFILE), ex -> {
            byte[] body = versionFile.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        Utilities.setIPAddress("http://127.0.0.1:" + server.getAddress().getPort());
        owner = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    @Test
    public void newerVersionOffered() throws Exception {
        versionFile = "<update>\n  <version>6</version>\n  <name>app.apk</name>\n  <url>http://127.0.0.1/app.apk</url>\n</update>";
        new UpdateManager(owner, null, null).checkVersion();
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(offer.isShowing());
        assertEquals(owner.getString(R.string.sw_update_msg), shadowOf(offer).getMessage().toString());
    }

    @Test
    public void sameVersionNeedsNoUpdate() throws Exception {
        versionFile = "<update><version>5</version><name>app.apk</name></update>";
        new UpdateManager(owner, null, null).checkVersion();
        await(() -> ShadowToast.getLatestToast() != null);
        assertEquals(owner.getString(R.string.not_need_update), ShadowToast.getTextOfLatestToast());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    static void await(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
