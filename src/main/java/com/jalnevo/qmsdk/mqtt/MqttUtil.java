/*
 * Keeps one MQTT-over-SSL connection for the app through a lazily created singleton, with its
 * state kept under a reentrant lock and a set of wanted topics that is replayed after each
 * reconnect. startReconnect is the recovery entry point: on a live link it sends a heartbeat and
 * checks it with a one-shot timer, otherwise it starts a one-second reconnect timer that either
 * reconnects directly or asks the server for a fresh address through ResultHandler callbacks.
 * createAndConnect builds a new Paho client with a keystore-based SSL socket factory. Status
 * changes made through changeConnectionStatus also cancel the heartbeat check and notify an
 * optional Android Handler. Static timers, counters and flags are shared by all these paths, some
 * of them guarded by two small monitor objects.
 */
package com.jalnevo.qmsdk.mqtt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.plugincommon.HostInterfaceManager;
import com.obmevo.util.FileUtils;
import com.jalnevo.qmsdk.QMCoreApi;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.common.util.DumpExceptionUtil;
import com.jalnevo.qmsdk.handler.ResultHandler;
import com.jalnevo.qmsdk.net.C2CMessageUtil;
import com.jalnevo.qmsdk.net.Utilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.paho.android.service.MqttAndroidClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.json.JSONObject;

public class MqttUtil{
    private Connection c;
	private Context context = null;
    private android.os.Handler conHandler = null;
    /**
     * Counter stamped on mqttIPHandler before each address request; a response is handled only
     * when the handler's saved object still equals it.
     */
    static int mqttHandlerId;
    static ResultHandler mqttIPHandler;
    static int handlerId;
    static ResultHandler testconnectHandler;
    public static int mqtt_start = MqttUtil.MQTT_UNKNOW_STATUS;
    /**
     * True while an address request is in flight; the reconnect timer waits on it so that it does
     * not start a second attempt alongside the first.
     */
    private static boolean isRetrieveMqtt = false;
    public static int network_status = MqttUtil.NETWORK_STATUS_CLOSE;

	/**
	 * Topics the app wants, kept even while offline so that resubscribe can send all of them again
	 * once a connection is up.
	 */
	private Set<String> topicLst = new HashSet<String>(); 
    /**
     * This object's own view of the link, read and written only while holding lock; isConnected,
     * isConnecting and isDisconnecting all read this field.
     */
    private Connection.ConnectionStatus connectionStatus = Connection.ConnectionStatus.DISCONNECTED;
	private static MqttUtil inst = null;

	private String clientId = null;
    private boolean sslUseAssert = false;

    /**
     * Reentrant, because createAndConnect holds it while calling isConnected and
     * changeConnectionStatus, which take it again.
     */
    private Lock lock = new ReentrantLock();
    private static int retrycount = 0;
    /**
     * Wall-clock time in milliseconds of the last received packet, set from outside;
     * startReconnect skips the heartbeat if this is less than 5 seconds old.
     */
    private static long lastRevPacketTick = 0;
    private static Timer reconnectTimer = null;
    private static Timer checkTimer = null;
    /**
     * Counts reconnect-timer ticks spent waiting for an attempt already in progress; it is reset
     * to zero on every retry.
     */
    private static int timerCount = 0;

    /**
     * Zero-length arrays used only as monitors: startLock serialises startReconnect, and checklock
     * guards checkTimer in cancelCheck.
     */
    private static final int[] startLock = new int[0];
    private static final int[] checklock = new int[0];

    public static final int MQTT_UNKNOW_STATUS = 0;
    public static final int MQTT_CLOSED = 1;
    public static final int MQTT_STARTED = 2;

    public static final int NETWORK_STATUS_CLOSE = 0;
    public static final int NETWORK_STATUS_WIFI = 1;
    public static final int NETWORK_STATUS_OTHER = 2;

    public static int getRetrycount() {
        return retrycount;
    }

    public static void setRetrycount(int retrycount) {
        MqttUtil.retrycount = retrycount;
    }

    public MqttUtil(Context ctx) {
		// Save the context
		this.context = ctx;
    }

    /**
     * True while the one-second reconnect timer exists, that is between its start in
     * startReconnect and a call to cancelReconnect.
     */
    public static boolean isReconnect()
    {
        return reconnectTimer != null;
    }

