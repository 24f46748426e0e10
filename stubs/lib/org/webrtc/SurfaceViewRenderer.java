/*
 * Plain stand-in for org.webrtc (not served with this API; camera, codecs and renderer are
 * devices): only the members the app calls.
 * A SurfaceView that draws nothing: it keeps its settings and counts the frames it is given
 * between init and release.
 */
package org.webrtc;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

public class SurfaceViewRenderer extends SurfaceView implements VideoRenderer.Callbacks {
    private boolean initialized;
    private RendererCommon.ScalingType scalingType;
    private boolean hardwareScaler;
    private boolean mirror;
    private int frames;

    public SurfaceViewRenderer(Context context) {
        super(context);
    }

    public SurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        initialized = true;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setEnableHardwareScaler(boolean enabled) {
        hardwareScaler = enabled;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public void clearImage() {
    }

    public void release() {
        initialized = false;
    }

    @Override
    public void renderFrame(VideoRenderer.I420Frame frame) {
        if (initialized) {
            frames++;
        }
    }
}
