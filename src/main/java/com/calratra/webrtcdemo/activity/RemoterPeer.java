/*
 * Receives the SDP and peer-connection callbacks for the client's offer. A created offer is stored
 * and set as the local description. Each gathered ICE candidate is buffered as an SDP line for its
 * media section. When gathering completes, the candidates are spliced into the stored offer, which
 * goes to the client's sendSdp. A new remote stream is handed to the client's addRemoteStream.
 * Both links are set by the client for each call and cleared on hang-up, which stops these
 * hand-offs.
 */
package com.calratra.webrtcdemo.activity;

import android.util.Log;

import org.webrtc.DataChannel;
import org.webrtc.IceCandidate;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.RtpReceiver;
import org.webrtc.SdpObserver;
import org.webrtc.SessionDescription;

public class RemoterPeer implements SdpObserver, PeerConnection.Observer {

    PeerConnection peerConnection;
    PeerConnectionClient peerConnectionClient;
    SessionDescription localSessionDescription;
    StringBuffer audioIceCandidate=new StringBuffer();
    StringBuffer videoIceCandidate=new StringBuffer();
    public void setPeerConnection(PeerConnection peerConnection) {
        this.peerConnection = peerConnection;
    }

    public void setPeerConnectionClient(PeerConnectionClient peerConnectionClient) {
        this.peerConnectionClient = peerConnectionClient;
    }

    @Override
    public void onCreateSuccess(SessionDescription sessionDescription) {
        // Stored because the final SDP is built from this offer once ICE gathering completes.
        localSessionDescription=sessionDescription;
        if(peerConnection!=null){
            peerConnection.setLocalDescription(this,sessionDescription);
        }
    }

    @Override
    public void onSetSuccess() {

    }

    @Override
    public void onCreateFailure(String s) {

    }

    @Override
    public void onSetFailure(String s) {

    }

    @Override
    public void onSignalingChange(PeerConnection.SignalingState signalingState) {

    }

    @Override
    public void onIceConnectionChange(PeerConnection.IceConnectionState iceConnectionState) {

    }

    @Override
    public void onIceConnectionReceivingChange(boolean b) {

    }

    @Override
    public void onIceGatheringChange(PeerConnection.IceGatheringState iceGatheringState) {
        // Needs the offer stored by onCreateSuccess, with an m=video line after the audio section;
        // otherwise sdpArray[1] does not exist. Each half gets its buffered candidate lines
        // inserted before its first a=ice-ufrag. For example, "...a=ice-ufrag:x" becomes
        // "...a=candidate:...\r\na=ice-ufrag:x".
        if(iceGatheringState== PeerConnection.IceGatheringState.COMPLETE){
            Log.e("jfytime",System.currentTimeMillis()+"====");
            // 把收集到的候选地址插入对应媒体段的 ice-ufrag 之前
            String[] sdpArray=localSessionDescription.description.split("m=video");
            String sdp0= sdpArray[0].replaceFirst("a=ice-ufrag",audioIceCandidate+"a=ice-ufrag");
            String sdp1=sdpArray[1].replaceFirst("a=ice-ufrag",videoIceCandidate+"a=ice-ufrag");
            String sdp=sdp0+"m=video"+sdp1;
            if(peerConnectionClient!=null){
                peerConnectionClient.sendSdp(sdp);
            }
            Log.e("jfysdp",sdp);
        }
    }

    @Override
    public void onIceCandidate(IceCandidate iceCandidate) {
        Log.e("jfytime",System.currentTimeMillis()+"====");
        // Index 0 is the audio section and index 1 the video section, matching the split on
        // m=video. Candidates with any other index are not kept.
        if(iceCandidate.sdpMLineIndex==0){
            audioIceCandidate.append("a="+iceCandidate.sdp+"\r\n");
        }else if(iceCandidate.sdpMLineIndex==1){
            videoIceCandidate.append("a="+iceCandidate.sdp+"\r\n");
        }
    }

    @Override
    public void onIceCandidatesRemoved(IceCandidate[] iceCandidates) {

    }

    @Override
    public void onAddStream(MediaStream mediaStream) {
        // Reaching the client ends its start phase. Skipped once hang-up has detached the client.
        if(peerConnectionClient!=null){
            peerConnectionClient.addRemoteStream(mediaStream);
        }
    }

    @Override
    public void onRemoveStream(MediaStream mediaStream) {

    }

    @Override
    public void onDataChannel(DataChannel dataChannel) {

    }

    @Override
    public void onRenegotiationNeeded() {

    }

    @Override
    public void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams) {

    }
}
