/*
 * A FrameLayout that shows remote WebRTC video in a SurfaceViewRenderer child and can be dragged
 * around by touch. initWebSocket creates the PeerConnectionClient and gives it a listener. start,
 * onResume, onPause, hangUp and onDestory pass through to that client, and each does nothing until
 * initWebSocket has run. initSufaceView creates the renderer child at the last measured size. When
 * the client reports a remote stream, its first video track gets a VideoRenderer that forwards
 * every frame to that child. surfaceViewHuishou releases the child and detaches the track, so a
 * reconnect needs initSufaceView again.
 */
package com.calratra.webrtcdemo.activity;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.webrtc.EglBase;
import org.webrtc.MediaStream;
import org.webrtc.RendererCommon;
import org.webrtc.SurfaceViewRenderer;
import org.webrtc.VideoRenderer;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

/**
 * 可以直接使用的View （封装WebRtc操作的view）
 */

public class WebRtcView extends FrameLayout{
    /**
     * Null until initWebSocket runs, which is why every method that delegates to it checks for
     * null first.
     */
    private PeerConnectionClient peerConnectionClient;
    //远程画面
    private SurfaceViewRenderer surfaceViewRenderer;
    //远程画面
    private VideoTrack mRemoteVideoTrack;
    //绘制远程图像
    private VideoRenderer videoRenderer;
    //操作结果回调
    private WebRtcCameraCallBack webRtcCameraCallBack;

    /**
     * Created on the thread that builds the view and handed to the client, so work posted to it
     * runs on that thread.
     */
    private Handler handler;
    /**
     * Defaults to 640x480 until the first onMeasure, so a renderer created before layout starts at
     * 640x480 and is resized on the next measure.
     */
    private int parentWidth;
    private int parentHeight;
    /**
     * Last raw pointer position during a drag, reset after each move so every move applies only
     * the delta since the previous event.
     */
    private int startx;
    private int starty;

    public void setWebRtcCameraCallBack(WebRtcCameraCallBack webRtcCameraCallBack) {
        this.webRtcCameraCallBack = webRtcCameraCallBack;
    }

    Context mContext;
    public WebRtcView(Context context) {
        this(context,null);

    }

    public WebRtcView(Context context, @Nullable AttributeSet attrs) {
        // Passes 1 as defStyleAttr.
        this(context,attrs, 1);
    }

