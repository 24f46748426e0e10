/*
 * Plain stand-in for org.webrtc (not served with this API; camera, codecs and renderer are
 * devices): only the members the app calls.
 * It runs the signalling only, no media: the offer holds an audio and a video section, each with
 * an ice-ufrag; setting it gives one loopback host candidate line per section and then
 * reports COMPLETE; a remote answer gives a remote stream with a track per section.
 */
package org.webrtc;

import java.util.UUID;

/**
 * Each callback runs on the calling thread before the method returns, whereas the WebRTC library
 * reports offers, descriptions and candidates asynchronously from its signalling thread. Streams
 * and constraints are ignored, so every offer holds one audio and one video section.
 */
public class PeerConnection {
    public static class IceServer {
    }

    public enum SignalingState {
    }

    public enum IceConnectionState {
    }

    public enum IceGatheringState {
        COMPLETE
    }

    public interface Observer {
        void onSignalingChange(SignalingState signalingState);

        void onIceConnectionChange(IceConnectionState iceConnectionState);

        void onIceConnectionReceivingChange(boolean receiving);

        void onIceGatheringChange(IceGatheringState iceGatheringState);

        void onIceCandidate(IceCandidate iceCandidate);

        void onIceCandidatesRemoved(IceCandidate[] iceCandidates);

        void onAddStream(MediaStream mediaStream);

        void onRemoveStream(MediaStream mediaStream);

        void onDataChannel(DataChannel dataChannel);

        void onRenegotiationNeeded();

        void onAddTrack(RtpReceiver rtpReceiver, MediaStream[] mediaStreams);
    }

    private static final String[] MEDIA = {"audio", "video"};
    private static final String[] CODECS = {"111 opus/48000/2", "96 VP8/90000"};
    private final Observer observer;
    private SessionDescription remoteDescription;

    PeerConnection(Observer observer) {
        this.observer = observer;
    }

    public boolean addStream(MediaStream stream) {
        return true;
    }

    public void removeStream(MediaStream stream) {
    }

    public void createOffer(SdpObserver sdpObserver, MediaConstraints constraints) {
        String ufrag = UUID.randomUUID().toString().replace("-", "");
        StringBuilder sdp = new StringBuilder("v=0\r\no=- " + System.currentTimeMillis() + " 2 IN IP4 127.0.0.1\r\ns=-\r\nt=0 0\r\n");
        for (int i = 0; i < MEDIA.length; i++) {
            String payload = CODECS[i].substring(0, CODECS[i].indexOf(' '));
            sdp.append("m=").append(MEDIA[i]).append(" 9 UDP/TLS/RTP/SAVPF ").append(payload).append("\r\n")
                    .append("c=IN IP4 0.0.0.0\r\n")
                    .append("a=ice-ufrag:").append(ufrag, 0, 8).append("\r\n")
                    .append("a=ice-pwd:").append(ufrag, 8, 32).append("\r\n")
                    .append("a=mid:").append(MEDIA[i]).append("\r\na=sendrecv\r\n")
                    .append("a=rtpmap:").append(CODECS[i]).append("\r\n");
        }
        sdpObserver.onCreateSuccess(new SessionDescription(SessionDescription.Type.OFFER, sdp.toString()));
    }

    public void setLocalDescription(SdpObserver sdpObserver, SessionDescription description) {
        sdpObserver.onSetSuccess();
        for (int i = 0; i < MEDIA.length; i++) {
            observer.onIceCandidate(new IceCandidate(MEDIA[i], i, "candidate:" + (i + 1) + " 1 udp 2122260223 127.0.0.1 9 typ host"));
        }
        observer.onIceGatheringChange(IceGatheringState.COMPLETE);
    }

    public void setRemoteDescription(SdpObserver sdpObserver, SessionDescription description) {
        remoteDescription = description;
        sdpObserver.onSetSuccess();
        if (description.type == SessionDescription.Type.ANSWER) {
            MediaStream remote = new MediaStream("remote");
            for (String line : description.description.split("\r\n")) {
                if (line.startsWith("m=audio")) {
                    remote.addTrack(new AudioTrack());
                } else if (line.startsWith("m=video")) {
                    remote.addTrack(new VideoTrack());
                }
            }
            observer.onAddStream(remote);
        }
    }

    /**
     * Any candidate is accepted once some remote description is set, without being checked against
     * it.
     */
    public boolean addIceCandidate(IceCandidate candidate) {
        return remoteDescription != null;
    }

    public void close() {
    }

    public void dispose() {
    }
}
