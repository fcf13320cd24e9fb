package com.jalnevo.qmsdk.apprtc;

import android.app.Activity;
import android.util.Log;

import com.obmevo.plugincommon.PeerConnectionEvents;
import com.obmevo.plugincommon.PeerConnectionParameters;
import com.jalnevo.qmsdk.common.util.App;
import com.jalnevo.qmsdk.screenrecorder.AudioBuffer;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStreamTrack;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;
import org.webrtc.StatsObserver;
import org.webrtc.StatsReport;
import org.webrtc.VideoSink;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioRecord;

/**
 * The call's WebRTC side: one factory with the local camera and microphone tracks, and one peer
 * connection per connection id (the peer's uid), each reporting to its own PeerConnectionEvents.
 * The local description made by createOffer/createAnswer is set and then handed to the events.
 */
public class RTCConnection {
    private static final String TAG = "RTCConnection";
    private static RTCConnection instance;

    private final Map<Long, PeerConnection> peers = new ConcurrentHashMap<>();
    private final Map<Long, PeerConnectionEvents> events = new ConcurrentHashMap<>();
    private final Map<Long, VideoSink> remoteSinks = new ConcurrentHashMap<>();
    private PeerConnectionFactory factory;
    private CameraVideoCapturer videoCapturer;
    private VideoSource videoSource;
    private VideoTrack localVideoTrack;
    private AudioTrack localAudioTrack;
    private AudioSource audioSource;
    private boolean remoteAudioEnabled = true;
    private Timer statsTimer;

    public static synchronized RTCConnection getInstance() {
        if (instance == null) {
            instance = new RTCConnection();
        }
        return instance;
    }

    public void createPeerConnectionFactory(Activity activity, VideoSink localRender, EglBase eglBase,
                                            PeerConnectionParameters parameters) {
        PeerConnectionFactory.initialize(PeerConnectionFactory.InitializationOptions.builder(activity.getApplicationContext())
                .createInitializationOptions());
        factory = PeerConnectionFactory.builder().createPeerConnectionFactory();
        // Recorded microphone samples also feed the screen recorder's audio track.
        WebRtcAudioRecord.setOnAudioSamplesReady(new AudioBuffer());
        audioSource = factory.createAudioSource(new MediaConstraints());
        localAudioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        if (PeerConnectionParameters.videoCallEnabled) {
            Camera1Enumerator enumerator = new Camera1Enumerator(parameters.captureToTexture);
            for (String name : enumerator.getDeviceNames()) {
                if (videoCapturer == null || enumerator.isFrontFacing(name)) {
                    if (videoCapturer != null) {
                        videoCapturer.dispose();
                    }
                    videoCapturer = enumerator.createCapturer(name, null);
                }
            }
            videoSource = factory.createVideoSource(false);
            localVideoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
            localVideoTrack.addSink(localRender);
            if (videoCapturer != null) {
                videoCapturer.startCapture(parameters.videoWidth, parameters.videoHeight, parameters.videoFps);
            }
        }
    }

    public void createPeerConnection(final long id, VideoSink remoteRender, List<PeerConnection.IceServer> iceServers,
                                     final boolean isCallOut, PeerConnection.IceTransportsType transportsType,
                                     final PeerConnectionEvents peerEvents) {
        if (factory == null || peers.containsKey(id)) {
            return;
        }
        PeerConnection.RTCConfiguration config = new PeerConnection.RTCConfiguration(iceServers);
        config.iceTransportsType = transportsType;
        events.put(id, peerEvents);
        remoteSinks.put(id, remoteRender);
        PeerConnection pc = factory.createPeerConnection(config, new PeerConnection.Observer() {
            @Override
            public void onIceConnectionChange(PeerConnection.IceConnectionState state) {
                Log.d(TAG, id + " ICE " + state);
                if (state == PeerConnection.IceConnectionState.CONNECTED) {
                    peerEvents.onIceConnected();
                } else if (state == PeerConnection.IceConnectionState.DISCONNECTED) {
                    peerEvents.onIceDisconnected();
                } else if (state == PeerConnection.IceConnectionState.FAILED) {
                    peerEvents.onPeerConnectionError("ICE connection failed.");
                } else if (state == PeerConnection.IceConnectionState.CLOSED) {
                    peerEvents.onPeerConnectionClosed();
                }
            }

            @Override
            public void onIceCandidate(IceCandidate candidate) {
                peerEvents.onIceCandidate(candidate);
            }
        });
        List<String> streamIds = Collections.singletonList("ARDAMS");
        pc.addTrack(localAudioTrack, streamIds);
        if (localVideoTrack != null) {
            pc.addTrack(localVideoTrack, streamIds);
        }
        peers.put(id, pc);
    }

    public void createOffer(long id) {
        PeerConnection pc = peers.get(id);
        if (pc != null) {
            pc.createOffer(new LocalSdpObserver(id, pc), new MediaConstraints());
        }
    }

    public void createAnswer(long id) {
        PeerConnection pc = peers.get(id);
        if (pc != null) {
            pc.createAnswer(new LocalSdpObserver(id, pc), new MediaConstraints());
        }
    }

