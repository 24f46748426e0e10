/*
 * Plain stand-in for org.webrtc (not served with this API; camera, codecs and renderer are
 * devices): only the members the app calls.
 */
package org.webrtc;

public interface SdpObserver {
    void onCreateSuccess(SessionDescription sessionDescription);

    void onSetSuccess();

    void onCreateFailure(String error);

    void onSetFailure(String error);
}
