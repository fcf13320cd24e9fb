package com.obmevo.common.plugincommon;

import android.app.Activity;

import com.obmevo.common.IceServer;
import com.obmevo.plugincommon.PeerConnectionEvents;
import com.obmevo.plugincommon.PeerConnectionParameters;

import java.util.List;

/**
 * WebRTC peer connections as the call code sees them. WebRTC objects (renderers, EGL base,
 * session descriptions, candidates, transport types) pass as Object, so this interface needs no
 * WebRTC classes.
 */
public interface QMRtcItf {

    void initPeerConnection();

    void createPeerConnectionFactory(Activity activity, Object localRender, Object eglBase,
                                     PeerConnectionParameters peerConnectionParameters);

    void createPeerConnection(long connectID, Object remoteRender, List<IceServer> iceServers,
                              Object transportsType, boolean bIsC2D,
                              PeerConnectionEvents peerConnectionEvents);

    void createOffer(long connectID);

    void setRemoteDescription(long connectID, Object sdp);

    void createAnswer(long connectID);

    void addRemoteIceCandidate(long connectID, Object candidate);

    void enableStatsEvents(boolean enable, int periodMs);

    void stopVideoSource();

    void close();

    void switchCamera();

    void close(long connectId);

    void getBaseState();

    void setVideoEnabled(boolean enable);
}
