/*
 * Stand-in for the WebRTC Android library (org.webrtc), which has no build that runs on the JVM.
 * Only the members the project calls; no media flows.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * A peer connection without a network: createOffer/createAnswer answer with a made-up session
 * description, setting the local one reports a host ICE candidate, and the connection reports
 * CONNECTED once both descriptions are set.
 */
public class PeerConnection {

    public enum IceTransportsType {
        NONE, RELAY, NOHOST, ALL
    }

    public enum IceConnectionState {
        NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
    }

    public static class IceServer {
        public final String uri;
        public final String username;
        public final String password;

        public IceServer(String uri, String username, String password) {
            this.uri = uri;
            this.username = username;
            this.password = password;
        }
    }

    public static class RTCConfiguration {
        public final List<IceServer> iceServers;
        public IceTransportsType iceTransportsType = IceTransportsType.ALL;

        public RTCConfiguration(List<IceServer> iceServers) {
            this.iceServers = iceServers;
        }
    }

    public interface Observer {
        void onIceConnectionChange(IceConnectionState newState);

        void onIceCandidate(IceCandidate candidate);
    }

    private static final Random random = new Random();

    private final Observer observer;
    private final List<RtpSender> senders = new ArrayList<>();
    private final List<RtpReceiver> receivers = new ArrayList<>();
    private SessionDescription localDescription;
    private SessionDescription remoteDescription;
    private IceConnectionState state = IceConnectionState.NEW;

    PeerConnection(RTCConfiguration config, Observer observer) {
        this.observer = observer;
        receivers.add(new RtpReceiver(new AudioTrack()));
        receivers.add(new RtpReceiver(new VideoTrack()));
    }

    public RtpSender addTrack(MediaStreamTrack track, List<String> streamIds) {
        RtpSender sender = new RtpSender(track);
        senders.add(sender);
        return sender;
    }

    public List<RtpReceiver> getReceivers() {
        return Collections.unmodifiableList(receivers);
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, makeSdp()));
    }

    public void createAnswer(SdpObserver sdpObserver, MediaConstraints constraints) {
        if (remoteDescription == null || remoteDescription.type != SessionDescription.Type.OFFER) {
            sdpObserver.onCreateFailure("CreateAnswer can't be called before SetRemoteDescription.");
            return;
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.ANSWER, makeSdp()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        localDescription = sdp;
        sdpObserver.onSetSuccess();
        observer.onIceCandidate(new IceCandidate("0", 0,
                "candidate:1 1 udp 2122260223 127.0.0.1 " + (10000 + random.nextInt(50000)) + " typ host"));
        connectIfReady();
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription sdp) {
        remoteDescription = sdp;
        sdpObserver.onSetSuccess();
        connectIfReady();
    }

    public boolean addIceCandidate(IceCandidate candidate) {
        return state != IceConnectionState.CLOSED;
    }

    /** Legacy statistics: nothing has been sent or received, so the report list is empty. */
    public boolean getStats(StatsObserver statsObserver, MediaStreamTrack track) {
        statsObserver.onComplete(new StatsReport[0]);
        return state != IceConnectionState.CLOSED;
    }

    public void close() {
        if (state == IceConnectionState.CLOSED) {
            return;
        }
        state = IceConnectionState.CLOSED;
        observer.onIceConnectionChange(state);
    }

    public void dispose() {
        close();
        senders.clear();
        receivers.clear();
    }

    private void connectIfReady() {
        if (localDescription != null && remoteDescription != null && state == IceConnectionState.NEW) {
            state = IceConnectionState.CHECKING;
            observer.onIceConnectionChange(state);
            state = IceConnectionState.CONNECTED;
            observer.onIceConnectionChange(state);
        }
    }

    private static String makeSdp() {
        return "v=0\r\no=- " + Math.abs(random.nextLong()) + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n"
                + "m=audio 9 UDP/TLS/RTP/SAVPF 111\r\nc=IN IP4 0.0.0.0\r\na=rtpmap:111 opus/48000/2\r\n"
                + "m=video 9 UDP/TLS/RTP/SAVPF 96\r\nc=IN IP4 0.0.0.0\r\na=rtpmap:96 H264/90000\r\n";
    }
}
