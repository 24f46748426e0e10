/*
 * Drives one WebRTC call over a JSON WebSocket signalling channel. The constructor connects at
 * once and sends a join. Server replies run on the given Handler: an error code -32000 triggers a
 * login, and a "logged in" result sets canStart. start builds the factory, camera and microphone
 * tracks and a peer connection. RemoterPeer completes its offer with ICE candidates and returns it
 * through sendSdp as an invite, and a verto.answer brings the remote SDP back. The isStartIng and
 * isStopIng flags keep start and hangUp from overlapping, and hangUp disposes the WebRTC objects
 * and sends a closing signal.
 */
package com.calratra.webrtcdemo.activity;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.koushikdutta.async.callback.CompletedCallback;
import com.koushikdutta.async.http.AsyncHttpClient;
import com.koushikdutta.async.http.WebSocket;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;
import org.webrtc.AudioSource;
import org.webrtc.AudioTrack;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.EglBase;
import org.webrtc.IceCandidate;
import org.webrtc.MediaConstraints;
import org.webrtc.MediaStream;
import org.webrtc.PeerConnection;
import org.webrtc.PeerConnectionFactory;
import org.webrtc.SessionDescription;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;
import org.webrtc.VideoTrack;
import org.webrtc.voiceengine.WebRtcAudioUtils;

public class PeerConnectionClient {
    private final static String TAG = "PeerConnectionClient";
    private String ip="";
    private VideoTrack videoTrack;
    private AudioTrack audioTrack;
    /**
     * Set while start is building a call. It is cleared when the remote stream arrives or a start
     * fails. While it is set, hangUp only records the stop request.
     */
    private boolean isStartIng;
    /**
     * Set during hangUp's teardown, and blocks start until the teardown ends.
     */
    private boolean isStopIng;
    private VideoSource videoSource;
    private boolean videoCapturerStopped;
    private VideoCapturer videoCapturer;
    private AudioSource audioSource;
    private MediaStream mLocalMS;
    private MediaConstraints pcConstraints ;
    private PeerConnectionFactory factory;
    private PeerConnection pc;
    private String sess_id;
    private RemoterPeer remoterPeer;
    private WebSocket mSocket;
    private EglBase rootEglBase;
    /**
     * Becomes true once the server replies with a "logged in" result. start refuses to run before
     * that.
     */
    private boolean canStart;
    private Context mContext;
    private Handler mHandler;
    private String roomNumber;
    private WebRtcView webRtcView;
    private RtcListener mListener;
    private String userName;
    /**
     * Set when a verto.answer arrives and cleared by start. The 5-second checks read it to decide
     * whether an answer came.
     */
    private boolean isAnswer;


    private static final int STATUS_START=0;
    private static final int STATUS_STOP=1;

    /**
     * Holds the last requested state. start sets STATUS_START even when it then refuses, and
     * hangUp sets STATUS_STOP. addRemoteStream reads it to finish a hang-up that was requested
     * mid-start.
     */
    private int status=STATUS_STOP;

    /**
     * The WebSocket connection begins immediately, with sess_id used as the WebSocket subprotocol.
     * videoCapturerStopped starts true so that the first startVideoSource call actually starts
     * capture.
     */
    public PeerConnectionClient(String sess_id, String ip, WebRtcView webRtcView, Context context, Handler handler,RtcListener rtcListener) {
        videoCapturerStopped=true;
        this.mContext=context;
        this.sess_id=sess_id;
        this.ip=ip;
        Log.e("jfysessid",sess_id);
        this.webRtcView=webRtcView;
        this.mHandler=handler;
        this.mListener=rtcListener;
        getSocket(sess_id);
    }

    public String getSess_id() {
        return sess_id;
    }

