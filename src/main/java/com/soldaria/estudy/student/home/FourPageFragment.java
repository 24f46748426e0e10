/*
 * Runs the student's profile tab: it reads cached account fields from shared preferences, fills
 * the header and the membership row, and routes each tapped row to another screen, a dialog or a
 * network request. OkHttp callbacks run off the main thread, so they only post a Message to the
 * handler field. Its what-code picks the follow-up step: 1 update check, 2 and 3 toasts, 5
 * membership info, 6 parent binding, 7 refresh from preferences, 8 new avatar URL. The avatar goes
 * from the camera or the gallery into showImage, which compresses and uploads it, and message 8
 * then redraws it.
 */
package com.soldaria.estudy.student.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.student.activity.BindParentActivity;
import com.soldaria.estudy.student.activity.CreateParetnActivity;
import com.soldaria.estudy.student.activity.HelpActivity;
import com.soldaria.estudy.student.activity.OpenVipActivity;
import com.soldaria.estudy.student.activity.PersonalInformationActivity;
import com.soldaria.estudy.student.activity.SettingActivity;
import com.soldaria.estudy.student.base.AppContext;
import com.soldaria.estudy.student.file.FileUtils;
import com.soldaria.estudy.student.service.DownloadService;
import com.soldaria.estudy.student.util.PhonePackageUtil;
import com.soldaria.estudy.student.util.SharedPrenfenceUtil;
import com.soldaria.estudy.student.util.StringVlue;
import com.soldaria.estudy.student.util.ToastUtil;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own click listener for the rows and for the buttons inside the update and
 * call dialogs, so onClick tells them apart only by view id.
 */
public class FourPageFragment extends Fragment implements View.OnClickListener{
    private static final String TAG = "FourPageFragment";
    private View mainView;
    private ImageView ivUserIcon,icon_bg;
    private ImageView ivUpdate,iv_hy_icon;
    private FrameLayout layoutUpdate;
    private FrameLayout layoutHelp,layout_bind_parent,layout_setting,layout_person_msg,layout_call_kefu;
    private TextView tvUserName;
    private TextView tvUserCode,tv_huiyuan_state;
    private AlertDialog dialog;
    private Button btnSureUpdate;//版本更新
    /**
     * Shared client for the student-info, parent-binding and update-check requests.
     */
    private OkHttpClient okHttpClient = new OkHttpClient();
    /**
     * Built in onCreateView and used only for the avatar upload in showImage.
     */
    private OkHttpClient mOkHttpClient;
    private Bitmap bm;
    private Context cx;
    private SharedPrenfenceUtil sp;
    /**
     * Cached copies of preference values. Several of them are re-read from preferences right
     * before a request, so a change saved elsewhere is picked up.
     */
    private String userName,userCode,userId,accountId,loginSignId,roleType,userPhoto,school,gradeName,isSelfAccount,className;
    private RelativeLayout layout_huiyuan;
    private AlertDialog calldialog;
    /**
     * Serves as the request code for the help screen and also as the handler what-code for the
     * network-failure toast.
     */
    public static final int BACK_FROM_DETAIL = 3;
    private static final int SETTING = 2;
    private Dialog ca_dialog;
    /**
     * Request code for the gallery pick and also for the camera permission request;
     * onRequestPermissionsResult matches it as the literal 1.
     */
    private static final int IMAGE = 1;
    private static final int CAMERA = 4;
    private static final int CALL = 5;//拨打电话权限的请求码
    /**
     * Absolute path of the file the camera writes to; set in btCanmera and read back in
     * onActivityResult.
     */
    String path;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // cx holds the application context and is used for intents, toasts, the service start and
        // the preference helper.
        cx = getActivity().getApplicationContext();
        mainView=inflater.inflate(R.layout.four_page,container,false);
        mOkHttpClient = new OkHttpClient();
        sp = new SharedPrenfenceUtil(cx);
        //取偏好设置的数据
        userName = sp.getStringValue("userName", "");
        userCode = sp.getStringValue("userCode", "");
        userId = sp.getStringValue("userId", "");
        accountId = sp.getStringValue("accountId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        roleType = sp.getStringValue("roleType", "");
        userPhoto = sp.getStringValue("userPhoto", "");
        school = sp.getStringValue("school", "");
        gradeName = sp.getStringValue("gradeName", "");
        isSelfAccount = sp.getStringValue("isSelfAccount", "");
        className = sp.getStringValue("className", "");

        // initView must run after the preference reads, because it builds the name and school text
        // from these fields.
        initView();
        // The literal string "null" is treated like an empty value. Two loads are made: the small
        // head and the enlarged background, each with its own placeholder.
        if (!TextUtils.isEmpty(userPhoto)&&!TextUtils.equals(userPhoto,"null")){
            Picasso.with(getActivity())
                    .load(userPhoto)
                    .placeholder(R.mipmap.student_head)
                    .into(ivUserIcon);//画头像
            Picasso.with(getActivity())
                    .load(userPhoto)
                    .placeholder(R.mipmap.student_head_big)
                    .into(icon_bg);
        }

        // Runs after initView because the response, handled by dealInfo through message 5, writes
        // to iv_hy_icon and tv_huiyuan_state.
        initStuInfo();
        return mainView;
    }

