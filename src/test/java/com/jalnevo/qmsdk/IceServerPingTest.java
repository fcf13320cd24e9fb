package com.jalnevo.qmsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.jalnevo.qmsdk.common.PingIceServerBean;
import com.jalnevo.qmsdk.common.util.Ping;
import com.jalnevo.qmsdk.common.util.PingUtil;
import com.obmevo.common.IceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class IceServerPingTest {

    @Test
    public void reachableTurnServerIsTriedFirst() throws Exception {
        SdkHost.start();
        try (ServerSocket listener = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"))) {
            Ping.port = listener.getLocalPort();
            final List<Integer> rounds = new LinkedList<>();
            Handler handler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    rounds.add(msg.what);
                }
            };
            // 127.0.0.2 is loopback too, but nothing listens there: its connect is refused.
            PingUtil.ping(Arrays.asList(
                    new IceServer("turn:127.0.0.2:3478", "u2", "p2"),
                    new IceServer("stun:127.0.0.1:3478", "su", "sp"),
                    new IceServer("turn:127.0.0.1:3478", "u1", "p1")), handler);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(Arrays.asList(PingUtil.pingId), rounds);
            for (PingIceServerBean bean : PingUtil.pingIceServer) {
                int expected = bean.getIceServer().getUri().startsWith("turn:127.0.0.1") ? -1 : 500;
                assertTrue(bean.toString(), expected == 500 ? bean.getTime() == 500 : bean.getTime() < 500);
            }

            LinkedList<IceServer> ordered = PingUtil.sortPingIceServer();
            assertEquals(4, ordered.size());
            assertEquals("turn:127.0.0.1:3478", ordered.get(0).getUri());
            assertEquals("turn:127.0.0.2:3478", ordered.get(1).getUri());
            // Each turn server gets a stun twin with the stun entry's credentials.
            assertEquals("stun:127.0.0.1:3478", ordered.get(2).getUri());
            assertEquals("su", ordered.get(2).getUsername());
        }
    }
}
