/*
 * Hosts four tab pages in a pager under a bottom bar of four icon-and-label buttons, and asks the
 * server for a newer app build when created. A tab tap restyles the bar, moves the pager and asks
 * the shown fragment to reload its data. flag records that tab so onResume can repeat the reload
 * for tabs 0 and 2. The update check posts the stored user credentials with OkHttp and passes the
 * body to the main-thread handler, which compares the server's version code with the installed
 * one. When the server's code is higher, a dialog appears whose confirm button starts
 * DownloadService with the download URL.
 */
package com.soldaria.estudy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.home.FourPageFragment;
import com.soldaria.estudy.home.HomePageFragment;
import com.soldaria.estudy.home.SecondPageFragment;
import com.soldaria.estudy.home.ThreePageFragment;
import com.soldaria.estudy.service.DownloadService;
import com.soldaria.estudy.util.ExitUtils;
import com.soldaria.estudy.util.PhonePackageUtil;
import com.soldaria.estudy.util.SharedPrenfenceUtil;
import com.soldaria.estudy.util.StringVlue;
import com.soldaria.estudy.util.ToastUtil;
import com.soldaria.estudy.view.CustomViewPager;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeActivity extends FragmentActivity implements View.OnClickListener, ViewPager.OnPageChangeListener {

	private CustomViewPager viewPager;
	private LinearLayout layoutRoot;
	private LinearLayout layout1;
	private LinearLayout layout2;
	private LinearLayout layout3;
	private LinearLayout layout4;
	private ImageView iv1;
	private ImageView iv2;
	private ImageView iv3;
	private ImageView iv4;
	private TextView tv1;
	private TextView tv2;
	private TextView tv3;
	private TextView tv4;
	private MyViewAdapter myViewAdpater; 
	
	private SharedPrenfenceUtil sp;
	private String userId;
	private String loginSignId;
	private String roleType;
	
	private static final String TAG = "HomeActivity";
	public static final int BACK_FROM_DETAIL = 1;
	/**
	 * Holds the index of the last tapped tab, or -1 before any tap. It is set only in onClick, so
	 * swiping between pages leaves it unchanged.
	 */
	private int flag = -1;
	
	/**
	 * Filled from the update response and read later, when the confirm button is tapped.
	 */
	private String versionUrl ="";
	private AlertDialog dialog;
	private Button btnCancelUpdate;
	private Button btnSureUpdate;
	
	private  OkHttpClient okHttpClient = new OkHttpClient();
	
	/**
	 * Bound to the main looper because the activity is created there. Only code 1, a successful
	 * response body, is acted on; other codes are only logged by the line above the switch.
	 */
	private Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Log.d("##############", String.valueOf(msg.what));
			switch(msg.what){
			case 1:
				dealwithAndroidUpadate(msg.obj);
				Log.d(TAG, msg.obj.toString());
				break;
			}
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);  
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);  
        }
		setContentView(R.layout.activity_home);
		sp = new SharedPrenfenceUtil(this);
		userId = sp.getStringValue("userId", "");
		loginSignId = sp.getStringValue("loginSignId", "");
		roleType = sp.getStringValue("roleType", "");
		initView();
		ExitUtils.getInstance().addActivity(this);
		
		// Called after the credentials are read from preferences, because the request body sends
		// userId and loginSignId.
		getAndroidUpadate();
	}

	private void initView(){
		viewPager = (CustomViewPager) findViewById(R.id.viewpager);
		layoutRoot = (LinearLayout)findViewById(R.id.root);
		layout1 = (LinearLayout)findViewById(R.id.liner_one);
		layout2 = (LinearLayout)findViewById(R.id.liner_two);
		layout3 = (LinearLayout)findViewById(R.id.liner_three);
		layout4 = (LinearLayout)findViewById(R.id.liner_four);
		iv1 = (ImageView)findViewById(R.id.img_one);
		iv2 = (ImageView)findViewById(R.id.img_two);
		iv3 = (ImageView)findViewById(R.id.img_three);
		iv4 = (ImageView)findViewById(R.id.img_four);
		tv1 = (TextView)findViewById(R.id.txt_one);
		tv2 = (TextView)findViewById(R.id.txt_two);
		tv3 = (TextView)findViewById(R.id.txt_three);
		tv4 = (TextView)findViewById(R.id.txt_four);
		
		layout1.setOnClickListener(this);
		layout2.setOnClickListener(this);
		layout3.setOnClickListener(this);
		layout4.setOnClickListener(this);
				
        myViewAdpater = new MyViewAdapter(getSupportFragmentManager());
		viewPager.setAdapter(myViewAdpater);
		// With four pages, a limit of 3 keeps every other page alive beside the current one, so
		// each fragment stays created while the user switches tabs.
		viewPager.setOffscreenPageLimit(3);
		viewPager.addOnPageChangeListener(null);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.liner_one:
			iv1.setBackgroundResource(R.mipmap.xiaoyuan_press);
			iv2.setBackgroundResource(R.mipmap.kebiao);
			iv3.setBackgroundResource(R.mipmap.xiaoxi);
			iv4.setBackgroundResource(R.mipmap.wode);
			tv1.setTextColor(Color.parseColor("#FF8213"));
			tv2.setTextColor(Color.parseColor("#555555"));
			tv3.setTextColor(Color.parseColor("#555555"));
			tv4.setTextColor(Color.parseColor("#555555"));
			viewPager.setCurrentItem(0);
			
			// The lists are cleared and then each is fetched again. The school council list is
			// fetched only when roleType equals "21579".
			myViewAdpater.homePage.clearData();
			if(roleType.equals("21579")){
				myViewAdpater.homePage.getSchoolCouncilList();
			}
			myViewAdpater.homePage.getFamousTroopsList();
			myViewAdpater.homePage.getParentsMettingList();
			flag = 0;
			break;
		case R.id.liner_two:
			iv1.setBackgroundResource(R.mipmap.xiaoyuan);
			iv2.setBackgroundResource(R.mipmap.kebiao_press);
			iv3.setBackgroundResource(R.mipmap.xiaoxi);
			iv4.setBackgroundResource(R.mipmap.wode);
			tv1.setTextColor(Color.parseColor("#555555"));
			tv2.setTextColor(Color.parseColor("#FF8213"));
			tv3.setTextColor(Color.parseColor("#555555"));
			tv4.setTextColor(Color.parseColor("#555555"));
			flag = 1;
			viewPager.setCurrentItem(1);
			
			myViewAdpater.secondPage.clearData();
			myViewAdpater.secondPage.getLessonPublishList();
			myViewAdpater.secondPage.getLessonPublishListDay();
			break;
		case R.id.liner_three:
			iv1.setBackgroundResource(R.mipmap.xiaoyuan);
			iv2.setBackgroundResource(R.mipmap.kebiao);
			iv3.setBackgroundResource(R.mipmap.xiaoxi_press);
			iv4.setBackgroundResource(R.mipmap.wode);
			tv1.setTextColor(Color.parseColor("#555555"));
			tv2.setTextColor(Color.parseColor("#555555"));
			tv3.setTextColor(Color.parseColor("#FF8213"));
			tv4.setTextColor(Color.parseColor("#555555"));
			flag = 2;
			viewPager.setCurrentItem(2);
			// The message tab only refreshes its count and clears nothing, unlike tabs 0 and 1.
			myViewAdpater.threePage.getGroupNewsCount();
			break;
		case R.id.liner_four:
			iv1.setBackgroundResource(R.mipmap.xiaoyuan);
			iv2.setBackgroundResource(R.mipmap.kebiao);
			iv3.setBackgroundResource(R.mipmap.xiaoxi);
			iv4.setBackgroundResource(R.mipmap.wode_press);
			tv1.setTextColor(Color.parseColor("#555555"));
			tv2.setTextColor(Color.parseColor("#555555"));
			tv3.setTextColor(Color.parseColor("#555555"));
			tv4.setTextColor(Color.parseColor("#FF8213"));
			viewPager.setCurrentItem(3);
			flag = 3;
			break;
		// These two ids belong to the update dialog's buttons, which use this activity as their
		// listener.
		case R.id.btn_cancel_update:
			dialog.dismiss();
			break;
		case R.id.btn_sure_update:
			dialog.dismiss();
			Log.d(TAG,versionUrl);
    		Intent intent = new Intent(HomeActivity.this, DownloadService.class);
    		Bundle bundle = new Bundle();
    		bundle.putString("versionUrl", versionUrl);
    		intent.putExtras(bundle);
    		// The URL from the last update response travels as the "versionUrl" extra, and the
    		// service handles the download.
    		startService(intent);
			break;
		}
	}
	
	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	@Override
	public void onPageSelected(int position) {
		switch(position){
		case 0:
			 
			break;
		case 1:
			
			break;
		case 2:
			
			break;
		case 3:
			
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}
	
	private class MyViewAdapter extends FragmentPagerAdapter {
		HomePageFragment homePage = new HomePageFragment(); //主页
		SecondPageFragment secondPage = new SecondPageFragment(); //课表
		ThreePageFragment threePage =  new ThreePageFragment();  //消息
		FourPageFragment fourPage = new FourPageFragment();  //我的
		
		public MyViewAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			// Starts as homePage so that an index outside 0 to 3 still returns a fragment;
			// getCount keeps the pager within that range.
			Fragment fragment = homePage;
			switch (index) {
			case 0:
				fragment = homePage;
				break;
			case 1:
				fragment = secondPage;
				break;
			case 2:
				fragment = threePage;
				break;
			case 3:
				fragment = fourPage;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return 4;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// 重建后显示的是FragmentManager恢复的页面，不是上面新建的；标签点击要调用显示的那几个
			Object fragment = super.instantiateItem(container, position);
			// Each page class sits at one position only, so at most one of these branches assigns
			// a field.
			if (fragment instanceof HomePageFragment) homePage = (HomePageFragment) fragment;
			if (fragment instanceof SecondPageFragment) secondPage = (SecondPageFragment) fragment;
			if (fragment instanceof ThreePageFragment) threePage = (ThreePageFragment) fragment;
			if (fragment instanceof FourPageFragment) fourPage = (FourPageFragment) fragment;
			return fragment;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Only logs; no super call is made here, so the fragment is left attached.
			Log.e("wolf-------->", "destroyItem position = " + position);
		}
		
	}

	//监听返回按键事件
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isFlag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 把前台切换到后台
			this.moveTaskToBack(false);
			isFlag = true;
		} else {
			isFlag = super.onKeyDown(keyCode, event);
		}
		return isFlag;
    }
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected void onResume() {
      	super.onResume();
    	// flag is -1 on the first resume after onCreate, so nothing reloads then. Tab 2 refreshes
    	// its count, and tab 0 repeats the same reload as its tab tap.
    	if(myViewAdpater != null && flag == 2){
    		  	myViewAdpater.threePage.getGroupNewsCount();
      	}
        if(myViewAdpater != null && flag == 0){
    		myViewAdpater.homePage.clearData();
    		  if(roleType.equals("21579")){
					myViewAdpater.homePage.getSchoolCouncilList();
			  }
			  myViewAdpater.homePage.getFamousTroopsList();
			  myViewAdpater.homePage.getParentsMettingList();
    	}
    }
    
    //获取最新版本信息
    public void getAndroidUpadate(){
		RequestBody body= new FormBody.Builder()
		.add("userId", userId)
		.add("loginSignId", loginSignId)
		.build();
		
		Request request = new Request.Builder()
	    .url(StringVlue.getAndroidUpadate)
	    .post(body)
	    .build();

		okHttpClient.newCall(request).enqueue(new Callback() {
			
			@Override
			public void onFailure(Call call, IOException e) {
				// Failure posts code 3, a non-2xx status posts code 2, and a readable body posts
				// code 1. An exception while reading is only printed.
				handler.obtainMessage(3, "网络请求失败！").sendToTarget();
			}
			
			@Override
			public void onResponse(Call call, Response response) throws IOException {
				try {
					if(response.isSuccessful()){
						handler.obtainMessage(1, response.body().string()).sendToTarget();
					}else{
						handler.obtainMessage(2, "服务器错误！").sendToTarget();
						response.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }
    
    private void dealwithAndroidUpadate(Object obj){
		try {
			JSONObject json = new JSONObject(obj.toString());
			String requestStatus = json.optString("requestStatus");
			String loginStatu = json.optString("loginStatu");
			
			if(requestStatus.equals("success")){
				JSONArray ja = json.getJSONArray("requestBody");
				// Only the first element of requestBody is read for the latest build's details.
				JSONObject jo = ja.getJSONObject(0);
				String versionUpdateMsg = "";
				int versionCode = PhonePackageUtil.getVersionCode(HomeActivity.this);
				// versionCode arrives as a string. A non-numeric value throws
				// NumberFormatException, which the catch below handles, and no dialog is shown.
				int serviceVersionCode = Integer.parseInt(jo.getString("versionCode"));
				versionUpdateMsg = jo.getString("versionUpdateMsg");
				versionUrl = jo.getString("versionUrl");
				Log.d(TAG, versionCode+"");
				
				// For example, an installed code of 5 and a server value of "6" show the dialog,
				// while equal or lower server codes show nothing.
				if(versionCode < serviceVersionCode){
					// The dialog view is inflated fresh for each update response. The button
					// fields are pointed at its buttons so that onClick can match their ids.
					View view = getLayoutInflater().inflate(R.layout.update_dialog, null);
					dialog = new AlertDialog.Builder(HomeActivity.this).setView(view).create();
					dialog.show();
					TextView tvMsg = (TextView)view.findViewById(R.id.tv_update);
					tvMsg.setText(versionUpdateMsg);
					
					btnCancelUpdate = (Button)view.findViewById(R.id.btn_cancel_update);
					btnSureUpdate = (Button)view.findViewById(R.id.btn_sure_update);
					
					btnCancelUpdate.setOnClickListener(this);
					btnSureUpdate.setOnClickListener(this);
					
				}
				
			}else {
				if (loginStatu.equals("1")) {
					ToastUtil.showShortToast(HomeActivity.this, StringVlue.loginHint);
				} else {
					ToastUtil.showShortToast(HomeActivity.this, json.optString("requestBody"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
}