    /**
     * Returns false with no effect while a start or hang-up is in progress, and false with code
     * 103 when login has not completed or the socket is closed. Otherwise it returns true once
     * factory setup begins, even if that setup then reports code 101. Fields from a previous call
     * are nulled first, so hangUp's null checks only see objects of this call.
     */
    public boolean start(String roomNumber,String userName){
        status=STATUS_START;
        if(!isStartIng&&!isStopIng){
            Log.e("jfystatu",isStartIng+"int =start= "+isStopIng);
            isStartIng=true;
            rootEglBase = EglBase.create();
            Log.e("jfystatu",isStartIng+"int =start2= "+isStopIng);
            this.roomNumber=roomNumber;
            this.userName=userName;
            if(webRtcView!=null){
                webRtcView.initSufaceView(rootEglBase);
            }
            videoSource = null;
            videoCapturer =null;
            mLocalMS = null;
            pcConstraints = null;
            videoTrack = null;
            audioSource = null;
            audioTrack = null;
            pc = null;
            isAnswer=false;
            if(canStart&&mSocket!=null&&mSocket.isOpen()){
                // Reinstalled here because hangUp clears the string callback to stop message
                // handling after a call.
                mSocket.setStringCallback(webSocketCallback);
                initPeerConnectFactory();
            }else {
                Log.e("jfy","====,没准备好"+((mSocket==null?false:true))+"==");
                isStartIng=false;
                rootEglBase.release();
                rootEglBase=null;
                if(mListener!=null){
                    mListener.onDetail(103);
                }
                return false;
            }
            return true;
        }
        return false;
    }
    /**
     * Builds the local media and the peer connection, then asks for an offer. The rest is
     * asynchronous: RemoterPeer receives the offer, sets it locally and, once ICE gathering
     * completes, calls sendSdp.
     */
    private void initPeerConnectFactory() {
        // 本地Stream 将音频轨 和视频轨添加
        WebRtcAudioUtils.setWebRtcBasedAcousticEchoCanceler(true);
        WebRtcAudioUtils.setWebRtcBasedNoiseSuppressor(true);
        PeerConnectionFactory.initializeAndroidGlobals(mContext, true);
        factory = new PeerConnectionFactory();
        mLocalMS = factory.createLocalMediaStream("ARDAMS");
        // Uses the EGL context created in start, the same one given to the view, for hardware
        // video encode and decode.
        factory.setVideoHwAccelerationOptions(rootEglBase.getEglBaseContext(), rootEglBase.getEglBaseContext());
        videoCapturer = createCameraCapturer(new Camera1Enumerator());
        // With no usable camera, the factory is disposed, the EGL base released and code 101 is
        // reported. No peer connection is created, and a new start may follow.
        if(videoCapturer==null){
            Log.e("jfy","videoCapturer============null");
            factory.dispose();
            factory=null;
            isStartIng=false;
            rootEglBase.release();
            rootEglBase=null;
            if(mListener!=null){
                mListener.onDetail(101);
            }
            return;
        }
        videoSource = factory.createVideoSource(videoCapturer);
        videoTrack = factory.createVideoTrack("ARDAMSv0", videoSource);
        mLocalMS.addTrack(videoTrack);
        videoTrack.setEnabled(true);
        audioSource = factory.createAudioSource(new MediaConstraints());
        audioTrack = factory.createAudioTrack("ARDAMSa0", audioSource);
        mLocalMS.addTrack(audioTrack);
        startVideoSource();
        // The list stays empty, so no STUN or TURN servers are given to the connection.
        List<PeerConnection.IceServer> iceServers = new ArrayList<>();
        pcConstraints = new MediaConstraints();
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        // One RemoterPeer is kept across calls and re-pointed at each new connection.
        if(remoterPeer==null){
            remoterPeer=new RemoterPeer();
        }
        pc = factory.createPeerConnection(iceServers, pcConstraints, remoterPeer);
        remoterPeer.setPeerConnection(pc);
        remoterPeer.setPeerConnectionClient(this);
        pc.addStream(mLocalMS);
        pc.createOffer(remoterPeer, pcConstraints);
    }


    /**
     * The videoCapturerStopped flag makes repeated stop calls do nothing. An interrupt during
     * stopCapture is ignored, and the capturer is still marked stopped.
     */
    public void stopVideoSource() {
        if (videoCapturer != null && !videoCapturerStopped) {
            Log.d(TAG, "Stop video source.");
            try {
                videoCapturer.stopCapture();
            } catch (InterruptedException e) {
            }
            videoCapturerStopped = true;
        }
    }
    /**
     * Captures at 320x240 and 15 frames per second. Does nothing if no capturer exists or capture
     * is already running.
     */
    public void startVideoSource() {
        if (videoCapturer != null && videoCapturerStopped) {
            Log.e("jfy", "Restart video source.");
            videoCapturer.startCapture(320, 240, 15);
            videoCapturerStopped = false;
        }
    }
    /**
     * Makes two passes over the device list. Any front-facing camera wins, and the others are
     * tried only if no front camera yields a capturer. With devices [back, front] the front one is
     * returned. Null means no camera could be opened.
     */
    private VideoCapturer createCameraCapturer(CameraEnumerator enumerator) {
        final String[] deviceNames = enumerator.getDeviceNames();
        Log.d(TAG, "Looking for front facing cameras.");
        for (String deviceName : deviceNames) {
            if (enumerator.isFrontFacing(deviceName)) {
                Log.d(TAG, "Creating front facing camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        Log.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            if (!enumerator.isFrontFacing(deviceName)) {
                Log.d(TAG, "Creating other camera capturer.");
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, null);
                if (videoCapturer != null) {
                    return videoCapturer;
                }
            }
        }
        return null;
    }
    private void getSocket(final String protocol){
        String url="ws://"+ip;
        if(ip.endsWith("8082")){
            url="wss://"+ip;
        }
        AsyncHttpClient.getDefaultInstance().websocket(url, protocol, new AsyncHttpClient.WebSocketConnectCallback() {
            @Override
            public void onCompleted(Exception ex, WebSocket webSocket) {
                if (ex != null) {
                    Log.e("jfywebSock","返回onCompleted失败="+ex.toString());
                    getSocket(protocol);
                    return;
                }
                Log.e("jfywebSock","webSocketchenggong=");
                mSocket=webSocket;
                mSocket.setStringCallback(webSocketCallback);
                mSocket.setClosedCallback(new CompletedCallback() {
                    @Override
                    public void onCompleted(Exception ex) {
                        if(ex!=null){
                            Log.e("jfywebSock","返回失败="+ex.toString());
                            getSocket(protocol);
                        }else {
                            Log.e("jfywebSock","返回失败=nulllll");
                        }
                    }
                });
                // Each successful connect, reconnects included, sends a fresh join.
                join();
            }
        });
        Log.e("jfygetSocket","====");
    }

