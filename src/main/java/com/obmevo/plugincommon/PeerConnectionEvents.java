package com.obmevo.plugincommon;

/**
 * Events of one peer connection. WebRTC objects (session description, ICE candidates, stats
 * reports) pass as Object.
 */
public interface PeerConnectionEvents {

    void onLocalDescription(Object sdp);

    void onIceCandidate(Object candidate);

    void onIceCandidatesRemoved(Object[] candidates);

    void onIceConnected();

    void onIceDisconnected();

    void onPeerConnectionClosed();

    void onPeerConnectionStatsReady(Object[] reports);

    void onPeerConnectionError(String description);
}
