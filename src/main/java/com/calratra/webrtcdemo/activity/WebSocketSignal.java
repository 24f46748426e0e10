/*
 * Builds the JSON-RPC 2.0 signaling messages as strings: a login with credentials, a login that
 * carries only the session id, a verto.invite that carries the local SDP, and a verto.bye. All
 * builders share the static fields, so the invite and the bye carry the same login, bandwidths and
 * call id. Each one fills a JSONObject and returns its toString(). A JSONException is printed and
 * whatever was built up to that point is serialized.
 */
package com.calratra.webrtcdemo.activity;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class WebSocketSignal {
    /**
     * Sent unchanged as useCamera in both the invite and the bye.
     */
    private static String USECAMERA = "3b6c1b5665849d2eb54fbf2d64aec810f1e58091c65b724acbcaa9063fc2c377";
    /**
     * Generated once when the class loads, so every invite and bye sent in this process carries
     * the same callID.
     */
    private static String CALL_ID = UUID.randomUUID().toString();
    private static String LOGIN = "1008@webrtc.example";
    private static String PASSWORD = "YOUR_PASSWORD";
    /**
     * Public and not read by any builder here.
     */
    public static String ID = "43";//自己在网页上的ID
    private static String CALLER_ID_NUMBER = "caller@mail.example";//主叫人ID
    /**
     * Sent as-is in the dialogParams of both the invite and the bye.
     */
    private static int OUTGOINGBANDWIDTH=2016;
    private static int INCOMINGBANDWIDTH=2000;

    /**
     * roomNumber is sent both as destination_number and as remote_caller_id_number. userName
     * becomes caller_id_name, and sess_id goes into params as sessid.
     */
    public static String getInviteSdp(String sdp,String roomNumber,String userName,String sess_id) {
        JSONObject msg=new JSONObject();
        try{
            msg.put("jsonrpc","2.0");
            msg.put("method","verto.invite");
            JSONObject params=new JSONObject();
            params.put("sdp",sdp);
            //dialogParams
            JSONObject dialogParams=new JSONObject();
            dialogParams.put("useVideo","1");
            dialogParams.put("useStereo","1");
            dialogParams.put("screenShare","0");
            dialogParams.put("useCamera",USECAMERA);
            dialogParams.put("useMic","default");
            dialogParams.put("useSpeak","default");
            dialogParams.put("tag","webcam");
            dialogParams.put("localTag","");
            dialogParams.put("login",LOGIN);
            //videoParams
            JSONObject videoParams=new JSONObject();
            // Minimum and maximum are equal, which pins the requested video at 320x240 and at
            // least 15 fps.
            videoParams.put("minWidth",320);
            videoParams.put("minHeight",240);
            videoParams.put("maxWidth",320);
            videoParams.put("maxHeight",240);
            videoParams.put("minFrameRate",15);
            dialogParams.put("videoParams",videoParams);
            dialogParams.put("destination_number",roomNumber);
            dialogParams.put("caller_id_name",userName);
            dialogParams.put("caller_id_number",CALLER_ID_NUMBER);
            dialogParams.put("outgoingBandwidth",OUTGOINGBANDWIDTH);
            dialogParams.put("incomingBandwidth",INCOMINGBANDWIDTH);
            dialogParams.put("dedEnc","0");
            dialogParams.put("mirrorInput","0");
            //userVariables
            JSONObject userVariables=new JSONObject();
            // The caller id value is also sent as the email.
            userVariables.put("email",CALLER_ID_NUMBER);
            userVariables.put("avatar","");
            dialogParams.put("userVariables",userVariables);
            dialogParams.put("callID",CALL_ID);
            dialogParams.put("remote_caller_id_name","Outbound Call");
            dialogParams.put("remote_caller_id_number",roomNumber);

            // params is attached to msg only here, so an exception earlier returns just jsonrpc
            // and method.
            params.put("dialogParams",dialogParams);
            params.put("sessid",sess_id);
            msg.put("params",params);
            // The id is a fixed string, so every invite uses "3".
            msg.put("id","3");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return msg.toString();
    }

    /**
     * Sends LOGIN and PASSWORD with empty loginParams and userVariables objects, using id "5".
     */
    public static String getLoginSignal(String sess_id) {
        JSONObject msg=new JSONObject();
        try{
            msg.put("jsonrpc","2.0");
            msg.put("method","login");
            JSONObject params=new JSONObject();
            params.put("login",LOGIN);
            params.put("passwd",PASSWORD);
            params.put("loginParams",new JSONObject());
            params.put("userVariables",new JSONObject());
            params.put("sessid",sess_id);
            msg.put("params",params);
            msg.put("id","5");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return msg.toString();
    }

    /**
     * Uses the same "login" method but sends only the session id, with id "7".
     */
    public static String getJoinSignal(String sess_id) {
        JSONObject msg=new JSONObject();
        try{
            msg.put("jsonrpc","2.0");
            msg.put("method","login");
            JSONObject params=new JSONObject();
            params.put("sessid",sess_id);
            msg.put("params",params);
            msg.put("id","7");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return msg.toString();
    }

    /**
     * Builds the same dialogParams as the invite, except that useStereo is "0", the email is empty
     * and there is no sdp. The id is "9".
     */
    public static String getBaySignal(String roomNumber,String userName,String sess_id) {
        JSONObject msg=new JSONObject();
        try{
            msg.put("jsonrpc","2.0");
            msg.put("method","verto.bye");
            JSONObject params=new JSONObject();
            //dialogParams
            JSONObject dialogParams=new JSONObject();
            dialogParams.put("useVideo","1");
            dialogParams.put("useStereo","0");
            dialogParams.put("screenShare","0");
            dialogParams.put("useCamera",USECAMERA);
            dialogParams.put("useMic","default");
            dialogParams.put("useSpeak","default");
            dialogParams.put("tag","webcam");
            dialogParams.put("localTag","");
            dialogParams.put("login",LOGIN);
            //videoParams
            JSONObject videoParams=new JSONObject();
            videoParams.put("minWidth",320);
            videoParams.put("minHeight",240);
            videoParams.put("maxWidth",320);
            videoParams.put("maxHeight",240);
            videoParams.put("minFrameRate",15);
            dialogParams.put("videoParams",videoParams);
            dialogParams.put("destination_number",roomNumber);
            dialogParams.put("caller_id_name",userName);
            dialogParams.put("caller_id_number",CALLER_ID_NUMBER);
            dialogParams.put("outgoingBandwidth",OUTGOINGBANDWIDTH);
            dialogParams.put("incomingBandwidth",INCOMINGBANDWIDTH);
            dialogParams.put("dedEnc","0");
            dialogParams.put("mirrorInput","0");
            //userVariables
            JSONObject userVariables=new JSONObject();
            userVariables.put("email","");
            userVariables.put("avatar","");
            dialogParams.put("userVariables",userVariables);
            dialogParams.put("callID",CALL_ID);
            dialogParams.put("remote_caller_id_name","Outbound Call");
            dialogParams.put("remote_caller_id_number",roomNumber);

            params.put("dialogParams",dialogParams);
            params.put("sessid",sess_id);
            msg.put("params",params);
            msg.put("id","9");
        }catch (JSONException e){
            e.printStackTrace();
        }
        return msg.toString();
    }
}