    /**
     * Called on the socket's thread. Posting to mHandler runs dealWithMsg on the handler's thread,
     * in arrival order.
     */
    WebSocket.StringCallback webSocketCallback=new WebSocket.StringCallback() {
        @Override
        public void onStringAvailable(final String s) {
            Log.e("jfy","返回="+s);
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dealWithMsg(s);
                }
            });
        }
    };
    /**
     * Dispatches on the first matching key: error, then result, then method. A message that is not
     * JSON, or lacks a field read here, is dropped after its stack trace is printed.
     */
    private void dealWithMsg(String s) {
        try {
            JSONObject jsonObject=new JSONObject(s);
            if(jsonObject.has("error")){
                JSONObject erro=jsonObject.getJSONObject("error");
                if(erro.has("code")){
                    int code=erro.getInt("code");
                    if(code==-32000){
                        longin();
                    }
                }
            }else if(jsonObject.has("result")){
                JSONObject result=jsonObject.getJSONObject("result");
                if(result.has("message")){
                    String message= result.getString("message");
                    if(TextUtils.equals(message,"logged in")){
                        //登录成功
                        canStart=true;
                    }
                }
            }else if(jsonObject.has("method")&&TextUtils.equals(jsonObject.getString("method"),"verto.attach")){
                // A verto.attach takes the room and caller from its params and sends the
                // getBaySignal message for them. It then calls start, which proceeds only if no
                // start or hang-up is in progress.
                JSONObject params=jsonObject.getJSONObject("params");
                roomNumber= params.getString("callee_id_number");
                userName= params.getString("caller_id_name");
                sendMessage(WebSocketSignal.getBaySignal(roomNumber,userName,sess_id));
                start(roomNumber,userName);
            }else if(jsonObject.has("method")&&TextUtils.equals(jsonObject.getString("method"),"verto.answer")){
                // The remote SDP is applied only if a peer connection exists.
                JSONObject params=jsonObject.getJSONObject("params");
                String sdp= params.getString("sdp");
                isAnswer=true;
                if(pc!=null){
                    dealWithRemoteSdp(sdp);
                    // isAnswer was just set, so this check reports 105 only if a start within the
                    // next 5 seconds has cleared it again.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if(!isAnswer){
                                if(mListener!=null){
                                    mListener.onDetail(105);
                                }
                                sendMessage(WebSocketSignal.getBaySignal(roomNumber,userName,sess_id));
                            }
                        }
                    },5000);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Removes every a=candidate line from the answer and adds each back as an ICE candidate after
     * the description is set. Lines before the first m=video line count as audio (mid "audio",
     * index 0), and later ones as video (index 1). All other lines are kept and rejoined with
     * CRLF. For example, "a=candidate:1 1 udp ..." after m=video becomes the video candidate
     * "candidate:1 1 udp ...".
     */
    private void dealWithRemoteSdp(String remoteSdp) {
        String[] sdpArray=remoteSdp.split("\r\n");
        StringBuffer sb=new StringBuffer();
        List<String> audioList=new ArrayList<>();
        List<String> videoList=new ArrayList<>();
        boolean isAudio=true;
        for(String string:sdpArray){
            if(string.startsWith("m=video")){
                isAudio=false;
                sb.append(string+"\r\n");
            }else if(string.startsWith("a=candidate")){
                if(isAudio){
                    audioList.add(string);
                }else {
                    videoList.add(string);
                }
            }else {
                sb.append(string+"\r\n");
            }
        }
        SessionDescription answer=new SessionDescription(SessionDescription.Type.ANSWER,sb.toString());
        if(pc!=null){
            pc.setRemoteDescription(remoterPeer,answer);
            for(String string:audioList){
                // substring(2) drops the leading "a=", because IceCandidate takes the bare
                // attribute.
                pc.addIceCandidate(new IceCandidate("audio",0,string.substring(2)));
            }
            for(String string:videoList){
                pc.addIceCandidate(new IceCandidate("video",1,string.substring(2)));
            }
        }
    }

    /**
     * Reached from RemoterPeer.onAddStream, and ends the start phase. If hangUp was requested
     * meanwhile, it only set STATUS_STOP; the real teardown is posted to the handler now that
     * isStartIng is false.
     */
    public void addRemoteStream(final MediaStream mediaStream) {
        isStartIng=false;
        if(mListener!=null){
            mListener.onAddRemoteStream(mediaStream);
        }
        if(status==STATUS_STOP){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    hangUp();
                }
            });
        }

    }

    public  void longin(){
        sendMessage(WebSocketSignal.getLoginSignal(sess_id));
    }
    public void join(){
        sendMessage(WebSocketSignal.getJoinSignal(sess_id));
    }
    /**
     * Sends the offer as an invite, then checks 5 seconds later. If no verto.answer has set
     * isAnswer by then, code 104 is reported and the getBaySignal message is sent.
     */
    public void sendSdp(String sdp){
        sendMessage(WebSocketSignal.getInviteSdp(sdp,roomNumber,userName,sess_id));
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(!isAnswer){
                    if(mListener!=null){
                        mListener.onDetail(104);
                    }
                    sendMessage(WebSocketSignal.getBaySignal(roomNumber,userName,sess_id));
                }
            }
        },5000);
    }
    /**
     * A message is dropped silently when there is no open socket.
     */
    public void sendMessage(String string){
        if(mSocket!=null&&mSocket.isOpen()){
            mSocket.send(string);
        }
    }

    /**
     * removeCallbacksAndMessages(null) empties the whole handler queue. This cancels the 5-second
     * answer checks and any queued message handling. While a start is still in progress only
     * status changes, and addRemoteStream later completes the hang-up.
     */
    public void hangUp(){
        mHandler.removeCallbacksAndMessages(null);
        status=STATUS_STOP;
        if(!isStopIng&&!isStartIng){
            Log.e("jfystatu",isStartIng+"int =hangUp= "+isStopIng);
            isStopIng=true;
            if(mSocket!=null){
                // Incoming messages are not handled until the next start reinstalls the callback.
                mSocket.setStringCallback(null);
            }
            if (factory != null) {
                factory.stopAecDump();
            }
            if(remoterPeer!=null){
                // Detaching RemoterPeer keeps late WebRTC callbacks from reaching this client once
                // teardown begins.
                remoterPeer.setPeerConnection(null);
                remoterPeer.setPeerConnectionClient(null);
            }
            Log.e("jfy","hangUp====");
            if (pc != null) {
                // The local stream is taken off the connection and disposed before the connection
                // is closed and disposed.
                pc.removeStream(mLocalMS);
                mLocalMS.dispose();
                mLocalMS = null;
                pc.close();
                pc.dispose();
                pc = null;
            }
            if(audioSource!=null){
               audioSource.dispose();
                audioSource=null;
            }

            // Capture is stopped before the capturer is disposed, and both sources are disposed
            // before the factory that made them.
            stopVideoSource();
            if( videoCapturer !=null){
                videoCapturer.dispose();
                videoCapturer =null;
            }
            if(videoSource!=null){
                videoSource.dispose();
                videoSource=null;
            }
            if(factory!=null){
               factory.dispose();
                factory=null;
            }

            if(rootEglBase!=null){
                rootEglBase.release();
                rootEglBase=null;
            }

            // The closing message uses the room and user of the last call. sendMessage drops it if
            // the socket is not open.
            sendMessage(WebSocketSignal.getBaySignal(roomNumber,userName,sess_id));
            webRtcView.surfaceViewHuishou();
            isStopIng=false;
        }
    }


    /**
     * hangUp runs first so its final signal can still go out before the socket closes. A start
     * still waiting for the remote stream is ended too, since that stream can no longer arrive.
     */
    public void onDestroy() {
        isStartIng=false;
        hangUp();
        if (mSocket != null) {
            Log.d(TAG, "Socket dispose");
            closeSocket();
            mSocket=null;
        }
    }
    private void closeSocket() {
        if(mSocket!=null){
            mSocket.close();
            mSocket=null;
        }
    }
    /**
     * onDetail codes sent here are: 101, no camera capturer; 103, not logged in or socket not open
     * at start; 104, no answer within 5 s of the invite; 105, answer flag cleared within 5 s after
     * an answer.
     */
    public interface RtcListener{
        void onAddRemoteStream(MediaStream remoteStream);
        void onDetail(int type);
    }
}