    public android.os.Handler getConHandler() {
        return conHandler;
    }

    public void setConHandler(android.os.Handler conHandler) {
        this.conHandler = conHandler;
    }

    public static long getLastRevPacketTick() {
        return lastRevPacketTick;
    }

    public static void setLastRevPacketTick(long lastRevPacketTick) {
        MqttUtil.lastRevPacketTick = lastRevPacketTick;
    }

    /**
     * With force false, returns early if a reconnect timer is already running; with force true,
     * cancels that timer and starts a fresh one. Either way the user's own topic is added to the
     * wanted set first, and a live connection is probed with a heartbeat rather than rebuilt.
     */
    public static void startReconnect(boolean force)
    {
        // The heartbeat is sent after startLock is released: sending takes C2CMessageUtil's lock,
        // which a publish already holds when it calls in here.
        String heartbeatTopic = null;
        try {
        synchronized (startLock) {
            if (testconnectHandler == null) {
                // Created once and reused for every later call; it is built with the main looper
                // and shares its state through the static fields.
                testconnectHandler = new ResultHandler(App.getInst().getMainLooper()) {
                    @Override
                    public void processMessage(String data) {
                        int saveid = (Integer) testconnectHandler.getSaveobj();
                        if (saveid != handlerId) {
                            HostInterfaceManager.getHostApplicationItf().addlog("saveid!=handlerId");
                            return;
                        }
                        // Each attempt gets a new random UUID as its client id, so it never reuses
                        // the id of the connection it replaces.
                        inst.init(UUID.randomUUID().toString());
                        retrycount++;
                    }

                    @Override
                    public void onError(int error) {
                        int saveid = (Integer) testconnectHandler.getSaveobj();
                        if (saveid != handlerId) {
                            HostInterfaceManager.getHostApplicationItf().addlog("saveid!=handlerId");
                            return;
                        }
                        HostInterfaceManager.getHostApplicationItf().addlog("testconnectHandler mqtt retry error!");
                        if (inst != null) {
                            if(inst.isConnecting()) {
                                inst.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                            }
                        }
                    }

                };
            }

            // Handles the answer to the server-address request, stores the new address on the user
            // and then connects to it.
            if (mqttIPHandler == null) {
                mqttIPHandler = new ResultHandler(App.getInst().getMainLooper()) {
                    @Override
                    public void processMessage(String data) {
                        Log.e("sub", "mqtt data=" + data);
                        int saveid = (Integer) mqttIPHandler.getSaveobj();
                        if (saveid != mqttHandlerId) {
                            HostInterfaceManager.getHostApplicationItf().addlog("saveid!=handlerId");
                            return;
                        }
                        // Cleared on both success and error, so the reconnect timer can start its
                        // next attempt.
                        isRetrieveMqtt = false;
                        try {
                            // The response is expected to be JSON carrying "ip" and "port"; if
                            // either key is missing or the wrong type, the catch below logs the
                            // data and marks a connecting link as disconnected.
                            JSONObject o = new JSONObject(data);
                            App.getInst().getUserMe().setMqtt_rsa_server_ip(o.get("ip").toString());
                            App.getInst().getUserMe().setMqtt_rsa_port(o.getInt("port"));
                            inst.init(UUID.randomUUID().toString());
                        } catch (Exception e) {
                            ThrowableExtension.printStackTrace(e);
                            HostInterfaceManager.getHostApplicationItf().addlog("mqtt retry error! data=" + data);
                            judgementAndRetryLogin();
                            if (inst != null) {
                                if(inst.isConnecting()) {
                                    inst.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                                }
                            }
                        }
                    }


                    @Override
                    public void onError(int error) {
                        int saveid = (Integer) mqttIPHandler.getSaveobj();
                        if (saveid != mqttHandlerId) {
                            HostInterfaceManager.getHostApplicationItf().addlog("saveid!=handlerId");
                            return;
                        }
                        isRetrieveMqtt = false;
                        HostInterfaceManager.getHostApplicationItf().addlog("mqtt retry error!");
                        if (inst != null) {
                            if(inst.isConnecting()) {
                                inst.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                            }
                        }
                    }
                };
            }

            HostInterfaceManager.getHostApplicationItf().addlog("enter rcon");
            // Without a user there is no stored address, so the only step possible is to request
            // one; no timer or heartbeat is started in this case.
            if (App.getInst().getUserMe() == null) {
                Log.e("main", "startReconnect:App.getInst().getUserMe() == null");
                //重连接向mqtt服务器请求ip
                mqttHandlerId++;
                mqttIPHandler.setSaveobj(mqttHandlerId);
                Utilities.doPost("/app/user/retrievemqttserver", null, null, mqttIPHandler);
                isRetrieveMqtt = true;
                return;
            }

            if (inst == null) {
                Log.e("main", "inst == null");
                return;
            }

            // Adds the user's own topic to the wanted set and also subscribes at once if
            // connected; a topic that is already in the set is ignored.
            MqttUtil.getInstance(HostInterfaceManager.getHostApplicationItf().getApplication()).subscribe(App.getInst().getUserMe().getTopic_tome());
            if (!force) {
                if (reconnectTimer != null) {
                    return;
                }
            } else {
                if (reconnectTimer != null) {
                    cancelReconnect();
                }
            }

            // A link that reports itself as connected may still be dead, so it is probed with a
            // heartbeat instead of being reconnected.
            if (inst.isConnected()) {
                if (checkTimer != null) {
                    return;
                }

                // Any packet that arrived recently is taken as proof of life: a packet 3000 ms ago
                // returns here, while one 7000 ms ago leads to a probe.
                if (System.currentTimeMillis() - lastRevPacketTick < 5 * 1000) {
                    return;
                }

                checkTimer = new Timer();
                // The heartbeat flag is raised before the notification is sent; the check task
                // below treats the flag still being set after 10 seconds as a lost link.
                App.getInst().setHeartbeat(true);
                heartbeatTopic = App.getInst().getUserMe().getTopic_tome();

                // One-shot check that runs 10 seconds later. Any status change in between cancels
                // it through changeConnectionStatus.
                checkTimer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        // checkTimer is cleared first, so the startReconnect call below can create
                        // a new check later.
                        cancelCheck();
                        if (App.getInst().isHeartbeat()) {
                            HostInterfaceManager.getHostApplicationItf().addlog("mqtt heartbeat failed!");
                            //收不到回应包，耗子了，重连
                            if(inst == null) {
                                return;
                            }
                            inst.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                            // Marking the link as disconnected first makes this call take the
                            // reconnect-timer path instead of the heartbeat path.
                            startReconnect(false);
                        }
                    }
                }, 10 * 1000);

                return;
            }

