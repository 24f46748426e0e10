/*
 * Lets a user write a notice with a title and body, post it to the server, and return to the
 * calling screen with a result. Tapping send checks both fields, queues an OkHttp form POST, and
 * starts a 30-second countdown that keeps the send button disabled. The network callback runs off
 * the main thread and passes its outcome as a Message to the handler, which parses the JSON on the
 * main thread. On success sendState becomes 1, and backType finishes the activity, handing
 * sendState back to the screen that the "type" extra names.
 */
package com.soldaria.estudy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

//发布通知
public class CMMSendActivity extends Activity implements View.OnClickListener{

	private EditText etTitle;
	private EditText etContent;
	private TextView tvSend;
	private ImageButton btnBack;
	
	private String title;
	private String releaseContent;
	private String releaseClass;
	private String classType;
	private String className;
	private String userName;
	private String receipt;
	
	private static final String TAG ="CMMSendActivity";
	private int type;
	
	private TimeCount time;
	
	private SharedPrenfenceUtil sp;
	private String userId;
	private String loginSignId;
	
	/**
	 * Stays -1 until a send succeeds, then becomes 1. This is the value returned in the result
	 * bundle by both backType and the back key.
	 */
	private int sendState;
	
	private  OkHttpClient okHttpClient = new OkHttpClient();
	public static final int BACK_FROM_DETAIL = 1;
	
	public CMMSendActivity(){
		receipt ="0";
		sendState = -1;
		title = "";
		releaseContent = "";
		type = -1;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
        }
		setContentView(R.layout.activity_cmmsend);
		time = new TimeCount(30000,1000);
		sp = new SharedPrenfenceUtil(this);
		userId = sp.getStringValue("userId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		userName = sp.getStringValue("userName", "");
		
		// getInt yields 0 when the key is absent, which backType treats as the list screen. Any
		// value other than 0 or 1 makes backType do nothing.
		type = this.getIntent().getExtras().getInt("type");
		
		initView();
	}
	
	private void initView(){
		etTitle = (EditText)findViewById(R.id.et_title);
		etContent = (EditText)findViewById(R.id.et_content);
		tvSend = (TextView)findViewById(R.id.tv_send);
		btnBack = (ImageButton)findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		tvSend.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_back:
			backType();
			break;
		case R.id.tv_send:
			// Both fields are trimmed, so input made only of spaces counts as empty and is
			// rejected before any request is made.
			title = etTitle.getText().toString().trim();
			releaseContent = etContent.getText().toString().trim();
			if(title.equals("")){
				ToastUtil.showShortToast(CMMSendActivity.this, "请填写通知标题!");
				break;
			}
			if(releaseContent.equals("")){
				ToastUtil.showShortToast(CMMSendActivity.this, "请填写通知内容!");
				break;
			}
			doAddClassNotice();
			// The timer starts after the request is queued. It blocks the send button for 30
			// seconds whether or not the request succeeds.
			time.start();
			break;
		}
	}
	
	//添加通知
	private void doAddClassNotice(){
		
		RequestBody body= new FormBody.Builder()
		.add("userId", userId)
		.add("loginSignId", loginSignId)
		.add("messageType", "2")
		.add("title", title)
		.add("content", releaseContent)
		.add("notice_editor", userName)
		.build();
		
		Request request = new Request.Builder()
	    .url(StringVlue.doAddClassNotice)
	    .post(body)
	    .build();

		// enqueue runs these callbacks on an OkHttp worker thread, so they touch no views. Results
		// go through handler as code 1 for a body, 2 for a non-2xx status, and 3 for a network or
		// read failure.
		okHttpClient.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				handler.obtainMessage(3, "访问服务失败！").sendToTarget();
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if(response.isSuccessful()){
						// The body is read into a string here, off the main thread, because
						// string() blocks while it reads.
						handler.obtainMessage(1, response.body().string()).sendToTarget();
					}else{
						response.close();
						handler.obtainMessage(2, "服务器错误").sendToTarget();
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.obtainMessage(3, "访问服务失败！").sendToTarget();
				}
			}
		});
	}
	private void dealwithDoAddClassNotice(Object obj){
		try {
			JSONObject json = new JSONObject(obj.toString());
			String requestStatus = json.optString("requestStatus");
			String loginStatu = json.optString("loginStatu");
			
			if(requestStatus.equals("success")){
				// The returned array is discarded. The call throws JSONException when requestBody
				// is not an array, and the catch then skips the success toast, the sendState
				// update and the return.
				json.getJSONArray("requestBody");
				ToastUtil.showShortToast(this, "发送成功");
				sendState = 1;
				backType();
				
			}else {
				// A loginStatu of "1" shows the shared login prompt. Any other value shows
				// requestBody as the server's message.
				if (loginStatu.equals("1")) {
					ToastUtil.showShortToast(this, StringVlue.loginHint);
				} else {
					ToastUtil.showShortToast(this, json.optString("requestBody"));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	//1从详情页跳过来 0从列表页跳过来
	private void backType(){
		// Both branches set the same result code and put sendState in the extras; only the target
		// class in the Intent differs.
		switch(type){
		case 1:
			Intent intent1 = new Intent(CMMSendActivity.this,CMMDetailActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("sendState", sendState);
			intent1.putExtras(bundle1);
			CMMSendActivity.this.setResult(BACK_FROM_DETAIL,intent1);
			CMMSendActivity.this.finish();
			break;
		case 0:
			Intent intent0 = new Intent(CMMSendActivity.this,CMMListActivity.class);
			Bundle bundle0 = new Bundle();
			bundle0.putInt("sendState", sendState);
			intent0.putExtras(bundle0);
			CMMSendActivity.this.setResult(BACK_FROM_DETAIL,intent0);
			CMMSendActivity.this.finish();
			break;
		}
	}

	/**
	 * This handler is created with the no-argument constructor while the activity is built on the
	 * main thread, so it is bound to that looper and handleMessage can update views.
	 */
	final Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what){
			case 1:
				Log.d(TAG, msg.obj.toString());
				dealwithDoAddClassNotice(msg.obj);
				break;
			case 2:
				ToastUtil.showShortToast(CMMSendActivity.this, msg.obj.toString());
				break;
			case 3:
				ToastUtil.showShortToast(CMMSendActivity.this, msg.obj.toString());
				break;
			}
		}
		
	};
	
	// 定义一个倒计时的内部类
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,倒计时的间隔  
		}
	
		@Override
		public void onFinish() { 		    // 计时完毕时触发
			tvSend.setText("发送");
			tvSend.setClickable(true);
		}
	
		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tvSend.setClickable(false);
			// Integer division drops the fraction, so 15400 ms left shows "15秒".
			tvSend.setText(millisUntilFinished / 1000 + "秒");
		}
	}
	
	//监听返回按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
      // Returns sendState with the list-screen Intent regardless of type, then finishes.
      if(keyCode==KeyEvent.KEYCODE_BACK && event.getAction()==KeyEvent.ACTION_DOWN){
			Intent intent1 = new Intent(CMMSendActivity.this,CMMListActivity.class);
			Bundle bundle1 = new Bundle();
			bundle1.putInt("sendState", sendState);
			intent1.putExtras(bundle1);
			CMMSendActivity.this.setResult(BACK_FROM_DETAIL,intent1);
			CMMSendActivity.this.finish();
      }
       return super.onKeyDown(keyCode, event);
       }
}