    public WebRtcView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext=context;
        this.parentWidth = 640;
        this.parentHeight = 480;
        handler = new Handler();
    }

    /**
     * 设置宽高
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the spec sizes whatever the mode, so an UNSPECIFIED spec can give a size of 0.
        parentWidth = MeasureSpec.getSize(widthMeasureSpec);
        parentHeight = MeasureSpec.getSize(heightMeasureSpec);
        // Keeps the renderer child the same size as this view by rewriting its layout params
        // before the children are measured.
        if (surfaceViewRenderer!=null) {
            LayoutParams layoutParams = (LayoutParams) surfaceViewRenderer.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.width = parentWidth;
                layoutParams.height = parentHeight;
                surfaceViewRenderer.setLayoutParams(layoutParams);
            }
        }
        // Runs after the child's params change, so FrameLayout measures the child with the new
        // size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        invalidate();
        Log.e("jfyw","onMeasureparentWidth="+parentWidth+",parentHeight="+parentHeight);
    }

    /**
     * view拖动功能
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startx = (int) event.getRawX();
                starty = (int) event.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                int movex = (int) event.getRawX();
                int movey = (int) event.getRawY();
                // For example, a move from raw x 100 to 130 gives distancex 30, so left and right
                // both shift by 30 and the width stays the same.
                int distancex = movex - startx;
                int distancey = movey - starty;
                int l = this.getLeft();
                int r = this.getRight();
                int t = this.getTop();
                int b = this.getBottom();
                // Moves the view by calling layout directly and leaves its layout params
                // unchanged.
                this.layout(l + distancex, t + distancey, r + distancex, b + distancey);
                startx = (int) event.getRawX();
                starty = (int) event.getRawY();
                break;
        }
        // Consumes every event, including ACTION_DOWN, so this view receives the rest of the
        // gesture's MOVE events.
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

    }

    @Override
    public void setVisibility(int visibility) {
        // Applies the visibility to the renderer child as well as to this view.
        if (surfaceViewRenderer!=null) {
            surfaceViewRenderer.setVisibility(visibility);
        }
        super.setVisibility(visibility);
    }

    /**
     *
     * @param sess_id
     */
    public void initWebSocket(String sess_id,String ip){
        // The client gets this view, the context and the handler. Its listener handles remote
        // streams and relays detail codes to webRtcCameraCallBack.
        peerConnectionClient = new PeerConnectionClient(sess_id, ip, this,mContext,handler,new PeerConnectionClient.RtcListener() {
            @Override
            public void onAddRemoteStream(MediaStream remoteStream) {
                // Only the first video track is shown; a stream with audio only shows none.
                mRemoteVideoTrack = remoteStream.videoTracks.isEmpty() ? null : remoteStream.videoTracks.get(0);
                if(mRemoteVideoTrack!=null){
                    mRemoteVideoTrack.setEnabled(true);
                }

                // Switches audio to the loudspeaker and turns on WebRTC's own echo canceler and
                // noise suppressor each time a remote stream arrives.
                AudioManager audioManager = ((AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE));
                audioManager.setSpeakerphoneOn(true); //设置外放声音

                WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
                WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);

                if(mRemoteVideoTrack!=null){
                    videoRenderer = new VideoRenderer(new VideoRenderer.Callbacks() {
                        @Override
                        public void renderFrame(VideoRenderer.I420Frame i420Frame) {
                            // Frames that arrive before initSufaceView has created the renderer
                            // are dropped.
                            if (surfaceViewRenderer != null) {
                                surfaceViewRenderer.renderFrame(i420Frame);
                            }
                        }
                    });
                    mRemoteVideoTrack.addRenderer(videoRenderer);
                }
                // Fires even when the stream had no video track.
                if(webRtcCameraCallBack!=null){
                    webRtcCameraCallBack.onSuccess();
                }
            }
            @Override
            public void onDetail(int type) {
                if(webRtcCameraCallBack!=null){
                    webRtcCameraCallBack.onDetail(type);
                }
            }
        });
    }

    /**
     *使用默认的IP地址
     * @param sess_id
     */
    public void initWebSocket(String sess_id){
         // Uses the server host and port of the estudy.verto setting, else the fixed default.
         initWebSocket(sess_id,System.getProperty("estudy.verto", "203.0.113.10:1935"));
    }

    /**
     * 接收视频流程
     * 1、start（“1007”）//直接启动而且都用默认值
     * 2、initSufaceView （自己设置）//创建显示画面的控件
     *3、onResume()
     *
     * 断开通话
     * 1.surfaceViewHuishou();
     *
     * 断开通话后重新连接
     * 1.initSufaceView();
     * 2.onResume();
     */

    /**
     * 启动
     * @param roomNumber
     */
    public void start(String roomNumber) {
         // Uses "user" as the caller name and ignores the boolean result.
         start(roomNumber,"user");
    }

    /**
     * 启动
     * @param roomNumber
     * @return
     */
    public boolean start(String roomNumber,String userName) {
        // Returns false when initWebSocket has not been called.
        if(peerConnectionClient!=null){
            return peerConnectionClient.start(roomNumber,userName);
        }else {
            return false;
        }
    }

    /**
     * 创建显示远程画面的控件（也可以使用surfaceViewRenderer.setZOrderOnTop()用来控制显示）
     * @param rootEglBase
     */
    public void initSufaceView(EglBase rootEglBase) {
        // Each call builds a new renderer, and removeAllViews removes any earlier child.
        // rootEglBase must be non-null because its context is read below.
        surfaceViewRenderer = new SurfaceViewRenderer(mContext);
        Log.e("jfyw","parentWidth="+parentWidth+",parentHeight="+parentHeight);
        LayoutParams layoutParams = new FrameLayout.LayoutParams(parentWidth, parentHeight);
        surfaceViewRenderer.setLayoutParams(layoutParams);
        this.removeAllViews();
        this.addView(surfaceViewRenderer);
        // Draws the surface above the window, including over other media surfaces.
        surfaceViewRenderer.setZOrderOnTop(true);
        surfaceViewRenderer.setZOrderMediaOverlay(true);
        // Shares the caller's EGL context and passes no renderer events listener.
        surfaceViewRenderer.init(rootEglBase.getEglBaseContext(), null);
        // Fills the view and crops the video to keep its aspect ratio.
        surfaceViewRenderer.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FILL);
        surfaceViewRenderer.setEnableHardwareScaler(true /* enabled */);
        surfaceViewRenderer.setMirror(false);
        surfaceViewRenderer.setVisibility(View.VISIBLE);
    }

    public void onResume() {
        if(peerConnectionClient!=null){
            peerConnectionClient.startVideoSource();
        }
    }
    public void onPause() {
        if(peerConnectionClient!=null){
            peerConnectionClient.stopVideoSource();
        }
    }

    public void hangUp(){
        if(peerConnectionClient!=null){
            peerConnectionClient.hangUp();
        }
    }

    public void surfaceViewHuishou(){
        // Clears the last frame before releasing the surface, then hides it.
        if(surfaceViewRenderer!=null) {
            surfaceViewRenderer.clearImage();
            surfaceViewRenderer.release();
            surfaceViewRenderer.setVisibility(View.GONE);
        }
        // videoRenderer is always set whenever the track is, since both come from the same branch.
        // Nulling the track makes a second call skip this block.
        if(mRemoteVideoTrack!=null){
            mRemoteVideoTrack.removeRenderer(videoRenderer);
            videoRenderer.dispose();
            mRemoteVideoTrack = null;
        }
    }

    public void onDestory() {
        if(peerConnectionClient!=null){
            peerConnectionClient.onDestroy();
        }
    }

    /**
     * 控制回呼接口
     */
    public interface WebRtcCameraCallBack{
        /**
         * Called after a remote stream has been attached.
         */
        void onSuccess();
        /**
         * Relays the type code that the client passes to its listener.
         */
        void onDetail(int type);
    }
}
