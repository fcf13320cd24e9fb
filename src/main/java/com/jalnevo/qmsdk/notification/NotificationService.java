package com.jalnevo.qmsdk.notification;

import android.os.Handler;

import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.jalnevo.qmsdk.mqtt.MqttUtil;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Dispatcher for incoming notifications: each JSON message goes to the processor registered for
 * its notify_type, run on the handler given to setProcessor (on the caller's thread while none is
 * set). One processor per type; a later registration replaces the earlier one.
 */
public class NotificationService {
    private static NotificationService inst;

    private final Map<Integer, NotificationProcessItf> processors = new ConcurrentHashMap<>();
    private Handler handler;

    public static synchronized NotificationService instance() {
        if (inst == null) {
            inst = new NotificationService();
        }
        return inst;
    }

    public void addNotificationProcessor(int notifyType, NotificationProcessItf processor) {
        processors.put(notifyType, processor);
    }

    public void setProcessor(Handler handler) {
        this.handler = handler;
    }

    public void processMessage(final String json) {
        // Any packet shows the link is alive, so MqttUtil skips its heartbeat probe for a while.
        MqttUtil.setLastRevPacketTick(System.currentTimeMillis());
        int type;
        try {
            type = new JSONObject(json).getInt("notify_type");
        } catch (Exception e) {
            HostInterfaceManager.getHostApplicationItf().addlog("bad notification:" + json);
            return;
        }
        final NotificationProcessItf processor = processors.get(type);
        if (processor == null) {
            HostInterfaceManager.getHostApplicationItf().addlog("no processor:" + type);
            return;
        }
        Runnable task = new Runnable() {
            @Override
            public void run() {
                try {
                    processor.process(json);
                } catch (Exception e) {
                    HostInterfaceManager.getHostApplicationItf().addlog("process " + json + ":" + e.getMessage());
                }
            }
        };
        if (handler == null) {
            task.run();
        } else {
            handler.post(task);
        }
    }
}
