/*
 * Sends Notification objects to peers over MQTT, either to a friend found by numeric id or to an
 * explicit topic. Both public paths stamp the current user's id and a process-wide serial number.
 * For notify type 2001 they turn the ICE server entries into WebRTC objects with decrypted
 * credentials, then serialise the message to JSON and publish it. One reentrant lock serialises
 * every send, so serial numbers are handed out in publish order, and sendmsgbyid re-enters that
 * lock through sendmsgbyid_mqtt.
 */
package com.jalnevo.qmsdk.net;

import android.util.Log;

import com.obmevo.common.IceServer;
import com.obmevo.common.Notification;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.Tea;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.mqtt.MqttUtil;

import java.lang.reflect.Field;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.webrtc.PeerConnection;

public class C2CMessageUtil {
    /**
     * Shared by both public send methods and only changed while sendLock is held; the first
     * message sent gets 1.
     */
    private static long serialno = 0;
    /**
     * Must be reentrant because sendmsgbyid calls sendmsgbyid_mqtt, which takes the same lock
     * while it is already held. Every path unlocks in finally, the early returns included.
     */
    private static final Lock sendLock = new ReentrantLock();

    /**
     * The id is parsed with Long.parseLong in sendmsgbyid_mqtt, so a non-numeric id throws
     * NumberFormatException out of this method after a serial number has already been used; the
     * lock is still released by finally.
     */
    public static void sendmsgbyid(String id, Notification msg) {
        sendLock.lock();
        try {
            // With no logged-in user the message is dropped silently and no serial number is
            // taken.
            if(App.getInst().getUserMe() == null)
                return;

            msg.setSenderUid(App.getInst().getUserMe().getId());

            // Incremented under the lock, so two threads never stamp the same number.
            serialno++;
            msg.setSerialno(serialno);
            HostInterfaceManager.getHostApplicationItf().addlog("p:" + msg.getNotify_type() + ":" + id);
            // For type 2001 the iceServers field is read by reflection and each entry becomes a
            // WebRTC PeerConnection.IceServer, with username and password passed through
            // Tea.decrypt. The new list is written back into the same field before JSON
            // serialisation. getDeclaredField looks only at the runtime class itself, so a field
            // declared anywhere else is not found; the failure is logged and the message goes out
            // unchanged.
            if (msg.getNotify_type() == 2001) {
                Field field;
                try {
                    field = msg.getClass().getDeclaredField("iceServers");
                    // access to the field
                    field.setAccessible(true);
                    // get the field
                    LinkedList<IceServer> iceServers = (LinkedList<IceServer>) field.get(msg);
                    List<PeerConnection.IceServer> peerIceServers = new LinkedList<PeerConnection.IceServer>();
                    // A null list leaves the field as it was, while an empty list is replaced by
                    // an empty converted list.
                    if (iceServers != null) {
                        for (IceServer server : iceServers) {
                            PeerConnection.IceServer peerServer = new PeerConnection.IceServer(server.getUri(), Tea.decrypt(server.getUsername()), Tea.decrypt(server.getPassword()));
                            peerIceServers.add(peerServer);
                        }
                        field.set(msg, peerIceServers);
                    }
                } catch (NoSuchFieldException e) {
                    Log.d("main", "NoSuchFieldException");
                } catch (IllegalAccessException e) {
                    Log.d("main", "IllegalAccessException");
                }
            }
            // Serialised only after the conversion, so the JSON carries the converted ICE servers.
            sendmsgbyid_mqtt(id, JsonUtils.objectToJson(msg));
        } finally {
            sendLock.unlock();
        }
    }

    /**
     * Publishes to an explicit MQTT topic. A null or empty topic is logged and dropped before any
     * serial number is taken.
     */
    public static void sendmsgbytopic(String topic, Notification msg) {
        sendLock.lock();
        try {
            if(App.getInst().getUserMe() == null)
                return;

            if(topic == null || topic.length() == 0) {
                HostInterfaceManager.getHostApplicationItf().addlog("sendmsgbytopic:topic null!");
                return;
            }

            msg.setSenderUid(App.getInst().getUserMe().getId());
            serialno++;
            msg.setSerialno(serialno);
            // Type 1014 gets a fixed log tag. Every other type logs the second path segment of the
            // topic: "a/b/c" logs "b", and a topic with no slash is logged whole.
            if(msg.getNotify_type() == 1014) {
                HostInterfaceManager.getHostApplicationItf().addlog("h:send");
            }else {
                String from = topic;
                String[] topicGroup = topic.split("/");
                if(topicGroup != null && topicGroup.length >= 2)
                    from = topicGroup[1];
                HostInterfaceManager.getHostApplicationItf().addlog("p:" + msg.getNotify_type() + ":" + from);
            }

            // Same ICE server conversion as in sendmsgbyid, with the same handling of a null list
            // and a missing field.
            if (msg.getNotify_type() == 2001) {
                Field field;
                try {
                    field = msg.getClass().getDeclaredField("iceServers");
                    // access to the field
                    field.setAccessible(true);
                    // get the field
                    LinkedList<IceServer> iceServers = (LinkedList<IceServer>) field.get(msg);
                    List<PeerConnection.IceServer> peerIceServers = new LinkedList<PeerConnection.IceServer>();
                    if (iceServers != null) {
                        for (IceServer server : iceServers) {
                            PeerConnection.IceServer peerServer = new PeerConnection.IceServer(server.getUri(), Tea.decrypt(server.getUsername()), Tea.decrypt(server.getPassword()));
                            peerIceServers.add(peerServer);
                        }
                        field.set(msg, peerIceServers);
                    }
                } catch (NoSuchFieldException e) {
                    Log.d("main", "NoSuchFieldException");
                } catch (IllegalAccessException e) {
                    Log.d("main", "IllegalAccessException");
                }
            }
            MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).publish(topic, JsonUtils.objectToJson(msg));
        } finally {
            sendLock.unlock();
        }
    }

    /**
     * 使用MQTT把消息发送到好友的topic
     *
     * @param id
     * @param strjson
     */
    private static void sendmsgbyid_mqtt(String id, String strjson) {
        // Taken again while sendmsgbyid already holds it; the reentrant lock only counts the
        // nested hold.
        sendLock.lock();
        try {
            // An unknown friend is logged and the message is dropped. The message is published to
            // the friend's topic_tome, not to a topic built from the id.
            FriendInfo friendInfo = App.getInst().getFriendById(Long.parseLong(id));
            if(friendInfo == null) {
                HostInterfaceManager.getHostApplicationItf().addlog("sendmsgbyid_mqtt:friendInfo null!");
                return;
            }

            MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).publish(friendInfo.getTopic_tome(), strjson);
        } finally {
            sendLock.unlock();
        }
    }
}