            HostInterfaceManager.getHostApplicationItf().addlog("reconnectTimer start");
            reconnectTimer = new Timer();

            // Runs first at once and then every 1000 ms, until the network is closed or the link
            // is connected.
            reconnectTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Log.i("main", "enter reconnectTimer:" + network_status + ":" + inst.isConnected() + ":" + inst.isConnecting() + ":" + inst.isDisconnecting());
                        if (network_status == NETWORK_STATUS_CLOSE) {
                            cancelReconnect();
                            return;
                        }

                        if (inst.isConnected()) {
                            cancelReconnect();
                            return;
                        }

                        // While a disconnect is in progress, the tick does nothing and leaves
                        // timerCount unchanged.
                        if (inst.isDisconnecting()) {
                            return;
                        }

                        if (App.getInst().getUserMe() == null) {
                            return;
                        }

                        // On a tick where a connect or an address request is still in flight, the
                        // tick only counts and returns. Once timerCount reaches 45, that waiting
                        // is skipped, so a stalled attempt holds things up for at most about 46
                        // seconds before a new one is made.
                        if ((timerCount < 45)) {
                            timerCount++;
                            if (inst != null) {
                                if(inst.isConnecting()) {
                                   return;
                                }
                            }
                            if (isRetrieveMqtt) {
                                return;
                            }

                        }
                        timerCount = 0;

                        //尝试重连，次数没有意义
                        retrycount++;
                        // Wraps around after 60: the 61st retry resets the count to 0, and that
                        // same retry then falls into the direct-reconnect branch below.
                        if (retrycount > 30 * 2) {
                            HostInterfaceManager.getHostApplicationItf().addlog("retrycount > 10,restart!");
                            retrycount = 0;
                        }

