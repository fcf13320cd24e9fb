package com.obmevo.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;
import com.jh.R;
import com.obmevo.backend.BackendServer;
import com.obmevo.plugin.substitute.activity.MainActivity;
import com.obmevo.plugin.substitute.fragment2.ContactMainFragment;
import com.obmevo.plugin.substitute.fragment2.LoginFragment;
import com.obmevo.plugin.substitute.fragment2.RegistFragment;
import com.obmevo.plugin.substitute.fragment3.SubContactFragment;
import com.obmevo.plugin.substitute.navigation.MainFragmentController;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

/** The program's start in both modes, the first page it picks, and navigation between pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@ConscryptMode(ConscryptMode.Mode.OFF) // the JDK's TLS for the broker, as the network tests use
public class StartTest {

    static void assertShown(Activity activity, Class<?> page) {
        assertEquals(page, activity.getFragmentManager().findFragmentById(R.id.frame_main).getClass());
        assertEquals(page.getName(), MainFragmentController.getInstance().currentTag);
    }

    @After
    public void exit() throws InterruptedException {
        HostStart.exit();
    }

    @Test
    public void phoneNotLoggedInShowsLogin() throws Exception {
        assertShown(HostStart.start("yjh.phone"), LoginFragment.class);
    }

    @Test
    public void phoneLoggedInBeforeShowsHomeAfterAutomaticLogin() throws Exception {
        BackendServer server = HostStart.backend();
        long uid = server.addUser("13800000011", null, "pw11", 7);
        Activity activity = HostStart.startLoggedIn("yjh.phone", "13800000011", "pw11");
        assertShown(activity, ContactMainFragment.class);
        assertEquals(uid, SdkInterfaceManager.getHostApplicationItf().get_me().getId());
        assertTrue(server.isOnline(uid));
    }

    @Test
    public void deviceShowsSubContact() throws Exception {
        assertShown(HostStart.start("yjh.device"), SubContactFragment.class);
    }

    @Test
    public void deviceActivityStartedAgainKeepsOnePageSwitchReceiver() throws Exception {
        HostStart.start("yjh.device");
        int registered = pageSwitchReceivers();
        ActivityController<MainActivity> again = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(registered + 1, pageSwitchReceivers());
        again.newIntent(new Intent()); // initMain again
        assertEquals(registered + 1, pageSwitchReceivers());
        again.pause().stop().destroy();
        assertEquals(registered, pageSwitchReceivers());
    }

    static int pageSwitchReceivers() {
        int n = 0;
        for (ShadowApplication.Wrapper receiver : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            n += receiver.getIntentFilter().hasAction("com.obmevo.change.fragment") ? 1 : 0;
        }
        return n;
    }

    @Test
    public void chgFragmentByClassNameAndBack() throws Exception {
        Activity activity = HostStart.start("yjh.phone");
        Thread.sleep(500); // pages other than the home pages are not switched within 500 ms
        MainFragmentController.getInstance().chgFragment(RegistFragment.class.getName());
        activity.getFragmentManager().executePendingTransactions();
        assertShown(activity, RegistFragment.class);
        MainFragmentController.getInstance().chgFragment("back");
        activity.getFragmentManager().executePendingTransactions();
        assertShown(activity, LoginFragment.class);
    }
}
