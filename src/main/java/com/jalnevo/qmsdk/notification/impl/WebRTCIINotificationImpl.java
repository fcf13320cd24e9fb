/*
 * Handles one incoming call-signalling notification. process() parses the JSON envelope and its
 * inner msg object, resolves the sender to a FriendInfo through the host, the attendant list or
 * the CallUtils peer list, and filters the message by group id and block flag. It then dispatches
 * on the type field: "offer", "answer", "candidate", "bye" or "hangup". For offers, the remote
 * description is applied only after an ICE server list is obtained and pinged; a Handler built in
 * process() finishes that step later. The info field carries that server list between the ping
 * start and the Handler, so each new offer overwrites it.
 */
package com.jalnevo.qmsdk.notification.impl;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.obmevo.common.IceServer;
import com.obmevo.common.Notification;
import com.obmevo.common.NotificationTypeDef;
import com.obmevo.common.bean.FriendInfo;
import com.obmevo.common.c2s.IceServerInfo;
import com.obmevo.common.plugincommon.ResultCallback;
import com.obmevo.plugincommon.NotificationProcessItf;
import com.obmevo.util.JsonUtils;
import com.obmevo.util.Tea;
import com.jalnevo.qmsdk.apprtc.CallUtils;
import com.jalnevo.qmsdk.common.Attendant;
import com.jalnevo.qmsdk.common.UploadComonMethod;
import com.jalnevo.qmsdk.common.WebRtcIIExpNotification;
import com.jalnevo.qmsdk.common.util.PingUtil;
import com.jalnevo.qmsdk.plugin.SdkInterfaceManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.IceCandidate;
import org.webrtc.SessionDescription;

public class WebRTCIINotificationImpl implements NotificationProcessItf {
	/**
	 * Set by the offer branch or by the ICE-server callback before PingUtil.ping starts, and read
	 * later by the Handler, so it must be assigned before ping is called.
	 */
	IceServerInfo info = null;

	/**
	 * Builds a log string of each server URI followed by ';', so two servers with URIs a and b
	 * give "[a;b;]". Any exception, for example a null list, is printed and yields "".
	 */
	public String toprint(LinkedList<IceServer> linkedList) {
		Log.e("sub", "toprint");
		try {
			StringBuffer sb = new StringBuffer();
			sb.append("[");

			Log.e("sub", "iceservice=" + linkedList.size());
			for (IceServer is : linkedList) {
				sb.append(is.getUri() + ";");
			}
			sb.append("]");

			return sb.toString();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
			return "";
		}
	}