                        // The first two retries reuse the stored address; from the third on, each
                        // retry asks the server for a new address first (for example counts 1 and
                        // 2 reconnect directly, and 3 asks the server).
                        if (retrycount < 3) {
                            //直接重连测试
                            inst.init(UUID.randomUUID().toString());
                        } else {
                            // The counter is bumped before the post, so only the response to this
                            // latest request passes the saveid check in mqttIPHandler.
                            mqttHandlerId++;
                            mqttIPHandler.setSaveobj(mqttHandlerId);
                            Utilities.doPost("/app/user/retrievemqttserver", null, null, mqttIPHandler);
                            isRetrieveMqtt = true;
                        }
                    } catch(Exception e){
                        HostInterfaceManager.getHostApplicationItf().addlog("reconnectTimer:"+e.getMessage());
                    }


                }
            }, 0, 1000);
        }
        } finally {
            // Runs only when the heartbeat branch above set the topic; every other path leaves
            // heartbeatTopic null and sends nothing.
            if (heartbeatTopic != null) {
                com.obmevo.common.Notification nof = new com.obmevo.common.Notification();
                nof.setNotify_type(1014);
                C2CMessageUtil.sendmsgbytopic(heartbeatTopic, nof);
            }
        }
    }

    /**
     * Safe to call whether or not a check is pending; the next heartbeat probe in startReconnect
     * needs checkTimer to be null.
     */
    public static void cancelCheck() {
        synchronized (checklock) {
            if (checkTimer != null) {
                checkTimer.cancel();
                checkTimer = null;
            }
        }
    }

    private boolean isDisconnecting(){
        lock.lock();
        try {
            return connectionStatus == Connection.ConnectionStatus.DISCONNECTING;
        }finally {
            lock.unlock();
        }
    }

    /**
     * Counts CONNECTED as well as CONNECTING, so callers that use it to skip or to reset a state
     * treat an established link as an attempt in progress.
     */
    private boolean isConnecting(){
        lock.lock();
        try {
            if(connectionStatus == Connection.ConnectionStatus.CONNECTED || connectionStatus == Connection.ConnectionStatus.CONNECTING)
                return true;

            return false;
        }finally {
            lock.unlock();
        }
    }

    /**
     * The caller must make sure reconnectTimer is non-null; it is called from the timer thread as
     * well as from startReconnect and finish.
     */
    private static void cancelReconnect() {
        reconnectTimer.cancel();
        reconnectTimer = null;
    }

    /**
     * The first call creates the instance, marks MQTT as started and samples the network once: no
     * available network gives CLOSE, Wi-Fi gives WIFI and any other type gives OTHER. Later calls
     * return the same instance and ignore ctx.
     */
    public static MqttUtil getInstance(Context ctx) {
		if (inst == null) {
			inst = new MqttUtil(ctx);
            mqtt_start = MQTT_STARTED;
            ConnectivityManager connectivityManager = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            if (activeNetInfo != null && activeNetInfo.isAvailable()) {
                network_status = NETWORK_STATUS_OTHER;
                if(activeNetInfo.getType()== ConnectivityManager.TYPE_WIFI){
                    network_status = NETWORK_STATUS_WIFI;
                }
            } else {
                network_status = NETWORK_STATUS_CLOSE;
            }
		}
		return inst;
	}

	/**
	 * Returns null before getInstance is called or after finish.
	 */
	public static MqttUtil getInst() {
		return inst;
	}

	/**
	 * Disconnect from any connected instance
	 */
	public void finish() {
            // Stops reconnecting, forgets all wanted topics and marks MQTT as closed. It then
            // drops the singleton, so the next getInstance call builds a new one and samples the
            // network again.
            lock.lock();
            try {
                if (reconnectTimer != null)
                    cancelReconnect();

                topicLst.clear();
                mqtt_start = MQTT_CLOSED;

                if (c != null) {
                    c.getClient().disconnect();
                    c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                }
                HostInterfaceManager.getHostApplicationItf().addlog("Mqtt finish!");

                inst = null;
            }
            catch (Exception e)
            {
                HostInterfaceManager.getHostApplicationItf().addlog("Mqtt finish error!");
            }
            finally
            {
                lock.unlock();
            }
	}

	/**
	 * Create a new connection with the given client id and connect it.
	 *
	 * @param clientId
	 *            the client id to connect with
	 */
	public void init(String clientId) {
		// Delegates to the singleton, not to this object, so calling it on a stale instance still
		// acts on the current one.
		inst.createAndConnect(clientId);

	}

	/**
	 * Disconnect the connection
	 */

	public void disconnect() {
		lock.lock();
		try {
		// Only a connected link is disconnected. The call is asynchronous and its result goes to
		// the listener tagged DISCONNECT, while the connection object is marked as disconnecting
		// in the meantime.
		if ((c != null) && c.isConnected())
		{

            try {
				c.getClient().disconnect(null, new ActionListener(ActionListener.Action.DISCONNECT, getClientId()));
				c.changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTING);
			}catch(Exception e){
                HostInterfaceManager.getHostApplicationItf().addlog("mdis fail:"+((e==null)?"null" :e.getMessage()));
			}
		}
	        }
	    finally {
            lock.unlock();
        }

	}

	/**
	 * Unsubscribe from a topic
	 * 
	 * @param topic
	 *            a possibly wildcarded topic name
	 */

	public void unsubscribe(final String topic)  {
        lock.lock();
		// Sets a static flag on ActionListener before any checks, so it changes even when this
		// call returns without unsubscribing.
		ActionListener.sub_type = ActionListener.SUB_TYPE_UNSUB;

		try {
			// A null topic is never in the set, so null and unknown topics both return here.
			if(!topicLst.contains(topic)){
				return;
			}
			
			if(topic == null || topic.isEmpty()) return;
			
			// Removed from the wanted set even when offline, so a later resubscribe no longer
			// sends it.
			topicLst.remove(topic);
			
            if(c==null||!c.isConnected()) {
                return;
            }

				String[] topics = new String[1];
				topics[0] = topic;

				try {
                    c.getClient().unsubscribe(topics);
				}catch(Exception e){
                    HostInterfaceManager.getHostApplicationItf().addlog("msub fail:"+((e==null)?"null" :e.getMessage()));

				}
			
			
		} finally {
			lock.unlock();
		}
    }

	/**
	 * Subscribe to a (or a set of!) topic(s)
	 *
	 * @param topic
	 *            topic to subscribe to, or a pattern against multiple topics.
	 */

	public void subscribe(String topic) {
        lock.lock();
        try {
			// A duplicate returns at once and is not sent again here; resubscribe is what sends
			// the whole set again after a reconnect.
			if(topicLst.contains(topic)) {
				return;
			}
			
			if(topic == null || topic.isEmpty()) return;
			
			// Recorded before the connection check, so a topic added while offline is sent later
			// by resubscribe.
			topicLst.add(topic);
			
            if(c==null||!c.isConnected()) {
                return;
            }

			ActionListener.sub_type = ActionListener.SUB_TYPE_NOMORL;
			String[] topics = new String[1];
			topics[0] = topic;
			
			int[] qos = new int[1];
			qos[0] = 0;
			
			try {
                // Subscribes at QoS 0; the result is reported to an ActionListener tagged
                // SUBSCRIBE with the current client id.
                c.getClient().subscribe(topics, qos, this.context, new ActionListener(ActionListener.Action.SUBSCRIBE, getClientId()));
			}catch(Exception e){
                HostInterfaceManager.getHostApplicationItf().addlog("msub fail:"+((e==null)?"null" :e.getMessage()));
			}
        } finally {
            lock.unlock();
        }

    }
	
	public void resubscribe() {
		lock.lock();

        try {
			if(c==null||!c.isConnected()) {
				return;
			}
			ActionListener.sub_type = ActionListener.SUB_TYPE_RESUB;
			// Builds parallel arrays from the set, with QoS 0 for each topic, and sends them in
			// one subscribe call; the order follows the HashSet's iteration order.
			String[] topics = new String[topicLst.size()];
			
			int[] qos = new int[topicLst.size()];
			
			int i = 0;
			Iterator<String> iter = topicLst.iterator();
			while(iter.hasNext()){
				topics[i] = iter.next();
				qos[i] = 0;
				i++;
			}

			try {
                c.getClient().subscribe(topics, qos, this.context, new ActionListener(ActionListener.Action.SUBSCRIBE, getClientId()));
			} catch(Exception e) {
                HostInterfaceManager.getHostApplicationItf().addlog("mresub fail:"+((e==null)?"null" :e.getMessage()));

			}
			
		} finally {
			lock.unlock();
		}

    }

	
	/**
	 * Publish a message to a topic
	 *
	 * @param topic
	 *            a topic to publish to
	 * @param message
	 *            message to send
	 */

	public void publish(String topic, String message){
		boolean offline = false;
		
        lock.lock();
		try {
            // An offline publish drops the message; the flag makes the finally block ask for a
            // reconnect.
            if((c==null||!c.isConnected()))
            {
                offline = true;
                return;
            }


            String[] args = new String[2];
            args[0] = message;
            args[1] = topic+";qos:"+0+";retained:"+false;

            Log.i("mqtt", "publishing "+ message);
            // send it

            try {
                // Sent at QoS 0 without the retained flag; the string is encoded with the
                // platform's default charset.
                c.getClient().publish(topic, message.getBytes(), 0, false, this.context, new ActionListener(ActionListener.Action.PUBLISH, getClientId()));
            } catch(Exception e) {
                HostInterfaceManager.getHostApplicationItf().addlog("mpub fail:"+((e==null)?"null" :e.getMessage()));
            }
		} finally {
            lock.unlock();
            // Called after the lock is released, so startReconnect does not run while this
            // instance lock is held.
            if (offline) {
                startReconnect(false);
            }
        }

    }

	/**
	 * Returns an empty string until createAndConnect has set an id.
	 */
	public String getClientId() {
		if(clientId != null){
			return clientId;
		}
		
		return "";
	}

    public void disablePahoLogging() {
      }

    public void enablePahoLogging() {
    }


    private void createAndConnect(String newClientId){
		// Create the connection object
        String url;
        String mqtt_rsa_server_ip;
        int mqtt_rsa_port;

        lock.lock();
        try {
            // Returns if already connected, so a late reconnect attempt cannot replace a working
            // link.
            if(isConnected()) {
                return;
            }

            if(QMCoreApi.ctx == null){
                HostInterfaceManager.getHostApplicationItf().addlog("QMCoreApi.ctx is null");
                return;
            }
            // Set before the old client is torn down, so getClientId reports the new id from here
            // on, even if this attempt fails.
            this.clientId = newClientId;

            try {
                // Disconnects the previous client and unregisters its resources before a new one
                // is built; errors are logged and do not stop the new connect.
                if(c != null){
                    c.getClient().disconnect();
                    c.getClient().unregisterResources();
                }
            } catch(Exception e){
                HostInterfaceManager.getHostApplicationItf().addlog("c.getClient().disconnect():error:"+(e == null ? "null" :e.getMessage()));
            }
            mqtt_rsa_server_ip = App.getInst().getUserMe().getMqtt_rsa_server_ip();
            mqtt_rsa_port = App.getInst().getUserMe().getMqtt_rsa_port();
            url = "ssl://"+ mqtt_rsa_server_ip +":"+mqtt_rsa_port;
            Log.d("main", "Doing an SSL Connect" + url);
            MqttAndroidClient client = null;
                client = new MqttAndroidClient(context, url, newClientId);
                c = new Connection(newClientId, mqtt_rsa_server_ip, mqtt_rsa_port, client, true);
            // Reported before the SSL setup, so the reconnect timer sees an attempt in progress
            // while the keystore is being loaded.
            changeConnectionStatus(Connection.ConnectionStatus.CONNECTING);

            // Connect using a SSL socket factory
                MqttConnectOptions options = new MqttConnectOptions();
                try {
                    InputStream stream;


                    // Normally reads the keystore copied under the app's files directory; after a
                    // failed copy, sslUseAssert switches to reading it straight from the assets.
                    if (sslUseAssert) {
                        stream = QMCoreApi.ctx.getAssets().open("nginx.crt.bks");
                    } else {
                        String path = context.getFilesDir().getAbsolutePath() + "/ssl/nginx.crt.bks";
                        File file = new File(path);
                        if (!file.exists()) {
                            Log.e("sub", "sslfile no exists");
                            throw new Exception("sslfile no exists");
                        }
                        stream = new FileInputStream(file);
                    }

                    try {
                        // The stream is closed whether or not building the socket factory
                        // succeeds.
                        options.setSocketFactory(client.getSSLSocketFactory(stream, "KEYSTORE_PASSWORD"));
                    } finally {
                        stream.close();
                    }
                } catch (Exception e) {
                    // The certificate file is missing or unreadable: copy it again from the assets
                    HostInterfaceManager.getHostApplicationItf().addlog("mqtt ssl file error,recopy");
                    DumpExceptionUtil.DumpToLog(e);
                    // Replaces the file with a fresh copy from the assets but does not retry now;
                    // this attempt ends as disconnected, and the next one reads the new copy.
                    try {
                        String tmpfile = context.getFilesDir().getAbsolutePath() + "/ssl/nginx.crt.bks";
                        File file = new File(tmpfile);
                        if(file.exists()){
                            file.delete();
                        }
                        FileUtils.copyAssetFileToFiles(QMCoreApi.ctx,"nginx.crt.bks",tmpfile);
                    } catch (IOException e1) {
                        HostInterfaceManager.getHostApplicationItf().addlog("mqtt ssl file copy error,use assert");
                        // If copying fails, later attempts read the keystore from the assets
                        // instead of the files directory.
                        sslUseAssert = true;
                        DumpExceptionUtil.DumpToLog(e1);
                        changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                        return;
                    }
                    changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
                    return;
                }
                // Clean session, so the broker keeps no state between connections and resubscribe
                // must send the topics again; connect timeout is 10 s and keep-alive is 60 s.
                options.setCleanSession(true);
                options.setConnectionTimeout(10);
                options.setKeepAliveInterval(60);

                // Installed before connect, so messages and connection loss from the very first
                // moment reach the callback handler for this client id.
                client.setCallback(new MqttCallbackHandler(newClientId));
            try
            {
                Log.e("sub", "client="+newClientId);
                client.setTraceCallback(new MqttTraceCallback());
            }catch (Exception e)
            {
                HostInterfaceManager.getHostApplicationItf().addlog("setTraceCallback error:"+((e==null)?"null" :e.getMessage()));
            }
            try {
                // Asynchronous: the outcome goes to the ActionListener tagged CONNECT, and only a
                // failure thrown at once is handled here.
                client.connect(options, null, new ActionListener(ActionListener.Action.CONNECT, newClientId));
            } catch (MqttException e) {
                HostInterfaceManager.getHostApplicationItf().addlog("client.connect error:"+((e==null)?"null" :e.getMessage()));
                changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
            }
        }catch(Exception e){
            HostInterfaceManager.getHostApplicationItf().addlog("mcon fail:"+((e==null)?"null" :e.getMessage()));
            // Any other failure during setup, such as building the client or reading the user's
            // address, ends the attempt as disconnected so that the reconnect timer can try again.
            changeConnectionStatus(Connection.ConnectionStatus.DISCONNECTED);
        }
        finally {
            lock.unlock();
        }
    }


	
	public boolean isConnected()
	{
		 lock.lock();
	        try
	        {
	            return connectionStatus == Connection.ConnectionStatus.CONNECTED;
	        } finally {
	            lock.unlock();
        }
	}

	public void changeConnectionStatus(Connection.ConnectionStatus connectionStatus) {
        lock.lock();
		try {
			if (c != null)
				c.changeConnectionStatus(connectionStatus);

            // Every status change, even to CONNECTED, cancels a pending heartbeat check, so the
            // check only fires if the status stays unchanged for its full 10 seconds.
            cancelCheck();
            this.connectionStatus = connectionStatus;

            if (conHandler != null) {
                // Each status is sent as an empty message with its own code from 1 to 6; nothing
                // is sent when no handler is set.
                switch (connectionStatus) {
                    case NONE:
                        conHandler.sendEmptyMessage(6);
                        break;
                    case CONNECTING:
                        conHandler.sendEmptyMessage(1);
                        break;
                    case CONNECTED:
                        conHandler.sendEmptyMessage(2);
                        break;
                    case DISCONNECTING:
                        conHandler.sendEmptyMessage(3);
                        break;
                    case DISCONNECTED:
                        conHandler.sendEmptyMessage(4);
                        break;
                    case ERROR:
                        conHandler.sendEmptyMessage(5);
                        break;
                }
            }

        }finally {
            lock.unlock();
        }
	}

    /**
     * Reflects the flag set by getInstance and finish; both checks are false while the status is
     * still unknown.
     */
    public static boolean isStart() {
        return mqtt_start == MQTT_STARTED;
    }
    public static boolean isClosed() {
        return mqtt_start == MQTT_CLOSED;
    }
}
