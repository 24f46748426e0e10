/*
 * Plain stand-in for org.webrtc (not served with this API; camera, codecs and renderer are
 * devices): only the members the app calls.
 */
package org.webrtc;

public class SessionDescription {
    public enum Type {
        OFFER, ANSWER
    }

    public final Type type;
    public final String description;

    public SessionDescription(Type type, String description) {
        this.type = type;
        this.description = description;
    }
}
