/*
 * Shows the signed-in user's name, code, sex and school, read from the SharedPrenfenceUtil store.
 * A missing value shows as empty, so only the label remains, such as just the sex label. Tapping
 * the password row opens UpdatePasswordActivity.
 */
package com.soldaria.estudy.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldaria.estudy.R;
import com.soldaria.estudy.base.RootBaseActivity;
import com.soldaria.estudy.util.SharedPrenfenceUtil;

/**
 * 个人信息：显示登录时保存的资料，可进入修改密码
 */
public class PersonalInformationActivity extends RootBaseActivity implements View.OnClickListener {
    /**
     * Request code used when opening the password screen.
     */
    public static final int BACK_FROM_DETAIL = 1;
    private ImageButton btnBack;
    private RelativeLayout layoutUpdatePassword;
    private SharedPrenfenceUtil sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
        setContentView(R.layout.activity_personal_information);
        // The store is read only once, here, so values changed while this screen sits in the back
        // stack are not shown until it is created again.
        sp = new SharedPrenfenceUtil(this);
        btnBack = (ImageButton) findViewById(R.id.btn_back);
        layoutUpdatePassword = (RelativeLayout) findViewById(R.id.layout_update_password);
        btnBack.setOnClickListener(this);
        layoutUpdatePassword.setOnClickListener(this);
        ((TextView) findViewById(R.id.tv_user_name)).setText(sp.getStringValue("userName", ""));
        ((TextView) findViewById(R.id.tv_user_code)).setText(sp.getStringValue("userCode", ""));
        ((TextView) findViewById(R.id.tv_sex)).setText("性别：" + sp.getStringValue("sex", ""));
        ((TextView) findViewById(R.id.tv_school)).setText("学校：" + sp.getStringValue("school", ""));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                finish();
                break;
            case R.id.layout_update_password:
                // Started for a result, but this class does not override onActivityResult, so
                // nothing returned from the password screen is handled here.
                startActivityForResult(new Intent(this, UpdatePasswordActivity.class), BACK_FROM_DETAIL);
                break;
        }
    }
}