    /**
     * Posts the three account ids as a form to the student-info URL. A success hands the body to
     * dealInfo through message 5. A failed call or an unsuccessful status posts nothing, so the
     * membership row keeps its layout text.
     */
    private void initStuInfo(){

        RequestBody body = new FormBody.Builder()//创建表单请求体
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId",accountId)
                .build();
        Request request = new Request.Builder()//创建Request 对象
                .url(com.soldaria.estudy.student.util.StringVlue.getStuInfo)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    // The body is read to a string here on the OkHttp thread; only the handler
                    // touches views.
                    String responseStr = response.body().string();
                    handler.obtainMessage(5,responseStr).sendToTarget();
                }else {
                    response.close();
                }
            }
        });
    }
    private void initView(){

        layout_bind_parent = (FrameLayout) mainView .findViewById(R.id.layout_bind_parent);
        layout_bind_parent.setOnClickListener(this);
        //客服热线
        layout_call_kefu = (FrameLayout) mainView .findViewById(R.id.layout_call_kefu);
        layout_call_kefu.setOnClickListener(this);
        //个人信息
        layout_person_msg= (FrameLayout) mainView .findViewById(R.id.layout_person_msg);
        layout_person_msg.setOnClickListener(this);

        iv_hy_icon= (ImageView) mainView .findViewById(R.id.iv_hy_icon);
        tv_huiyuan_state= (TextView) mainView .findViewById(R.id.tv_huiyuan_state);

        ivUserIcon = (ImageView) mainView.findViewById(R.id.img_user_icon);
        ivUserIcon.setOnClickListener(this);
        icon_bg= (ImageView) mainView.findViewById(R.id.icon_bg);
        ivUpdate = (ImageView) mainView.findViewById(R.id.iv_update);
        layoutUpdate = (FrameLayout) mainView.findViewById(R.id.layout_update);
        layoutUpdate.setOnClickListener(this);
        layoutHelp = (FrameLayout)  mainView .findViewById(R.id.layout_help);
        layoutHelp.setOnClickListener(this);
        //设置
        layout_setting = (FrameLayout)  mainView .findViewById(R.id.layout_setting);
        layout_setting.setOnClickListener(this);
        tvUserName = (TextView)  mainView .findViewById(R.id.tv_user_name);
        tvUserCode = (TextView)  mainView .findViewById(R.id.tv_user_code);
        // When isSelfAccount is "0", the bind-parent row is hidden and "的家长" is appended to the
        // name. Any other value, including empty, shows the plain name.
        if (isSelfAccount.equals("0")){
            layout_bind_parent .setVisibility(View.GONE);
            tvUserName.setText(userName+"的家长");
        }else{
            tvUserName.setText(userName);
        }
        // For example, school "X", grade "三年级" and class "2班" give "X  三年级2班": two spaces after
        // the school, none between grade and class.
        tvUserCode.setText(school+"  "+gradeName+className);

        layout_huiyuan= (RelativeLayout)  mainView .findViewById(R.id.layout_huiyuan);
        layout_huiyuan.setOnClickListener(this);
    }



    @Override
    public void onClick(View view) {
        // The ids used here span the profile layout and the dialogs inflated by showCallDialog and
        // dealwithAndroidUpadate.
        switch (view.getId()){
            case R.id.layout_update://版本更新
                getAndroidUpadate();
                break;
            case R.id.layout_help:
                Intent intent2=new Intent(cx,HelpActivity.class);
                startActivityForResult(intent2,BACK_FROM_DETAIL);
                break;
            case R.id.layout_setting:
                // The ids are re-read so the settings screen gets the current stored values, not
                // those cached at onCreateView.
                userId = sp.getStringValue("userId", "");
                loginSignId = sp.getStringValue("loginSignId", "");
                accountId = sp.getStringValue("accountId", "");
                Intent intent_set = new Intent(cx,SettingActivity.class)
                        .putExtra("loginSignId", loginSignId)
                        .putExtra("accountId", accountId)
                        .putExtra("userId", userId);
                // Started through the host activity, so the result with code SETTING goes to the
                // activity's onActivityResult rather than to this fragment's.
                getActivity().startActivityForResult(intent_set,SETTING);
                break;
            case R.id.layout_huiyuan://开通会员
                Intent intent=new Intent(cx,OpenVipActivity.class);
                // Request code 1 equals IMAGE, so this screen's result enters the same
                // onActivityResult checks as a gallery pick. The two are told apart by resultCode;
                // 1000011 triggers a membership reload.
                startActivityForResult(intent,1);
                break;
            case R.id.layout_bind_parent://绑定家长
                initBindData();
                break;
            case R.id.layout_call_kefu://客服热线
                showCallDialog();
                break;
            case R.id.layout_person_msg://个人信息
                Intent PersonalInformationActivityIntent = new Intent(cx,PersonalInformationActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("flag","0");
                PersonalInformationActivityIntent.putExtras(bundle);
                // flag "0" is passed in the extras; the result comes back under request code 7,
                // and resultCode 1005 refreshes the avatar and name.
                startActivityForResult(PersonalInformationActivityIntent,7);
                break;
            case R.id.btn_sure_update://版本更新。
                // This button exists only in the update dialog, which dealwithAndroidUpadate
                // creates after it sets versionUrl, so both dialog and versionUrl are already
                // assigned here.
                dialog.dismiss();
                Log.d("FourPageFragment", versionUrl);
                //开启下载服务
                Intent intent1 = new Intent(cx, DownloadService.class);
                Bundle bundle1  = new Bundle();
                bundle1.putString("versionUrl",versionUrl);
                intent1.putExtras(bundle1);
                // The download URL goes to DownloadService in the intent extras; this fragment
                // does nothing more with the download.
                cx.startService(intent1);
                break;
            case R.id.btn_sure:
                //动态申请权限
                if (ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.CALL_PHONE)!= PackageManager.PERMISSION_GRANTED){//未授予拨打电话的权限
                    // Requested on the fragment, so the answer arrives in this fragment's
                    // onRequestPermissionsResult under CALL. The call dialog stays open until the
                    // call is made there.
                    requestPermissions(new String[]{android.Manifest.permission.CALL_PHONE},CALL);//请求拨打电话权限
                }else {
                    callKefu();
                    // Dismisses the dialog only after the call intent has been started.
                    calldialog.dismiss();
                }
                break;
            case R.id.btn_cancel:
                calldialog.dismiss();
                break;
            case R.id.bt_camera:
                //动态申请权限
                if (ContextCompat.checkSelfPermission(getActivity(),android.Manifest.permission.CAMERA)!= PackageManager.PERMISSION_GRANTED){//未授予访问相机的权限
                    // Uses IMAGE (1) as the permission request code, which case 1 in
                    // onRequestPermissionsResult answers by running btCanmera.
                    requestPermissions(new String[]{android.Manifest.permission.CAMERA},IMAGE);//请求访问相机权限
                }else {
                    btCanmera();
                }

                break;
            case R.id.bt_image:
                //调用相册,传递IMAGE这个参数用来区分调用相册还是调用相机
                Intent intent11 = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);//调用相册的功能
                startActivityForResult(intent11, IMAGE);
                ca_dialog.dismiss();
                break;
        }
    }

    /**
     * 显示客服电话
     */
    private void showCallDialog() {
        // A new dialog is inflated on every tap and replaces calldialog. Later dismiss calls in
        // onClick and onRequestPermissionsResult therefore act on the most recent dialog. Both
        // buttons route to onClick as btn_sure and btn_cancel.
        View callview = getLayoutInflater().inflate(R.layout.call_dialog, null);
        calldialog = new AlertDialog.Builder(getActivity())
                .setView(callview)
                .create();
        calldialog.show();
        Button btn_cancel = (Button) callview.findViewById(R.id.btn_cancel);
        Button btn_call = (Button) callview.findViewById(R.id.btn_sure);
        btn_call.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }


    //绑定家长的情况，需要判断是否绑定帐号
    private void initBindData(){
        // Sends the same form to the same student-info URL as initStuInfo, but posts message 6, so
        // the reply goes to dealBindData instead of dealInfo.
        RequestBody body = new FormBody.Builder()//创建表单请求体
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId",accountId)
                .build();
        Request request = new Request.Builder()//创建Request 对象
                .url(com.soldaria.estudy.student.util.StringVlue.getStuInfo)
                .post(body)
                .build();
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    String responseStr = response.body().string();
                    handler.obtainMessage(6,responseStr).sendToTarget();
                }else {
                    response.close();
                }
            }
        });
    }


    //拨打热线电话
    private void callKefu(){
        // ACTION_CALL places the call without a dialer confirmation step. It needs CALL_PHONE,
        // which both callers check before reaching here.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4001234567"));
        startActivity(intent);
    }

    //拍照
    private void btCanmera(){//建立本地文件返回拍摄的图片,注意path
        // Each shot gets a new file named by the current millisecond time under /myppt/. The path
        // is kept in the field because, once EXTRA_OUTPUT is given, the camera result intent does
        // not carry the image.
        path = StringVlue.getSDPath() + "/myppt/" + System.currentTimeMillis() + ".jpg";
        File out = new File(path);
        // The camera cannot create missing folders, so the parent directory is made first.
        if (!out.getParentFile().exists()) {
            out.getParentFile().mkdirs();}
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N){
            Uri uri = Uri.fromFile(out);
            Intent intent2 = new Intent();
            intent2.setAction(MediaStore.ACTION_IMAGE_CAPTURE);//启动系统相机
            intent2.putExtra(MediaStore.EXTRA_OUTPUT, uri);//指定了照片的存储路径
            startActivityForResult(intent2, CAMERA);}
        else {
            Uri imageUri = FileProvider.getUriForFile(getActivity(), "com.soldaria.estudy.fileProvider",new File(path));
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//授予相机临时读取该Uri的权限
            intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);//指定了照片的存储路径
            startActivityForResult(intent, CAMERA);
        }
        // Closes the photo-source dialog once the camera has been launched.
        ca_dialog.dismiss();
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            // Answers the camera permission request made with IMAGE (1); a single denied entry
            // stops the camera and shows a failure toast.
            case 1:
                boolean isPermiss = true;
                for (int i=0;i<permissions.length;i++){
                    if (grantResults[i]!=PackageManager.PERMISSION_GRANTED){
                        isPermiss = false;
                    }
                }
                if (isPermiss){
                    btCanmera();
                }else {
                    ToastUtil.showShortToast(getActivity(),"申请权限失败");
                }
                break;
            case CALL:
                // A cancelled request returns empty arrays, which the length check turns into the
                // failure branch.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    callKefu();
                    calldialog.dismiss();
                }else {
                    ToastUtil.showShortToast(getActivity(),"申请权限失败");
                }
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A gallery pick returns a content URI. Querying its DATA column turns it into a file
        // path, because showImage and FileUtils work on paths.
        if (requestCode == IMAGE && resultCode == Activity.RESULT_OK ){//从相册选取图片
            if (data != null) {
                Uri selectedImage = data.getData();
                String[] filePathColumls = {MediaStore.Images.Media.DATA};
                Cursor c = getActivity().getContentResolver().query(selectedImage, filePathColumls, null, null, null);
                // Only the first row is read; a single pick yields one row.
                c.moveToFirst();
                int columnIndex = c.getColumnIndex(filePathColumls[0]);
                String imagePath = c.getString(columnIndex);
               Log.i("FourPageFragment", "onActivityResult: 图片文件路径:" + imagePath);
                showImage(imagePath);
                c.close();
            }
        }else if(requestCode == CAMERA && resultCode == Activity.RESULT_OK){
            // The camera's result intent may be null, so the photo is read from the path stored by
            // btCanmera.
            showImage(path);
        }

        //开通会员返回后
        if (resultCode == 1000011){
            Log.i(TAG, "onActivityResult: vip返回页面");

            initStuInfo();
        }else if (resultCode==1005){
            handler.obtainMessage(7).sendToTarget();

        }
    }

    //显示已经选取图片或者拍摄后的图片
    private void showImage(String imaePath) {
        // getSmallBitmap returns a reduced bitmap. readPictureDegree reports the stored rotation,
        // for example 90 for a photo taken sideways, and rotateBitmap turns the image upright
        // before it is saved.
        Bitmap bm = FileUtils.getSmallBitmap(imaePath);//调用FileUtils的getSmallBitmap获取压缩后的图片
        int degree = FileUtils.readPictureDegree(imaePath);//传入获取的图片路径参数，获取图片被旋转的角度
        if (degree != 0) {
            Bitmap newBitmap = FileUtils.rotateBitmap(bm, degree);//如果旋转角度不等于0,调用rotateBitmap方法把它转正
            bm = newBitmap;//把旋转到的新图片给bm
        }
        // Every upload reuses the fixed name linshi.jpg; an existing copy is deleted first so the
        // new JPEG replaces it.
        String ppath = StringVlue.getSDPath() + "/myppt/"+"linshi.jpg" ;
        File outFile = new File(ppath);
        try {// 如果已经存在则复写出一个新的文件
            if (!outFile.exists()) {
                outFile.getParentFile().mkdirs();
            } else {
                outFile.delete();
            }
            FileOutputStream out2 = new FileOutputStream(outFile);
            // Writes the image as a JPEG at quality 30. If compress returns false, an IOException
            // is thrown so the catch shows the toast and returns before any upload.
            boolean saved = bm.compress(Bitmap.CompressFormat.JPEG, 30, out2);
            out2.close();
            if (!saved) {
                throw new IOException("compress failed");
            }
        } catch (Exception e) {
            ToastUtil.showShortToast(cx, "头像保存失败");
            return;
        }
        // The ids are re-read from preferences just before the upload; accountId keeps the value
        // cached at onCreateView.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");
        // The multipart form carries the image as part "file" with its file name, plus the three
        // ids and uploadType "0".
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/*"), outFile);//创建RequestBody  把上传的文件放入。
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", outFile.getName(), fileBody)
                .addFormDataPart("userId", userId )
                .addFormDataPart("loginSignId", loginSignId)
                .addFormDataPart("accountId",accountId)
                .addFormDataPart("uploadType", "0")
                .build();//创建MultipartBody。Builder，用于添加上传的文件
        //构建请求体Request。Builder
        Request request = new Request.Builder()
                .url(StringVlue.pushIcon)//请求的服务器地址
                .post(requestBody)
                .build();
        //新建一个请求对象

        Call call = mOkHttpClient.newCall(request);
        // Runs on an OkHttp thread. An unsuccessful status or a failed call posts nothing, so the
        // old avatar stays on screen.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                }// 上传失败
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response.isSuccessful()){
                    try {
                        String res = response.body().string();
                        //上传成功以后 返回的路径是filePath
                        String pat=new JSONObject(res).optString("filePath");
                        Log.i(TAG, "onResponse: 上传文件完成后路径 "+pat);
                        //保存图片路径到SharedPreference
                        sp.putStringValue("userPhoto",pat);
                        sp.commit();
                        //删除临时储存的文件
                        outFile.delete();
                        // The URL is handed to the handler so Picasso loads it into the views on
                        // the handler's thread.
                        handler.obtainMessage(8,pat).sendToTarget();
                    }catch (Exception e){
                        // A JSON parse or read error posts message 2, which shows this text as a
                        // long toast.
                        handler.obtainMessage(2, "头像上传失败！").sendToTarget();
                    }
                }
            }
        });
    }

    /**
     * Reloads the avatar URL and name from preferences, which another screen may have changed; it
     * is reached through message 7 after resultCode 1005.
     */
    private void updataInfo(){
        userPhoto = sp.getStringValue("userPhoto", "");
        if (!TextUtils.isEmpty(userPhoto)&&!TextUtils.equals(userPhoto,"null")){
            Picasso.with(getActivity())
                    .load(userPhoto)
                    .placeholder(R.mipmap.student_head)
                    .into(ivUserIcon);//画头像
            Picasso.with(getActivity())
                    .load(userPhoto)
                    .placeholder(R.mipmap.student_head_big)
                    .into(icon_bg);
        }
        userName = sp.getStringValue("userName", "");
        // Sets the stored name as it is, without the suffix initView adds when isSelfAccount is
        // "0".
        tvUserName.setText(userName);
    }


    //处理绑定家长数据
    private void dealBindData(String responseStr){
        // Expects requestBody.parentInfo in the reply. A missing key throws JSONException, which
        // is only logged, so nothing opens.
        try {
            Log.i("FourPageFragment", "dealInfo: 学生个人信息 "+responseStr);
            JSONObject jsonObject=new JSONObject(responseStr);
            String requestStatus=jsonObject.getString("requestStatus");
            if (requestStatus.equals("success")){
                JSONObject jsonObject2=jsonObject.getJSONObject("requestBody");
                JSONObject parentInfo=jsonObject2.getJSONObject("parentInfo");
                // isBindParent "1" opens CreateParetnActivity with the ids and parentCode under
                // request code 8. Any other value opens BindParentActivity under code 9. A
                // non-success status opens nothing.
                if (parentInfo.getString("isBindParent").equals("1")){//已经绑定
                String parentcode=parentInfo.getString("parentCode");
                    Intent aintent=new Intent(cx, CreateParetnActivity.class)
                            .putExtra("loginSignId", loginSignId)
                            .putExtra("accountId", accountId)
                            .putExtra("userId", userId)
                            .putExtra("parentCode",parentcode);
                  startActivityForResult(aintent,8);
                }else {//未绑定,跳转到绑定家长页面
                    Intent bindintent=new Intent(cx, BindParentActivity.class);
                    startActivityForResult(bindintent,9);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //处理学生个人信息，显示会员状态
    private void dealInfo(String responseStr){
        // Reads requestBody.memberInfo on success. Any other status, paired with loginStatu "1",
        // sends the user through AppContext.startLogin.
        try {
            Log.i("FourPageFragment", "dealInfo: 学生个人信息 "+responseStr);
            JSONObject jsonObject=new JSONObject(responseStr);
            String requestStatus=jsonObject.getString("requestStatus");
            // optString returns an empty string when loginStatu is absent, so the equals check
            // below always has a value to compare.
            String loginStatu=jsonObject.optString("loginStatu");
            if (requestStatus.equals("success")){

                JSONObject jsonObject2=jsonObject.getJSONObject("requestBody");
                JSONObject memberInfo=jsonObject2.getJSONObject("memberInfo");
                // isMember "1" shows the member icon and "<endTime>到期". Any other value shows
                // "去开通" and leaves the icon in its layout state.
                if (memberInfo.getString("isMember").equals("1")){//开通会员了
                    iv_hy_icon.setVisibility(View.VISIBLE);
                    tv_huiyuan_state.setText(memberInfo.getString("endTime")+"到期");
                }else {
                    tv_huiyuan_state.setText("去开通");
                }
            }else {
                if (loginStatu.equals("1")) {
                    AppContext app = (AppContext) getActivity().getApplication();
                    app.startLogin(getActivity());
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Recycles the bitmap held in the bm field, if one is set and not yet recycled, then
        // clears the field.
        if (bm!=null && !bm.isRecycled()){
            bm.recycle();
            bm=null;
        }
    }

    /**
     * Filled by dealwithAndroidUpadate from the server reply and read when the update dialog's
     * confirm button is tapped.
     */
    private String versionUrl = "";
    /**
     * 得到安卓端最新的版本信息
     */
    public void getAndroidUpadate() {
        // The ids are refreshed from preferences before posting the update check.
        userId = sp.getStringValue("userId", "");
        loginSignId = sp.getStringValue("loginSignId", "");

        RequestBody body = new FormBody.Builder()//创建表单请求体
                .add("userId", userId)
                .add("loginSignId", loginSignId)
                .add("accountId",accountId)
                .build();
        Request request = new Request.Builder()//创建Request 对象
                .url(StringVlue.getAndroidUpadate)
                .post(body)
                .build();
        // Every outcome becomes a handler message: a failed call posts 3 (failure toast), an
        // unsuccessful status posts 2 (server-error toast), and a success posts the body as
        // message 1.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                handler.obtainMessage(BACK_FROM_DETAIL, "网络请求失败！").sendToTarget();
            }
            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    if (response.isSuccessful()) {
                        // Reading the body can throw here, so the read sits inside the try and an
                        // error is only logged.
                        handler.obtainMessage(1, response.body().string()).sendToTarget();
                    } else {
                        handler.obtainMessage(2, "服务器错误！").sendToTarget();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    private void dealwithAndroidUpadate(Object response) {
        try {
            JSONObject jo = new JSONObject(response.toString());
            String requestStatus = jo.optString("requestStatus");
            String loginStatu = jo.optString("loginStatu");
            if (requestStatus.equals("success")) {
                // Here requestBody is an array, and only its first element is used. A missing or
                // empty array throws, and the catch below only logs it.
                JSONObject object = jo.getJSONArray("requestBody").getJSONObject(0);
                int versionCode = PhonePackageUtil.getVersionCode(getActivity());
                // The server sends versionCode as a string. A non-numeric value throws
                // NumberFormatException, caught below, so no dialog or toast appears.
                int serviceVersionCode = Integer.parseInt(object.getString("versionCode"));
                String versionUpdateMsg = object.getString("versionUpdateMsg");
                versionUrl = object.getString("versionUrl");
                Log.d(TAG, "" + versionCode);
                // For example, installed 12 and server "13" gives 12 < 13, so the dialog is shown.
                // 13 against "13" shows the latest-version toast.
                if (versionCode < serviceVersionCode) {
                    //若存在新版本，则显示更新提示
                    ivUpdate.setVisibility(View.VISIBLE);
                    View update_view = getActivity().getLayoutInflater().inflate(R.layout.update_dialog, null);
                    dialog = new AlertDialog.Builder(getActivity())
                            .setView(update_view)
                            .create();//创建对话框
                    dialog.show();//显示对话框
                    TextView tv_update = (TextView) update_view.findViewById(R.id.tv_update);
                    tv_update.setText(versionUpdateMsg);
                    btnSureUpdate = (Button) update_view.findViewById(R.id.btn_sure_update);
                    // The confirm button routes to onClick as btn_sure_update, which starts the
                    // download using versionUrl.
                    btnSureUpdate.setOnClickListener(this);
                } else {
                    ToastUtil.showShortToast(cx, "当前是最新版本");
                }
            } else {
                // loginStatu "1" restarts login; any other failure shows the server's requestBody
                // text as a toast.
                if (loginStatu.equals("1")) {
                    AppContext app = (AppContext) getActivity().getApplication();
                    app.startLogin(getActivity());
                } else {
                    ToastUtil.showShortToast(cx, jo.optString("requestBody"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Bound to the looper of the thread that constructs the fragment. The network callbacks post
     * here, so view updates, toasts and dialogs run on that thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Log.d("##############", String.valueOf(msg.what));
            switch (msg.what) {
                // What-code 3 (BACK_FROM_DETAIL) carries the network-failure text from
                // getAndroidUpadate.
                case BACK_FROM_DETAIL:
                    ToastUtil.showLongToast(cx, msg.obj.toString());
                    break;
                // Carries the uploaded avatar URL from showImage. An empty or "null" value leaves
                // the current images unchanged.
                case 8:
                    userPhoto = msg.obj.toString();
                    //显示头像
                    if (!TextUtils.isEmpty(userPhoto)&&!TextUtils.equals(userPhoto,"null")){
                        Picasso.with(getActivity())
                                .load(userPhoto)
                                .placeholder(R.mipmap.student_head)
                                .into(ivUserIcon);//画头像
                        Picasso.with(getActivity())
                                .load(userPhoto)
                                .placeholder(R.mipmap.student_head_big)
                                .into(icon_bg);
                    }
                    break;
                case 2:
                    ToastUtil.showLongToast(cx, msg.obj.toString());
                    break;

                // Carries the raw update-check JSON for dealwithAndroidUpadate.
                case 1: //版本更新，处理信息
                    dealwithAndroidUpadate(msg.obj);
                    Log.d(TAG, msg.obj.toString());
                    break;
                case 4:
                    Log.d(TAG, msg.obj.toString());
                    break;
            // Carries the student-info reply from initStuInfo.
            case 5:

                dealInfo(msg.obj.toString());
                break;
            // Carries the same student-info reply, requested by initBindData, for the
            // parent-binding decision.
            case 6:
                //绑定家长的操作
                dealBindData(msg.obj.toString());

                break;
            // Posted from onActivityResult on resultCode 1005; it carries no object.
            case 7:
                //刷新头像和姓名
                updataInfo();
                break;
            }
        }
    };

    }