	/**
	 * Every early return drops the message after at most a log line or a busy reply. Only
	 * JSONException is caught at the outer level; other runtime exceptions pass to the caller.
	 */
	@Override
	public void process(String json) {
		try {
			Log.e("sub", "call msg=" + json);
			
			// The envelope carries sender, topic, name, attendants and ICE servers, while the
			// signalling itself sits in the msg string parsed just below.
			WebRtcIIExpNotification notification = JsonUtils.jsonToBean(json,
					WebRtcIIExpNotification.class);

			JSONObject jsonObject = new JSONObject(notification.getMsg());

			String type = jsonObject.optString("type");
			
			String orientation = jsonObject.optString("orientation");
			String isMcall = "";
			try {
				isMcall = jsonObject.optString("isMcall");
			} catch (Exception e) {
			}
			// For each attendant, uses the host's stored friend if there is one, otherwise a
			// FriendInfo built from the attendant's uid, topic and name.
			List<FriendInfo> attenlist = new ArrayList<FriendInfo>();

			if (notification.getAttendants() != null
					&& notification.getAttendants().size() > 0) {
				attenlist.clear();
				for (int ix = 0; ix < notification.getAttendants().size(); ix++) {

					FriendInfo gb = SdkInterfaceManager
							.getHostApplicationItf().get_friendById(
									notification.getAttendants().get(ix).getUid());
					if (gb == null) {
						gb = new FriendInfo();
						gb.setFriend_id(notification.getAttendants().get(ix)
								.getUid());
						gb.setTopic_tome(notification.getAttendants().get(ix)
								.getTopic());

						gb.setUser_name(notification.getAttendants().get(ix)
								.getName());
					}

					attenlist.add(gb);
				}
			}

			// A null result is resolved below; past the type checks fi is non-null on every path
			// that continues.
			FriendInfo fi = SdkInterfaceManager.getHostApplicationItf()
					.get_friendById(notification.getSenderUid());

			// An incoming offer clears the hung-up flag, so the later group-id checks that require
			// a live call also apply to this offer.
			if (type.equals("offer")) {
				if (CallUtils.getInst().isHungup()) {
					CallUtils.getInst().setHungup(false);
				}
				// Without a topic in the envelope, an offer is accepted only from a known friend
				// with a stored topic.
				if (notification.getTopic() == null) {
					if (fi == null || fi.getTopic_tome() == null) {
						SdkInterfaceManager.getHostApplicationItf()
								.addlog("not friend:"
										+ notification.getSenderUid());

						return;
					}
				} else {
					// A known friend whose stored topic differs from the envelope's is updated and
					// written back to the host. An unknown sender gets a new FriendInfo that is
					// kept only in memory.
					if (fi != null && fi.getTopic_tome() != null
							&& !fi.getTopic_tome().isEmpty()) {
						if (fi.getTopic_tome().equals(notification.getTopic())) {

						} else {
							fi.setTopic_tome(notification.getTopic());
							SdkInterfaceManager.getHostApplicationItf()
									.modifyFriendInfoByid(fi);
						}
					} else {
						fi = new FriendInfo();
						fi.setFriend_id(notification.getSenderUid());
						fi.setTopic_tome(notification.getTopic());
						fi.setUser_online(2);

						if (SdkInterfaceManager.getHostApplicationItf()
								.get_friendById(-2) != null) {
							fi.setUser_photo(SdkInterfaceManager
									.getHostApplicationItf()
									.get_friendById(-2).getUser_photo());
						}

						if (notification.getName() != null
								&& !notification.getName().equals("")) {
							fi.setUser_name(notification.getName());
						}
					}

				}
			} else {
				// For non-offer messages, an unknown sender is accepted only if an active call
				// already lists it, either among the attendants or in the CallUtils peer list.
				if (fi == null) {
					boolean isfind = false;
					if (CallUtils.getInst() == null
							|| CallUtils.getInst().isHungup()) {
						SdkInterfaceManager.getHostApplicationItf().addlog(
								"error: callfrag==null6!");
						return;
					}

					if (attenlist.size() > 0) {

						for (int ix = 0; ix < attenlist.size(); ix++) {

							// When attendants were sent, only the entry whose uid equals the
							// sender is looked up among the call peers.
							if (attenlist.get(ix).getFriend_id() == notification
									.getSenderUid()) {
								fi = CallUtils.getInst().getPeerInfoById(
										attenlist.get(ix).getFriend_id());
								if (fi != null) {
									isfind = true;
									break;
								}
							}
						}
					} else {
						if (CallUtils.getInst().getPeer_info_list() != null
								&& CallUtils.getInst().getPeer_info_list()
										.size() > 0) {
							fi = CallUtils.getInst().getPeerInfoById(
									notification.getSenderUid());
							if (fi != null)
								isfind = true;
						}

					}
					if (!isfind) {
						SdkInterfaceManager.getHostApplicationItf().addlog(
								"not friend:" + notification.getSenderUid());
						return;
					}
				}
			}

			// Compares the incoming group id with the current one. If the call has "g1" and an
			// offer arrives for "g2", a busy notice goes to the sender's topic and the offer is
			// dropped; any other type is logged and dropped.
			SdkInterfaceManager
					.getHostApplicationItf()
					.addlog(
							"rev:"
									+ type
									+ ":"
									+ jsonObject.optString("groupId")
									+ ":"
									+ CallUtils.getInst()
											.getGroupId());
			if (CallUtils.getInst().getGroupId().length() > 0) {
				if (jsonObject.optString("groupId").length() > 0 &&

				!jsonObject.optString("groupId").equals(
						CallUtils.getInst().getGroupId())) {
					if (!type.equals("offer"))
						SdkInterfaceManager
								.getHostApplicationItf()
								.addlog(
										"drop for diff groupid:"
												+ CallUtils.getInst()
														.getGroupId());
					else {
						if (fi != null) {
							Notification notification1 = new Notification();
							notification1.setNotify_type(NotificationTypeDef.C2C_NOTIFY_TYPE_CALL_BUSY);// 错忙
							SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(
									fi.getTopic_tome(), notification1);
						SdkInterfaceManager.getHostApplicationItf()
								.addlog("busy now!");
						}
					}
					return;
				}

			} else if (!jsonObject.optString("groupId").equals("")) {
				// With no current group, only an offer adopts the incoming group id; other types
				// leave it empty.
				if (type.equals("offer"))
					CallUtils.getInst().setGroupId(
							jsonObject.optString("groupId"));
			}
			String isservicecall = "";

			// The three call flags in the host's global map are cleared on every offer and set to
			// "1" only when this offer carries them, so values from an earlier call do not carry
			// over.
			if (type.equals("offer")) {
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
						.remove("isserivcecall");

				try {
					isservicecall = jsonObject.optString("serivcecall");

					if (isservicecall != null && !isservicecall.equals("")) {
						Log.e("sub", "isservicecall=" + isservicecall);
						SdkInterfaceManager.getHostApplicationItf()
								.getGlobalMap().put("isserivcecall", "1");
					}

				} catch (Exception e) {
				}

				SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
						.remove("isAudioCall");

				try {
					String isAudioCall = jsonObject.optString("isAudioCall");
					if (isAudioCall != null && isAudioCall.equals("1"))
						SdkInterfaceManager.getHostApplicationItf()
								.getGlobalMap().put("isAudioCall", "1");

				} catch (Exception e) {
				}
				SdkInterfaceManager.getHostApplicationItf().getGlobalMap()
						.remove("needrecording");
				try {
					String needRec = jsonObject.optString("needrecording");
					if (needRec != null && needRec.equals("1"))
						SdkInterfaceManager.getHostApplicationItf()
								.getGlobalMap().put("needrecording", "1");

				} catch (Exception e) {
				}
				// Blocks non-service calls whose friend flag has 50 in its low six bits; for
				// example, flag 114 gives 114 & 63 = 50 and the call is dropped.
				if ((isservicecall == null || isservicecall.equals(""))
						&& fi != null
						&& (fi.getFriend_flag() & 63) == 50) {
					SdkInterfaceManager.getHostApplicationItf().addlog(
							"black_list call");
					return;
				}
			}

			// Stores the attendants for every message type that carries them, not only offers.
			if (notification.getAttendants() != null
					&& notification.getAttendants().size() > 0) {

				CallUtils.getInst().setRev_attent(notification.getAttendants());
			}

			// Runs only after an offer's ICE servers were pinged, so type here is "offer".
			// Handler() binds to the Looper of the thread calling process().
			final Handler handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);

					// If ping results exist, the server list is replaced by PingUtil's sorted
					// order before being used.
					if (PingUtil.pingIceServer != null
							&& !PingUtil.pingIceServer.isEmpty()) {
						info.setIceServers(PingUtil.sortPingIceServer());
						SdkInterfaceManager.getHostApplicationItf().addlog(
								"callin pingtime : " + PingUtil.pingIceServer);
						SdkInterfaceManager.getHostApplicationItf().addlog(
								"ice service:" + toprint(info.getIceServers()));
					}
					try {

						final String sdp = jsonObject.getString("sdp");

						// Re-checks the group id because time has passed since process() ran and
						// another call may have set a different group.
						if (!CallUtils.getInst().isHungup()
								&& !CallUtils.getInst().getGroupId().equals("")
								&& !jsonObject.optString("groupId").equals("")
								&& !CallUtils.getInst().getGroupId()
										.equals(jsonObject.optString("groupId"))) {
							SdkInterfaceManager.getHostApplicationItf()
							 .addlog("error: callfrag==null7!");
							return;
						}
						SessionDescription sessionDescription = new SessionDescription(
								SessionDescription.Type
										.fromCanonicalForm(type), sdp);

						// Signalling parameters must be set before the remote description is
						// applied, and the call is marked as incoming.
						CallUtils.getInst()
								.setSignalingParameters(
										notification.getSenderUid(),
										info.getIceServers(),
										sessionDescription);
						CallUtils.getInst().setIsCallOut(false);
						CallUtils.getInst().onRemoteDescription(
								notification.getSenderUid(),
								sessionDescription);
						
					} catch (JSONException e) {
						ThrowableExtension.printStackTrace(e);
					}
				}
			};
			
		
			// Receives the server's ICE list. On error it falls back to the current user's own
			// servers, and either way it pings them so the Handler continues the offer.
			ResultCallback resultCallback = new ResultCallback() {
				@Override
				public void processMessage(String json) {
					info = JsonUtils.jsonToBean(json,
							IceServerInfo.class);
					
					SdkInterfaceManager.getHostApplicationItf().addlog(
							"info data:" + json);
					
					PingUtil.ping(info.getIceServers(), handler);
				}

				@Override
				public void onError(int errorCode) {
					info = new IceServerInfo();
					info.setIceServers(SdkInterfaceManager
							.getHostApplicationItf().get_me().getIceServers());
					PingUtil.ping(info.getIceServers(), handler);
				}
			};

			// Offers and answers are reported with the group id as it stands now, including one
			// just adopted from this offer. Reporting failures are ignored.
			if (type.equals("offer") || type.equals("answer")) {
				try {
					UploadComonMethod.reportSignalling(CallUtils.getInst()
							.getGroupId(),
							SdkInterfaceManager.getHostApplicationItf()
									.get_me().getId() + "",
							notification.getSenderUid() + "", type);
				} catch (Exception e) {
				}
			}
		
			// The candidate fields id, label and candidate map to the IceCandidate media id, media
			// line index and SDP line. A missing field throws JSONException and is logged by the
			// outer catch.
			if (type.equals("candidate")) {
				String connectId = "";
				
				connectId = jsonObject.getString("id");

				IceCandidate iceCandidate = new IceCandidate(connectId,
						jsonObject.getInt("label"),
						jsonObject.getString("candidate"));
				
			if (!CallUtils.getInst().isHungup()
							&& !CallUtils.getInst().getGroupId().equals("")
							&& !jsonObject.optString("groupId").equals("")
							&& !CallUtils.getInst().getGroupId()
									.equals(jsonObject.optString("groupId"))) {
						SdkInterfaceManager.getHostApplicationItf().addlog(
								"error: callfrag==null1!");
						return;
					}
				CallUtils.getInst().onRemoteIceCandidate(
						fi.getFriend_id(), iceCandidate);
			} else if (type.equals("answer")) { // answer 远程接听
				// In a multi-party call with more than one peer, an answer closes every other
				// peer's channel: reason 5 if the sender is a known peer, 6 otherwise.
				if (CallUtils.getInst().isamhg()
						&& CallUtils.getInst().getPeer_info_list().size() > 1) {
					if (CallUtils.getInst().getPeerInfoById(
							notification.getSenderUid()) != null) {

						// The closing loop runs over a separate list, so the peer list is not
						// being iterated while onChannelClose runs.
						List<FriendInfo> list2 = new ArrayList<FriendInfo>();
						for (FriendInfo ft : CallUtils.getInst()
								.getPeer_info_list()) {
							if (ft.getFriend_id() != notification
									.getSenderUid()) {
								list2.add(ft);
							}
						}

						for (FriendInfo ftt : list2) {
							CallUtils.getInst().onChannelClose(
									ftt.getFriend_id(), 5);
						}
					} else {

						List<FriendInfo> list2 = new ArrayList<FriendInfo>();
						for (FriendInfo ft : CallUtils.getInst()
								.getPeer_info_list()) {
							 Log.e("sub","ft=" + ft.getFriend_id() + "notification.getSenderUid()="+notification
							 .getSenderUid());
							if (ft.getFriend_id() == notification
									.getSenderUid())
								continue;
							list2.add(ft);
						}

						for (FriendInfo ftt : list2) {
							CallUtils.getInst().onChannelClose(
									ftt.getFriend_id(), 6);
						}
					}
				}

				if (!CallUtils.getInst().isHungup()
						&& !CallUtils.getInst().getGroupId().equals("")
						&& !jsonObject.optString("groupId").equals("")
						&& !CallUtils.getInst().getGroupId()
								.equals(jsonObject.optString("groupId"))) {
					SdkInterfaceManager.getHostApplicationItf().addlog(
							"error: callfrag==null2!");
					return;
				}
				if (orientation.equals("landscape")) {
					CallUtils.getInst().setLanOrport("landscape");
				}
				// Applies the answer directly when the sender is not yet a peer or several peers
				// are present. With exactly one peer that is the sender, the answer is applied
				// only for an outgoing call, after audio is initialised.
				if (CallUtils.getInst()
						.getPeerInfoById(notification.getSenderUid()) == null
						|| CallUtils.getInst().getPeer_info_list().size() > 1) {
					if (fi != null) {

						final String asdp = jsonObject.getString("sdp");
						SessionDescription sessionDescription1 = new SessionDescription(
								SessionDescription.Type
										.fromCanonicalForm(type), asdp);
						CallUtils.getInst().onRemoteDescription(
								fi.getFriend_id(), sessionDescription1);

					}
				} else {
					if (CallUtils.getInst().isCallOut()) {
						final String sdp = jsonObject.getString("sdp");

						CallUtils.getInst().initAudio();

						SessionDescription sessionDescription = new SessionDescription(
								SessionDescription.Type
										.fromCanonicalForm(type), sdp);

						CallUtils.getInst().onRemoteDescription(
								fi.getFriend_id(), sessionDescription);

						SdkInterfaceManager.getHostApplicationItf()
								.toForegrand();
					}
				}

			} else if (type.equals("offer")) {

				// A mismatched group on a live call gets a busy reply; fi is non-null here because
				// every offer path that reaches this point has set it.
				if (!CallUtils.getInst().isHungup()
						&& !CallUtils.getInst().getGroupId().equals("")
						&& !jsonObject.optString("groupId").equals("")
						&& !CallUtils.getInst().getGroupId()
								.equals(jsonObject.optString("groupId"))) {
					SdkInterfaceManager.getHostApplicationItf().addlog(
							"error: callfrag==null3!");

					Notification notification1 = new Notification();
					notification1.setNotify_type(NotificationTypeDef.C2C_NOTIFY_TYPE_CALL_BUSY);// 错忙
					SdkInterfaceManager.getHostNetItf().c2c_cmd_bytopic(
							fi.getTopic_tome(), notification1);
					return;
				}

				if (orientation.equals("landscape")) {
					CallUtils.getInst().setLanOrport("landscape");
				}
				SdkInterfaceManager.getHostApplicationItf().toForegrand();

				// The sender is added first, then each attendant is appended again to attenlist.
				// Only uids for which getPeerInfoById returns null are added as peers.
				CallUtils.getInst().addPeerInfo(fi);

				if (CallUtils.getInst() != null
						&& notification.getAttendants() != null) {
					for (int ix = 0; ix < notification.getAttendants().size(); ix++) {
						FriendInfo gb = new FriendInfo();
						gb.setFriend_id(notification.getAttendants().get(ix)
								.getUid());
						gb.setTopic_tome(notification.getAttendants().get(ix)
								.getTopic());

						gb.setUser_name(notification.getAttendants().get(ix)
								.getName());
						attenlist.add(gb);
					}
				}
				if (attenlist != null && attenlist.size() > 0) {
					for (int i = 0; i < attenlist.size(); i++) {
						if (CallUtils.getInst().getPeerInfoById(
								attenlist.get(i).getFriend_id()) == null)
							CallUtils.getInst().addPeerInfo(attenlist.get(i));

					}
				}

				// Records who sent the offer and whether it is a monitoring call, meaning isMcall
				// equals "1".
				CallUtils.getInst().setRev_offer_uid(notification.getSenderUid());
				if (isMcall != null && isMcall.equals("1")) {
					CallUtils.getInst().setMonitoringCall(true);
				} else {
					
					CallUtils.getInst().setMonitoringCall(false);
				}
				// ICE server source order: the list in the offer, else a single server cached in
				// the global map under "IceServer", else a server request whose callback continues
				// the ping.
				if (notification.getIceServers() != null
						&& notification.getIceServers().size() > 0) {
					info = new IceServerInfo();
					// The offer carries plain credentials; keep them Tea-encrypted like every other ICE list.
					info.setIceServers(new LinkedList<IceServer>());
					for (IceServer server : notification.getIceServers())
						info.getIceServers().add(new IceServer(server.getUri(), Tea.encrypt(server.getUsername()), Tea.encrypt(server.password)));
					PingUtil.ping(info.getIceServers(), handler);
				} else {
					resultCallback.setIsFaultTolerant(true);
					Object object = SdkInterfaceManager.getHostApplicationItf()
							.getGlobalMap().get("IceServer");
					if (object != null) {
						info = new IceServerInfo();
						LinkedList<IceServer> list = new LinkedList<IceServer>();
						list.add((IceServer) object);
						info.setIceServers(list);
						PingUtil.ping(info.getIceServers(), handler);
					} else {
						SdkInterfaceManager.getHostNetItf().c2s_cmd(
								"/app/user/retrieveiceserver", null, null,
								resultCallback);
					}
				}

			} else if (type.equals("bye")) {
				// A bye is acted on only if its sender is in the current peer list.
				if (!CallUtils.getInst().isHungup()
						&& !CallUtils.getInst().getGroupId().equals("")
						&& !jsonObject.optString("groupId").equals("")
						&& !CallUtils.getInst().getGroupId()
								.equals(jsonObject.optString("groupId"))) {
					SdkInterfaceManager.getHostApplicationItf().addlog(
							"error: callfrag==null5!");
					return;
				}

				FriendInfo fib = null;
				for (FriendInfo ft : CallUtils.getInst().getPeer_info_list()) {
					if (ft.getFriend_id() == notification.getSenderUid()) {
						fib = ft;
						break;
					}
				}
				if (fib == null)
					return;

				// The agency listener and then the emergent listener may claim the bye. A true
				// result stops handling, and an exception, including a missing listener, counts as
				// not claimed.
				boolean toq = false;
				try {
					toq = CallUtils
							.getInst()
							.getAgencyCallListener()
							.perBye(
									notification.getSenderUid()
											+ "");
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}

				if (toq)
					return;

				try {
					toq = CallUtils
							.getInst()
							.getEmergentCallListener()
							.perBye(
									notification.getSenderUid()
											+ "");
				} catch (Exception e) {
					ThrowableExtension.printStackTrace(e);
				}
				if (toq)
					return;

				// Already hung up: only the stale group id is cleared. Otherwise only the sender's
				// channel is closed, with reason 4.
				if (CallUtils.getInst().isHungup()) {
					if (CallUtils.getInst().getGroupId() != null
							&& !CallUtils.getInst().getGroupId().equals(""))
						CallUtils.getInst().setGroupId("");
				} else {

					CallUtils.getInst().onChannelClose(
							notification.getSenderUid(), 4);

				}

			} else if (type.equals("hangup")) {
				if (!CallUtils.getInst().isHungup()
						&& !CallUtils.getInst().getGroupId().equals("")
						&& !jsonObject.optString("groupId").equals("")
						&& !CallUtils.getInst().getGroupId()
								.equals(jsonObject.optString("groupId"))) {
					SdkInterfaceManager.getHostApplicationItf().addlog(
							"error: callfrag==null6!");
					return;
				}

				// Unlike bye, hangup ends the whole call with reason 5 without checking the peer
				// list.
				CallUtils.getInst().hangUp(5);
			} else {
				SdkInterfaceManager.getHostApplicationItf().addlog(
						"no type error");
			}
		} catch (JSONException e) {

			SdkInterfaceManager
					.getHostApplicationItf()
					.addlog(
							"WebSocket message JSON parsing error: "
									+ e.toString());

		}

	}
}