    public void setRemoteDescription(final long id, SessionDescription sdp) {
        final PeerConnection pc = peers.get(id);
        if (pc == null) {
            return;
        }
        pc.setRemoteDescription(new SdpObserver() {
            @Override
            public void onCreateSuccess(SessionDescription sdp) {
            }

            @Override
            public void onSetSuccess() {
                // The remote tracks exist once the remote description is set.
                for (RtpReceiver receiver : pc.getReceivers()) {
                    MediaStreamTrack track = receiver.track();
                    if (track instanceof VideoTrack && remoteSinks.get(id) != null) {
                        ((VideoTrack) track).addSink(remoteSinks.get(id));
                    } else if (track instanceof AudioTrack) {
                        track.setEnabled(remoteAudioEnabled);
                    }
                }
            }

            @Override
            public void onCreateFailure(String error) {
            }

            @Override
            public void onSetFailure(String error) {
                reportError(id, "setRemoteDescription: " + error);
            }
        }, sdp);
    }

    public void addRemoteIceCandidate(long id, IceCandidate candidate) {
        PeerConnection pc = peers.get(id);
        if (pc != null) {
            pc.addIceCandidate(candidate);
        }
    }

    /** Statistics of every peer connection go to its events every periodMs while enabled. */
    public synchronized void enableStatsEvents(boolean enable, int periodMs) {
        if (statsTimer != null) {
            statsTimer.cancel();
            statsTimer = null;
        }
        if (enable) {
            statsTimer = new Timer();
            statsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    for (final Map.Entry<Long, PeerConnection> entry : peers.entrySet()) {
                        entry.getValue().getStats(new StatsObserver() {
                            @Override
                            public void onComplete(StatsReport[] reports) {
                                PeerConnectionEvents e = events.get(entry.getKey());
                                if (e != null) {
                                    e.onPeerConnectionStatsReady(reports);
                                }
                            }
                        }, null);
                    }
                }
            }, 0, periodMs);
        }
    }

    /**
     * The first report of a call, kept in the global map under "baselineReport": CallUtils counts
     * packet rates from it and replaces it with each later report.
     */
    public void getBaseStats() {
        for (PeerConnection pc : peers.values()) {
            pc.getStats(new StatsObserver() {
                @Override
                public void onComplete(StatsReport[] reports) {
                    App.getInst().getGlobalMap().put("baselineReport", reports);
                }
            }, null);
            return;
        }
    }

    public void stopVideoSource() {
        if (videoCapturer != null) {
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    public void switchCamera() {
        if (videoCapturer != null) {
            videoCapturer.switchCamera(null);
        }
    }

    public void changeCaptureFormat(int width, int height, int framerate) {
        if (videoCapturer != null) {
            videoCapturer.changeCaptureFormat(width, height, framerate);
        }
    }

    public void setVideoEnabled(boolean enable) {
        if (localVideoTrack != null) {
            localVideoTrack.setEnabled(enable);
        }
    }

    /** Mutes or unmutes what the peers send (the loudspeaker side). */
    public void setAudioEnabled(boolean enable) {
        remoteAudioEnabled = enable;
        for (PeerConnection pc : peers.values()) {
            for (RtpReceiver receiver : pc.getReceivers()) {
                if (receiver.track() instanceof AudioTrack) {
                    receiver.track().setEnabled(enable);
                }
            }
        }
    }

    /** Mutes or unmutes the microphone. */
    public void setLocalAudioEnabled(boolean enable) {
        if (localAudioTrack != null) {
            localAudioTrack.setEnabled(enable);
        }
    }

    public void close(long id) {
        PeerConnection pc = peers.remove(id);
        events.remove(id);
        remoteSinks.remove(id);
        if (pc != null) {
            pc.dispose();
        }
    }

    /** Closes every peer connection and the media, and drops this instance. */
    public void close() {
        enableStatsEvents(false, 0);
        for (Long id : peers.keySet()) {
            close(id);
        }
        stopVideoSource();
        if (videoCapturer != null) {
            videoCapturer.dispose();
            videoCapturer = null;
        }
        if (localVideoTrack != null) {
            localVideoTrack.dispose();
            localVideoTrack = null;
        }
        if (videoSource != null) {
            videoSource.dispose();
            videoSource = null;
        }
        if (localAudioTrack != null) {
            localAudioTrack.dispose();
            localAudioTrack = null;
        }
        if (audioSource != null) {
            audioSource.dispose();
            audioSource = null;
        }
        if (factory != null) {
            factory.dispose();
            factory = null;
        }
        synchronized (RTCConnection.class) {
            if (instance == this) {
                instance = null;
            }
        }
    }

    private void reportError(long id, String description) {
        PeerConnectionEvents e = events.get(id);
        if (e != null) {
            e.onPeerConnectionError(description);
        }
    }

    /** Sets a freshly made local description and then hands it to that connection's events. */
    private class LocalSdpObserver implements SdpObserver {
        private final long id;
        private final PeerConnection pc;
        private SessionDescription sdp;

        LocalSdpObserver(long id, PeerConnection pc) {
            this.id = id;
            this.pc = pc;
        }

        @Override
        public void onCreateSuccess(SessionDescription sdp) {
            this.sdp = sdp;
            pc.setLocalDescription(this, sdp);
        }

        @Override
        public void onSetSuccess() {
            PeerConnectionEvents e = events.get(id);
            if (e != null && sdp != null) {
                e.onLocalDescription(sdp);
            }
        }

        @Override
        public void onCreateFailure(String error) {
            reportError(id, "createSDP: " + error);
        }

        @Override
        public void onSetFailure(String error) {
            reportError(id, "setSDP: " + error);
        }
    }
}
