/*
 * Logs a worker in, either automatically by checking a token saved earlier or with a name and
 * password typed by the user. Both requests expect LoginResponse2, so doGetDataSuccess handles
 * them the same way: it stores the new token in Constants.token and in preferences, sets the
 * crash-report user id, and opens MedicineStateListActivity with the login data before finishing.
 */
package com.zendatra.jincaopda.ui;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zendatra.jincaopda.R;
import com.zendatra.jincaopda.base.BaseTitleActivity;
import com.zendatra.jincaopda.common.Constants;
import com.zendatra.jincaopda.net.response.BaseResponse;
import com.zendatra.jincaopda.net.response.LoginResponse2;
import com.zendatra.jincaopda.utils.SPUtil;
import com.zendatra.jincaopda.utils.ToastUtill;
import com.lzy.okgo.model.HttpParams;
import com.tencent.bugly.crashreport.CrashReport;

/**
 * 登陆界面
 */

public class LoginActivity extends BaseTitleActivity implements View.OnClickListener {


    EditText etName;
    EditText etPassword;
    Button btnLogin;


    @Override
    public String getTitleName() {
        return null;
    }

    @Override
    public void initView() {

        setTitleLayout(false);

        // A saved token is checked at startup; with none, the user has to log in manually.
        if (!TextUtils.isEmpty(SPUtil.get(mContext, "token", "").toString())) {
            HttpParams params = new HttpParams();
            params.put("token", SPUtil.get(mContext, "token", "").toString());
            getNetData("https://app.pharmacy.example:8443/api/worker/checkToken", params, true, null, LoginResponse2.class);
        }

        etName = (EditText) findViewById(R.id.et_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnLogin = (Button) findViewById(R.id.btn_login);
        btnLogin.setOnClickListener(this);

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_login;
    }


    @Override
    public void onClick(View v) {
        String model = "";
        HttpParams params = null;
        switch (v.getId()) {
            case R.id.btn_login:
                // Name is checked before password, so only the first empty field is reported.
                if ("".equals(etName.getText().toString())) {
                    ToastUtill.shortToast("请输入账号");
                } else if ("".equals(etPassword.getText().toString())) {
                    ToastUtill.shortToast("请输入密码");
                } else {
                    // The device model is sent along with the credentials.
                    model = Build.MODEL;
                    params = new HttpParams();
                    params.put("loginName", etName.getText().toString());
                    params.put("pwd", etPassword.getText().toString());
                    params.put("device", model);
                    getNetData("https://app.pharmacy.example:8443/api/worker/login", params, true, btnLogin, LoginResponse2.class);

                }
                break;
        }
    }

    @Override
    protected <E extends BaseResponse> void doGetDataSuccess(E datas) {
        super.doGetDataSuccess(datas);
        if (datas instanceof LoginResponse2) {
            // A response with null data is ignored, so the screen stays open.
            if (((LoginResponse2) datas).getData() != null) {
                Constants.token = ((LoginResponse2) datas).getData().getToken();
                LoginResponse2.DataBean loginResponse = ((LoginResponse2) datas).getData();
                SPUtil.put(mContext, "token", Constants.token);
                // The name is saved only when the field is non-empty, so after an automatic token
                // check the earlier saved name is reused as the crash-report user id.
                if (etName.length() > 0) {
                    SPUtil.put(mContext, "loginName", etName.getText().toString());
                }
                CrashReport.setUserId(SPUtil.get(mContext, "loginName", "").toString());
                Intent intent = new Intent(this, MedicineStateListActivity.class);
                intent.putExtra("loginResponse", loginResponse);
                startActivity(intent);
                finish();
            }
        }
    }
}
