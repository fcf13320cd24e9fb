/*
 * Forwards each RTC plugin call to the RTCConnection singleton that App holds, casting the Object
 * parameters to their WebRTC types (VideoSink, EglBase, IceTransportsType, SessionDescription,
 * IceCandidate) on the way. initPeerConnection stores that singleton in App and every other method
 * reads it back from App, so it has to run first. close() clears the stored client again, so calls
 * made after close need another initPeerConnection.
 */
package com.jalnevo.qmsdk.plugin;

import android.app.Activity;

import com.obmevo.common.IceServer;
import com.obmevo.common.plugincommon.QMRtcItf;
import com.obmevo.plugincommon.PeerConnectionEvents;
import com.obmevo.plugincommon.PeerConnectionParameters;
import com.obmevo.util.Tea;
import com.jalnevo.qmsdk.apprtc.RTCConnection;
import com.jalnevo.qmsdk.common.util.App;

import java.util.LinkedList;
import java.util.List;

import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.PeerConnection;
import org.webrtc.SessionDescription;
import org.webrtc.VideoSink;

public class QMRtcImp implements QMRtcItf{


    @Override
    public void initPeerConnection() {
        App.getInst().setPeerConnectionClient(RTCConnection.getInstance());
    }

    @Override
    public void createPeerConnectionFactory(Activity activity, Object localRender, Object eglBase, PeerConnectionParameters peerConnectionParameters) {
        // localRender and eglBase must be a VideoSink and an EglBase (or null), or the casts throw
        // ClassCastException.
        App.getInst().getPeerConnectionClient().createPeerConnectionFactory(activity, (VideoSink) localRender, (EglBase) eglBase, peerConnectionParameters);
    }

    @Override
    public void createPeerConnection(long connectID,Object remoteRender,List<IceServer> iceServers,Object transportsType,boolean bIsC2D,final PeerConnectionEvents peerConnectionEvents) {
        // Converts each plugin IceServer into a WebRTC IceServer, keeping list order; an empty
        // input list yields an empty list.
        List<PeerConnection.IceServer> iceServerlst = new LinkedList<>();
        for (IceServer iceServer: iceServers) {
            String username = "";
            String password = "";

            // A null username or password becomes an empty string, so Tea.decrypt never receives
            // null.
            if(iceServer.getUsername()!= null){
                username = iceServer.getUsername();
            }
            if(iceServer.getPassword()!= null){
                password = iceServer.getPassword();
            }
            PeerConnection.IceServer iceServer1 = new PeerConnection.IceServer(iceServer.getUri(),Tea.decrypt(username), Tea.decrypt(password));
            iceServerlst.add(iceServer1);
        }
        // The client takes bIsC2D before the transports type, the reverse of this method's
        // parameter order.
        App.getInst().getPeerConnectionClient().createPeerConnection(connectID,(VideoSink) remoteRender,iceServerlst,bIsC2D, (PeerConnection.IceTransportsType) transportsType, peerConnectionEvents);
    }

    @Override
    public void createOffer(long connectID) {
        App.getInst().getPeerConnectionClient().createOffer(connectID);
    }

    @Override
    public void setRemoteDescription(long connectID, Object sdp) {
        App.getInst().getPeerConnectionClient().setRemoteDescription(connectID,(SessionDescription) sdp);
    }

    @Override
    public void createAnswer(long connectID) {
        App.getInst().getPeerConnectionClient().createAnswer(connectID);
    }

    @Override
    public void addRemoteIceCandidate(long connectID, Object candidate) {
        App.getInst().getPeerConnectionClient().addRemoteIceCandidate(connectID,(IceCandidate) candidate);

    }

    @Override
    public void enableStatsEvents(boolean enable, int periodMs) {
        App.getInst().getPeerConnectionClient().enableStatsEvents(enable, periodMs);
    }

    @Override
    public void stopVideoSource() {
        App.getInst().getPeerConnectionClient().stopVideoSource();
    }

    @Override
    public void close() {
        App.getInst().getPeerConnectionClient().close();
        // Clears App's reference after closing the whole client, unlike close(long), which closes
        // one connection and leaves the client in place.
        App.getInst().setPeerConnectionClient(null);
    }

    @Override
    public void switchCamera() {
        App.getInst().getPeerConnectionClient().switchCamera();
    }

    @Override
    public void close(long connectId) {
        App.getInst().getPeerConnectionClient().close(connectId);
    }

    @Override
    public void getBaseState() {
        // The interface's getBaseState maps to the client's getBaseStats and returns nothing here.
        App.getInst().getPeerConnectionClient().getBaseStats();
    }

    @Override
    public void setVideoEnabled(boolean enable) {
        App.getInst().getPeerConnectionClient().setVideoEnabled(enable);
    }

}
