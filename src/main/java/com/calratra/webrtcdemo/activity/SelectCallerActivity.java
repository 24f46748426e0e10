/*
 * Shows a full-screen video renderer bound to its own EGL context. It passes resume and pause to a
 * PeerConnectionClient's camera capture when a client is present. On destroy it releases the
 * client, the renderer, the EGL context and any renderer on the remote track.
 */
package com.calratra.webrtcdemo.activity;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.calratra.webrtcdemo.R;

import org.webrtc.EglBase;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;

public class SelectCallerActivity extends AppCompatActivity {


    SurfaceViewRenderer fullscreen_video_view;
    private VideoTrack mRemoteVideoTrack;
    private EglBase rootEglBase;
    PeerConnectionClient peerConnectionClient;
    private VideoRenderer videoRenderer;
    Handler handler=new Handler();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_caller);
        fullscreen_video_view= (SurfaceViewRenderer) findViewById(R.id.fullscreen_video_view);
        init();
        Log.e("jfyac","init");
    }

    /**
     * The renderer is initialized with the EGL context before it can draw frames. Aspect fill
     * crops the video to cover the view rather than letterboxing it, and mirroring flips the image
     * horizontally.
     */
    public void init(){
            rootEglBase = EglBase.create();
            fullscreen_video_view.init(rootEglBase.getEglBaseContext(), null);
            fullscreen_video_view.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
            fullscreen_video_view.setEnableHardwareScaler(true);
            fullscreen_video_view.setMirror(true);
        }

    @Override
    protected void onResume() {
        // Capture resumes and pauses with the activity's visibility, so the camera is not
        // capturing while the activity is paused.
        super.onResume();
        if(peerConnectionClient!=null){
            peerConnectionClient.startVideoSource();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if(peerConnectionClient!=null){
            peerConnectionClient.stopVideoSource();
        }
    }

    @Override
    public void onDestroy() {
        // The client is torn down first, then the renderer is cleared and released, then its EGL
        // context, before super.onDestroy.
        if(peerConnectionClient!=null){
            peerConnectionClient.onDestroy();
        }
        if (fullscreen_video_view != null) {
            fullscreen_video_view.clearImage();
            fullscreen_video_view.release();
        }
        if (rootEglBase != null) {
            rootEglBase.release();
        }
        // The renderer is removed from the remote track before it is disposed, and the track
        // reference is then dropped.
        if (mRemoteVideoTrack != null) {
            mRemoteVideoTrack.removeRenderer(videoRenderer);
            videoRenderer.dispose();
            mRemoteVideoTrack = null;
        }
        super.onDestroy();
    }


}
