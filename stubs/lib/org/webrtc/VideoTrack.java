/*
 * Plain stand-in for org.webrtc (not served with this API; camera, codecs and renderer are
 * devices): only the members the app calls.
 * No media arrives, so the renderers it holds are given no frames.
 */
package org.webrtc;

import java.util.ArrayList;
import java.util.List;

public class VideoTrack {
    private final List<VideoRenderer> renderers = new ArrayList<>();
    private boolean enabled = true;

    VideoTrack() {
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public void addRenderer(VideoRenderer renderer) {
        renderers.add(renderer);
    }

    public void removeRenderer(VideoRenderer renderer) {
        renderers.remove(renderer);
    }
}
